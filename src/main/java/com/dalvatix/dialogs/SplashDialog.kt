/*
 * A modal dialog for the splash screen. The constructor builds a window with no title from
 * dialog_splash and connects the button to whichever listener setBtnClick last stored. The three
 * setters then write the title, message and button text into that layout's views, so they can be
 * called in any order after construction.
 */
package com.dalvatix.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.dalvatix.R

/** The splash's dialog: a title, a message and one button; only the button leaves it. */
class SplashDialog(context: Context) : Dialog(context) {

    private var listener: OnDialogButtonClickListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_splash)
        // Neither back nor a touch outside closes the dialog.
        setCancelable(false)
        // The listener is read when the click happens, so setBtnClick may be called after
        // construction. With no listener set, a click does nothing.
        findViewById<Button>(R.id.dialog_button).setOnClickListener { listener?.onClick(it) }
    }

    fun setDialogTitle(title: String) {
        findViewById<TextView>(R.id.dialog_title).text = title
    }

    fun setDialogMessage(message: String) {
        findViewById<TextView>(R.id.dialog_message).text = message
    }

    fun setDialogButtonText(text: String) {
        findViewById<Button>(R.id.dialog_button).text = text
    }

    fun setBtnClick(listener: OnDialogButtonClickListener) {
        this.listener = listener
    }

    interface OnDialogButtonClickListener {
        fun onClick(v: View?)
    }
}
