/*
 * Builds player Track objects from course lessons, books, reading records, study-train content and
 * download records, and rebuilds lesson, lesson-detail and book beans from download records. Most
 * converters fetch the service registered in MainApplication under "download". When a matching
 * record has audio media type, the same content id and status 4, they put its file path on the
 * track so a local file can be played. buildLessonTracks turns each kept lesson through
 * lessonToTrack, which ends with attachAlbum. downloadEntitiesToTracks unwraps entries and hands
 * them to downloadedBooksToTracks.
 */
package com.ximalaya.xmlyeducation.track;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.bean.train.studytrain.StudyTrainContent;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.RecordEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static converters; apart from the download service field below, no state survives
 * between calls.
 */
public class TrackConverter {
    /**
     * Resolved once when the class is first loaded, so loading it needs
     * MainApplication.getInstance() to already return an instance.
     */
    private static DownloadQueue downloadService = (DownloadQueue) MainApplication.getInstance().getService(ServiceKeys.downloadKey);

    /**
     * 把LessonBean列表转换成Track
     *
     * @param lessons       要转换的LessonBean列表
     * @param currentLesson 当前lesson
     * @return 包含阻断过的lesson之后的Track的列表和修正过后的当前下标的pair
     */
    public static Pair<List<Track>, Integer> buildLessonTracks(CourseBean course, List<LessonBean> lessons, int currentLesson) {
        // With a null or empty lesson list the result is an empty track list paired with
        // currentLesson unchanged.
        List<Track> tracks = new ArrayList<>();
        if (lessons != null && lessons.size() > 0) {
            // The course id comes from the first lesson only, so one course download record is
            // used to look up local files for every lesson in the list.
            long courseId = lessons.get(0).courseId;
            //查询下载状态，传进track，以便判断是否需要播放本地文件
            List<DownloadRecord> downloadedLessons = null;
            // getRecord can give null when nothing of the course was downloaded; then no track
            // gets a local file path.
            CourseDownloadRecord record = ((DownloadQueue) MainApplication.getInstance().getService("download")).getRecord(courseId);
            if (record != null){
                downloadedLessons = record.lessons;
            }
            //把lesson转化成track，修正lessonpos的下标
            int correctedLesson = currentLesson;
            for (int i = 0; i < lessons.size(); ++i) {
                LessonBean lesson = lessons.get(i);
                // Only lessons whose prevue is not 1 and that have audio become tracks; all others
                // are dropped and only adjust the index.
                if (lesson.prevue != 1 && lesson.hasAudio) {
                    Track track = lessonToTrack(course, lesson);
                    if (downloadedLessons != null && downloadedLessons.size() > 0) {
                        Iterator<DownloadRecord> lessonIt = downloadedLessons.iterator();
                        // The scan does not stop at the first match, so when several records
                        // match, the file path of the last one wins.
                        while (lessonIt.hasNext()) {
                            DownloadRecord record1 = lessonIt.next();
                            // A record counts only when it is audio, belongs to this lesson id and
                            // has status 4; video downloads of the same lesson are ignored.
                            if (record1.getMediaType() == IContentBean.MEDIA_AUDIO && record1.getRealContentId() == lesson.lessonId && record1.getStatus() == 4) {
                                track.setDownloadedSaveFilePath(record1.getFilePath());
                            }
                        }
                    }
                    tracks.add(track);
                } else if (currentLesson > i) {
                    --correctedLesson;
                }
            }
            currentLesson = correctedLesson;
        }
        return new Pair<>(tracks, currentLesson);
    }

    /**
     * Wraps the course as the track's album, using the course id as album id. Because
     * lessonToTrack calls this last, the course covers replace the lesson covers it set earlier.
     * Does nothing when either argument is null.
     */
    private static void attachAlbum(Track track, CourseBean course) {
        if (course != null && track != null) {
            SubordinatedAlbum album = new SubordinatedAlbum();
            album.setAlbumId(course.courseId);
            album.setAlbumTitle(course.title);
            album.setCoverUrlLarge(course.bigCover);
            album.setCoverUrlSmall(course.smallCover);
            album.setCanPlayDrag(course.canPlayDrag);
            track.setAlbum(album);
            track.setCoverUrlLarge(course.bigCover);
            track.setCoverUrlSmall(course.smallCover);
        }
    }

