/*
 * Shows claimed game accounts through BaseQuickAdapter, which holds the given list; each row
 * inflates item_account_record, and onBindViewHolder fills its five text views.
 */
package com.gartelix.modulehome.abc

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.gartelix.modulehome.R
import com.gartelix.modulehome.datas.AccountRecordItemData

/** The claimed game accounts: game name, time, account, password and server of each. */
class AccountRecordAdapter(context: Context, items: MutableList<AccountRecordItemData>) :
    BaseQuickAdapter<AccountRecordItemData, QuickViewHolder>(items) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int) =
        QuickViewHolder(R.layout.item_account_record, parent)

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: AccountRecordItemData?) {
        // A null item leaves title and time empty and shows the three labels with nothing after
        // them, since each info value falls back to "".
        holder.setText(R.id.tvRecordTitle, item?.title)
            .setText(R.id.tvRecordTime, item?.time)
            .setText(R.id.tvRecordAccount, "账号：${item?.accountInfo ?: ""}")
            .setText(R.id.tvRecordPassword, "密码：${item?.passwordInfo ?: ""}")
            .setText(R.id.tvRecordServer, "区服：${item?.serverInfo ?: ""}")
    }
}
