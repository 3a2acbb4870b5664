/*
 * Downloads a list of multiple-choice exercises with Volley from the "exercise_url" extra, parses
 * them into Exercise objects and shows one at a time. The field position indexes exercises, and
 * the back and next arrows move it and redraw. setDataToScreen hides the arrows at the ends of the
 * list to keep position in range. Choosing an option writes the correct and chosen marks onto the
 * Option objects themselves, so an answered exercise keeps its marks and explanation when the user
 * returns to it.
 */
package com.oblenia.ieltsgrammar.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dalvatix.firebaseandadsutils.AdsManager
import com.oblenia.ieltsgrammar.R
import com.oblenia.ieltsgrammar.adapter.OptionsAdapter
import com.oblenia.ieltsgrammar.model.Exercise
import com.oblenia.ieltsgrammar.model.Option
import org.json.JSONArray
import org.json.JSONException

class ExerciseActivity : AppCompatActivity(),AdsManager.ActivityComm {
    lateinit var tvExerciseQuestion: AppCompatTextView
    lateinit var tvExerciseOptions: RecyclerView
    lateinit var tvExerciseExplanation: AppCompatTextView
    lateinit var exercises: ArrayList<Exercise>
    /**
     * Index into exercises of the exercise on screen, starting at 0; only the arrow listeners
     * change it.
     */
    var position = 0

    lateinit var ivBack: AppCompatImageView
    lateinit var ivNext: AppCompatImageView
    lateinit var adapter: OptionsAdapter
    lateinit var adsManager: AdsManager
    private fun init() {
        tvExerciseQuestion = findViewById(R.id.tvExerciseQuestion)
        tvExerciseOptions = findViewById(R.id.tvExerciseOptions)
        tvExerciseExplanation = findViewById(R.id.tvExerciseExplanation)
        ivBack = findViewById(R.id.ivBack)
        ivNext = findViewById(R.id.ivNext)
        exercises = ArrayList()
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarMenu = toolbar.findViewById<AppCompatImageView>(R.id.toolbarMenu)
        toolbarMenu.setOnClickListener { onBackPressed() }
        // The prefix takes 10 characters, so short titles get cut. For example, "Past Simple"
        // becomes "Exercise (Past Simple)" (22 characters), which is then shown as "Exercise (Past
        // Sim...".
        var title = "Exercise (" + intent.getStringExtra("title") + ")"
        if (title.length > 20) title =
            title.substring(0, 18) + "..."
        val toolbarTitle = toolbar.findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.text = title
        setSupportActionBar(toolbar)
    }
    override fun onResume() {
        adsManager.startJumpingBeans()
        super.onResume()
    }
    override fun onPause() {
        adsManager.stopJumpingBeans()
        super.onPause()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise)
        init()
        setToolbar()
        // adsManager is created before onResume, which calls startJumpingBeans on it.
        adsManager = AdsManager(this, findViewById(R.id.adView), findViewById(R.id.adViewCustom))
        fetchExerciseData()
        // The arrows do no bounds check themselves. They rely on setDataToScreen hiding ivBack at
        // index 0 and ivNext at the last index.
        ivBack.setOnClickListener { view: View? ->
            position--
            val exercise = exercises[position]
            setDataToScreen(exercise)
        }
        ivNext.setOnClickListener { view: View? ->
            position++
            val exercise = exercises[position]
            setDataToScreen(exercise)
        }
    }

    private fun fetchExerciseData() {
        // The response is expected to be a JSON array of objects with "options", "question",
        // "result" and "explanation".
        val mStringRequest = StringRequest(Request.Method.GET, intent.getStringExtra("exercise_url"),
                    { response: String? ->
                        // A body that is not such an array, or an item without one of the keys,
                        // shows the error instead.
                        try {
                            val jsonArray = JSONArray(response)
                            val jsonSize = jsonArray.length()
                            if (jsonSize > 0) {
                                var i = 0
                                // The do-while loops only run behind the size checks, so an empty
                                // array never reaches getJSONObject(0).
                                do {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    val optionsArray = jsonObject.getJSONArray("options")
                                    val options = ArrayList<Option>()
                                    val optionSize = optionsArray.length()
                                    if (optionSize > 0) {
                                        var j = 0
                                        do {
                                            val option = optionsArray.getString(j)
                                            options.add(Option(option))
                                            j += 1
                                        } while (j < optionSize)
                                    }
                                    // Items are appended in array order, so position matches the
                                    // JSON index. The "result" text is later compared with the
                                    // option strings.
                                    exercises.add(Exercise(jsonObject.getString("question"), options
                                            , jsonObject.getString("result"), jsonObject.getString("explanation")))
                                    i += 1
                                } while (i < jsonSize)
                            }
                            // Volley delivers this listener on the main thread, so setData can
                            // update views directly.
                            setData()
                        } catch (e: JSONException) {
                            showError()
                        }
                    },
                    { error: VolleyError? -> showError() })
        // A new request queue is created on each fetch.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(mStringRequest)
    }

    private fun setData() {
        // An empty array leaves nothing to show, and the arrows stay hidden.
        if (exercises.isEmpty()) return showError()
        // On first load position is still 0, so the first exercise is shown.
        val exercise = exercises[position]
        setDataToScreen(exercise)
    }

    private fun setDataToScreen(exercise: Exercise) {
        if (position == 0) ivBack.visibility = View.GONE else ivBack.visibility = View.VISIBLE
        // If the list holds a single exercise, both conditions hold and both arrows are hidden.
        if (position == exercises.size - 1) ivNext.visibility = View.GONE else ivNext.visibility = View.VISIBLE
        tvExerciseQuestion.text = exercise.question
        tvExerciseOptions.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A new adapter replaces the previous exercise's adapter on every redraw. Inside the
        // listener, the parameter position is the tapped option's index, which shadows the
        // activity's position field.
        adapter = OptionsAdapter(this, exercise.options, object : OptionsAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Mark the correct option, then the one the user picked
                val optionSize = exercise.options.size
                if (optionSize > 0) {
                    var j = 0
                    do {
                        // The answer is found by exact string equality with an option's text. If
                        // nothing matches, no option gets isAns and only the user's pick is
                        // marked.
                        if (exercise.result == exercise.options[j].option) {
                            exercise.options[j].isAns = true
                            break
                        }
                        j += 1
                    } while (j < optionSize)
                }
                // Earlier picks are not cleared, so every option tapped on this exercise stays
                // marked.
                exercise.options[position].isSelect = true
                adapter.notifyDataSetChanged()
                tvExerciseExplanation.visibility = View.VISIBLE
            }
        })
        tvExerciseOptions.adapter = adapter
        // The explanation starts hidden and is shown again only if some option was already picked,
        // which restores an answered exercise's state.
        tvExerciseExplanation.visibility = View.GONE
        val optionSize = exercise.options.size
        if (optionSize > 0) {
            var j = 0
            do {
                if (exercise.options[j].isSelect) {
                    tvExerciseExplanation.visibility = View.VISIBLE
                    break
                }
                j += 1
            } while (j < optionSize)
        }
        // A JSON null read through getString arrives as the text "null", and that text is shown as
        // empty.
        if (exercise.explanation == "null") {
            tvExerciseExplanation.text = ""
        } else {
            tvExerciseExplanation.text = exercise.explanation
        }
    }

    private fun showError() {}
    override fun handleAdClose() {
    }
}
