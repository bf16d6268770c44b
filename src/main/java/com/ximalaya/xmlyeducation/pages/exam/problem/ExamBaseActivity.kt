/*
 * Base screen for stepping through an exam's problems one at a time in a RecyclerView with
 * previous and next buttons. Subclasses supply the adapter, a per-item binder and the last-problem
 * button behaviour, and they load the Exam into examLiveData. Two LiveData values carry the shared
 * state. An exam update validates the problems and posts index 0. Each index update clamps itself
 * into range, refreshes the indicator, score text and adapter problem, then rebuilds both buttons,
 * whose clicks write the index back. createAdapter runs inside onCreate, after the layout is set.
 */
package com.ximalaya.xmlyeducation.pages.exam.problem

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Button

import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.bean.exam.Exam
import com.ximalaya.xmlyeducation.bean.exam.answer.Answer

abstract class ExamBaseActivity : AppCompatActivity() {

    var examId: Long? = null

    /**
     * Assigned only in setupRecyclerView, so it stays null until onCreate has run.
     */
    var answerAdapter: AnswerAdapter? = null
        private set

    /**
     * Built on first access, when the activity context is usable.
     */
    val loadingDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setTitle("加载中")
                .setMessage("考试数据加载中，请稍后...")
                .setCancelable(false)
                .create()
    }

    val examIdIsNullDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setMessage("没有关联到考试")
                .setTitle("错误")
                .setNegativeButton("退出") { _, _ -> finish() }
                .setCancelable(false)
                .create()
    }

    val examLiveData = MutableLiveData<Exam>()
    val indexLiveData = MutableLiveData<Int>()

    protected open fun onBackClick() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_problem)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { onBackClick() }
        setupRecyclerView()
        // Observed with the activity as owner, so callbacks arrive only while it is active and
        // stop once it is destroyed.
        examLiveData.observe(this, Observer { exam: Exam? ->
            onExamLoaded(exam)
        })
        indexLiveData.observe(this, Observer { index ->
            onIndexChanged(index)
        })
        // Sets button state before any exam or index exists, so lastPage is false at this point.
        updateButtons()
    }


    @CallSuper
    protected open fun onExamLoaded(exam: Exam?) {
        fun errorDialog(message: String) {
            AlertDialog.Builder(this).setTitle("错误").setCancelable(false).setMessage(message)
                    .setPositiveButton("我知道了") { _, _ -> finish() }
                    .show()
        }

        if (exam == null) {
            errorDialog("没有可用的考试数据,请退出本页面后重试")
        } else if (exam.problems?.isNotEmpty() != true) {
            errorDialog("本套考试，没有题目,请切换其他考试")
        } else {
            // Posted rather than set, so onIndexChanged runs on a later main-thread pass.
            indexLiveData.postValue(0)
        }
    }

    @CallSuper
    protected open fun onIndexChanged(index: Int?) {
        // An out-of-range index is corrected by posting a new value, which re-enters this method.
        // For example, with 5 problems an index of 5 posts 4, and -1 posts 0.
        if (index == null || index < 0) {
            indexLiveData.postValue(0)
        } else {
            val max = examLiveData.value?.problems?.size
            if (max != null && index >= max) {
                indexLiveData.postValue(max - 1)
            } else {
                // Shows a 1-based position: index 2 of 5 problems gives 3/5. Without an exam the
                // total reads ??.
                findViewById<AppCompatTextView>(R.id.textViewIndicator).text = "${index + 1}/${examLiveData.value?.problems?.size ?: "??"}"
                val problem = examLiveData.value?.problems?.get(index)
                if (problem != null) {
                    findViewById<AppCompatTextView>(R.id.textViewScore).text = "${problem.name} ${problem.score.toInt()}分"
                    problem.question
                    // The adapter receives the current problem and redraws all rows.
                    answerAdapter?.let {
                        it.problem = problem
                        it.notifyDataSetChanged()
                    }
                }
                updateButtons()
            }
        }
    }

    //===================rv========================//
    fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The binder is registered before the adapter is attached to the RecyclerView.
        answerAdapter = createAdapter().also {
            it.setItemBinder { holder, data, position ->
                bindAnswerItem(holder, data, position)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = answerAdapter
    }

    abstract fun createAdapter(): AnswerAdapter

    abstract fun bindAnswerItem(holder: RecyclerView.ViewHolder, data: Answer.Item, position: Int)


    /**
     * 更新两个按钮的状态
     */
    protected fun updateButtons() {
        findViewById<AppCompatButton>(R.id.buttonLeft).text = "上一题"
        // Disabled only when the index is exactly 0.
        findViewById<AppCompatButton>(R.id.buttonLeft).isEnabled = indexLiveData.value != 0
        findViewById<AppCompatButton>(R.id.buttonLeft).setOnClickListener {
            // A step below 0 is clamped back by onIndexChanged.
            indexLiveData.value = (indexLiveData.value ?: 0) - 1
        }
        // True only when an exam is loaded and the index equals its last position.
        val lastPage = examLiveData.value?.problems?.size?.let { size ->
            indexLiveData.value == size - 1
        } ?: false
        if (lastPage) {
            // Subclasses decide what the right button does on the last problem.
            lockLastButton(findViewById(R.id.buttonRight))
        } else {
            findViewById<AppCompatButton>(R.id.buttonRight).isEnabled = true
            findViewById<AppCompatButton>(R.id.buttonRight).text = "下一题"
            findViewById<AppCompatButton>(R.id.buttonRight).setOnClickListener {
                // An index past the end is clamped back by onIndexChanged.
                indexLiveData.value = (indexLiveData.value ?: 0) + 1
            }
        }
    }

    abstract fun lockLastButton(buttonRight: Button)

}
