/*
 * Tests the lesson and exercise screens. It covers what a chapter's lesson shows and links to, how
 * long titles are cut, how an exercise marks and locks answers as the user moves between
 * questions, and what it does with an empty or incomplete exercise file.
 */
package com.oblenia.ieltsgrammar

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblenia.ieltsgrammar.activity.DetailActivity
import com.oblenia.ieltsgrammar.activity.ExerciseActivity
import com.oblenia.ieltsgrammar.model.Chapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LessonTest : AppTest() {

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun lessonShowsTitleContentAndOpensItsExerciseAfterTheInterstitial() {
        val detail = lesson(1)
        // Titles over 20 characters show their first 18 characters plus three dots. The
        // 23-character "Articles: a, an and the" becomes "Articles: a, an an...".
        assertEquals("Articles: a, an an...", text(detail, R.id.toolbarTitle))
        assertTrue(text(detail, R.id.tvContent).contains("an before a vowel sound"))
        detail.findViewById<View>(R.id.tvExercise).performClick()
        val exercise = shadowOf(detail).nextStartedActivity
        assertEquals(ExerciseActivity::class.java.name, exercise.component!!.className)
        // The exercise screen gets the chapter's exercise URL and its full title as extras.
        assertEquals("http://127.0.0.1:8765/exercise2.json", exercise.getStringExtra("exercise_url"))
        assertEquals("Articles: a, an and the", exercise.getStringExtra("title"))
        // The toolbar's menu button finishes the lesson.
        detail.findViewById<View>(R.id.toolbarMenu).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun chapterWithoutExerciseHidesTheLink() {
        // The third chapter has no exercise, so its link is hidden.
        assertEquals(View.GONE, lesson(2).findViewById<View>(R.id.tvExercise).visibility)
    }

    @Test
    fun titlesAreCutOnlyPast20Characters() {
        val url = "http://127.0.0.1:8765/exercise1.json"
        // "Conditionals: type 1" has exactly 20 characters and is kept; 21 characters show 18 plus
        // dots. The exercise screen wraps the title as "Exercise (title)" and applies the same
        // rule to the whole string. "Condition" gives 20 characters and "Conditions" gives 21.
        for ((title, shown) in mapOf("Conditionals: type 1" to "Conditionals: type 1", "Conditionals: type 12" to "Conditionals: type...")) {
            val intent = Intent(app, DetailActivity::class.java).putExtra("chapter", Chapter(title, url, ""))
            assertEquals(shown, text(Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get(), R.id.toolbarTitle))
        }
        for ((title, shown) in mapOf("Condition" to "Exercise (Condition)", "Conditions" to "Exercise (Conditio...")) {
            val intent = Intent(app, ExerciseActivity::class.java).putExtra("title", title).putExtra("exercise_url", url)
            assertEquals(shown, text(Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get(), R.id.toolbarTitle))
        }
    }

    @Test
    fun exerciseMarksTheAnswerAndThePickLocksAndKeepsThemAcrossQuestions() {
        val detail = lesson(0)
        detail.findViewById<View>(R.id.tvExercise).performClick()
        val exercise = next<ExerciseActivity>(detail)
        idleUntil { text(exercise, R.id.tvExerciseQuestion).isNotEmpty() }
        val back = exercise.findViewById<View>(R.id.ivBack)
        val nextArrow = exercise.findViewById<View>(R.id.ivNext)
        val explanation = exercise.findViewById<TextView>(R.id.tvExerciseExplanation)
        val options = exercise.findViewById<RecyclerView>(R.id.tvExerciseOptions)
        // Gives each option row's background resource ID, or null where the row has none.
        fun marks() = (0 until options.childCount).map { i ->
            options.getChildAt(i).background?.let { shadowOf(it).createdFromResId }
        }
        assertEquals("She ___ in a bank.", text(exercise, R.id.tvExerciseQuestion))
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(back.visibility, nextArrow.visibility, explanation.visibility))

        // Picking the wrong option 0 marks it btn_false and the right option 1 btn_true. Option 2
        // keeps whatever background it has, and the explanation appears.
        options.getChildAt(0).performClick()
        idle()
        val answered = listOf(R.drawable.btn_false, R.drawable.btn_true, marks()[2])
        assertEquals(answered, marks())
        assertEquals(View.VISIBLE, explanation.visibility)
        assertEquals("Third person singular takes -s.", explanation.text.toString())
        // A second pick changes nothing, because the answer is locked.
        options.getChildAt(2).performClick()
        idle()
        assertEquals(answered, marks())

        nextArrow.performClick()
        idle()
        // On the last question the back arrow shows, the next arrow hides and the explanation is
        // hidden again.
        assertEquals("Water ___ at 100 degrees.", text(exercise, R.id.tvExerciseQuestion))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(back.visibility, nextArrow.visibility, explanation.visibility))
        options.getChildAt(1).performClick()
        idle()
        // This question's explanation is empty, so answering it leaves the text empty.
        assertEquals("", explanation.text.toString())

        // Going back restores the first question's marks and shows its explanation again.
        back.performClick()
        idle()
        assertEquals(answered, marks())
        assertEquals(View.VISIBLE, explanation.visibility)
    }

    @Test
    fun exerciseWithNoQuestionsOrAnItemMissingAKeyShowsNoneAndNoArrows() {
        // An empty array and an item with only a question both leave the question blank and hide
        // both arrows.
        for (body in listOf("[]", """[{"question": "Q"}]""")) {
            // Clearing served makes idleUntil wait for this run's own request, not an earlier one.
            ContentServer.served.clear()
            ContentServer.overrides["/exercise1.json"] = body
            val intent = Intent(app, ExerciseActivity::class.java).putExtra("title", "t")
                .putExtra("exercise_url", "http://127.0.0.1:8765/exercise1.json")
            val exercise = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()
            idleUntil { "/exercise1.json" in ContentServer.served }
            // The extra idles after the request is served give the response time to reach the main
            // thread before the checks.
            repeat(4) { Thread.sleep(50); idle() }
            assertEquals("", text(exercise, R.id.tvExerciseQuestion))
            assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ivBack, R.id.ivNext).map { exercise.findViewById<View>(it).visibility })
        }
    }
}