    /**
     * Returns null for a null lesson, since attachAlbum skips a null track. For a non-null lesson
     * the course must be non-null, because its totalCount, isFree and hasBrought are read
     * directly.
     */
    private static Track lessonToTrack(CourseBean course, LessonBean lesson) {
        Track ret = null;
        //把lesson转换为xmly的track
        if (lesson != null) {
            // 把LessonBean转成Track对象
            ret = new Track();
            ret.setDataId(lesson.lessonId);
            ret.setCourseId(lesson.courseId);
            ret.setTrackTitle(lesson.title);
            ret.setDuration(lesson.duration);
            // These setPaid(false) calls are always overridden below by the course free flag.
            // Example: with isFree 0 the track ends paid even when both URLs are present.
            if (!TextUtils.isEmpty(lesson.playUrlAac64)) {
                ret.setPlayUrl64M4a(lesson.playUrlAac64);
                ret.setPaid(false);
            }
            if (!TextUtils.isEmpty(lesson.playUrlAac24)) {
                ret.setPlayUrl24M4a(lesson.playUrlAac24);
                ret.setPaid(false);
            }
            ret.setTrackTitle(lesson.title);
            ret.setKind("lesson");
            ret.setCoverUrlLarge(lesson.bigCover);
            ret.setCoverUrlSmall(lesson.smallCover);
            ret.setIsTry(lesson.isTry);
            ret.setPrevue(lesson.prevue);
            // The two flags are set as opposites, so a lesson without audio is marked as
            // video-only.
            if (lesson.hasAudio) {
                ret.setHasAudio(1);
                ret.setHasVideo(0);
            } else {
                ret.setHasAudio(0);
                ret.setHasVideo(1);
            }
            ret.setProgressOne(lesson.progress);
            ret.setCourseTotalCount(course.totalCount);
            // Free and paid are always set as opposites: isFree 0 means not free and paid, any
            // other value means free and unpaid.
            if (course.isFree == 0) {
                //从LessonBean所属的课程中看课程是否免费
                ret.setFree(false);
                ret.setPaid(true);
            } else {
                ret.setFree(true);
                ret.setPaid(false);
            }
            // Only hasBrought 0 means not authorized; any other value counts as bought.
            if (course.hasBrought == 0) {
                ret.setAuthorized(false);
            } else {
                ret.setAuthorized(true);
            }
            // The sample length is the full lesson duration, so the whole lesson is allowed as a
            // sample.
            ret.setSampleDuration(lesson.duration);
        }
        attachAlbum(ret, course);
        return ret;
    }

    /**
     * Returns null for a null list and an empty list for an empty one. Completed records are
     * fetched once and scanned again for every book, so the work grows with books times records.
     */
    public static List<Track> bookBeansToTracks(List<BookBean> bookBeans) {
        if (bookBeans != null) {
            List<Track> ret = new ArrayList<>();

            //查询下载状态，传进track，以便判断是否需要播放本地文件
            List<DownloadRecord> downloadedBooks = ((DownloadQueue) MainApplication.getInstance().getService("download")).queryCompletedRecords();

            Iterator<BookBean> it = bookBeans.iterator();
            while (it.hasNext()) {
                BookBean book = it.next();
                Track track = new Track();
                track.setDataId(book.bookId);
                track.setTrackTitle(book.title);
                track.setTrackTags(book.subTitle);
                track.setAuthor(book.author);
                track.setLecturer(book.lecturer);
                // Paid is cleared only when at least one URL is present; with neither, the Track
                // keeps whatever paid value it starts with.
                if (!TextUtils.isEmpty(book.playUrlAac64)) {
                    track.setPlayUrl64M4a(book.playUrlAac64);
                    track.setPaid(false);
                }
                if (!TextUtils.isEmpty(book.playUrlAac24)) {
                    track.setPlayUrl24M4a(book.playUrlAac24);
                    track.setPaid(false);
                }
                track.setKind("book");
                track.setDuration(book.duration);
                track.setCoverUrlLarge(book.bigCover);
                track.setCoverUrlSmall(book.smallCover);
                track.setProgressOne(book.progress);

                //查询下载状态，传进track，以便判断是否需要播放本地文件
                if (downloadedBooks != null) {
                    Iterator<DownloadRecord> bookIt = downloadedBooks.iterator();
                    while (bookIt.hasNext()) {
                        DownloadRecord record = bookIt.next();
                        if (record.getMediaType() == IContentBean.MEDIA_AUDIO && record.getRealContentId() == book.bookId && record.getStatus() == 4) {
                            track.setDownloadedSaveFilePath(record.getFilePath());
                        }
                    }
                }

                ret.add(track);
            }
            return ret;
        }
        return null;
    }

