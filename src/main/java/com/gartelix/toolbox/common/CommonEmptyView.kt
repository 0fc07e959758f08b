/*
 * Shows one of three states for a page area: a loading animation, an empty-content panel with icon
 * and text, or a network-error panel with a retry button. Each constructor inflates the same
 * layout into this view, binds the child views, forwards retry clicks to the listener from
 * setRetryListener, and starts in the loading state. setEmpty stores the icon and text that
 * changeShowStatus restores before every state switch, so a custom empty message survives a trip
 * through the error state.
 */
package com.gartelix.toolbox.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.gartelix.toolbox.R

class CommonEmptyView : FrameLayout {
    private var defaultResourceRes = R.drawable.ic_default_no_data
    private var defaultText = "暂无数据"

    private lateinit var emptyIconView: ImageView
    private lateinit var emptyTextView: TextView
    private lateinit var emptyStatusView: LinearLayout
    private lateinit var loadingView: LottieAnimationView
    private lateinit var btnRetry: TextView

    /**
     * The context must be non-null; a null one throws on the !! before the layout is inflated.
     */
    constructor(context: Context?) : super(context!!) {
        val root = LayoutInflater.from(this.context).inflate(R.layout.layout_common_empty, this)
        emptyIconView = root.findViewById(R.id.iv_empty)
        emptyTextView = root.findViewById(R.id.tv_empty)

        emptyStatusView = root.findViewById(R.id.ll_empty_status)
        loadingView = root.findViewById(R.id.animation_view)
        btnRetry = root.findViewById(R.id.tv_refresh)
        btnRetry.setOnClickListener {
            onRetryClickListener?.onClick(it)
        }
        changeShowStatus(0)
    }

    /**
     * Null until setRetryListener is called, so retry clicks before that are ignored.
     */
    private var onRetryClickListener: OnClickListener? = null

    // 0: loading, 2: network error with retry button, otherwise: empty content
    fun changeShowStatus(status: Int) {
        // Restores the stored empty icon and text first, because status 2 overwrites the same
        // views; for example, going from 2 to 1 shows the stored empty message again instead of
        // the network error.
        setEmpty(defaultResourceRes, defaultText)
        loadingView.visibility = if (status == 0) View.VISIBLE else View.GONE
        emptyStatusView.visibility = if (status == 0) View.GONE else View.VISIBLE
        // Only status 2 shows the retry button and swaps in the error icon and text, without
        // touching the stored defaults; status 1, or any other non-zero value, shows the plain
        // empty panel.
        btnRetry.visibility = if (status == 2) {
            emptyIconView.setImageResource(R.drawable.ic_network_error)
            emptyTextView.text = "网络异常，请检查网络连接"
            View.VISIBLE
        } else {
            View.GONE
        }

        invalidate()

    }

    fun setEmpty(emptyResourceRes: Int, emptyText: String) {
        emptyIconView.setImageResource(emptyResourceRes)
        emptyTextView.text = emptyText
        this.defaultResourceRes = emptyResourceRes
        this.defaultText = emptyText
    }


    fun setRetryListener(onClickListener: OnClickListener) {
        onRetryClickListener = onClickListener
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        val root = LayoutInflater.from(this.context).inflate(R.layout.layout_common_empty, this)
        emptyIconView = root.findViewById(R.id.iv_empty)
        emptyTextView = root.findViewById(R.id.tv_empty)
        emptyStatusView = root.findViewById(R.id.ll_empty_status)
        loadingView = root.findViewById(R.id.animation_view)
        btnRetry = root.findViewById(R.id.tv_refresh)
        btnRetry.setOnClickListener {
            onRetryClickListener?.onClick(it)
        }
        changeShowStatus(0)

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        val root = LayoutInflater.from(this.context).inflate(R.layout.layout_common_empty, this)
        emptyIconView = root.findViewById(R.id.iv_empty)
        emptyTextView = root.findViewById(R.id.tv_empty)

        emptyStatusView = root.findViewById(R.id.ll_empty_status)
        loadingView = root.findViewById(R.id.animation_view)
        btnRetry = root.findViewById(R.id.tv_refresh)
        btnRetry.setOnClickListener {
            onRetryClickListener?.onClick(it)
        }
        changeShowStatus(0)

    }
}
