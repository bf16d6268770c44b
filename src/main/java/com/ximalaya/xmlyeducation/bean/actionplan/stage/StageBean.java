package com.ximalaya.xmlyeducation.bean.actionplan.stage;

import com.ximalaya.xmlyeducation.bean.actionplan.option.OptionBean;

import java.util.List;

/**
 * Not Parcelable, even though its options are, so a StageBean cannot be put in a Parcel whole.
 */
public class StageBean {

    /**
     * stageId	阶段Id	integer
     * name	阶段名称	string
     * intro	阶段描述	string
     * courseId	课程id	integer
     * courseName	课程名称	String
     * chapterId	章节Id	integer
     * options	选项列表	array[OptionBean]
     * userStatus	用户阶段状态。
     * userOptionId	用户选中的选项Id	integer
     * userStartTime	用户开始时间	long
     */

    public long stageId;
    public String name;
    public String intro;
    public long courseId;
    public String courseName;
    public long chapterId;
    public List<OptionBean> options;
    public int userStatus;
    public long userOptionId;
    public long userStartTime;


}
