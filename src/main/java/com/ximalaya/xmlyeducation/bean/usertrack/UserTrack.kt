/*
 * Wraps one TrackParams with an optional sequence number and turns it into Gson JSON or a
 * pipe-separated text line. Both JSON builders produce the same three members: the timestamp under
 * "ts", a payload under "props" and the sequence number under "seqId". They differ only in what
 * the payload is. toFormat instead picks a line layout from the "screen_name" entry.
 */
package com.ximalaya.xmlyeducation.bean.usertrack

import com.google.gson.JsonObject
import com.ximalaya.xmlyeducation.utils.json.JsonParsing

class UserTrack @JvmOverloads constructor(
    val trackParams: TrackParams,
    val seqId: Long?
) {

    companion object {
        const val JSON_KEY_PROPS = "props"
        const val JSON_KEY_TS = "ts"
        const val JSON_KEY_SEQ_ID = "seqId"
    }

    /**
     * props holds the Gson tree of trackParams, while ts comes from eventTimeStamp, which is a
     * field rather than a map entry. A null seqId is written as -1.
     */
    fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            val jsonElement = JsonParsing.getGsonInstance().toJsonTree(trackParams)
            addProperty(JSON_KEY_TS, trackParams.eventTimeStamp)
            add(JSON_KEY_PROPS, jsonElement)
            addProperty(JSON_KEY_SEQ_ID, seqId ?: -1)
        }
    }

    /**
     * Gson turns the given String into a single JSON string primitive, so props carries the text
     * as it is, not parsed into an object.
     */
    fun toJsonObjectLogs(elements: String): JsonObject {
        return JsonObject().apply {
            val jsonElement = JsonParsing.getGsonInstance().toJsonTree(elements)
            addProperty(JSON_KEY_TS, trackParams.eventTimeStamp)
            add(JSON_KEY_PROPS, jsonElement)
            addProperty(JSON_KEY_SEQ_ID, seqId ?: -1)
        }
    }

    /**
     * Works on the argument, not on this, and matches screen_name against literal tags such as
     * "START_APP_LOG" rather than the TrackParams constants. The result is the tag, the timestamp
     * and the listed entries joined by "|", with an absent entry written as "null". Example:
     * BROWSE_PAGE_LOG with ts T, uid 7 and pagetype "home" gives "BROWSE_PAGE_LOG|T|7|home". Any
     * other or missing screen_name gives "".
     */
    fun toFormat(mUserTrack: UserTrack): String {
        return when (mUserTrack.trackParams["screen_name"]) {
            "START_APP_LOG" -> {          //启动APP
                "START_APP_LOG" + "|" +
                        mUserTrack.trackParams.eventTimeStamp + "|" +
                        mUserTrack.trackParams["uid"] + "|" +
                        mUserTrack.trackParams["userCorpId"] + ""
            }
            "BROWSE_PAGE_LOG" -> {      //浏览页面
                "BROWSE_PAGE_LOG" + "|" +
                        mUserTrack.trackParams.eventTimeStamp + "|" +
                        mUserTrack.trackParams["uid"] + "|" +
                        mUserTrack.trackParams["pagetype"] + ""
            }
            "PLAY_COURSE_LESSON_RECORD_LOG" -> {        //上报课程播放记录
                "PLAY_COURSE_LESSON_RECORD_LOG" + "|" +
                        mUserTrack.trackParams.eventTimeStamp + "|" +
                        mUserTrack.trackParams["uid"] + "|" +
                        mUserTrack.trackParams["userCorpId"] + "|" +
                        mUserTrack.trackParams["courseId"] + "|" +
                        mUserTrack.trackParams["lessonId"] + ""
            }
            "PLAY_COURSE_LESSON_LOG" -> {              //上报课程播放明细
                "PLAY_COURSE_LESSON_LOG" + "|" +
                        mUserTrack.trackParams.eventTimeStamp + "|" +
                        mUserTrack.trackParams["uid"] + "|" +
                        mUserTrack.trackParams["userCorpId"] + "|" +
                        mUserTrack.trackParams["courseId"] + "|" +
                        mUserTrack.trackParams["lessonId"] + "|" +
                        mUserTrack.trackParams["studyDuration"] + "|" +
                        mUserTrack.trackParams["location"] + "|" +
                        mUserTrack.trackParams["isCourseComplete"] + "|" +
                        mUserTrack.trackParams["isLessonComplete"] + ""
            }
            "SUBSCRIBE_COURSE_LOG" -> {              //订阅/取消订阅课程
                "SUBSCRIBE_COURSE_LOG" + "|" +
                        mUserTrack.trackParams.eventTimeStamp + "|" +
                        mUserTrack.trackParams["uid"] + "|" +
                        mUserTrack.trackParams["userCorpId"] + "|" +
                        mUserTrack.trackParams["courseId"] + "|" +
                        mUserTrack.trackParams["optype"] + ""
            }
            "FEEDBACK_LOG" -> {        //反馈
                "FEEDBACK_LOG" + "|" +
                        mUserTrack.trackParams.eventTimeStamp + "|" +
                        mUserTrack.trackParams["uid"] + "|" +
                        mUserTrack.trackParams["userCorpId"] + "|" +
                        mUserTrack.trackParams["courseId"] + "|" +
                        mUserTrack.trackParams["optype"] + ""
            }
            else -> ""
        }
    }
}
