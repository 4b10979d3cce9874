// Stand-in for com.google.android.gms.drive.widget.DataBufferAdapter: a list adapter over appended buffers.
package com.google.android.gms.drive.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** Rows are the resource layout, a TextView showing the item's toString(). */
open class DataBufferAdapter<T>(val context: Context, private val resource: Int) : BaseAdapter() {
    private val items = ArrayList<T>()

    fun append(buffer: Iterable<T>) {
        items.addAll(buffer)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size
    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        (view as TextView).text = getItem(position).toString()
        return view
    }
}
