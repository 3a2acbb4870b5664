/*
 * Binds answer options to rows, giving a selected option the false background and the answer
 * option the true background, and passes taps on rows to a listener by position. The shared
 * isClickable flag stops taps once a marked row has been bound.
 */
package com.oblenia.ieltsgrammar.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.ieltsgrammar.R
import com.oblenia.ieltsgrammar.model.Option

class OptionsAdapter(
    private val context: Context,
    var dataSet: ArrayList<Option>,
    private val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llMain: LinearLayout = view.findViewById(R.id.llMain)
        var tvTitle: AppCompatTextView = view.findViewById(R.id.tvTitle)
    }

    /**
     * One flag for the whole adapter, which only ever sets it to false: once any selected or
     * answer row is bound, rows bound after it get no listener and listeners already set ignore
     * taps.
     */
    var isClickable = true

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.option_item_listview, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        viewHolder.tvTitle.text = dataSet[position].option

        if(dataSet[position].isSelect) {
            viewHolder.llMain.background = context.getDrawable(R.drawable.btn_false)
            isClickable = false
        }

        // A row that is both selected and the answer ends up with the true background, because
        // this check runs second.
        if(dataSet[position].isAns) {
            viewHolder.llMain.background = context.getDrawable(R.drawable.btn_true)
            isClickable = false
        }

        if(isClickable) {
            viewHolder.llMain.setOnClickListener {
                if(isClickable) {
                    itemClickListener.onItemClick(position)
                }
            }
        }
    }

    override fun getItemCount() = dataSet.size

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
