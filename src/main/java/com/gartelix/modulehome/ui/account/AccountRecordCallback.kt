/*
 * Handles the reply for one page of account records and merges it into AccountRecordActivity's
 * list and adapter. Clearing isRefreshing on the first reply is what opens load-more.
 */
package com.gartelix.modulehome.ui.account

import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.ApiResponse
import com.chad.library.adapter4.loadState.LoadState
import com.gartelix.modulehome.datas.AccountRecordItemData
import com.gartelix.toolbox.common.CommonEmptyView
import retrofit2.Call
import retrofit2.Response

class AccountRecordCallback(private val activity: AccountRecordActivity) :
    BaseCallback<ApiResponse<List<AccountRecordItemData>>>() {
    override fun onSuccess(
        call: Call<ApiResponse<List<AccountRecordItemData>>?>?,
        response: Response<ApiResponse<List<AccountRecordItemData>>?>?
    ) {
        // A null response, body or data field is treated as an empty page.
        val fetchGetAccountRecordData = response?.body()?.data ?: arrayListOf()
        activity.isRefreshing = false
        activity.accountRecordList.addAll(fetchGetAccountRecordData)
        // For example, an empty first page shows the empty state. An empty later page, after
        // earlier records, takes the false branch and adds nothing.
        when (activity.accountRecordList.isEmpty()) {
            true -> {
                (activity.accountRecordAdapter.stateView as CommonEmptyView).changeShowStatus(
                    1
                )
            }

            false -> {
                if (activity.isLoadingMore) {
                    activity.accountRecordAdapter.addAll(fetchGetAccountRecordData)
                } else {
                    // Replaces the adapter contents with this page, matching the list cleared
                    // before the request.
                    activity.accountRecordAdapter.submitList(fetchGetAccountRecordData)
                }
                // Every non-empty result sets NotLoading with the end-of-pages argument true.
                activity.helper.trailingLoadState = LoadState.NotLoading(true)
            }
        }
    }
}
