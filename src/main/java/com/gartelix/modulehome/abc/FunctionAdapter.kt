/*
 * Adapts a fixed list of FunctionItem rows into item_function views; the screen sets one click
 * listener, and each row's tap reports its current adapter position to it.
 */
package com.gartelix.modulehome.abc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.R
import com.gartelix.modulehome.datas.FunctionItem

/**
 * The rows of the Mine screen (icon, name, optional right-hand text) in list order; a tap reports
 * the row's position to the listener.
 */
class FunctionAdapter(private val context: Context, private val items: List<FunctionItem>) :
    RecyclerView.Adapter<FunctionAdapter.ViewHolder>() {
    /**
     * Null until setOnItemClickListener runs, so taps before then are ignored.
     */
    private var onItemClick: ((Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvRightText: TextView = view.findViewById(R.id.tvRightText)
    }

    /**
     * A later call replaces the earlier listener.
     */
    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_function, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.ivIcon.setImageResource(item.iconResId)
        holder.tvName.text = item.name
        holder.tvRightText.text = item.rightText
        // bindingAdapterPosition is read at tap time, so a row that moved after binding reports
        // its current index; during removal it is NO_POSITION (-1).
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition) }
    }
}
