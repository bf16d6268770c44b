package com.ximalaya.xmlyeducation.bean.studyclassestab;

/**
 * A course category shown as a tab of the chosen learning stage.
 */
public class ClassesTabItem {
    public int categoryId;
    public String categoryName;
}
