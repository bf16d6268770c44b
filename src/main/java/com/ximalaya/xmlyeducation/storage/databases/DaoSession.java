/*
 * Builds one greenDAO session over a single database, holding a DAO for each of the twelve tables.
 * The constructor takes the per-DAO configurations that DatabaseMaster.newSession passes in and
 * clones each one. It gives each clone an identity scope of the requested type, so each session
 * keeps its own entity cache. It then creates each DAO from its clone and this session, and
 * registers the entity class that DAO handles, so the base session's generic insert, load and
 * query calls can find the right DAO for an entity. Four of the DAOs are exposed through getters
 * in this class.
 */
package com.ximalaya.xmlyeducation.storage.databases;

import com.ximalaya.xmlyeducation.network.cache.Cache;
import com.ximalaya.xmlyeducation.storage.download.CourseDbRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRequest;
import com.ximalaya.xmlyeducation.storage.download.LessonsDbRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO, owned by this session; the originals in the master's map are left
     * untouched so they can seed further sessions.
     */
    private final DaoConfig cacheConfig;
    private final DaoConfig commonDownLoadRecordConfig;
    private final DaoConfig bookDbRecordConfig;
    private final DaoConfig localStorageResourceConfig;
    private final DaoConfig lessonsDbRecordConfig;
    private final DaoConfig courseDownloadRecordConfig;
    private final DaoConfig courseDbRecordConfig;
    private final DaoConfig courseRecordBeanConfig;
    private final DaoConfig bookRecordBeanConfig;
    private final DaoConfig latestPlayRecordBeanConfig;
    private final DaoConfig lessonRecordBeanConfig;
    private final DaoConfig downloadBeanConfig;

    /**
     * Each DAO is created once per session and holds this session as its owner, so it works
     * through the session's database and identity scopes.
     */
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

    /**
     * Expects daoConfigMap to hold an entry for each of the twelve DAO classes; a missing entry
     * makes get return null and the clone call throw a NullPointerException. With
     * IdentityScopeType.Session, loading the same key twice through one session returns the same
     * entity object.
     */
    public DaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope matters because the scope is stored in the config;
        // initialising the shared config would make every session built from it share one entity
        // cache.
        cacheConfig = daoConfigMap.get(CacheDao.class).clone();
        cacheConfig.initIdentityScope(identityScopeType);

        commonDownLoadRecordConfig = daoConfigMap.get(CommonDownLoadRecordDao.class).clone();
        commonDownLoadRecordConfig.initIdentityScope(identityScopeType);

        bookDbRecordConfig = daoConfigMap.get(BookDbRecordDao.class).clone();
        bookDbRecordConfig.initIdentityScope(identityScopeType);

        localStorageResourceConfig = daoConfigMap.get(LocalStorageResourceDao.class).clone();
        localStorageResourceConfig.initIdentityScope(identityScopeType);

        lessonsDbRecordConfig = daoConfigMap.get(LessonsDbRecordDao.class).clone();
        lessonsDbRecordConfig.initIdentityScope(identityScopeType);

        courseDownloadRecordConfig = daoConfigMap.get(CourseDownloadRecordDao.class).clone();
        courseDownloadRecordConfig.initIdentityScope(identityScopeType);

        courseDbRecordConfig = daoConfigMap.get(CourseDbRecordDao.class).clone();
        courseDbRecordConfig.initIdentityScope(identityScopeType);

        courseRecordBeanConfig = daoConfigMap.get(CourseRecordBeanDao.class).clone();
        courseRecordBeanConfig.initIdentityScope(identityScopeType);

        bookRecordBeanConfig = daoConfigMap.get(BookRecordBeanDao.class).clone();
        bookRecordBeanConfig.initIdentityScope(identityScopeType);

        latestPlayRecordBeanConfig = daoConfigMap.get(LatestPlayRecordBeanDao.class).clone();
        latestPlayRecordBeanConfig.initIdentityScope(identityScopeType);

        lessonRecordBeanConfig = daoConfigMap.get(LessonRecordBeanDao.class).clone();
        lessonRecordBeanConfig.initIdentityScope(identityScopeType);

        downloadBeanConfig = daoConfigMap.get(DownloadBeanDao.class).clone();
        downloadBeanConfig.initIdentityScope(identityScopeType);

        // The DAOs are built only after all twelve configs carry their scopes, since each DAO
        // takes its config when it is constructed.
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
        // LocalStorageResourceDao, BookPlayRecord to BookRecordBeanDao, LatestPlayRecord to
        // LatestPlayRecordBeanDao and PlaybackStats to LessonRecordBeanDao.
        registerDao(Cache.class, cacheDao);
        // registerDao records the pairing of entity class and DAO in the base session, and the
        // session's generic methods look it up. An entity class left out could not be handled
        // through them, and a class mapped to a different DAO would be written to that DAO's
        // table.
        registerDao(com.ximalaya.xmlyeducation.storage.download.DownloadRecord.class, commonDownLoadRecordDao);
        registerDao(com.ximalaya.xmlyeducation.storage.download.BookDbRecord.class, bookDbRecordDao);
        registerDao(DownloadRequest.class, localStorageResourceDao);
        registerDao(LessonsDbRecord.class, lessonsDbRecordDao);
        registerDao(com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord.class, courseDownloadRecordDao);
        registerDao(CourseDbRecord.class, courseDbRecordDao);
        registerDao(com.ximalaya.xmlyeducation.service.record2.CourseRecordBean.class, courseRecordBeanDao);
        registerDao(com.ximalaya.xmlyeducation.service.record2.BookPlayRecord.class, bookRecordBeanDao);
        registerDao(com.ximalaya.xmlyeducation.service.record2.LatestPlayRecord.class, latestPlayRecordBeanDao);
        registerDao(com.ximalaya.xmlyeducation.service.record2.PlaybackStats.class, lessonRecordBeanDao);
        registerDao(com.ximalaya.xmlyeducation.service.download.bean.DownloadBean.class, downloadBeanDao);
    }
    
    /**
     * Returns the DAO built in the constructor, the same instance for the whole life of this
     * session.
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
