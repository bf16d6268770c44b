/*
 * Converts a play position and total duration into a completion percentage.
 */
package com.ximalaya.xmlyeducation.service.record;

public class PlayRecordUtils {
    /**
     * 计算专辑或课程的播放进度百分比
     * @param location  播放位置
     * @param duration  总时长
     */
    public static double calcProgress(int location, int duration) {
        double percent;
        // For example, location 30 of duration 120 gives 25.0. Reaching or passing the duration
        // caps the result at 100, and a non-positive duration gives 0.
        if (duration > 0) {
            if (location >= duration) {
                percent = 100;
            } else {
                percent = 100 * location / (duration * 1.0);
            }
        } else {
            percent = 0;
        }
        return percent;
    }

}
