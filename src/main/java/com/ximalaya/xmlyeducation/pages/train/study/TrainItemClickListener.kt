/*
 * Receives a tapped task; the fragment implements it and routes each task by its type.
 */
package com.ximalaya.xmlyeducation.pages.train.study

import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainContentBean

interface TrainItemClickListener {
    fun onTaskClick(bean: StudyTrainContentBean?)
}
