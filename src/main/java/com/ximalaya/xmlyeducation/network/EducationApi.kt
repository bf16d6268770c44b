/*
 * Declares the Retrofit service for the education backend: Retrofit builds the implementation at
 * runtime from the annotations, so the verb, path and parameter annotations on each method are the
 * whole wire contract. Every method returns an RxJava 2 type. Single is used for one-shot calls
 * and Observable for most list and detail reads. Some results are wrapped in TypeWrapper or
 * ResponseWrapper, and some are left as raw Gson JsonObject for the caller to read. Methods
 * returning retrofit2.Response hand the HTTP status and headers to the caller, while the rest turn
 * a non-2xx answer into an error. Nothing is sent until the returned stream is subscribed.
 */
package com.ximalaya.xmlyeducation.network

import com.google.gson.JsonObject
import com.ximalaya.ting.android.clean.manager.source.RecordRepository.BatchRecordBean
import com.ximalaya.xmlyeducation.bean.BaseBean
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSlidesBean
import com.ximalaya.xmlyeducation.bean.ProtectUrl.ProtectUrlBean
import com.ximalaya.xmlyeducation.bean.actionplan.practice.AddPracticeBean
import com.ximalaya.xmlyeducation.bean.actionplan.practice.ListPracticesBean
import com.ximalaya.xmlyeducation.bean.actionplan.stage.ListUserDoingStagesBean
import com.ximalaya.xmlyeducation.bean.actionplan.stage.ListUserStagesBean
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailBean
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseListBean
import com.ximalaya.xmlyeducation.bean.book.bookdetail.BookDetailBean
import com.ximalaya.xmlyeducation.bean.book.listbooks.ListBooksBean
import com.ximalaya.xmlyeducation.bean.category.BookCategoriesBean
import com.ximalaya.xmlyeducation.bean.category.CourseCategoriesBean
import com.ximalaya.xmlyeducation.bean.category.InnerCourseCategoriesBean
import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean
import com.ximalaya.xmlyeducation.bean.classes.ListClassBean
import com.ximalaya.xmlyeducation.bean.classes.classesV2.ClassDataBeanV2
import com.ximalaya.xmlyeducation.bean.classes.detail.ClassDetailDataBean
import com.ximalaya.xmlyeducation.bean.classes.member.ClassMemberListBaseBean
import com.ximalaya.xmlyeducation.bean.classes.member.MemberPageBaseBean
import com.ximalaya.xmlyeducation.bean.classes.task.ClassTaskDataBaseBean
import com.ximalaya.xmlyeducation.bean.common.UploadImgsBean
import com.ximalaya.xmlyeducation.bean.course.coursedetail.CourseDetailBean
import com.ximalaya.xmlyeducation.bean.course.listcourses.ListCourseBean
import com.ximalaya.xmlyeducation.bean.enterpriseInfo.EnterpriseInfoBean
import com.ximalaya.xmlyeducation.bean.exam.ExamDataBean
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseDetailBean
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseListBean
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailBean
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonBean
import com.ximalaya.xmlyeducation.bean.recommend.ListRecommendBean
import com.ximalaya.xmlyeducation.bean.record.BookRecordsBean
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsBean
import com.ximalaya.xmlyeducation.bean.search.SearchConfigBean
import com.ximalaya.xmlyeducation.bean.studyInfo.RankingListNetBean
import com.ximalaya.xmlyeducation.bean.studyInfo.StudyInfoBeans
import com.ximalaya.xmlyeducation.bean.studyList.StudyListBean
import com.ximalaya.xmlyeducation.bean.studyList.StudyListDetailBean
import com.ximalaya.xmlyeducation.bean.studyclasses.HotWordBean
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassBean
import com.ximalaya.xmlyeducation.bean.studyclassestab.ClassesTabBean
import com.ximalaya.xmlyeducation.bean.task.TaskListBaseBean
import com.ximalaya.xmlyeducation.bean.train.TrainDetailBean
import com.ximalaya.xmlyeducation.bean.train.TrainListBean
import com.ximalaya.xmlyeducation.bean.train.member.TrainMemberBaseBean
import com.ximalaya.xmlyeducation.bean.user.SmsCodeBean
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean
import com.ximalaya.xmlyeducation.bean.user.captcha.GetCaptchaBean
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper

