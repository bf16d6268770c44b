/*
 * Turns a course and its lessons into download records and hands them to the download queue
 * service. Each lesson becomes one DownloadRecord, and the records are joined into one group. A
 * CourseDownloadRecord for the course is queued next, and the group is started last. The
 * LessonMediaType passed in sets every record's media type and decides whether a size is stored.
 */
package com.ximalaya.xmlyeducation.utils

import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.bean.IContentBean
import com.ximalaya.xmlyeducation.bean.course.CourseBean
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean
import com.ximalaya.xmlyeducation.service.download.DownloadQueue
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord

class DownloadUtils {
    /**
     * Pairs each lesson media kind with a raw integer code; because the class is sealed, Audio and
     * Video are its only cases.
     */
    sealed class LessonMediaType(val rawValue: Int) {
        object Audio : LessonMediaType(20001)
        object Video : LessonMediaType(20002)
    }

    companion object CourseDownloader {
        fun downloadCourse(mediaType: LessonMediaType,
                           courseBean: CourseBean,
                           dataList: List<LessonBean>) {
            // This is null when the service is missing or of another type; the records are still
            // built, but nothing is queued.
            val queue = MainApplication.getInstance().getService("download") as DownloadQueue?
            val childRecords = dataList.mapTo(mutableListOf<DownloadRecord>()) {
                DownloadRecord().apply {
                    realContentId = it.lessonId
                    groupContentId = it.courseId
                    contentType = IContentBean.CONTENT_TYPE_LESSON
                    duration = it.duration
                    cover = it.bigCover
                    // Audio maps to the audio media type; Video, the only other case, falls
                    // through to the normal video type.
                    this.mediaType = when (mediaType) {
                        LessonMediaType.Audio -> IContentBean.MEDIA_AUDIO
                        else -> IContentBean.MEDIA_NOMAL_VIDEO
                    }
                    title = it.title
                    lecturer = courseBean.lecturer
                    downloadUrl = it.getDownloadUrl()
                    setResourceType(it.type())
                    setDetail(it)
                    // Only audio records get a total size up front; video records leave totalSize
                    // unset.
                    if (mediaType != LessonMediaType.Video) {
                        totalSize = it.downloadSize
                    }
                }
            }
            // The records are spread into the vararg call in the same order as dataList.
            val parent = queue?.createGroup(*childRecords.toTypedArray())
            CourseDownloadRecord(
                    courseBean.courseId,
                    courseBean.title,
                    courseBean.simpleIntro,
                    courseBean.cover,
                    courseBean.latestUpdateTime,
                    courseBean.updateCount,
                    courseBean.totalCount
            ).apply {
                json = courseBean.json()
                detail = courseBean
            }.also {
                queue?.addCourseDownload(it)
            }
            // Starts the new group (TaskGroup.pauseAll starts each task) only after the course
            // record is queued; nothing happens when no queue was found.
            parent?.pauseAll()
        }
    }
}