    /**
     * Same flow as bookBeansToTracks, but no tags or progress are copied. The large cover comes
     * from cover and the small one from getSmallCover(). Null input gives null.
     */
    public static List<Track> bookRecordsToTracks(List<BookRecordEntity> records) {
        if (records != null) {
            List<Track> ret = new ArrayList<>();

            //查询下载状态，传进track，以便判断是否需要播放本地文件
            List<DownloadRecord> downloadedBooks = ((DownloadQueue) MainApplication.getInstance().getService("download")).queryCompletedRecords();

            Iterator<BookRecordEntity> it = records.iterator();
            while (it.hasNext()) {
                BookRecordEntity book = it.next();
                Track track = new Track();
                track.setDataId(book.bookId);
                track.setTrackTitle(book.title);
                track.setAuthor(book.author);
                track.setLecturer(book.lecturer);
                track.setKind("book");
                track.setDuration(book.duration);
                track.setCoverUrlLarge(book.cover);
                track.setCoverUrlSmall(book.getSmallCover());
                if (!TextUtils.isEmpty(book.playUrlAac64)) {
                    track.setPlayUrl64M4a(book.playUrlAac64);
                    track.setPaid(false);
                }
                if (!TextUtils.isEmpty(book.playUrlAac24)) {
                    track.setPlayUrl24M4a(book.playUrlAac24);
                    track.setPaid(false);
                }

                //查询下载状态，传进track，以便判断是否需要播放本地文件
                if (downloadedBooks != null) {
                    Iterator<DownloadRecord> bookIt = downloadedBooks.iterator();
                    while (bookIt.hasNext()) {
                        DownloadRecord record = bookIt.next();
                        if (record.getMediaType() == IContentBean.MEDIA_AUDIO && record.getRealContentId() == book.bookId && record.getStatus() == 4) {
                            track.setDownloadedSaveFilePath(record.getFilePath());
                        }
                    }
                }

                ret.add(track);
            }
            return ret;
        }
        return null;
    }

    /**
     * 把下载记录列表转换成Track列表
     *
     * @param downloads 下载记录
     */
    public static List<Track> downloadedBooksToTracks(List<DownloadRecord> downloads) {
        if (downloads != null) {
            List<Track> ret = new ArrayList<>();
            Iterator<DownloadRecord> it = downloads.iterator();
            while (it.hasNext()) {
                DownloadRecord download = it.next();
                Track track = new Track();
                track.setDataId(download.getRealContentId());
                track.setTrackTitle(download.getTitle());
                track.setAuthor(download.getAuthor());
                track.setLecturer(download.getLecturer());
                track.setKind("book");
                track.setDuration(download.getDuration());
                track.setCoverUrlLarge(download.getCover());
                track.setCoverUrlSmall(download.getCover());
                //根据record的下载情况，给track添加下载的本地资源地址
                if (download.getStatus() == 4) {
                    track.setDownloadedSaveFilePath(download.getFilePath());
                }
                ret.add(track);
            }
            return ret;
        }
        return null;
    }

