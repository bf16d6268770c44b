/*
 * Title of the class module and the one ClassBean it shows, as returned by
 * ClassModuleBaseBean.getData.
 */
package com.ximalaya.xmlyeducation.bean.module.classmoudle;

public class ClassModuleBean {
    private final String title;
    private final ClassBean data;

    public ClassModuleBean(String title, ClassBean data) {
        this.title = title;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public ClassBean getData() {
        return data;
    }
}
