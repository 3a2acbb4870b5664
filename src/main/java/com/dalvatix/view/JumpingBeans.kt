/*
 * Makes a range of a TextView's characters bounce in a wave. The builder wraps each character from
 * start up to end in its own span. A per-character ValueAnimator updates that span's baseline
 * shift on every frame and then invalidates the view. build installs the spanned text and starts
 * every animator. stopJumping cancels them and restores the text the view held when build ran.
 */
package com.dalvatix.view

import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.widget.TextView
import kotlin.math.sin

/**
 * Makes a range of a TextView's characters jump, one after another, in a loop; stopJumping puts
 * the text back as it was.
 */
class JumpingBeans private constructor(
    private val textView: TextView,
    private val original: CharSequence,
    private val animators: List<ValueAnimator>
) {

    fun stopJumping() {
        animators.forEach { it.cancel() }
        textView.text = original
    }

    class Builder internal constructor(private val textView: TextView) {
        private var start = 0
        private var end = 0
        private var loopDuration = 1300

        fun makeTextJump(start: Int, end: Int) = apply {
            this.start = start
            this.end = end
        }

        fun setLoopDuration(loopDuration: Int) = apply { this.loopDuration = loopDuration }

        fun build(): JumpingBeans {
            val original = textView.text
            val text = SpannableString(original)
            // When end equals start the range is empty, so no spans or animators are made and the
            // division by count below never runs.
            val count = end - start
            val height = textView.textSize / 3
            val animators = (start until end).map { i ->
                val bean = Bean()
                // Each span covers exactly character i. Because it is exclusive on both ends, text
                // inserted next to it later does not join it.
                text.setSpan(bean, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Each bean jumps in its own slice of the loop, so the jump runs along the text.
                val phase = (i - start).toFloat() / count / 2
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = loopDuration.toLong()
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener {
                        // Shifts the animator's value back by the phase and wraps it into the
                        // range 0 to 1. Example: value 0.1 with phase 0.25 gives t = 0.85, so that
                        // bean is resting.
                        val t = (it.animatedValue as Float - phase + 1f) % 1f
                        // In the first half of its cycle a bean follows one arc of a sine, rising
                        // to a third of the text size and back down. A negative shift moves it up.
                        // In the second half it sits on the baseline.
                        bean.shift = if (t < 0.5f) (-height * sin(Math.PI * t * 2)).toInt() else 0
                        textView.invalidate()
                    }
                }
            }
            textView.text = text
            animators.forEach { it.start() }
            return JumpingBeans(textView, original, animators)
        }
    }

    private class Bean : MetricAffectingSpan() {
        var shift = 0

        override fun updateMeasureState(textPaint: TextPaint) {
            // The shift is applied in both the measure state and the draw state, so the line's
            // metrics and the drawn glyph use the same offset.
            textPaint.baselineShift += shift
        }

        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.baselineShift += shift
        }
    }

    companion object {
        fun with(textView: TextView) = Builder(textView)
    }
}
