package com.dalvatix.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Shrinks a view to the given scale while it is pressed and brings it back on release. */
class PushDownAnim private constructor(private val view: View) {

    private var scale = 0.97f

    init {
        @SuppressLint("ClickableViewAccessibility")
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(DURATION)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
            }
            // Not consumed, so the view still sees its click.
            false
        }
    }

    /** With MODE_SCALE, the only mode, scale is the factor that the pressed view shrinks to. */
    fun setScale(mode: Int, scale: Float) = apply { this.scale = scale }

    fun setOnClickListener(listener: View.OnClickListener) = apply { view.setOnClickListener(listener) }

    companion object {
        const val MODE_SCALE = 0
        private const val DURATION = 100L

        fun setPushDownAnimTo(view: View) = PushDownAnim(view)
    }
}
