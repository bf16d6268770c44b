/*
 * Adapts Retrofit calls whose return type is Observable<ResponseWrapper<T>> or
 * Observable<TypeWrapper<T>>, so that each subscription first emits a per-user cached response,
 * then runs the network call and emits its result. The nested factory picks this adapter only for
 * those two shapes and hands other Rx return types to the standard RxJava2 adapter factory. adapt
 * reads the cache through CacheManager, keyed by the current account's userInfo and the request,
 * and stores successful responses back under the same user.
 */
package com.ximalaya.xmlyeducation.network.calladapter.cache

import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.xmlyeducation.network.cache.manager.CacheManager
import com.ximalaya.xmlyeducation.network.cache.wrapper.CacheWrapper
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

//userInfo 对象可空，无值时不读取也不存储 Cache。
class CacheCallAdapter(private val returnParamType: Type, private val isResponse: Boolean) : CallAdapter<Any, Any> {

    private val accountManager = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?

    class CacheCallAdapterFactory : CallAdapter.Factory() {

        // Built once, on first use, and shared by every delegated lookup.
        private val rxJava2FactoryLazy: Lazy<RxJava2CallAdapterFactory> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RxJava2CallAdapterFactory.create()
        }

        /**
         * call returnType < T> -> Observable<T>, Observable<ResponseWrapper<T>>, Observable<TypeWrapper<T>>
         */
        override fun get(returnType: Type?, annotations: Array<out Annotation>?, retrofit: Retrofit?): CallAdapter<*, *>? {
            if (returnType == null) {
                return null
            }
            //只处理 Type 为泛型类型
            //Observable<AA>
            if (returnType !is ParameterizedType) {
                return null
            }
            val returnRawType = CallAdapter.Factory.getRawType(returnType)
            val isObservable = arrayOf(
                Single::class.java,
                Completable::class.java,
                Flowable::class.java,
                Maybe::class.java,
                Observable::class.java)
                .any { returnRawType == it }
            val isRealObservable = returnRawType == Observable::class.java

            if (!isObservable) {
                return null
            }
            // Single, Completable, Flowable and Maybe go straight to the RxJava2 factory; only
            // Observable is examined further.
            if (!isRealObservable) {
                //adapter chain
                return rxJava2FactoryLazy.value.get(returnType, annotations, retrofit)
            }
            //Observable<ResponseWrapper<AA>>
            val responseObervableType = returnType.actualTypeArguments[0]

            val responseObservableRawType = CallAdapter.Factory.getRawType(responseObervableType)

            // Example: Observable<TypeWrapper<User>> has TypeWrapper as the raw type of its
            // argument, so an adapter with isResponse false is built and subscribers receive body
            // objects rather than Response objects.
            return when {
                //Observable<ResponseWrapper<AA>>
                responseObservableRawType == ResponseWrapper::class.java -> CacheCallAdapter(responseObervableType, true)
                //Observable<TypeWrapper<AA>>
                responseObservableRawType == TypeWrapper::class.java -> CacheCallAdapter(responseObervableType, false)
                //delegate
                else -> rxJava2FactoryLazy.value.get(returnType, annotations, retrofit)
            }
        }
    }

    override fun adapt(call: Call<Any>): Any {
        //取Cache 远程请求 存储 Cache
        return Observable.create<CacheWrapper> {
            val emitter = it.serialize()
            //1. onNext cache if not null
            val request = call.request()
            // Records whether cached data was emitted, so an error wrapper can tell subscribers
            // they already hold cached content.
            var hasOnNext = false
            val currentUser= accountManager?.currentAccount()
            val userInfo=currentUser?.userInfo
            if (null != userInfo) {
                try {
                    // blockingGet waits for the cache lookup inside the subscribe callback; any
                    // failure here is printed and the request continues to the network.
                    val cache = CacheManager.INSTANCE.getCache<Any>(userInfo,request).blockingGet()
                    if (cache != null) {
                        //获取call 返回参数的真实类型
                        val type = (returnParamType as ParameterizedType).actualTypeArguments[0]
                        val typeWrapper = cache.getResponse(type)
                        if (typeWrapper != null) {
                            emitter.onNext(toCacheWrapper(true, response = typeWrapper))
                            hasOnNext = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            //2. Remote request
            val response: Response<Any>
            try {
                // block thread to hold subscriber
                response = call.execute()
            } catch (throwable: Exception) {
                // A network failure ends the stream with an error that carries hasOnNext and the
                // original exception; no completion follows.
                val exceptionWrapper = CachedExceptionWrapper(hasOnNext, null, throwable)
                emitter.onError(exceptionWrapper)
                return@create
            }

            //userInfo 不为 null 缓存数据
            if (null != userInfo && isSuccessful(response)) {
                try {
                    // Storing runs on the io scheduler without being awaited, so the remote result
                    // is emitted without waiting for the write.
                    cacheResponse(response)?.subscribeOn(Schedulers.io())?.subscribe()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //3. remote onnext
            emitter.onNext(toCacheWrapper(false, response = response))
            //4. remote complete
            emitter.onComplete()
        }
    }

    /**
     * Retrofit converts the body to T, the type inside ResponseWrapper or TypeWrapper.
     */
    override fun responseType(): Type = (returnParamType as ParameterizedType).actualTypeArguments[0]

    //判断返回类型,将原本的response 进行一次包装
    private fun toCacheWrapper(fromCache: Boolean, wrapResponse: Boolean = isResponse, response: Response<*>): CacheWrapper {
        // wrapResponse defaults to isResponse. ResponseWrapper keeps the whole Response, while
        // TypeWrapper keeps only the body, which is null when body() throws or returns nothing.
        if (wrapResponse) {
            return ResponseWrapper(fromCache, response)
        } else {
            var body: Any? = null
            try {
                body = response.body()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return TypeWrapper(fromCache, body)
        }
    }


    //返回结果是否成功
    protected fun isSuccessful(response: Response<*>): Boolean {
        val isSuccessful = response.isSuccessful
        return isSuccessful
    }

    protected fun cacheResponse(response: Response<*>): Single<Long>? {
        // The account is read again here rather than reusing the userInfo from adapt; with no
        // userInfo, null is returned and nothing is stored.
        val userInfo= accountManager?.currentAccount()?.userInfo
        return userInfo?.let { CacheManager.INSTANCE.addCache<Any>(it, response) }
    }
}
