package com.ximalaya.xmlyeducation.bean.module;

/**
 * The count of new tasks shown on the discover page.
 */
public class NewTaskNotificationBean {
    private final int taskCount;

    public NewTaskNotificationBean(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getTaskCount() {
        return taskCount;
    }
}
