/*
 * A train content entry whose payload is a book item.
 */
package com.ximalaya.xmlyeducation.bean.train

import com.ximalaya.xmlyeducation.bean.book.BookBean

class TrainBookContentBean : TrainContentBean() {
    var item: BookBean? = null
}
