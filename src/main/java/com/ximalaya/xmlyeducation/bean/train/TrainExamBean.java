package com.ximalaya.xmlyeducation.bean.train;

/**
 * An exam among a training's contents.
 */
public class TrainExamBean {
    public long examId;
    public String examName;
    public int examScore;
    public int examTimeLimit;
    public long userExamId;
    public int userExamResult;
}
