/*
 * Holds the web screen's WebView, top bar and empty-state view, found by id once when inflate
 * builds it.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import com.gartelix.modulehome.R
import com.gartelix.toolbox.common.CommonEmptyView

/** View binding of res/layout/activity_web.xml (root id main). */
class ActivityWebBinding private constructor(val root: View) {
    /**
     * Any one of these ids missing from the layout makes construction throw, because the
     * properties are non-null.
     */
    val webView: WebView = root.findViewById(R.id.webView)
    val rlTopBar = TitleBarBinding(root.findViewById(R.id.rlTopBar))
    val commonEmptyView: CommonEmptyView = root.findViewById(R.id.commonEmptyView)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityWebBinding(inflater.inflate(R.layout.activity_web, null, false))
    }
}
