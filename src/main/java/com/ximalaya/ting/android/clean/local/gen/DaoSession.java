/*
 * Builds one DAO per cache table for a session and registers each under its entity class, so the
 * generic session calls reach the right table. Each DAO gets a clone of the master's config with
 * its own identity scope, so loaded entities are cached per session.
 */
package com.ximalaya.ting.android.clean.local.gen;

import com.ximalaya.ting.android.clean.local.bean.CacheFiveMinutesHttpBean;
import com.ximalaya.ting.android.clean.local.bean.CachePersistentHttpBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of the local HTTP cache over one database.
 */
public class DaoSession extends AbstractDaoSession {

    private final CachePersistentHttpBeanDao cachePersistentHttpBeanDao;
    private final CacheFiveMinutesHttpBeanDao cacheFiveMinutesHttpBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // daoConfigMap must hold both DAO classes, as DaoMaster's constructor registers them. The
        // clone keeps the master's shared config untouched, and initIdentityScope then sets this
        // session's scope type on the copy.
        DaoConfig persistentConfig = daoConfigMap.get(CachePersistentHttpBeanDao.class).clone();
        persistentConfig.initIdentityScope(type);
        DaoConfig fiveMinutesConfig = daoConfigMap.get(CacheFiveMinutesHttpBeanDao.class).clone();
        fiveMinutesConfig.initIdentityScope(type);

        cachePersistentHttpBeanDao = new CachePersistentHttpBeanDao(persistentConfig, this);
        cacheFiveMinutesHttpBeanDao = new CacheFiveMinutesHttpBeanDao(fiveMinutesConfig, this);

        // Registering by entity class lets session-level insert, update and load find the matching
        // DAO.
        registerDao(CachePersistentHttpBean.class, cachePersistentHttpBeanDao);
        registerDao(CacheFiveMinutesHttpBean.class, cacheFiveMinutesHttpBeanDao);
    }

    public CachePersistentHttpBeanDao getCachePersistentHttpBeanDao() {
        return cachePersistentHttpBeanDao;
    }

    public CacheFiveMinutesHttpBeanDao getCacheFiveMinutesHttpBeanDao() {
        return cacheFiveMinutesHttpBeanDao;
    }
}
