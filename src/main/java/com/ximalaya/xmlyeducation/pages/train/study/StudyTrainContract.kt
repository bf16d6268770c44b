package com.ximalaya.xmlyeducation.pages.train.study

/**
 * The presenter fills the store and notifies View, which then pulls items and count.
 */
interface StudyTrainContract {

    interface View{
        fun onDataLoaded()
    }

    interface Presenter {
        fun loadData()
        fun getItems(): MutableList<Any>
        fun getCount(): Int
    }

}
