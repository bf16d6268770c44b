package com.ximalaya.xmlyeducation.bean.user;

import java.util.List;

/**
 * The signed-in user as the server sends it (the data of UserInfoBean).
 */
public class UserInfo {
    public long uid;
    public String empName;
    public String realName;
    public String avatar;
    public int gender;
    public String mobile;
    public String remark;
    public int pwdStatus;
    /** Sent with pwdStatus 2, for setting the first password. */
    public String token;
    public int isAdmin;
    public int enterpriseId;
    public String enterpriseName;
    public String enterpriseSimpleName;
    public List<Enterprise> enterpriseList;
    public int learningStagesId;
    public String learningStagesName;
    public int firstLearningStagesId;
    public Vip vip;
    public List<Dept> depts;

    public boolean isAdmin() {
        return isAdmin == 1;
    }

    public static class Enterprise {
        public int enterpriseId;
        public String name;
        public String simpleName;
    }

    public static class Dept {
        public String fullName;
    }

    /**
     * type 0 none; status 1 valid until timeExpire (ms).
     */
    public static class Vip {
        public int type;
        public int status;
        public long timeExpire;
    }
}
