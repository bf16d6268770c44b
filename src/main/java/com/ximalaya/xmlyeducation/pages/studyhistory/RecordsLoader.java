/*
 * Merges study history from a server page with play records kept on the device, once for books and
 * once for courses. Each merge reads recent local records from the shared ResourceManager and
 * looks up stored titles and covers through the storage service's DAOs. It then puts local records
 * that are newer than anything on the server ahead of the server list, and raises progress on
 * server entries from matching local records. Finally it caps the list at maxPageCount and sorts
 * it. When the server page is empty, the result is built from local records alone; when both are
 * empty, the input is returned unchanged, even if it is null.
 */
package com.ximalaya.xmlyeducation.pages.studyhistory;

import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.BookRecordsDataBean;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsDataBean;
import com.ximalaya.xmlyeducation.bean.record.LastPlayRecord;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.service.record2.BookPlayRecord;
import com.ximalaya.xmlyeducation.service.record2.CourseRecordBean;
import com.ximalaya.xmlyeducation.service.record2.PlaybackStats;
import com.ximalaya.xmlyeducation.service.record.PlayRecordBinderMaster;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.download.BookDbRecord;
import com.ximalaya.xmlyeducation.storage.download.CourseDbRecord;
import com.ximalaya.xmlyeducation.storage.databases.BookDbRecordDao;
import com.ximalaya.xmlyeducation.storage.databases.CourseDbRecordDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordsLoader {
    /**
     * Singleton source of local play records; both merges read recent records and records by id
     * from it.
     */
    private ResourceManager playRecordManager = ResourceManager.getInstance();
    /**
     * Storage service looked up by its registered name; used only to get the book and course DAOs
     * that supply stored metadata for local records.
     */
    private StorageProvider storageHelper = (StorageProvider) MainApplication.getInstance().getService("storage");

    /**
     * 合并服务端与本地的音频播放记录
     * @param maxPageCount 返回记录的最大条数
     */
    public BookRecordsDataBean mergeBookRecords(BookRecordsDataBean bookRecordsDataBean, int maxPageCount) {
        // maxPageCount is passed on as the limit for the recent local records read here.
        List<BookPlayRecord> localList = playRecordManager.getRecentBookRecords(maxPageCount);
        boolean hasLocalPlayRecord = localList != null && localList.size() != 0;
        // The server page counts as empty when the bean is null, reports a zero total or has no
        // list items; then only local records are used.
        if (bookRecordsDataBean == null || bookRecordsDataBean.totalCount == 0 || bookRecordsDataBean.dataList == null || bookRecordsDataBean.dataList.size() == 0) {
            if (!hasLocalPlayRecord) {
                return bookRecordsDataBean;
            }
            int size = localList.size();
            BookDbRecordDao dao = (BookDbRecordDao) storageHelper.getDao(BookDbRecord.class);
            List<BookRecordEntity> totalList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                BookPlayRecord record = localList.get(i);
                BookDbRecord bookDbRecord = dao.load(record.getBookId());
                // A local record whose book has no stored row is skipped, because title, covers
                // and play URLs come only from that row; chapter and progress come from the play
                // record.
                if (bookDbRecord == null) continue;
                BookRecordEntity tmp = new BookRecordEntity(bookDbRecord.getBookId(), bookDbRecord.getTitle(), bookDbRecord.getCover(), bookDbRecord.getBigCover(),
                        bookDbRecord.getMidCover(), bookDbRecord.getSmallCover(), bookDbRecord.getAuthor(), bookDbRecord.getLecturer(), bookDbRecord.getDuration(), (int) record.getCurrentChapterId(), record.getProgress(),
                        bookDbRecord.getPlayUrlAac24(), bookDbRecord.getPlayUrlAac64());
                tmp.subTitle = bookDbRecord.getSubTitle();
                tmp.recordTime = bookDbRecord.getRecordTime();
                totalList.add(tmp);
            }
            BookRecordsDataBean allRecordsBean = new BookRecordsDataBean();
            // totalCount is the number of local records fetched, counting any skipped above.
            allRecordsBean.totalCount = size;
            allRecordsBean.dataList = totalList;
            return allRecordsBean;
        }
        List<Long> idList = new ArrayList<>();
        List<BookRecordEntity> oldList = new ArrayList<>();
        Map<Long, Integer> idIndexMap = new HashMap<>();
        // lastRecordTime ends as the newest server recordTime; local records older than it are
        // dropped below.
        long lastRecordTime = 0;
        for (int i = 0; i < bookRecordsDataBean.dataList.size(); i++) {
            BookRecordEntity entity = bookRecordsDataBean.dataList.get(i);
            idList.add(entity.bookId);
            oldList.add(entity);
            if (lastRecordTime < entity.recordTime) {
                lastRecordTime = entity.recordTime;
            }
            // Maps each book id to its position in oldList so merged entries replace server
            // entries in place; with a duplicate id only the last position is kept.
            idIndexMap.put(entity.bookId, i);
        }
        // With no local records the server page is returned as received.
        if (!hasLocalPlayRecord) {
            return bookRecordsDataBean;
        }
        // 只保留比服务端记录更新且不在服务端列表中的本地记录
        Iterator<BookPlayRecord> iterator = localList.iterator();
        while (iterator.hasNext()) {
            BookPlayRecord record = iterator.next();
            // Example: newest server time 1000; a local book at 1200 that is not on the server is
            // kept, one at 900 is dropped, and one at 1500 already on the server is dropped here
            // and merged below instead. A time equal to the cutoff is kept.
            if (record.getUpdateTime() < lastRecordTime || idList.contains(record.getBookId())) {
                iterator.remove();
            }
        }
        // Entities for local-only books, later placed ahead of the server entries.
        List<BookRecordEntity> recordsEntities = new ArrayList<>();
        if (localList != null && localList.size() > 0) {
            BookDbRecordDao dao = (BookDbRecordDao) storageHelper.getDao(BookDbRecord.class);
            for (BookPlayRecord record : localList) {
                BookDbRecord bookDbRecord = dao.load(record.getBookId());
                if (bookDbRecord == null) continue;
                BookRecordEntity tmp = new BookRecordEntity(bookDbRecord.getBookId(), bookDbRecord.getTitle(), bookDbRecord.getCover(), bookDbRecord.getBigCover(),
                        bookDbRecord.getMidCover(), bookDbRecord.getSmallCover(), bookDbRecord.getAuthor(), bookDbRecord.getLecturer(), bookDbRecord.getDuration(), (int) record.getCurrentChapterId(), record.getProgress(),
                        bookDbRecord.getPlayUrlAac24(), bookDbRecord.getPlayUrlAac64());
                tmp.subTitle = bookDbRecord.getSubTitle();
                tmp.recordTime = bookDbRecord.getRecordTime();
                recordsEntities.add(tmp);
            }
        }

        // Reads local records for every book on the server page; each returned id is looked up in
        // idIndexMap, so it must be one of the requested ids or unboxing the null index fails.
        List<BookPlayRecord> recordSet = playRecordManager.getBookRecordsByIds(idList.toArray(new Long[]{}));
        if (recordSet != null) {
            for (BookPlayRecord record : recordSet) {
                BookRecordEntity entity = oldList.get(idIndexMap.get(record.getBookId()));
                // Each field takes the larger of the local and server values, so progress never
                // moves backwards; example: local progress 30 and server 45 give 45. The returned
                // record objects themselves are updated.
                if (record.getCurrentChapterId() < entity.lastPlayLoc) {
                    record.setCurrentChapterId(entity.lastPlayLoc);
                }
                if (record.getProgress() < entity.progress) {
                    record.setProgress(entity.progress);
                }
                if (record.getUpdateTime() < entity.recordTime) {
                    record.setUpdateTime(entity.recordTime);
                }
                // Rebuilt with server metadata plus the merged chapter and progress, and with
                // recordTime set to the later of the two times.
                BookRecordEntity tmp = new BookRecordEntity(record.getBookId(), entity.title, entity.cover, entity.bigCover,
                        entity.midCover, entity.smallCover, entity.author, entity.lecturer, entity.duration, (int) record.getCurrentChapterId(),
                        record.getProgress(), entity.playUrlAac24, entity.playUrlAac64);
                tmp.subTitle = entity.subTitle;
                tmp.recordTime = record.getUpdateTime();
                oldList.set(idIndexMap.get(record.getBookId()), tmp);
            }
        }
        // Local-only entries come first, then the server entries in their original order, before
        // truncation.
        recordsEntities.addAll(oldList);
        if (recordsEntities.size() > maxPageCount) {
            // When over the limit, entries at the end of the server list are the ones dropped.
            recordsEntities = recordsEntities.subList(0, maxPageCount);
        }
        BookRecordsDataBean totalBookRecords = new BookRecordsDataBean();
        // Example with maxPageCount 20: a server total of 35 stays 35; a server total of 5 with 3
        // local additions gives 8.
        totalBookRecords.totalCount = bookRecordsDataBean.totalCount > maxPageCount ? bookRecordsDataBean.totalCount : recordsEntities.size();
        // Sorted after truncation, in the entities' natural order, so only the kept entries are
        // reordered.
        Collections.sort(recordsEntities);
        totalBookRecords.dataList = recordsEntities;
        return totalBookRecords;

    }


    /**
     * 合并服务端与本地的课程播放记录
     * @param maxPageCount 返回记录的最大条数
     */
    public CourseRecordsDataBean mergeCourseRecords(CourseRecordsDataBean courseRecordsDataBean, int maxPageCount) {
        // Same local limit as in the book merge.
        List<CourseRecordBean> localList = playRecordManager.getRecentCourseRecords(maxPageCount);
        boolean hasLocalPlayRecords = localList != null && localList.size() != 0;
        if (courseRecordsDataBean == null || courseRecordsDataBean.totalCount == 0 || courseRecordsDataBean.dataList == null || courseRecordsDataBean.dataList.size() == 0) {
            if (!hasLocalPlayRecords) {
                return courseRecordsDataBean;
            }
            // Local-only branch: progress, record time and counts come from the play record;
            // title, cover, lecturer and update info come from the stored row.
            int size = localList.size();
            CourseDbRecordDao dao = (CourseDbRecordDao) storageHelper.getDao(CourseDbRecord.class);
            List<CourseRecordEntity> totalList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                CourseRecordBean record = localList.get(i);
                CourseDbRecord courseDbRecord = dao.load(record.getCourseId());
                if (courseDbRecord == null) continue;
                CourseRecordEntity entity = new CourseRecordEntity(record.getCourseId(), courseDbRecord.getTitle(), courseDbRecord.getCover(),
                        courseDbRecord.getLecturer(), courseDbRecord.getUpdateTime(), record.getProgress(), record.getRecordTime(), record.getTotalCount(), record.getLearnedCount(), courseDbRecord.getUpdateCount());
                totalList.add(entity);
            }
            CourseRecordsDataBean totalRecordsBean = new CourseRecordsDataBean();
            totalRecordsBean.totalCount = size;
            totalRecordsBean.dataList = totalList;
            return totalRecordsBean;
        }
        List<Long> idList = new ArrayList<>();
        List<CourseRecordEntity> oldList = new ArrayList<>();
        Map<Long, Integer> idIndexMap = new HashMap<>();
        long lastRecordTime = 0;
        for (int i = 0; i < courseRecordsDataBean.dataList.size(); i++) {
            CourseRecordEntity entity = courseRecordsDataBean.dataList.get(i);
            idList.add(entity.courseId);
            oldList.add(entity);
            if (lastRecordTime < entity.recordTime) {
                lastRecordTime = entity.recordTime;
            }
            idIndexMap.put(entity.courseId, i);
        }
        // Unlike the book merge, server entries are merged with local values before checking
        // whether recent local records exist.
        List<CourseRecordBean> recordSet = playRecordManager.getCourseRecordsByIds(idList.toArray(new Long[]{}));
        if (recordSet != null) {
            for (CourseRecordBean courseRecord : recordSet) {
                CourseRecordEntity entity = oldList.get(idIndexMap.get(courseRecord.getCourseId()));
                // recordTime, progress and learnedCount each take the larger value; totalCount
                // comes from the local record, while latestUpdateTime, updateCount, lastPlay and
                // mediaType come from the server entity.
                if (courseRecord.getRecordTime() < entity.recordTime) {
                    courseRecord.setRecordTime(entity.recordTime);
                }
                if (courseRecord.getProgress() < entity.progress) {
                    courseRecord.setProgress(entity.progress);
                }
                if (courseRecord.getLearnedCount() < entity.learnedCount) {
                    courseRecord.setLearnedCount(entity.learnedCount);
                }
                CourseRecordEntity tmp = new CourseRecordEntity(courseRecord.getCourseId(), entity.title, entity.cover,
                        entity.lecturer, entity.latestUpdateTime, courseRecord.getProgress(), courseRecord.getRecordTime(),
                        courseRecord.getTotalCount(), courseRecord.getLearnedCount(), entity.updateCount);
                tmp.lastPlay = entity.lastPlay;
                tmp.mediaType = entity.mediaType;
                // The cutoff is also raised by merged times, so the local scan below compares
                // against the newest of the server and merged record times.
                if (lastRecordTime < tmp.recordTime) {
                    lastRecordTime = tmp.recordTime;
                }
                oldList.set(idIndexMap.get(courseRecord.getCourseId()), tmp);
            }
        }

        if (!hasLocalPlayRecords) {
            return courseRecordsDataBean;
        }
        // 本地记录中比服务端最新记录更新的条数
        int lastIndex = 0;
        // Counts only the leading run of newer records and stops at the first one that is not
        // newer, so the list is treated as newest first. Example: cutoff 1000 and local times
        // 1300, 1100, 900, 1200 give lastIndex 2; the record at 1200 is not taken. Equal times do
        // not count.
        for (int i = 0; i < localList.size(); i++) {
            CourseRecordBean record = localList.get(i);
            if (record.getRecordTime() > lastRecordTime) {
                lastIndex++;
            } else {
                break;
            }
        }
        List<CourseRecordEntity> recordsEntities = new ArrayList<>();
        if (lastIndex > 0) {
            CourseDbRecordDao dao = (CourseDbRecordDao) storageHelper.getDao(CourseDbRecord.class);
            for (int i = 0; i < lastIndex; i++) {
                CourseRecordBean record = localList.get(i);
                if (record == null) continue;
                CourseDbRecord courseDbRecord = dao.load(record.getCourseId());
                if (courseDbRecord == null) continue;
                CourseRecordEntity entity = new CourseRecordEntity(courseDbRecord.getCourseId(), courseDbRecord.getTitle(),
                        courseDbRecord.getCover(), courseDbRecord.getLecturer(), courseDbRecord.getUpdateTime(), record.getProgress(), record.getRecordTime(),
                        record.getTotalCount(), record.getLearnedCount(), courseDbRecord.getUpdateCount());
                // lastPlay is filled only when both the latest lesson stats and the lesson itself
                // are found; otherwise it stays unset.
                PlaybackStats latestLessonRecord = ResourceManager.getInstance().getLatestLessonRecord(courseDbRecord.getCourseId());
                LessonRecordEntity lesson;
                if (latestLessonRecord != null && (lesson = PlayRecordBinderMaster.getInstance(MainApplication.getInstance()).getLesson(latestLessonRecord.getLessonId())) != null) {
                    LastPlayRecord lastPlayRecord = new LastPlayRecord();
                    lastPlayRecord.lessonId = lesson.lessonId;
                    lastPlayRecord.title = lesson.title;
                    lastPlayRecord.lastLoc = lesson.lastLoc;
                    entity.lastPlay = lastPlayRecord;
                }
                recordsEntities.add(entity);
            }
        }
        // Local-only entries go ahead of the merged server entries.
        recordsEntities.addAll(oldList);
        if (recordsEntities.size() > maxPageCount) {
            recordsEntities = recordsEntities.subList(0, maxPageCount);
        }
        CourseRecordsDataBean totalRecordsBean = new CourseRecordsDataBean();
        // Same totalCount rule as in the book merge.
        totalRecordsBean.totalCount = courseRecordsDataBean.totalCount > maxPageCount ? courseRecordsDataBean.totalCount : recordsEntities.size();

        Collections.sort(recordsEntities);
        totalRecordsBean.dataList = recordsEntities;

        return totalRecordsBean;
    }
}
