/*
 * Shows the more-apps list in a RecyclerView. Each row inflates app_list_item, shows the app's
 * name and loads its icon with Glide from appIcon. A tap on a row goes to the adapter's context
 * through AppListAdapterClick, together with the row's position and model.
 */
package com.dalvatix.firebaseandadsutils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvatix.R

/** The more-apps list; a tap goes to the context, which must implement AppListAdapterClick. */
class AppListAdapter(
    private val context: Context,
    private val dataSet: ArrayList<MoreAppsModel>
) : RecyclerView.Adapter<AppListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.app_item_icon)
        val name: TextView = view.findViewById(R.id.app_item_name)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.app_list_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val app = dataSet[position]
        viewHolder.name.text = app.appName
        // Glide is bound to the adapter's context, not to the row's view.
        Glide.with(context).load(app.appIcon).into(viewHolder.icon)
        // The cast runs only when a row is tapped, so a context that does not implement
        // AppListAdapterClick throws ClassCastException at that tap, not at construction. The
        // lambda keeps the position and app of this bind.
        viewHolder.itemView.setOnClickListener {
            (context as AppListAdapterClick).adapterClicked(position, app)
        }
    }

    override fun getItemCount() = dataSet.size

    interface AppListAdapterClick {
        fun adapterClicked(position: Int, data: MoreAppsModel?)
    }
}
