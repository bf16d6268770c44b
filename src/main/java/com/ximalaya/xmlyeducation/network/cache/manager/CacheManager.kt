/*
 * Wraps database reads and writes of Cache records in RxJava types, using a DAO fetched from the
 * application's storage service. Each operation is deferred, so the database is touched only on
 * subscription, on whichever scheduler the caller picks. The user and request overloads collapse
 * into one query keyed on request JSON, enterprise id and user id. Query failures are printed and
 * become an empty Maybe or list, while write failures reach the subscriber.
 */
package com.ximalaya.xmlyeducation.network.cache.manager

import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.bean.user.UserInfo
import com.ximalaya.xmlyeducation.network.cache.Cache
import com.ximalaya.xmlyeducation.storage.StorageProvider
import com.ximalaya.xmlyeducation.storage.databases.CacheDao
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.Request
import retrofit2.Response

class CacheManager{

    /**
     * Resolved again on every access rather than stored; the !! throws if the storage service is
     * not registered.
     */
    private val cacheDao: CacheDao
        get() = (MainApplication.getInstance().getService<Any>(ServiceKeys.storageKey)!! as StorageProvider).getDao<CacheDao>(Cache::class.java)

    fun addCache(cache: Cache<*>): Single<Long>{
        // Emits the row id returned by the DAO; a row with the same key is replaced rather than
        // duplicated.
        return Single.fromCallable { cacheDao.insertOrReplace(cache) }
    }

    fun <T> getCache(
        id: Long
    ): Maybe<Cache<T>> {
        // A null from the callable makes the Maybe complete empty, so a missing row, a failed as?
        // cast and a caught exception all look the same to the caller.
        return Maybe.fromCallable {
            var cache: Cache<T>? = null
            try {
                cache = cacheDao
                    .queryBuilder()
                    .where(CacheDao.Properties.Id.eq(id))
                    .build()
                    .unique() as? Cache<T>
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cache
        }
    }

    fun <T> getCache(
        userInfo: UserInfo,
        request: Request
    ): Maybe<Cache<T>> {
        // The Gson form of the request is the lookup key, so a hit needs the request to serialize
        // to exactly the stored string.
        val jsonStr = JsonParsing.getGsonInstance().toJson(request)
        return getCache(userInfo,jsonStr)
    }

    fun <T> getCache(
        userInfo: UserInfo,
        reqJsonStr: String
    ): Maybe<Cache<T>> {
        return getCache(userInfo.uid,userInfo.enterpriseId.toLong(),reqJsonStr)
    }

    fun <T> getCache(
        userId: Long,
        enterpriseId: Long,
        reqJsonStr: String
    ): Maybe<Cache<T>> {
        return Maybe.fromCallable {
            var cache: Cache<T>? = null
            try {
                // The three conditions are ANDed; unique() yields null for no match and throws
                // when several rows match, which the catch turns into an empty result.
                cache = cacheDao
                    .queryBuilder()
                    .where(CacheDao.Properties.ReqJsonStr.eq(reqJsonStr),CacheDao.Properties.EnterpriseId.eq(enterpriseId),CacheDao.Properties.UserId.eq(userId))
                    .build()
                    .unique() as? Cache<T>
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cache
        }
    }

    fun <T> addCache(
        userInfo: UserInfo,
        response: Response<*>
    ): Single<Long> {
        return addCache(Cache<T>(response, userInfo))
    }

    fun <T> getAll(): Single<List<Cache<T>>> {
        return Single.fromCallable { cacheDao.loadAll() as List<Cache<T>> }
    }

    fun delete(cacheList: List<Cache<*>>): Completable {
        // An exception thrown inside create is routed to onError; the deletions run in one
        // transaction.
        return Completable.create {
            cacheDao.deleteInTx(cacheList)
            it.onComplete()
        }
    }

    fun delete(cache: Cache<*>): Completable {
        return Completable.fromAction {
            cacheDao.delete(cache)
        }
    }

    fun delete(id: Long): Completable {
        return Completable.fromAction {
            cacheDao.deleteByKey(id)
        }
    }

    fun deleteAll(): Completable {
        return Completable.fromAction { cacheDao.deleteAll() }
    }

    fun update(cache: Cache<*>): Completable {
        return Completable.fromAction { cacheDao.update(cache) }
    }

    fun getCaches(likeRequestJson: String): Single<List<Cache<*>>>{

        return Single.create {
           val list =try {
                // The three LIKE terms are ORed, so a match may contain the text anywhere. "%"
                // and "_" in the input act as wildcards.
                cacheDao.queryBuilder().whereOr(
                    CacheDao.Properties.ReqJsonStr.like("%$likeRequestJson%"),
                    CacheDao.Properties.ReqJsonStr.like("$likeRequestJson%"),
                    CacheDao.Properties.ReqJsonStr.like("%$likeRequestJson")
                ).build().list()
            }catch (e: Exception){
                e.printStackTrace()
               // Subscribers then get an empty list, which looks the same as no matches.
               emptyList<Cache<*>>()
            }

            it.onSuccess(list)
        }

    }

    companion object{
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first accesses still share one
         * instance.
         */
        val INSTANCE: CacheManager by lazy { CacheManager() }
    }
}
