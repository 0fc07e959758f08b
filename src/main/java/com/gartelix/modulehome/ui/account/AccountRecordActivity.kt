/*
 * Shows a paged list of account records, with an empty-state view and a manual load-more footer.
 * Each fetch waits 2 s in lifecycleScope, then either advances pageNo for load-more or clears the
 * accumulated list for a fresh load, and enqueues the Retrofit call. AccountRecordCallback handles
 * the reply by reading and writing this activity's public fields: isRefreshing, isLoadingMore,
 * accountRecordList, accountRecordAdapter and helper. Load-more is refused until the first page
 * has arrived.
 */
package com.gartelix.modulehome.ui.account

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter4.QuickAdapterHelper
import com.gartelix.modulehome.LeadApiService
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.AccountRecordAdapter
import com.gartelix.modulehome.abc.AccountRecordBinding
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.gartelix.modulehome.abc.LoadMoreAdapter
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.datas.AccountRecordItemData
import com.gartelix.toolbox.BaseActivity
import com.gartelix.toolbox.common.CommonEmptyView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AccountRecordActivity : BaseActivity() {
    private lateinit var activityAccountRecordBinding: AccountRecordBinding
    /**
     * Public because AccountRecordCallback fills it and reads its stateView.
     */
    lateinit var accountRecordAdapter: AccountRecordAdapter
    lateinit var helper: QuickAdapterHelper
    /**
     * Set true in onLoad. It makes the fetch increment pageNo and makes the callback append rather
     * than replace.
     */
    var isLoadingMore = false
    private var isRefresh = false
    /**
     * Holds every record fetched so far; the callback tests its emptiness across all pages, not
     * only the latest.
     */
    var accountRecordList = mutableListOf<AccountRecordItemData>()
    /**
     * The first request uses page 1; the first onLoad raises it to 2 before the request is made.
     */
    private var pageNo = 1
    /**
     * True until the first page arrives; while it is true isAllowLoading refuses load-more.
     */
    var isRefreshing = true
    /**
     * The unchecked cast throws ClassCastException if the locator returns another type.
     */
    private val apiService = ServiceLocator.getInstance()
        .getService(LeadApiService::class.java) as LeadApiService

    private fun fetchGetAccountRecord() {

        lifecycleScope.launch {
            // Runs inside lifecycleScope, so destroying the activity during this 2000 ms delay
            // cancels the coroutine before the request is made.
            delay(2_000)
            if (isLoadingMore) {
                pageNo++
            } else {
                // On a fresh load, clearing the list keeps records from an earlier load out of the
                // empty check and the accumulated data.
                accountRecordList.clear()
            }
            val result = apiService.fetchGetGameAccountRecord(pageNo = pageNo)
            result.enqueue(AccountRecordCallback(this@AccountRecordActivity))
        }
    }

    /**
     * The callback switches this view's status through changeShowStatus(1) when no records exist.
     */
    private fun getEmptyDataView(): CommonEmptyView {
        val commonEmptyView = CommonEmptyView(this)
        commonEmptyView.setEmpty(com.gartelix.toolbox.R.drawable.ic_no_order, "暂无记录")
        return commonEmptyView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityAccountRecordBinding = AccountRecordBinding.inflate(layoutInflater)
        setContentView(activityAccountRecordBinding.root)
        val commonToolbar = activityAccountRecordBinding.commonToolbar.root
        applyWindowInsets(activityAccountRecordBinding.root, 0)
        StatusBarHelper.setStatusBarPadding(commonToolbar)
        //设置标题
        activityAccountRecordBinding.commonToolbar.tvTitle.text = getString(R.string.account_record)
        //返回箭头
        activityAccountRecordBinding.commonToolbar.ivBack.setOnClickListener {
            finish()
        }
        activityAccountRecordBinding.accountRecyclerView.layoutManager =
            LinearLayoutManager(this)
        accountRecordAdapter = AccountRecordAdapter(this, mutableListOf())
        // Enabling the state view lets the adapter show the custom empty view while its list is
        // empty.
        accountRecordAdapter.isStateViewEnable = true
        // 3. 设置自定义的 StateView
        accountRecordAdapter.stateView = getEmptyDataView()
        val loadMoreAdapter = LoadMoreAdapter()
        loadMoreAdapter.setOnLoadMoreListener(object : TrailingLoadStateAdapter.OnTrailingListener {
            override fun isAllowLoading(): Boolean {
                return !isRefreshing
            }

            override fun onLoad() {
                isLoadingMore = true
                fetchGetAccountRecord()
            }

            override fun onFailRetry() {
            }
        })
        // With auto load-more off, scrolling to the footer does not fetch by itself.
        loadMoreAdapter.isAutoLoadMore = false
        // The RecyclerView gets the helper's combined adapter, not accountRecordAdapter, so that
        // the trailing load-state footer is shown.
        helper = QuickAdapterHelper.Builder(accountRecordAdapter).setTrailingLoadStateAdapter(
            loadMoreAdapter
        ).build()
        activityAccountRecordBinding.accountRecyclerView.adapter = helper.adapter
        // isLoadingMore is still false here, so this first request fetches page 1 into a cleared
        // list.
        fetchGetAccountRecord()
    }

}
