/*
 * Plain data holder for a stage's title, description, duration, start time and end time.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.stage;

public class StageInfo {

    public String title;
    public String description;
    public long duration;
    public long startTime;
    public long endTime;
}