import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface EducationApi {

    @GET("/api/course/v1/listCourses")
    fun listCourses(@Query("offset") offset: Int,
                    @Query("count") count: Int,
                    @Query("categoryId") categoryId: Long?): Observable<TypeWrapper<ListCourseBean>>

    /**
     * 获取课程分类列表
     */
    @GET("/api/course/v1/categories")
    fun getCourseCategories(): Observable<TypeWrapper<CourseCategoriesBean>>

    /**
     * A POST with no parameters, so the request goes out with an empty body.
     */
    @POST("/api/course/v1/learningStages")
    fun getLearningStages(): Single<StudyClassBean>

    @POST("/api/my/v1/boundLearningStagesUser")
    fun bindLearningStagesUser(@Query("learningStagesId") learningStagesId: Int): Single<BaseBean>

    @POST("/api/config/v1/listSlidesByLearningStages")
    fun listSlidesByLearningStages(@Query("learningStagesId") learningStagesId: Int): Single<ListSlidesBean>

    @POST("/api/course/v1/categoriesLearningStages")
    fun getCategoriesByLearningStages(@Query("learningStagesId") learningStagesId: Int): Single<ClassesTabBean>

    /**
     * The TypeWrapper here holds a raw JsonObject, so the caller parses the subscription list
     * itself; sortMode is sent as the plain integer given.
     */
    @GET("/api/sub/v1/listSubs")
    fun listSubs(@Query("offset") offset: Int, @Query("count") count: Int, @Query("sortMode") sortMode: Int): Observable<TypeWrapper<JsonObject>>

    /**
     * type and playable are plain ints written as text, e.g. playable = 1 becomes playable=1;
     * Retrofit does no range checking, so valid values are whatever the server accepts.
     */
    @GET("/api/course/v1/listLessons")
    fun listLessons(@Query("courseId") courseId: Long,
                    @Query("offset") offset: Int,
                    @Query("count") count: Int,
                    @Query("type") type: Int,
                    @Query("playable") playable: Int): Single<ListLessonBean>

    /**
     * Same path as getSearchConfig, but sent as POST rather than GET and decoded into HotWordBean,
     * so the two calls can see different shapes of one response.
     */
    @POST("/api/search/v1/learningStagesConfig")
    fun getHotWords(@Query("learningStagesId") learningStagesId: Int): Single<HotWordBean>

    /**
     * Same path as listBooksByPage; this variant always sends categoryId, while the other sends
     * none.
     */
    @GET("/api/book/v1/listBooks")
    fun listBooks(@Query("offset") offset: Int,
                  @Query("count") count: Int,
                  @Query("categoryId") categoryId: Long): Observable<TypeWrapper<ListBooksBean>>

    /**
     * The result is an undecoded JsonObject inside a Single, with no wrapper.
     */
    @GET("/api/discover/v1/listFreeByLearningStagtes")
    fun listFreeCourses(@Query("offset") offset: Int, @Query("count") count: Int, @Query("learningStagesId") learningStagesId: Int): Single<JsonObject>

    /**
     * type and count are nullable and dropped when null, so only keyword and offset are always
     * sent; keyword is percent-encoded by Retrofit before it joins the URL.
     */
    @GET("/api/search/v1/complexSearch")
    fun complexSearch(@Query("type") type: Int?, @Query("keyword") keyword: String, @Query("offset") offset: Int, @Query("count") count: Int?): Single<JsonObject>

    /**
     * Unlike the list calls above, the result comes in a ResponseWrapper rather than a
     * TypeWrapper.
     */
    @GET("/api/course/v1/courseDetail")
    fun getCourseDetail(@Query("courseId") courseId: Long): Observable<ResponseWrapper<CourseDetailBean>>

    /**
     * Paired with cancelFavor, which takes the same id and type keys on its own path.
     */
    @GET("/api/favor/v1/addFavor")
    fun addFavor(@Query("id") id: Long, @Query("type") type: Int): Single<BaseBean>

    @GET("/api/favor/v1/cancelFavor")
    fun cancelFavor(@Query("id") id: Long, @Query("type") type: Long): Single<BaseBean>

    /**
     * Favourites of one type, paged by offset and count like the other list calls.
     */
    @GET("/api/favor/v1/listFavors")
    fun listFavors(@Query("type") type: Long, @Query("offset") offset: Int, @Query("count") count: Int): Observable<TypeWrapper<JsonObject>>

    /**
     * A v2 endpoint whose JsonObject result comes without any wrapper; fetchMode is passed through
     * unchanged.
     */
    @GET("/api/course/v2/courseItems")
    fun listCoursesItems(@Query("courseId") courseId: Long,
                         @Query("offset") offset: Int,
                         @Query("count") count: Int,
                         @Query("fetchMode") fetchMode: Int): Observable<JsonObject>

    /**
     * Play records for courses; listBookRecords is the book counterpart with the same paging pair.
     */
    @GET("/api/playrecord/v1/listCourses")
    fun listCourseRecords(@Query("offset") offset: Int, @Query("count") count: Int): Observable<TypeWrapper<CourseRecordsBean>>

    @GET("/api/playrecord/v1/listBooks")
    fun listBookRecords(@Query("offset") offset: Int, @Query("count") count: Int): Observable<TypeWrapper<BookRecordsBean>>

    /**
     * Counterpart of addSub, with the same id and type query keys.
     */
    @GET("/api/sub/v1/cancelSub")
    fun cancelSub(@Query("id") id: Long,
                  @Query("type") type: Int): Single<BaseBean>

    @GET("/api/sub/v1/listRecommends")
    fun listRecommends(@Query("offset") offset: Int, @Query("count") count: Int): Observable<TypeWrapper<ListRecommendBean>>

    /**
     * Detail of one study list; listStudyListItems pages its items under the same listId.
     */
    @GET("/api/studylist/v1/studyListDetail")
    fun getStudyListDetail(@Query("listId") listId: Long): Single<StudyListDetailBean>

    @GET("/api/studylist/v1/listStudyListItems")
    fun listStudyListItems(@Query("listId") listId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<StudyListBean>

    @GET("/api/my/v1/studyInfo")
    fun getStudyInfo(): Observable<TypeWrapper<StudyInfoBeans>>

    /**
     * year and month are sent as given with no conversion, so the meaning of the month number is
     * the server's.
     */
    @GET("/api/study/v1/rankinglist")
    fun getRankingList(@Query("year") year: Int, @Query("month") month: Int, @Query("offset") offset: Int, @Query("count") count: Int): Single<RankingListNetBean>

    /**
     * records is one pre-serialized string sent as a single form field; the caller must build the
     * whole batch into that string before the call.
     */
    @POST("/api/playrecord/v2/batchRecord")
    @FormUrlEncoded
    fun batchRecord(@Field("records") records: String): Single<BatchRecordBean>

    /**
     * Every map entry becomes one form field. The Response wrapper means a non-2xx status arrives
     * as a value the caller must check, not as an error.
     */
    @FormUrlEncoded
    @POST("/api/playrecord/v2/studyTime/batchRecord")
    fun batchRecordStudyTime(@FieldMap fields: Map<String, String>): Single<Response<JsonObject>>

    /**
     * Same corpTags path and parameter as getPublicCourseCategories, decoded into
     * InnerCourseCategoriesBean instead.
     */
    @GET("/api/course/v1/corpTags")
    fun getInnerCourseCategories(@Query("enterpriseType") enterpriseType: Int): Observable<TypeWrapper<InnerCourseCategoriesBean>>

    /**
     * The parameter order is offset, enterpriseType, count, unlike most paged calls, so positional
     * callers must match it even though the order on the wire does not matter.
     */
    @GET("/api/course/v1/listCorpCourses")
    fun listCorpCourses(@Query("corpId") corpId: Long,
                        @Query("corpTagId") corpTagId: Long,
                        @Query("scope") scope: Int,
                        @Query("offset") offset: Int,
                        @Query("enterpriseType") enterpriseType: Int,
                        @Query("count") count: Int): Observable<TypeWrapper<ListCourseBean>>

    /**
     * Shares its path with getHotWords but uses GET and decodes into SearchConfigBean.
     */
    @GET("/api/search/v1/learningStagesConfig")
    fun getSearchConfig(@Query("learningStagesId") learningStagesId: Int): Single<SearchConfigBean>

    /**
     * The map is declared mutable, but Retrofit only reads it to build the form body.
     */
    @FormUrlEncoded
    @POST("/api/playCount/v1/reportPlayCount")
    fun reportPlayCount(@FieldMap fields: MutableMap<String, String>): Single<JsonObject>

    /**
     * No categoryId key is sent here, unlike listBooks on the same path.
     */
    @GET("/api/book/v1/listBooks")
    fun listBooksByPage(@Query("offset") offset: Int, @Query("count") count: Int): Observable<TypeWrapper<ListBooksBean>>

    /**
     * With Response the Single succeeds even on a non-2xx status, leaving a null body, so callers
     * check isSuccessful before reading body().
     */
    @GET("/api/book/v1/bookDetail")
    fun getBookDetail(@Query("bookId") bookId: Long): Single<Response<BookDetailBean>>

    /**
     * bookId is substituted into the path and every map entry becomes a query parameter, e.g.
     * bookId 42 with {a=1} requests /pcs/play/book/audio/42?a=1.
     */
    @GET("/pcs/play/book/audio/{bookId}")
    fun getBookAudioUrl(@Path("bookId") bookId: Long, @QueryMap params: Map<String, String>): Single<Response<ProtectUrlBean>>

    /**
     * Same path as fetchExamDetail, which uses POST with a form field and returns a raw JsonObject
     * instead of ExerciseDetailBean.
     */
    @GET("/api/exam/v1/detail")
    fun getExamDetail(@Query("examId") examId: Long): Single<ExerciseDetailBean>

    /**
     * The whole map is turned into the query string of a GET to the submitAnswers path.
     */
    @GET("/api/exam/v1/submitAnswers")
    fun getExercises(@QueryMap params: Map<String, String>): Single<ExerciseListBean>

    /**
     * Shares the corpTags endpoint with getInnerCourseCategories; only the decoded bean type
     * differs.
     */
    @GET("/api/course/v1/corpTags")
    fun getPublicCourseCategories(@Query("enterpriseType") enterpriseType: Int): Observable<TypeWrapper<PublicCourseCategorysBean>>

    /**
     * withContents and contentCount control how much task content is embedded per task, alongside
     * the usual offset and count paging.
     */
    @GET("/api/my/v1/tasks")
    fun listTasks(@Query("withContents") withContents: Int, @Query("contentCount") contentCount: Int, @Query("offset") offset: Int, @Query("count") count: Int): Observable<TypeWrapper<TaskListBaseBean>>

    @GET("/api/exam/v1/listExamTasks")
    fun listExamTasks(@Query("type") type: Int, @Query("offset") offset: Int, @Query("count") count: Int): Single<ExamDataBean>

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's own path
     * rather than the host root, unlike the slash-prefixed paths; answers is a pre-serialized
     * string.
     */
    @FormUrlEncoded
    @POST("api/exam/v2/submitAnswers")
    fun submitExamAnswers(@Field("userExamId") userExamId: Long, @Field("answers") answers: String): Single<JsonObject>

    /**
     * Also relative to the base path. loadDetail is sent through toString, so the form carries
     * loadDetail=true or loadDetail=false.
     */
    @FormUrlEncoded
    @POST("api/exam/v1/examResult")
    fun getExamResult(@Field("userExamId") userExamId: Long, @Field("loadDetail") loadDetail: Boolean): Single<JsonObject>

    /**
     * Filters are passed as a free-form query map; listClassesV2 is the fixed offset and count
     * variant on a v2 path.
     */
    @GET("/api/class/v1/classes")
    fun listClasses(@QueryMap params: Map<String, String>): Single<ListClassBean>

    /**
     * Returns a bare UserInfoBean with no wrapper, inside an Observable.
     */
    @GET("/api/my/v1/info")
    fun getUserInfo(): Observable<UserInfoBean>

    /**
     * Raw JsonObject inside ResponseWrapper, so each moduleType's payload is parsed by the caller.
     */
    @GET("/api/discover/v1/moduleDataByLearningStages")
    fun getModuleData(@Query("moduleType") moduleType: Int, @Query("learningStagesId") learningStagesId: Int): Observable<ResponseWrapper<JsonObject>>

    @GET("/api/notice/v1/getNewNoticeCount")
    fun getNewNoticeCount(): Single<JsonObject>

    /**
     * All three arguments are nullable and null ones are left out, e.g. modifyUserInfo(null, 1,
     * null) sends only gender=1.
     */
    @GET("/api/my/v1/modifyUserInfo")
    fun modifyUserInfo(@Query("empName") empName: String?, @Query("gender") gender: Int?, @Query("remark") remark: String?): Single<UserInfoBean>

    @FormUrlEncoded
    @POST("/api/passport/v1/pwdLogin")
    fun login(@Field("passport") passport: String, @Field("password") password: String): Single<UserInfoBean>

    /**
     * Response exposes status and headers as well as the decoded UserInfoBean.
     */
    @FormUrlEncoded
    @POST("/api/passport/v1/fastLogin")
    fun fastLogin(@FieldMap fields: MutableMap<String, String>): Single<Response<UserInfoBean>>

    @GET("/api/passport/v1/getCaptcha")
    fun getCaptcha(): Single<GetCaptchaBean>

    /**
     * The captcha answer and any related values travel as one form built from the map.
     */
    @FormUrlEncoded
    @POST("/api/passport/v1/validateCaptcha")
    fun validateCaptcha(@FieldMap fields: MutableMap<String, String>): Single<BaseBean>

    @GET("/api/comm/v1/sendSmsCode")
    fun sendSmsCode(@Query("mobile") mobile: String, @Query("smsType") smsType: Int): Single<BaseBean>

    /**
     * The query key is lowercase smscode, matching modifyMobile, not the camelCase of other keys.
     */
    @GET("/api/comm/v1/validateSmsCode")
    fun validateSmsCode(@Query("mobile") mobile: String, @Query("smsType") smsType: Long, @Query("smscode") smscode: String): Single<SmsCodeBean>

    @GET("/api/passport/v1/logout")
    fun logout(): Single<BaseBean>

    /**
     * Passport, new password and token are sent as URL query parameters on a POST, not as form
     * fields.
     */
    @POST("/api/passport/v1/modifyPwd")
    fun modifyPassword(@Query("passport") passport: String, @Query("newPwd") newPwd: String, @Query("token") token: String): Single<BaseBean>

    @GET("/api/my/v1/modifyMobile")
    fun modifyMobile(@Query("originMobile") originMobile: String, @Query("newMobile") newMobile: String, @Query("smscode") smscode: String, @Query("token") token: String): Single<BaseBean>

    /**
     * Same shape as getBookAudioUrl; getLessonVideoUrl below differs only in the audio or video
     * path segment.
     */
    @GET("/pcs/play/lesson/audio/{lessonId}")
    fun getLessonAudioUrl(@Path("lessonId") lessonId: Long, @QueryMap params: Map<String, String>): Single<Response<ProtectUrlBean>>

    @GET("/api/course/v1/lessonDetail")
    fun getLessonDetail(@Query("lessonId") lessonId: Long): Observable<TypeWrapper<LessonDetailBean>>

    @GET("/pcs/play/lesson/video/{lessonId}")
    fun getLessonVideoUrl(@Path("lessonId") lessonId: Long, @QueryMap params: Map<String, String>): Single<Response<ProtectUrlBean>>

    /**
     * ids is one string, so the caller must join several record ids into it before the call.
     */
    @GET("/api/playrecord/v1/delRecords")
    fun deleteRecords(@Query("ids") ids: String, @Query("type") type: Int): Single<JsonObject>

    /**
     * Purchased courses reuse CourseRecordsBean, the same bean as play records.
     */
    @GET("/api/purchase/v2/listCourses")
    fun listPurchasedCourses(@Query("offset") offset: Int, @Query("count") count: Int): Observable<TypeWrapper<CourseRecordsBean>>

    /**
     * Identity values travel as HTTP headers rather than query parameters; the path sits outside
     * /api but still resolves from the host root because of its leading slash.
     */
    @GET("/campus-monitor-report/heartbeat")
    fun sendHeartbeat(
            @Header("ticket") ticket: String,
            @Header("uid") uid: String,
            @Header("os") os: String,
            @Header("appVersion") appVersion: String,
            @Header("appId") appId: String
    ): Single<BaseBean>

    @POST("/campus-monitor-report/report")
    @Headers("Content-Type:application/json; charset=utf-8")
    fun reportMonitor(
            @Header("user-agent") userAgent: String,
            @Header("ticket") ticket: String,
            @Header("uid") uid: String,
            @Header("os") os: String,
            @Header("appVersion") appVersion: String,
            @Header("appId") appId: String,
            @Body body: JsonObject
    ): Single<BaseBean>

    /**
     * Form fields come from the map, and the answer is decoded as EnterpriseInfoBean.
     */
    @POST("/api/my/v1/switchEnterprise")
    @FormUrlEncoded
    fun switchEnterprise(@FieldMap fields: MutableMap<String, String>): Single<EnterpriseInfoBean>

    /**
     * The query keys are snake_case (room_id, user_avatar and so on), so they differ from the
     * Kotlin names beside them.
     */
    @GET("/api/course/v2/gainSign")
    fun getSign(@Query("uid") uid: String,
                @Query("room_id") roomId: Long,
                @Query("user_avatar") userAvatar: String,
                @Query("user_name") userName: String,
                @Query("user_number") userNumber: Long): Observable<JsonObject>

    @GET("/api/course/v2/gainPlayBackToken")
    fun getPlayBackToken(@Query("roomId") roomId: Long): Observable<JsonObject>


    /**
     * Live course listing, returned as raw JsonObject with no wrapper.
     */
    @GET("/api/course/v2/liveCourses")
    fun listLiveCourses(@Query("offset") offset: Int,
                        @Query("count") count: Int,
                        @Query("categoryId") categoryId: Int): Observable<JsonObject>


    /**
     * Paging values go in the form body of a POST here, not the query string.
     */
    @FormUrlEncoded
    @POST("/api/course/v2/liveLessons")
    fun listLiveLessons(@Field("offset") offset: Int,
                        @Field("count") count: Int,
                        @Field("courseId") courseId: Long): Observable<JsonObject>

    /**
     * Comments are keyed by sourceType and sourceId; replies use the same pair plus commentId.
     */
    @FormUrlEncoded
    @POST("/api/comment/v1/listComments")
    fun listComments(@Field("sourceType") sourceType: Int,
                     @Field("sourceId") sourceId: Long,
                     @Field("offset") offset: Int,
                     @Field("count") count: Int): Single<JsonObject>

    /**
     * The caller picks the Content-Type header for this form post. A null parentId leaves that
     * field out of the form entirely.
     */
    @FormUrlEncoded
    @POST("/api/comment/v1/addComment")
    fun addComment(@Header("Content-Type") contentType: String,
                   @Field("sourceType") sourceType: Int,
                   @Field("sourceId") sourceId: Long,
                   @Field("content") content: String,
                   @Field("parentId") parentId: Long?): Single<JsonObject>

    @GET("/api/comment/v1/commentDetail")
    fun getCommentDetail(@Query("sourceType") sourceType: Int, @Query("sourceId") sourceId: Long, @Query("commentId") commentId: Long): Observable<JsonObject>

    /**
     * Replies to one comment, paged by offset and count within the sourceType and sourceId pair.
     */
    @GET("/api/comment/v1/listReplys")
    fun listReplys(@Query("sourceType") sourceType: Int, @Query("sourceId") sourceId: Long, @Query("commentId") commentId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Observable<JsonObject>


    /**
     * Another POST whose arguments, paging included, are all query parameters.
     */
    @POST("/api/course/v1/listCoursesByLearningStages")
    fun listCoursesByLearningStages(@Query("learningStagesId") learningStagesId: Int,
                                    @Query("categoryId") categoryId: Int,
                                    @Query("offset") offset: Int,
                                    @Query("count") count: Int): Observable<TypeWrapper<ListCourseBean>>

    /**
     * The exam paper and the result detail both decode into ExerciseListBean, the same type
     * getExercises returns.
     */
    @GET("/api/exam/v1/paper")
    fun getExamPaper(@Query("examId") examId: Long): Single<ExerciseListBean>

    /**
     * A GET keyed by userExamId, separate from getExamResult, which POSTs the same id with
     * loadDetail and returns a raw JsonObject.
     */
    @GET("/api/exam/v1/examResult")
    fun getExamResultDetail(@Query("userExamId") userExamId: Long): Single<ExerciseListBean>

    @FormUrlEncoded
    @POST("/api/exam/v1/detail")
    fun fetchExamDetail(@Field("examId") examId: Long): Single<JsonObject>

    /**
     * Sends examId as a form field; the JsonObject result is parsed by the caller.
     */
    @FormUrlEncoded
    @POST("/api/exam/v1/startExam")
    fun startExam(@Field("examId") examId: Long): Single<JsonObject>

    /**
     * Action plan stages: these calls pass stageId and optionId as query parameters on GET, even
     * for the changing ones such as chooseStageOption and deleteUserStage.
     */
    @GET("/api/actionplan/v1/listUserDoingStages")
    fun listUserDoingStages(@Query("courseId") courseId: Long): Single<ListUserDoingStagesBean>

    @GET("/api/actionplan/v1/stageDetail")
    fun getStageDetail(@Query("stageId") stageId: Long): Single<StageDetailBean>

    @GET("/api/actionplan/v1/chooseStageOption")
    fun chooseStageOption(@Query("stageId") stageId: Long, @Query("optionId") optionId: Long): Single<BaseBean>

    @GET("/api/actionplan/v1/listUserStages")
    fun listUserStages(): Single<ListUserStagesBean>

    @GET("/api/actionplan/v1/deleteUserStage")
    fun deleteUserStage(@Query("stageId") stageId: Long): Single<BaseBean>

    @GET("/api/discover/v1/listEnjoyCourses")
    fun listEnjoyCourses(@Query("offset") offset: Int, @Query("count") count: Int): Single<JsonObject>

    @GET("/api/config/v1/getBanner")
    fun getBanners(): Observable<TypeWrapper<AdvertiseListBean>>

    /**
     * Purchase request as a form POST with payType and deviceType sent as plain integers.
     */
    @POST("/api/purchase/v2/buyCourse")
    @FormUrlEncoded
    fun buyCourse(@Field("courseId") courseId: Long, @Field("payType") payType: Int, @Field("deviceType") deviceType: Int): Observable<JsonObject>

    /**
     * Practices are listed per optionId; likePractice and cancelPracticeLike below act on one
     * practiceId.
     */
    @GET("/api/actionplan/v1/listPractices")
    fun listPractices(@Query("optionId") optionId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<ListPracticesBean>

    @GET("/api/actionplan/v1/deletePractice")
    fun deletePractice(@Query("optionId") optionId: Long): Single<BaseBean>

    @GET("/api/actionplan/v1/like")
    fun likePractice(@Query("practiceId") practiceId: Long): Single<BaseBean>

    @GET("/api/actionplan/v1/cancelLike")
    fun cancelPracticeLike(@Query("practiceId") practiceId: Long): Single<BaseBean>

    @FormUrlEncoded
    @POST("/api/actionplan/v1/addPractice")
    fun addPractice(@Field("stageId") stageId: Long,
                    @Field("optionId") optionId: Long,
                    @Field("content") content: String,
                    @Field("imageInfo") imageInfo: List<String>?): Observable<AddPracticeBean>

    /**
     * Each map key names a part, and each file is sent as its bytes (PlainConverterFactory).
     */
    @Multipart
    @POST("/api/comm/v1/uploadPic")
    fun uploadPictures(@PartMap params: Map<String, @JvmSuppressWildcards File>): Single<UploadImgsBean>

    /**
     * Member home page and recent records are both looked up by numeric uid.
     */
    @GET("/api/homepage/v1/info")
    fun getMemberPage(@Query("uid") uid: Long): Single<MemberPageBaseBean>

    @GET("/api/homepage/v1/listRecentRecords")
    fun listRecentRecords(@Query("uid") uid: Long): Single<JsonObject>

    /**
     * withContents and contentCount shape each train's embedded content, as listTasks does for
     * tasks.
     */
    @GET("/api/train/v1/listTrains")
    fun listTrains(@Query("type") type: Int,
                   @Query("withContents") withContents: Int,
                   @Query("contentCount") contentCount: Int,
                   @Query("offset") offset: Int,
                   @Query("count") count: Int): Single<TrainListBean>

    /**
     * withMembers and memberCount control the members embedded in the detail; listTrainMembers
     * pages the full member list.
     */
    @GET("/api/train/v1/detail")
    fun getTrainDetail(@Query("trainId") trainId: Long,
                       @Query("withMembers") withMembers: Int,
                       @Query("memberCount") memberCount: Int): Observable<TypeWrapper<TrainDetailBean>>

    @GET("/api/train/v1/listMembers")
    fun listTrainMembers(@Query("trainId") trainId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<TrainMemberBaseBean>

    @GET("/api/train/v1/listContents")
    fun listTrainContents(@Query("trainId") trainId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<JsonObject>

    @GET("/api/notice/v1/getLatestNotices")
    fun getLatestNotices(@Query("offset") offset: Int, @Query("count") count: Int): Single<JsonObject>

    /**
     * Takes no arguments; markNoticeRead below acts on one noticeId.
     */
    @GET("/api/notice/v1/noticeAck")
    fun ackNotices(): Single<JsonObject>

    @GET("/api/notice/v1/markRead")
    fun markNoticeRead(@Query("noticeId") noticeId: Long): Single<JsonObject>

    @GET("/api/class/v1/members")
    fun listClassMembers(@Query("classId") classId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<ClassMemberListBaseBean>

    /**
     * The with flags and counts choose which ranking and member sections are embedded, and how
     * large they are, in a single detail response.
     */
    @GET("/api/class/v1/detail")
    fun getClassDetail(@Query("classId") classId: Long,
                       @Query("withRanking") withRanking: Int,
                       @Query("rankingCount") rankingCount: Int,
                       @Query("withMember") withMember: Int,
                       @Query("memberCount") memberCount: Int): Single<ClassDetailDataBean>

    @GET("/api/class/v1/contents")
    fun listClassContents(@Query("classId") classId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<JsonObject>

    @GET("/api/class/v1/tasks")
    fun listClassTasks(@Query("classId") classId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<ClassTaskDataBaseBean>

    @GET("/api/class/v1/courses")
    fun listClassCourses(@Query("classId") classId: Long, @Query("offset") offset: Int, @Query("count") count: Int): Single<ListCourseBean>

    @GET("/api/class/v2/classes")
    fun listClassesV2(@Query("offset") offset: Int, @Query("count") count: Int): Single<ClassDataBeanV2>

    /**
     * Class ranking takes the same year and month pair as getRankingList, scoped by classId.
     */
    @GET("/api/study/v1/classRankinglist")
    fun getClassRankingList(@Query("classId") classId: Long, @Query("year") year: Int, @Query("month") month: Int, @Query("offset") offset: Int, @Query("count") count: Int): Single<RankingListNetBean>

    @GET("/api/book/v1/categories")
    fun getBookCategories(): Observable<TypeWrapper<BookCategoriesBean>>

    /**
     * Here id is a String form field, unlike the Long ids in the favour and sub calls; cancelLike
     * takes the same pair.
     */
    @FormUrlEncoded
    @POST("/api/like/v1/like")
    fun like(@Field("id") id: String, @Field("type") type: Int): Single<BaseBean>

    @FormUrlEncoded
    @POST("/api/like/v1/cancelLike")
    fun cancelLike(@Field("id") id: String, @Field("type") type: Int): Single<BaseBean>

    /**
     * Deletion is keyed by the same sourceType and sourceId pair as listComments, plus commentId.
     */
    @FormUrlEncoded
    @POST("/api/comment/v1/deleteComment")
    fun deleteComment(@Field("sourceType") sourceType: Int,
                      @Field("sourceId") sourceId: Long,
                      @Field("commentId") commentId: Long): Single<JsonObject>

    @GET("/api/sub/v1/addSub")
    fun addSub(@Query("id") id: Long,
               @Query("type") type: Int): Single<BaseBean>

    /**
     * Takes the same id and type query pair as addSub and cancelSub.
     */
    @GET("/api/sub/v1/ack")
    fun ackSub(@Query("id") id: Long,
               @Query("type") type: Int): Single<BaseBean>

    /**
     * The empty companion makes EducationApi.Companion available as a receiver for extension
     * members.
     */
    companion object
}
