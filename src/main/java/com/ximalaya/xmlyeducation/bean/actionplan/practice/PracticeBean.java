/*
 * One user's practice under a stage and a chosen option, with its author, text, like state and
 * count, creation time and images.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.practice;

import com.ximalaya.xmlyeducation.bean.FeedImgWrapper;

import java.util.List;

public class PracticeBean {
    public PracticeUser user; // 用户

    public String content;
    public long stageId;
    public boolean likeRel;
    public long likedCount; // 总点赞数量
    public long optionId; // 选中选项
    public long practiceId;
    public long uid;

    public long createTime;
    public int enterpriseId;
    public List<FeedImgWrapper> imageInfo; // 图片
}
