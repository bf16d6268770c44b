/*
 * Holds one download entry: the stored identifiers, file location, display text and progress, plus
 * five transient fields (groupTitle, createTime, extra, resourceType, detail) kept only while the
 * object lives. The seventeen-argument constructor fills only the stored fields, in declaration
 * order with the transient ones skipped. Every field also has a getter and setter, and nothing
 * here validates values or ties fields together.
 */
package com.ximalaya.xmlyeducation.storage.download;

/**
 * One downloadable lesson file or book sound and its download state (table COMMON_DOWN_LOAD_RECORD), keyed by "realContentId+contentType+mediaType".
 */
public class DownloadRecord {
    /**
     * Primary key. The class comment describes it as realContentId, contentType and mediaType
     * joined, but nothing here builds or checks it, so changing one of those three through a
     * setter leaves id unchanged and no longer matching.
     */
    private String id;
    private long realContentId;
    private long groupContentId;
    private int generateId;
    private int mediaType;
    private int contentType;
    /**
     * An int with no range check; status is a separate field, and nothing here keeps the two in
     * step.
     */
    private int downloadProgress;
    private String filePath;
    private String cover;
    private String author;
    private String lecturer;
    private String intro;
    // Not stored: the table has no columns for these.
    private transient String groupTitle;
    private transient long createTime;
    private transient String extra;
    /**
     * duration is stored: the note about missing columns covers only the three transient lines
     * right above it.
     */
    private int duration;
    private String title;
    private int status;
    /**
     * As an int, totalSize cannot exceed 2,147,483,647, so a larger long value must be narrowed
     * before it reaches setTotalSize.
     */
    private int totalSize;
    private String downloadUrl;
    /** "lesson" or "book", and the bean the record was made from; kept in memory only. */
    private transient String resourceType;
    /**
     * Held as an Object, so readers cast it to the bean type they expect; a wrong guess fails with
     * ClassCastException at that cast.
     */
    private transient Object detail;

    /**
     * Leaves ids and counts at zero and text at null; the id key stays null until setId is called.
     */
    public DownloadRecord() {
    }

    /**
     * Parameters run in field order but skip the transient fields, so groupTitle, createTime,
     * extra, resourceType and detail stay null or zero until set afterwards.
     */
    public DownloadRecord(String id, long realContentId, long groupContentId, int generateId, int mediaType, int contentType, int downloadProgress, String filePath, String cover, String author, String lecturer, String intro, int duration, String title, int status, int totalSize, String downloadUrl) {
        this.id = id;
        this.realContentId = realContentId;
        this.groupContentId = groupContentId;
        this.generateId = generateId;
        this.mediaType = mediaType;
        this.contentType = contentType;
        this.downloadProgress = downloadProgress;
        this.filePath = filePath;
        this.cover = cover;
        this.author = author;
        this.lecturer = lecturer;
        this.intro = intro;
        this.duration = duration;
        this.title = title;
        this.status = status;
        this.totalSize = totalSize;
        this.downloadUrl = downloadUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getRealContentId() {
        return realContentId;
    }

    public void setRealContentId(long realContentId) {
        this.realContentId = realContentId;
    }

    public long getGroupContentId() {
        return groupContentId;
    }

    public void setGroupContentId(long groupContentId) {
        this.groupContentId = groupContentId;
    }

    public int getGenerateId() {
        return generateId;
    }

    public void setGenerateId(int generateId) {
        this.generateId = generateId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * resourceType and detail are set only through these accessors, never by a constructor.
     */
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    public Object getDetail() {
        return detail;
    }
}
