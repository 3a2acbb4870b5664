/*
 * Binds chapters to rows that show a one-based chapter number and the chapter title, and reports
 * row taps to a listener by position. The number goes into one of four text views picked by its
 * digit count, and setBg gives that view one of four backgrounds while the other three are hidden.
 * Every branch sets all four visibilities because a recycled holder still carries the previous
 * row's state.
 */
package com.oblenia.ieltsgrammar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.ieltsgrammar.R
import com.oblenia.ieltsgrammar.model.Chapter

class ChapterListAdapter(
    private val context: Context,
    var dataSet: ArrayList<Chapter>,
    private val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ChapterListAdapter.ViewHolder>() {


    /**
     * Looks up the row's views once per inflated row; the layout must provide all six ids, since
     * each is stored in a non-null property.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llMain: LinearLayout = view.findViewById(R.id.llMain)

        var tvTitle1: AppCompatTextView = view.findViewById(R.id.tvTitle1)
        var tvTitle2: AppCompatTextView = view.findViewById(R.id.tvTitle2)
        var tvTitle3: AppCompatTextView = view.findViewById(R.id.tvTitle3)
        var tvTitle4: AppCompatTextView = view.findViewById(R.id.tvTitle4)
        var tvTitle: AppCompatTextView = view.findViewById(R.id.tvTitle)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.chapter_item_listview, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Ranges follow the displayed number, position + 1: positions 0..8 show 1..9, 9..98 show
        // 10..99, 99..998 show 100..999, and anything beyond uses the fourth view. For example,
        // position 9 shows "10" in tvTitle2.
        if(position in 0..8) {
            viewHolder.tvTitle1.text = "${position + 1}"
            setBg(viewHolder.tvTitle1, position)
            viewHolder.tvTitle1.visibility = View.VISIBLE
            viewHolder.tvTitle2.visibility = View.GONE
            viewHolder.tvTitle3.visibility = View.GONE
            viewHolder.tvTitle4.visibility = View.GONE

        } else if(position in 9..98) {
            viewHolder.tvTitle2.text = "${position + 1}"
            setBg(viewHolder.tvTitle2, position)
            viewHolder.tvTitle1.visibility = View.GONE
            viewHolder.tvTitle2.visibility = View.VISIBLE
            viewHolder.tvTitle3.visibility = View.GONE
            viewHolder.tvTitle4.visibility = View.GONE
        } else if(position in 99..998) {
            viewHolder.tvTitle3.text = "${position + 1}"
            setBg(viewHolder.tvTitle3, position)
            viewHolder.tvTitle1.visibility = View.GONE
            viewHolder.tvTitle2.visibility = View.GONE
            viewHolder.tvTitle3.visibility = View.VISIBLE
            viewHolder.tvTitle4.visibility = View.GONE
        } else {
            viewHolder.tvTitle4.text = "${position + 1}"
            setBg(viewHolder.tvTitle4, position)
            viewHolder.tvTitle1.visibility = View.GONE
            viewHolder.tvTitle2.visibility = View.GONE
            viewHolder.tvTitle3.visibility = View.GONE
            viewHolder.tvTitle4.visibility = View.VISIBLE
        }

        viewHolder.tvTitle.text = dataSet[position].title

        // The listener receives the position captured when this row was bound, which the caller
        // can use to index dataSet.
        viewHolder.llMain.setOnClickListener {
            itemClickListener.onItemClick(position)
        }
    }

    private fun setBg(textView: AppCompatTextView, position: Int) {
        // Order matters because the first match wins. Multiples of 4 take bg one. Of the rest,
        // multiples of 3 take two, and even numbers take three. For example, 8 gets one, 6 gets
        // two, 9 gets two, 2 gets three and 5 gets four: all remaining positions get four.
        if(position % 4 == 0) {
            textView.setBackgroundResource(R.drawable.no_bg_one)
        } else if (position % 3 == 0) {
            textView.setBackgroundResource(R.drawable.no_bg_two)
        } else if (position % 2 == 0){
            textView.setBackgroundResource(R.drawable.no_bg_three)
        } else {
            textView.setBackgroundResource(R.drawable.no_bg_four)
        }
    }


    /**
     * The count follows dataSet, which is public and replaceable; RecyclerView must be notified
     * after such a change to rebind rows.
     */
    override fun getItemCount() = dataSet.size

    /**
     * Receives the position of the tapped row.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
