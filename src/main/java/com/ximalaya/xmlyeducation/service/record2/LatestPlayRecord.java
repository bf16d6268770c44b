/*
 * Records which resource a user last played as a plain mutable holder. Constructors and
 * getter/setter pairs copy values in and out without checking them.
 */
package com.ximalaya.xmlyeducation.service.record2;

/**
 * The latest played resource of a user (table LATEST_PLAY_RECORD_BEAN).
 */
public class LatestPlayRecord {
    private String id;
    private long userId;
    private int enterpriseId;
    /**
     * Kept as a free-form string. The class neither checks it against a set of types nor relates
     * it to resourceId or parentId.
     */
    private String resourceType;
    private long resourceId;
    /**
     * parentId is a separate long. A value of 0 comes from the no-argument constructor as well as
     * from callers, so 0 alone does not show whether it was set.
     */
    private long parentId;
    private String resourceTitle;

    /**
     * Leaves id, resourceType and resourceTitle null and the numeric ids at 0.
     */
    public LatestPlayRecord() {
    }

    /**
     * The seven arguments map one-for-one onto the fields in declaration order, and a null string
     * argument is stored as null.
     */
    public LatestPlayRecord(String id, long userId, int enterpriseId, String resourceType, long resourceId, long parentId, String resourceTitle) {
        this.id = id;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.parentId = parentId;
        this.resourceTitle = resourceTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

}
