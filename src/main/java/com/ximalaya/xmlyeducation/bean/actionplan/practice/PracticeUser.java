/*
 * Author shown on a practice: avatar, gender, real name and the departments, each with an id and a
 * name.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.practice;

import java.util.List;

public class PracticeUser {
    public String avatar;
    public int gender; // 用户性别
    public String realName; // 真实姓名
    public List<Department> depts;

    public static class Department {
        public long deptId;
        public String name;
    }
}
