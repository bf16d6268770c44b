/*
 * Holds the id and title of the training that an exam bean links to.
 */
package com.ximalaya.xmlyeducation.bean.exam

class RelTrain (
        var trainId: Long?,
        var title: String?
) {

}