    /**
     * Looks up a single audio record for the book with status 4, then checks the status again
     * before taking its path. Returns null for a null book.
     */
    public static Track bookToTrack(BookBean book) {
        Track track = null;
        if (book != null) {

            //查询下载状态，传进track，以便判断是否需要播放本地文件
            DownloadRecord record = ((DownloadQueue) MainApplication.getInstance().getService("download")).findAudioRecord(book.bookId, 4);

            track = new Track();
            track.setDataId(book.bookId);
            track.setTrackTitle(book.title);
            track.setTrackTags(book.subTitle);
            track.setAuthor(book.author);
            track.setLecturer(book.lecturer);
            if (!TextUtils.isEmpty(book.playUrlAac64)) {
                track.setPlayUrl64M4a(book.playUrlAac64);
                track.setPaid(false);
            }
            if (!TextUtils.isEmpty(book.playUrlAac24)) {
                track.setPlayUrl24M4a(book.playUrlAac24);
                track.setPaid(false);
            }
            track.setKind("book");
            track.setDuration(book.duration);
            track.setCoverUrlLarge(book.bigCover);
            track.setCoverUrlSmall(book.smallCover);

            //查询下载状态，传进track，以便判断是否需要播放本地文件
            if (record != null && record.getStatus() == 4) {
                track.setDownloadedSaveFilePath(record.getFilePath());
            }
        }
        return track;
    }

    /**
     * 培训内容转track
     */
    @Nullable
    public static Track studyTrainContentToTrack(StudyTrainContent studyTrainContent) {
        Track track = null;
        if (studyTrainContent != null) {
            // A missing book id ends the call with null before any download lookup, since the id
            // is both the data id and the lookup key.
            Long bookId = studyTrainContent.getBookId();
            if (bookId == null) {
                return null;
            }
            DownloadRecord record = ((DownloadQueue) MainApplication.getInstance().getService("download")).findAudioRecord(bookId, 4);

            track = new Track();
            track.setDataId(studyTrainContent.getBookId());
            track.setTrackTitle(studyTrainContent.getTitle());
            track.setTrackTags(studyTrainContent.getSubTitle());
            track.setAuthor(studyTrainContent.getAuthor());
            track.setLecturer(studyTrainContent.getLecturer());
            if (!TextUtils.isEmpty(studyTrainContent.getPlayUrlAac64())) {
                track.setPlayUrl64M4a(studyTrainContent.getPlayUrlAac64());
                track.setPaid(false);
            }
            if (!TextUtils.isEmpty(studyTrainContent.getPlayUrlAac24())) {
                track.setPlayUrl24M4a(studyTrainContent.getPlayUrlAac24());
                track.setPaid(false);
            }
            track.setKind("book");
            // Duration is boxed and may be absent; then the track keeps its default duration
            // instead of failing on unboxing.
            Integer duration = studyTrainContent.getDuration();
            if (duration != null) {
                track.setDuration(duration);
            }
            track.setCoverUrlLarge(studyTrainContent.getBigCover());
            track.setCoverUrlSmall(studyTrainContent.getSmallCover());

            if (record != null && record.getStatus() == 4) {
                track.setDownloadedSaveFilePath(record.getFilePath());
            }
        }
        return track;
    }

    /**
     * Returns null for null input. totalCount is the number of records and each record becomes one
     * LessonBean. Audio records get hasAudio true and all other media types get hasVideo true; the
     * other flag is left at its default.
     */
    public static ListLessonDataBean downloadsToListLessonData(List<DownloadRecord> downloads) {
        ListLessonDataBean ret = null;
        if (downloads == null) {
            return null;
        }
        ret = new ListLessonDataBean();
        List<LessonBean> retList = new ArrayList<>();
        ret.dataList = retList;
        ret.totalCount = downloads.size();
        Iterator<DownloadRecord> it = downloads.iterator();
        while (it.hasNext()) {
            DownloadRecord download = it.next();
            LessonBean lesson = new LessonBean();
            lesson.title = download.getTitle();
            lesson.lessonId = download.getRealContentId();
            // The group content id of a download serves as the lesson's course id.
            lesson.courseId = download.getGroupContentId();
            lesson.bigCover = download.getCover();
            lesson.smallCover = download.getCover();
            lesson.cover = download.getCover();
            lesson.duration = download.getDuration();
            if (download.getMediaType() == IContentBean.MEDIA_AUDIO) {
                lesson.hasAudio = true;
            } else {
                lesson.hasVideo = true;
            }
            lesson.duration = download.getDuration();
            retList.add(lesson);
        }
        return ret;
    }

