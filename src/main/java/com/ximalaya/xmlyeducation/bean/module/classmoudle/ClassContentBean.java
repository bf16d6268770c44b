package com.ximalaya.xmlyeducation.bean.module.classmoudle;

/**
 * A content of the class module: type 1 course, 2 book.
 */
public class ClassContentBean {
    private final int type;
    private final Object item;

    public ClassContentBean(int type, Object item) {
        this.type = type;
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
