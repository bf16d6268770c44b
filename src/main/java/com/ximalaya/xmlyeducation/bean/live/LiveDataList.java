/*
 * Carries the display fields of one live course row: ids, titles, three cover images, lecturer
 * details, counts, timestamps, integer flags and preformatted text such as start time, lesson
 * length and price. Every field is private and reached only through a plain getter and setter pair
 * that stores or returns the value unchanged, with no validation, defaulting or conversion. Unset
 * numbers read as zero and unset strings as null.
 */
package com.ximalaya.xmlyeducation.bean.live;

public class LiveDataList {
    /**
     * courseId and courseCode are stored independently, and no code derives one from the other.
     */
    private int courseId;
    private String courseCode;
    private int mediaType;
    private String title;
    private String subTitle;
    /**
     * The three cover strings sit side by side and no getter falls back from one to another, so a
     * null bigCover or smallCover stays null even when cover is set.
     */
    private String cover;
    private String bigCover;
    private String smallCover;
    private String lecturer;
    private String lecturerAvatar;
    private String lecturerIntro;
    private String simpleIntro;
    /**
     * totalCount and updateCount are set separately, and nothing checks that updateCount stays at
     * or below totalCount.
     */
    private int totalCount ;
    private int updateCount ;
    /**
     * Both timestamps are raw long values returned exactly as stored, so any formatting for
     * display is left to callers.
     */
    private long latestUpdateTime;
    private long createTime ;
    private int categoryId;
    /**
     * isNew, enableChapter, isFree, isVip and shelfStatus are ints rather than booleans, so
     * whatever number arrives is kept and callers decide how to compare it. An unset one reads as
     * 0.
     */
    private int isNew ;
    private int enableChapter ;
    private int isFree ;
    private int isVip ;
    private int shelfStatus ;
    private int saledCount ;
    /**
     * startTimeDes, lessonMinutes and price are Strings holding text ready to show, so no parsing
     * or arithmetic happens here. Callers that need numbers must parse them and handle null.
     */
    private String startTimeDes;
    private String lessonMinutes ;

    private String price ;

    public void setCourseId(int courseId){
        this.courseId = courseId;
    }
    public int getCourseId(){
        return this.courseId;
    }
    public void setCourseCode(String courseCode){
        this.courseCode = courseCode;
    }
    public String getCourseCode(){
        return this.courseCode;
    }
    public void setMediaType(int mediaType){
        this.mediaType = mediaType;
    }
    public int getMediaType(){
        return this.mediaType;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public String getTitle(){
        return this.title;
    }
    public void setSubTitle(String subTitle){
        this.subTitle = subTitle;
    }
    public String getSubTitle(){
        return this.subTitle;
    }
    public void setCover(String cover){
        this.cover = cover;
    }
    public String getCover(){
        return this.cover;
    }
    public void setBigCover(String bigCover){
        this.bigCover = bigCover;
    }
    public String getBigCover(){
        return this.bigCover;
    }
    public void setSmallCover(String smallCover){
        this.smallCover = smallCover;
    }
    public String getSmallCover(){
        return this.smallCover;
    }
    public void setLecturer(String lecturer){
        this.lecturer = lecturer;
    }
    public String getLecturer(){
        return this.lecturer;
    }
    public void setLecturerAvatar(String lecturerAvatar){
        this.lecturerAvatar = lecturerAvatar;
    }
    public String getLecturerAvatar(){
        return this.lecturerAvatar;
    }
    public void setLecturerIntro(String lecturerIntro){
        this.lecturerIntro = lecturerIntro;
    }
    public String getLecturerIntro(){
        return this.lecturerIntro;
    }
    public void setSimpleIntro(String simpleIntro){
        this.simpleIntro = simpleIntro;
    }
    public String getSimpleIntro(){
        return this.simpleIntro;
    }
    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }
    public int getTotalCount(){
        return this.totalCount;
    }
    public void setUpdateCount(int updateCount){
        this.updateCount = updateCount;
    }
    public int getUpdateCount(){
        return this.updateCount;
    }
    public void setLatestUpdateTime(long latestUpdateTime){
        this.latestUpdateTime = latestUpdateTime;
    }
    public long getLatestUpdateTime(){
        return this.latestUpdateTime;
    }
    public void setCreateTime(long createTime){
        this.createTime = createTime;
    }
    public long getCreateTime(){
        return this.createTime;
    }
    public void setCategoryId(int categoryId){
        this.categoryId = categoryId;
    }
    public int getCategoryId(){
        return this.categoryId;
    }
    public void setIsNew(int isNew){
        this.isNew = isNew;
    }
    public int getIsNew(){
        return this.isNew;
    }
    public void setEnableChapter(int enableChapter){
        this.enableChapter = enableChapter;
    }
    public int getEnableChapter(){
        return this.enableChapter;
    }
    public void setIsFree(int isFree){
        this.isFree = isFree;
    }
    public int getIsFree(){
        return this.isFree;
    }
    public void setIsVip(int isVip){
        this.isVip = isVip;
    }
    public int getIsVip(){
        return this.isVip;
    }
    public void setShelfStatus(int shelfStatus){
        this.shelfStatus = shelfStatus;
    }
    public int getShelfStatus(){
        return this.shelfStatus;
    }
    public void setSaledCount(int saledCount){
        this.saledCount = saledCount;
    }
    public int getSaledCount(){
        return this.saledCount;
    }

    /**
     * These three accessor pairs are written getter-first but, like the rest, only read or write
     * the field directly.
     */
    public String getStartTimeDes() {
        return startTimeDes;
    }

    public void setStartTimeDes(String startTimeDes) {
        this.startTimeDes = startTimeDes;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLessonMinutes() {
        return lessonMinutes;
    }

    public void setLessonMinutes(String lessonMinutes) {
        this.lessonMinutes = lessonMinutes;
    }
}
