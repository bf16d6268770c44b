/*
 * Base class for train content entries, with a nullable type code. Subclasses add the item.
 */
package com.ximalaya.xmlyeducation.bean.train

open class TrainContentBean {
    var type: Int? = null
}