    /**
     * Picks the lookup by media type: audio uses findRecordByType(tid, 1024), normal or high video
     * uses findRecordByStatus(tid, 1024). Any other type, or no record found, returns null.
     */
    public static LessonDetailDataBean lessonDetailFromDownload(long tid, int type) {
        LessonDetailDataBean ret = null;
        DownloadRecord record = null;
        DownloadQueue service = (DownloadQueue) MainApplication.getInstance().getService("download");
        if (type == IContentBean.MEDIA_AUDIO) {
            record = service.findRecordByType(tid, 1024);
        } else if (type == IContentBean.MEDIA_NOMAL_VIDEO || type == IContentBean.MEDIA_HIGH_VIDEO) {
            record = service.findRecordByStatus(tid, 1024);
        }
        if (record == null) {
            return null;
        }
        CourseDownloadRecord courseRecord = null;
        // Course title and covers are filled only when a course download record exists for the
        // group id; otherwise the course keeps only lecturer and id.
        courseRecord = service.getRecord(record.getGroupContentId());
        ret = new LessonDetailDataBean();
        ret.course = new CourseBean();
        ret.title = record.getTitle();
        ret.lessonId = record.getRealContentId();
        ret.courseId = record.getGroupContentId();
        ret.bigCover = record.getCover();
        ret.smallCover = record.getCover();
        ret.cover = record.getCover();
        ret.course.lecturer = record.getLecturer();
        ret.course.courseId = record.getGroupContentId();
        if (courseRecord != null) {
            ret.course.title = courseRecord.title;
            ret.course.bigCover = courseRecord.getCover();
            ret.course.smallCover = courseRecord.getCover();
        }
        // Checks whether the other media of the same lesson is also downloaded. An audio record
        // sets hasVideo from findRecordByStatus(lessonId, 4), and a video record sets hasAudio
        // from findRecordByType(lessonId, 4).
        if (record.getMediaType() == IContentBean.MEDIA_AUDIO) {
            DownloadRecord videoRecord = service.findRecordByStatus(ret.lessonId, 4);
            if (videoRecord != null) {
                ret.hasVideo = true;
            } else {
                ret.hasVideo = false;
            }
        } else if (record.getMediaType() == IContentBean.MEDIA_NOMAL_VIDEO || record.getMediaType() == IContentBean.MEDIA_HIGH_VIDEO) {
            DownloadRecord audioRecord = service.findRecordByType(ret.lessonId, 4);
            if (audioRecord != null) {
                ret.hasAudio = true;
            } else {
                ret.hasAudio = false;
            }
        }
        return ret;
    }

    /**
     * Returns null for a null record; one cover string fills bigCover, smallCover and cover.
     */
    public static BookBean downloadToBook(DownloadRecord download) {
        BookBean book = null;
        if (download != null) {
            book = new BookBean();
            book.bookId = download.getRealContentId();
            book.title = download.getTitle();
            book.author = download.getAuthor();
            book.lecturer = download.getLecturer();
            book.bigCover = download.getCover();
            book.smallCover = download.getCover();
            book.cover = download.getCover();
        }
        return book;
    }

    /**
     * Unlike downloadedBooksToTracks, both a null and an empty list return null. Example: an empty
     * list never reaches the conversion and returns null rather than an empty list.
     */
    public static List<Track> downloadEntitiesToTracks(List<RecordEntry> entities) {
        if (entities == null) {
            return null;
        }
        int size = entities.size();
        if (size == 0) {
            return null;
        }
        List<DownloadRecord> records = new ArrayList<>(size);
        // Each entry is unwrapped to its DownloadRecord in order, so the tracks keep the entries'
        // order.
        for (int i = 0; i < size; ++i) {
            records.add(entities.get(i).getRecord());
        }
        return downloadedBooksToTracks(records);
    }
}
