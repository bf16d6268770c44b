// What the Android Extensions plugin generates for layout item_exam (view receivers, the ids the code uses).
package kotlinx.android.synthetic.main.item_exam.view

import android.view.View
import android.support.v7.widget.CardView
import android.widget.ImageView
import android.widget.TextView
import com.ximalaya.xmlyeducation.R

/**
 * The receiver is an item view, so each read searches only that item's own tree, again on every
 * call.
 */
val View.cardView: CardView
    get() = findViewById(R.id.cardView)

val View.tvTitle: TextView
    get() = findViewById(R.id.tvTitle)

val View.tvDescription: TextView
    get() = findViewById(R.id.tvDescription)

val View.tvDescriptionHis: TextView
    get() = findViewById(R.id.tvDescriptionHis)

val View.ivExamStatus: ImageView
    get() = findViewById(R.id.ivExamStatus)

val View.ivExamTrain: ImageView
    get() = findViewById(R.id.ivExamTrain)

val View.ivExamTrainHis: ImageView
    get() = findViewById(R.id.ivExamTrainHis)

/**
 * examInfoView and taskTag use fully qualified app widget types, and the two LinearLayout
 * properties at the end use fully qualified framework types, none of them imported.
 */
val View.examInfoView: com.ximalaya.xmlyeducation.widgets.ExamInfoView
    get() = findViewById(R.id.examInfoView)

val View.taskTag: com.ximalaya.xmlyeducation.widgets.TaskTagView
    get() = findViewById(R.id.taskTag)

val View.llDescription: android.widget.LinearLayout
    get() = findViewById(R.id.llDescription)

val View.llDescriptionDis: android.widget.LinearLayout
    get() = findViewById(R.id.llDescriptionDis)
