package com.gartelix.modulehome.abc

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter

/**
 * The trailing "load more" row of BRVAH4 lists (its own default adapter is internal). With
 * isAutoLoadMore off, a tap on the row loads the next page, or retries after an error.
 */
class LoadMoreAdapter : TrailingLoadStateAdapter<LoadMoreAdapter.FooterHolder>() {
    class FooterHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): FooterHolder {
        val textView = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            setPadding(0, 36, 0, 36)
        }
        textView.setOnClickListener {
            when (val state = this.loadState) {
                is LoadState.Error -> invokeFailRetry()
                is LoadState.NotLoading -> if (!state.endOfPaginationReached) invokeLoadMore()
                else -> {}
            }
        }
        return FooterHolder(textView)
    }

    override fun onBindViewHolder(holder: FooterHolder, loadState: LoadState) {
        holder.textView.text = when (loadState) {
            is LoadState.Loading -> "加载中..."
            is LoadState.Error -> "加载失败，点击重试"
            is LoadState.NotLoading -> if (loadState.endOfPaginationReached) "没有更多了" else "点击加载更多"
            else -> ""
        }
    }
}
