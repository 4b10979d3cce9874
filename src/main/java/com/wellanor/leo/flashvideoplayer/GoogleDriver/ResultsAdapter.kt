/*
 * Shows each Metadata item from a Drive data buffer as one row of the platform's simple one-line
 * list layout, with the item's title in the row's text view.
 */
package com.wellanor.leo.flashvideoplayer.GoogleDriver

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.drive.Metadata
import com.google.android.gms.drive.widget.DataBufferAdapter

/**
 * An adapter for displaying metadata results.
 */
class ResultsAdapter(context: Context) : DataBufferAdapter<Metadata>(context,
    android.R.layout.simple_list_item_1) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Recycled rows are reused; only a missing row is inflated, with no parent, from the same
        // layout the superclass was given.
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null)
        }
        val metadata = getItem(position)

        if (convertView != null) {
            val titleTextView = convertView.findViewById<TextView>(android.R.id.text1)!!
            titleTextView.text = metadata.title
        } else {
            throw NullPointerException()
        }
        return convertView
    }
}
