package com.ximalaya.xmlyeducation.storage.databases;

import com.ximalaya.xmlyeducation.network.cache.Cache;
import com.ximalaya.xmlyeducation.storage.download.CourseDbRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;
import com.ximalaya.xmlyeducation.storage.download.LessonsDbRecord;

import java.util.Map;

import org.b.a.a_2;
import org.b.a.b.d;
import org.b.a.c_2;

/**
 * Holds one DAO per entity, each built from the master's config for that DAO class and tied to
 * this session.
 */
public class DaoSession extends c_2 {

    private final org.b.a.c.a cacheConfig;
    private final org.b.a.c.a commonDownLoadRecordConfig;
    private final org.b.a.c.a bookDbRecordConfig;
    private final org.b.a.c.a localStorageResourceConfig;
    private final org.b.a.c.a lessonsDbRecordConfig;
    private final org.b.a.c.a courseDownloadRecordConfig;
    private final org.b.a.c.a courseDbRecordConfig;
    private final org.b.a.c.a courseRecordBeanConfig;
    private final org.b.a.c.a bookRecordBeanConfig;
    private final org.b.a.c.a latestPlayRecordBeanConfig;
    private final org.b.a.c.a lessonRecordBeanConfig;
    private final org.b.a.c.a downloadBeanConfig;

    private final CacheDao cacheDao;
    private final CommonDownLoadRecordDao commonDownLoadRecordDao;
    private final BookDbRecordDao bookDbRecordDao;
    private final LocalStorageResourceDao localStorageResourceDao;
    private final LessonsDbRecordDao lessonsDbRecordDao;
    private final CourseDownloadRecordDao courseDownloadRecordDao;
    private final CourseDbRecordDao courseDbRecordDao;
    private final CourseRecordBeanDao courseRecordBeanDao;
    private final BookRecordBeanDao bookRecordBeanDao;
    private final LatestPlayRecordBeanDao latestPlayRecordBeanDao;
    private final LessonRecordBeanDao lessonRecordBeanDao;
    private final DownloadBeanDao downloadBeanDao;

    public DaoSession(org.b.a.a.a db, d identityScopeType, Map<Class<? extends a_2<?, ?>>, org.b.a.c.a> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for every DAO class below. A missing entry makes get
        // return null and throws NullPointerException here.
        cacheConfig = daoConfigMap.get(CacheDao.class).a();
        cacheConfig.a(identityScopeType);

        commonDownLoadRecordConfig = daoConfigMap.get(CommonDownLoadRecordDao.class).a();
        commonDownLoadRecordConfig.a(identityScopeType);

        bookDbRecordConfig = daoConfigMap.get(BookDbRecordDao.class).a();
        bookDbRecordConfig.a(identityScopeType);

        localStorageResourceConfig = daoConfigMap.get(LocalStorageResourceDao.class).a();
        localStorageResourceConfig.a(identityScopeType);

        lessonsDbRecordConfig = daoConfigMap.get(LessonsDbRecordDao.class).a();
        lessonsDbRecordConfig.a(identityScopeType);

        courseDownloadRecordConfig = daoConfigMap.get(CourseDownloadRecordDao.class).a();
        courseDownloadRecordConfig.a(identityScopeType);

        courseDbRecordConfig = daoConfigMap.get(CourseDbRecordDao.class).a();
        courseDbRecordConfig.a(identityScopeType);

        courseRecordBeanConfig = daoConfigMap.get(CourseRecordBeanDao.class).a();
        courseRecordBeanConfig.a(identityScopeType);

        bookRecordBeanConfig = daoConfigMap.get(BookRecordBeanDao.class).a();
        bookRecordBeanConfig.a(identityScopeType);

        latestPlayRecordBeanConfig = daoConfigMap.get(LatestPlayRecordBeanDao.class).a();
        latestPlayRecordBeanConfig.a(identityScopeType);

        lessonRecordBeanConfig = daoConfigMap.get(LessonRecordBeanDao.class).a();
        lessonRecordBeanConfig.a(identityScopeType);

        downloadBeanConfig = daoConfigMap.get(DownloadBeanDao.class).a();
        downloadBeanConfig.a(identityScopeType);

        // DAOs are built only after every config has its identity scope type set, and each
        // receives this session.
        cacheDao = new CacheDao(cacheConfig, this);
        commonDownLoadRecordDao = new CommonDownLoadRecordDao(commonDownLoadRecordConfig, this);
        bookDbRecordDao = new BookDbRecordDao(bookDbRecordConfig, this);
        localStorageResourceDao = new LocalStorageResourceDao(localStorageResourceConfig, this);
        lessonsDbRecordDao = new LessonsDbRecordDao(lessonsDbRecordConfig, this);
        courseDownloadRecordDao = new CourseDownloadRecordDao(courseDownloadRecordConfig, this);
        courseDbRecordDao = new CourseDbRecordDao(courseDbRecordConfig, this);
        courseRecordBeanDao = new CourseRecordBeanDao(courseRecordBeanConfig, this);
        bookRecordBeanDao = new BookRecordBeanDao(bookRecordBeanConfig, this);
        latestPlayRecordBeanDao = new LatestPlayRecordBeanDao(latestPlayRecordBeanConfig, this);
        lessonRecordBeanDao = new LessonRecordBeanDao(lessonRecordBeanConfig, this);
        downloadBeanDao = new DownloadBeanDao(downloadBeanConfig, this);

        // Entity classes are registered against their DAOs, and several names differ.
        // DownloadRecord goes to CommonDownLoadRecordDao, DownloadRequest to
        // LocalStorageResourceDao, BookPlayRecord to BookRecordBeanDao, PlayRecord2 to
        // LatestPlayRecordBeanDao and PlaybackStats to LessonRecordBeanDao.
        a(Cache.class, cacheDao);
        a(com.ximalaya.xmlyeducation.storage.download.DownloadRecord.class, commonDownLoadRecordDao);
        a(com.ximalaya.xmlyeducation.storage.download.BookDbRecord.class, bookDbRecordDao);
        a(DownloadRequest.class, localStorageResourceDao);
        a(LessonsDbRecord.class, lessonsDbRecordDao);
        a(com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord.class, courseDownloadRecordDao);
        a(CourseDbRecord.class, courseDbRecordDao);
        a(com.ximalaya.xmlyeducation.service.record2.CourseRecordBean.class, courseRecordBeanDao);
        a(com.ximalaya.xmlyeducation.service.record2.BookPlayRecord.class, bookRecordBeanDao);
        a(com.ximalaya.xmlyeducation.service.record2.PlayRecord2.class, latestPlayRecordBeanDao);
        a(com.ximalaya.xmlyeducation.service.record2.PlaybackStats.class, lessonRecordBeanDao);
        a(com.ximalaya.xmlyeducation.service.download.bean.DownloadBean.class, downloadBeanDao);
    }
    
    /**
     * Only these four DAOs have public getters in this class.
     */
    public CommonDownLoadRecordDao getCommonDownLoadRecordDao() {
        return commonDownLoadRecordDao;
    }

    public BookDbRecordDao getBookDbRecordDao() {
        return bookDbRecordDao;
    }

    public CourseDownloadRecordDao getCourseDownloadRecordDao() {
        return courseDownloadRecordDao;
    }

    public DownloadBeanDao getDownloadBeanDao() {
        return downloadBeanDao;
    }


}
