package com.ximalaya.xmlyeducation.bean.module.classmoudle;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * The class module response; data is null when the server sent none.
 */
public class ClassModuleBaseBean extends BaseBean {
    private final ClassModuleBean data;

    public ClassModuleBaseBean(ClassModuleBean data) {
        this.data = data;
    }

    public ClassModuleBean getData() {
        return data;
    }
}
