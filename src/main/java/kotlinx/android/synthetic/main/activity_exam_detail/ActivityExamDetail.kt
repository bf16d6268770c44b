// What the Android Extensions plugin generates for layout activity_exam_detail (fragment receivers, the ids the code uses).
package kotlinx.android.synthetic.main.activity_exam_detail

import android.support.v4.app.Fragment
import android.support.constraint.Group
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.xmlyeducation.views.EndAligmentTitleInfoView
import com.ximalaya.xmlyeducation.views.exam.ExamInnerDescriptionView
import com.ximalaya.xmlyeducation.R

/**
 * Each property looks its view up again with findViewById on every read. view!! throws a
 * NullPointerException when the fragment has no view yet or any more, so read these only between
 * onCreateView and onDestroyView.
 */
val Fragment.buttonBottom: Button
    get() = view!!.findViewById(R.id.buttonBottom)

val Fragment.textViewHeader: TextView
    get() = view!!.findViewById(R.id.textViewHeader)

/**
 * The four ExamInnerDescriptionView properties differ only in id. The property type is the cast
 * target, so an id bound to another view class fails with a ClassCastException when read.
 */
val Fragment.examInnerDescriptionViewExamDuration: ExamInnerDescriptionView
    get() = view!!.findViewById(R.id.examInnerDescriptionViewExamDuration)

val Fragment.examInnerDescriptionViewNumOfProblems: ExamInnerDescriptionView
    get() = view!!.findViewById(R.id.examInnerDescriptionViewNumOfProblems)

val Fragment.examInnerDescriptionViewPassScore: ExamInnerDescriptionView
    get() = view!!.findViewById(R.id.examInnerDescriptionViewPassScore)

val Fragment.examInnerDescriptionViewExamTotalScore: ExamInnerDescriptionView
    get() = view!!.findViewById(R.id.examInnerDescriptionViewExamTotalScore)

val Fragment.endAligmentTitleInfoViewAvailableTime: EndAligmentTitleInfoView
    get() = view!!.findViewById(R.id.endAligmentTitleInfoViewAvailableTime)

val Fragment.endAligmentTitleInfoViewProblemType: EndAligmentTitleInfoView
    get() = view!!.findViewById(R.id.endAligmentTitleInfoViewProblemType)

val Fragment.endAligmentTitleInfoViewCanRetry: EndAligmentTitleInfoView
    get() = view!!.findViewById(R.id.endAligmentTitleInfoViewCanRetry)

/**
 * Group is the ConstraintLayout helper; changing its visibility changes that of every view it
 * references.
 */
val Fragment.groupLinkedTraining: Group
    get() = view!!.findViewById(R.id.groupLinkedTraining)

val Fragment.linearLayoutTraining: LinearLayout
    get() = view!!.findViewById(R.id.linearLayoutTraining)

/**
 * Same lookup and same null rule as the properties above.
 */
val Fragment.textViewTrainingTitle: TextView
    get() = view!!.findViewById(R.id.textViewTrainingTitle)
