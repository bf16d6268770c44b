/*
 * Immutable class record set once by its constructor, with contents as a list of untyped entries.
 */
package com.ximalaya.xmlyeducation.bean.module.classmoudle;

import java.util.List;

/**
 * The class shown in the class module, with its contents (ClassContentBean).
 */
public class ClassBean {
    private final long classId;
    private final String classCode;
    private final String className;
    private final int studentCount;
    private final String intro;
    private final String cover;
    /**
     * Elements are Object, so readers must check each entry's type before casting.
     */
    private final List<Object> contents;

    public ClassBean(long classId, String classCode, String className, int studentCount, String intro, String cover, List<Object> contents) {
        this.classId = classId;
        this.classCode = classCode;
        this.className = className;
        this.studentCount = studentCount;
        this.intro = intro;
        this.cover = cover;
        this.contents = contents;
    }

    /**
     * Returns the very list given to the constructor, so changes through it show in this bean.
     */
    public List<Object> getContents() {
        return contents;
    }
}
