/*
 * Shows a list of App entries in a RecyclerView, one inflated item_app row each, and reports taps
 * through the callback. onBindViewHolder hands an App to a holder, whose setter refreshes the
 * label and icon at once. The click listener is installed once per holder and reads whichever App
 * is bound when tapped, so recycled rows report their latest item.
 */
package io.zenvetix.simplelauncher.ui.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.zenvetix.simplelauncher.R
import io.zenvetix.simplelauncher.models.App

class AppAdapter(private val apps: List<App>,
val callback: (App) -> Unit) : RecyclerView.Adapter<AppAdapter.ViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter.ViewHolder {
    // attachToRoot is false because RecyclerView attaches the row itself.
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)

    return ViewHolder(view)
  }

  override fun getItemCount() = apps.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.app = apps[position]
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.textView)
    private val imageView: ImageView = itemView.findViewById(R.id.imageView)

    var app: App? = null
      set(value) {
        field = value

        // A null app leaves the row with an empty label.
        textView.text = app?.name ?: "" 
        imageView.setImageDrawable(app?.icon)
      }

    init {
      itemView.setOnClickListener {
        // A tap before any bind is ignored.
        app?.let {

           callback(it)
        }
      }
    }

  }
}
