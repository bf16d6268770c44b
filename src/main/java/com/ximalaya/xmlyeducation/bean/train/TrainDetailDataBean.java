/*
 * Header data of a training detail response, with member entries that carry only an avatar.
 */
package com.ximalaya.xmlyeducation.bean.train;

import java.util.List;

/**
 * A training's header: counts, progress and the first members.
 */
public class TrainDetailDataBean {
    public String title;
    public String intro;
    public int progress;
    public int courseCount;
    public int bookCount;
    public int examCount;
    public String tip;
    public int memberCount;
    public int completedMemberCount;
    /**
     * Separate from memberCount, which the server sends as its own number.
     */
    public List<TrainMember> members;

    public static class TrainMember {
        public String avatar;
    }
}
