/*
 * Adds a book module payload to the fields inherited from BaseBean.
 */
package com.ximalaya.xmlyeducation.bean.module.book;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ListBookModule extends BaseBean {

    public BookModuleBean data;

}
