/*
 * Builds analytics events for app launch, page views, button clicks and playback progress, and
 * hands each one to one of two abstract sinks that a subclass implements. Every method creates a
 * fresh TrackParams tagged with an event kind ("view", "click" or "auto"), fills in a screen name
 * and fields, and passes it on. Events with upper-case screen names and uid/userCorpId keys go to
 * xmlyEducation. Page and section events built with setItem, setFrom, setObject and corp_id go to
 * innerRecord. No state is kept between calls, so the methods can be called in any order, and the
 * subclass's identity values are read each time an event is built.
 */
package com.ximalaya.xmlyeducation.bean.usertrack.helper

import com.ximalaya.xmlyeducation.bean.usertrack.TrackParams

abstract class TrackHelper {
    /**
     * Identity values supplied by the subclass. The corporate id is stored as userCorpId on
     * xmlyEducation events but as corp_id on innerRecord events, so a reader of the data must
     * match keys to the sink.
     */
    abstract val uid: Long
    abstract val corpId: Long
    abstract val appName: String
    abstract val appversion: String

    /**
     * Sink for the page, section and button events below; how they are stored or sent is decided
     * entirely by the subclass.
     */
    abstract fun innerRecord(trackParams: TrackParams)
    /**
     * Sink for the launch, browsing, playback, subscription and feedback log events; as with
     * innerRecord, delivery is left to the subclass.
     */
    abstract fun xmlyEducation(trackParams: TrackParams)

    fun autoUpload() {
        // Only the event kind "auto" is set, with no screen name or fields, so whatever this
        // triggers depends on how the subclass's xmlyEducation treats such an event.
        val params = TrackParams("auto")
        xmlyEducation(params)
    }

    fun launchRecord() {
        // The launch event carries the corp id, app version and uid, with the OS fixed to
        // "android" for every call.
        val params = TrackParams("view")
        params.screenName = "START_APP_LOG"
        params["userCorpId"] = corpId
        params["app_version"] = appversion
        params["uid"] = uid
        params["OS"] = "android"
        xmlyEducation(params)
    }

    fun pageBrowser(pagetype: String) {
        val params = TrackParams("view")
        params.screenName = "BROWSE_PAGE_LOG"
        params["uid"] = uid
        // pagetype is passed through unchanged, so its allowed values are whatever callers choose.
        params["pagetype"] = pagetype
        xmlyEducation(params)
    }

    /* 用于记录微课视频播放次数 */
    fun lessonPlayCount(courseId: Long, lessonId: Long) {
        // Logged once per call; unlike coursePlayRecord it carries no duration or position, only
        // which course and lesson were played.
        val params = TrackParams("view")
        params.screenName = "PLAY_COURSE_LESSON_RECORD_LOG"
        params["uid"] = uid
        params["userCorpId"] = corpId
        params["courseId"] = courseId
        params["lessonId"] = lessonId
        xmlyEducation(params)
    }

    /*添加有播放记录，时长以秒上报*/
    fun coursePlayRecord(
        courseId: Long,
        lessonId: Long,
        studyDuration: Long,
        location: Int,
        isCourseComplete: Int,
        isLessonComplete: Int
    ) {
        val params = TrackParams("view")
        params.screenName = "PLAY_COURSE_LESSON_LOG"
        params["uid"] = uid
        params["userCorpId"] = corpId
        params["courseId"] = courseId
        params["lessonId"] = lessonId
        // The comment above says duration is reported in seconds, so the argument is taken as
        // milliseconds and divided with integer division, which truncates: 2999 becomes 2 and
        // anything under 1000 becomes 0.
        params["studyDuration"] = studyDuration / 1000
        // location and the two completion flags are sent as the Int values the caller gives; no
        // range is checked here.
        params["location"] = location
        params["isCourseComplete"] = isCourseComplete
        params["isLessonComplete"] = isLessonComplete
        xmlyEducation(params)
    }

    /*课程订阅取消订阅*/
    fun subscribeCourse(courseId: String, optype: Int) {
        val params = TrackParams("click")
        params.screenName = "SUBSCRIBE_COURSE_LOG"
        // Here courseId is a String, while comentRecord and the play records take a Long, so the
        // same key can hold values of different types across events.
        params["courseId"] = courseId
        params["userCorpId"] = corpId
        params["uid"] = uid
        // optype is not interpreted here; per the comment above it distinguishes subscribing from
        // cancelling, with the codes chosen by the caller.
        params["optype"] = optype
        xmlyEducation(params)
    }

    /*课程反馈记录*/
    fun comentRecord(courseId: Long, optype: Int) {
        val params = TrackParams("click")
        params.screenName = "FEEDBACK_LOG"
        params["courseId"] = courseId
        params["userCorpId"] = corpId
        params["uid"] = uid
        params["optype"] = optype
        xmlyEducation(params)
    }

    //首页 banner 点击
    fun recordIndexBanner() {
        val params = TrackParams("click")
        params.screenName = "discover_recommend"
        // This event has the same screen and section as recordClickBannerGetTempMemberShip, but it
        // carries no corp_id, so the two can only be told apart by that missing field.
        params.sectionName = "banner"
        innerRecord(params)
    }

    /*************recommend页面开始*****************/
    // 点击开始页
    fun recordStartRecommendPage() {
        val params = TrackParams("view")
        params.screenName = "discover_recommend"
        // Of the discover tab pages, only this one adds corp_id; the course, book and ugc page
        // views below send just a screen name.
        params["corp_id"] = corpId
        innerRecord(params)
    }

    /*************select_course页面开始*****************/
    //点击开始页
    fun recordStartSelectCoursePage() {
        val params = TrackParams("view")
        params.screenName = "discover_course"
        innerRecord(params)
    }

    /*************book_page页面开始*****************/
    //点击开始页
    fun recordStartTellingBookPage() {
        val params = TrackParams("view")
        params.screenName = "discover_book"
        innerRecord(params)
    }

    /*************course_page页面开始*****************/
    //点击开始页
    fun recordInnerCoursePage() {
        val params = TrackParams("view")
        params.screenName = "discover_ugc"
        innerRecord(params)
    }

    /*************book_list_detail页面开始*****************/
    //点击开始页
    fun recordStartBookListDetailPage(bookListId: String, fromScreen: String) {
        val params = TrackParams("view")
        // setItem records the item type with its id, and setFrom records the screen the user came
        // from. Both ids are strings supplied by the caller.
        params.setItem("book_list", bookListId)
        params.screenName = "book_list_detail"
        params["corp_id"] = corpId
        params.setFrom("screen", fromScreen)
        innerRecord(params)
    }

    /*************course_detail页面开始*****************/
    //点击开始页
    fun recordStartCourseDetailPage(courseId: String, isVip: Boolean, isFree: Boolean) {
        val params = TrackParams("view")
        // The vip and free flags describe the course as the caller sees it at view time and are
        // stored as booleans.
        params.setItem("course", courseId)
        params.screenName = "course_detail"
        params["corp_id"] = corpId
        params["is_vip"] = isVip
        params["is_free"] = isFree
        innerRecord(params)
    }

    //课程播放页
    fun recordCoursePlayPage(
        lessonId: String,
        isVip: Boolean,
        isFree: Boolean,
        isDownload: Boolean,
        mediaType: String
    ) {
        val params = TrackParams("view")
        // media_type is a free string from the caller, so the same event covers any media type the
        // caller passes.
        params.setItem("lesson", lessonId)
        params.screenName = "lesson_play"
        params["corp_id"] = corpId
        params["is_vip"] = isVip
        params["is_free"] = isFree
        params["is_download"] = isDownload
        params["media_type"] = mediaType
        innerRecord(params)
    }

    //书籍播放页
    fun recordStartBookPage(bookId: String, isVip: Boolean, isDownload: Boolean, isFree: Boolean) {
        val params = TrackParams("view")
        // Mirrors the lesson play view, but without a media type. The parameter order (isDownload
        // before isFree) differs from the order in which the keys are set.
        params.setItem("book", bookId)
        params.screenName = "book_play"
        params["corp_id"] = corpId
        params["is_vip"] = isVip
        params["is_free"] = isFree
        params["is_download"] = isDownload
        innerRecord(params)
    }

    /*************study页面开始*****************/
    fun recordStartStudyPage() {
        val params = TrackParams("view")
        params.screenName = "learning"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    /***************rank页面开始****************/
    fun recordStudyRankPage(fromScreen: String) {
        // The source screen comes from the caller, so one rank event can be attributed to any
        // entry point.
        val params = TrackParams("view")
        params.setFrom("screen", fromScreen)
        params.screenName = "rank"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    /***************study_history页面开始****************/
    fun recordStartStudyHistoryPage(currentScreenName: String, fromScreen: String) {
        // Both the current and the source screen names come from the caller, so one method can log
        // several history-style screens.
        val params = TrackParams("view")
        params.setFrom("screen", fromScreen)
        params.screenName = currentScreenName
        params["corp_id"] = corpId
        innerRecord(params)
    }

    /***************download页面开始******************/
    fun recordStartDownloadPage(currentScreenName: String, fromScreen: String) {
        // Like the history page, the screen name is the caller's, letting one method serve more
        // than one download screen.
        val params = TrackParams("view")
        params.screenName = currentScreenName
        params.setFrom("screen", fromScreen)
        params["corp_id"] = corpId
        innerRecord(params)
    }

    /****************favorite页面开始********************/
    fun recordStartMyFavoritePage(fromScreen: String) {
        val params = TrackParams("view")
        params.screenName = "favorite"
        params.setFrom("screen", fromScreen)
        params["corp_id"] = corpId
        innerRecord(params)
    }

    /*************contact页面开始*****************/
    fun recordStartContactUsPage(fromScreen: String) {
        val params = TrackParams("view")
        params.setFrom("screen", fromScreen)
        params.screenName = "contact"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    /*************discover_recommend页面开始*****************/
    //点击任意推荐区域
    fun recordClickDiscoverRecommendBanner() {
        val params = TrackParams("click")
        // Clicks anywhere in the recommendation area are logged under section "focus", separate
        // from the banner section.
        params.sectionName = "focus"
        params.screenName = "discover_recommend"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    //点击banner 中的立即领取板块
    fun recordClickBannerGetTempMemberShip() {
        val params = TrackParams("click")
        params.screenName = "discover_recommend"
        params.sectionName = "banner"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    //点击 书籍大咖区
    fun recordClickMasterItem() {
        // The recommend-page click methods differ only in sectionName (master, daily_book, free,
        // topic, banner), which is the only field that tells these clicks apart.
        val params = TrackParams("click")
        params.screenName = "discover_recommend"
        params.sectionName = "master"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    //点击互联网重要内容推荐
    fun recordClickDailyBook() {
        val params = TrackParams("click")
        params.screenName = "discover_recommend"
        params.sectionName = "daily_book"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    //点击我的书架（侧拉）
    fun recordStartBookShelfPage(fromScreen: String) {
        val params = TrackParams("view")
        params.screenName = "book_shelf"
        params.setFrom("screen", fromScreen)
        params["corp_id"] = corpId
        innerRecord(params)
    }

    //点击推荐-免费学区
    fun recordClickFreeArea() {
        val params = TrackParams("click")
        params.screenName = "discover_recommend"
        params.sectionName = "free"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    //点击推荐-精彩主题
    fun recordClickRecommendBookList() {
        val params = TrackParams("click")
        params.screenName = "discover_recommend"
        params.sectionName = "topic"
        params["corp_id"] = corpId
        innerRecord(params)
    }
    /*************discover_recommend页面结束*****************/

    /**************good_course_filter开始************/
    fun recordStartGoodCourseFilterPage(categoryId: String, fromScreen: String) {
        // The filter page views carry the category id as the item and the source screen, but no
        // corp_id.
        val params = TrackParams("view")
        params.screenName = "course_filter"
        params.setFrom("screen", fromScreen)
        params.setItem("category", categoryId)
        innerRecord(params)
    }

    /**************good_course_filter结束************/
    /**************book_filter开始************/
    fun recordStartBookShelfFilterPage(categoryId: String, fromScreen: String) {
        val params = TrackParams("view")
        params.screenName = "book_filter"
        params.setFrom("screen", fromScreen)
        params.setItem("category", categoryId)
        innerRecord(params)
    }

    /**************book_filter结束************/
    /**************course_detail开始******************/
    //点击订阅专栏
    fun recordSubscribeCourse(
        courseId: String,
        isVip: Boolean,
        isFree: Boolean,
        isSubscribe: Boolean
    ) {
        // The subscription state is sent as is_sub exactly as the caller passes it; whether it
        // means the state before or after the click is up to the caller.
        val params = TrackParams("click")
        params.screenName = "course_detail"
        params.sectionName = "info"
        params.setItem("course", courseId)
        params.setObject("button", "subscribe")
        params["corp_id"] = corpId
        params["is_vip"] = isVip
        params["is_free"] = isFree
        params["is_sub"] = isSubscribe
        innerRecord(params)
    }

    //点击订阅书单
    fun recordBookListSubscribe(bookListId: String, isSubscribe: Boolean) {
        // Same button and section as the course subscribe click, but on book_list_detail with a
        // book_list item and no vip or free flags.
        val params = TrackParams("click")
        params.screenName = "book_list_detail"
        params.setItem("book_list", bookListId)
        params.setObject("button", "subscribe")
        params.sectionName = "info"
        params["corp_id"] = corpId
        params["is_sub"] = isSubscribe
        innerRecord(params)
    }

    //点击开始听课或 点击继续学习课程
    fun recordClickStartOrResumeStudy() {
        val params = TrackParams("click")
        // One event covers both starting and resuming study; no course or lesson id is attached,
        // so these clicks cannot be tied to a course.
        params.setObject("button", "start_play")
        params.screenName = "course_detail"
        params.sectionName = "info"
        params["corp_id"] = corpId
        innerRecord(params)
    }

    //点击课程单元
    fun recordCourseDetailClick() {
        // The clicked lesson is not identified; only the list-section click is counted.
        val params = TrackParams("click")
        params.setObject("button", "lesson")
        params.screenName = "course_detail"
        params.sectionName = "list"
        params["corp_id"] = corpId
        innerRecord(params)
    }
    /**************course_detail结束******************/

    /*************lesson_play开始*****************/
    //点击收藏
    fun recordClickFavorite(
        isVip: Boolean,
        isFree: Boolean,
        isFavourite: Boolean,
        mediaType: String
    ) {
        // is_favourite holds the favourite state as given by the caller, alongside the same vip,
        // free and media flags as the lesson play view.
        val params = TrackParams("click")
        params.setObject("button", "favorite")
        params.screenName = "lesson_play"
        params["corp_id"] = corpId
        params["is_vip"] = isVip
        params["is_free"] = isFree
        params["is_favourite"] = isFavourite
        params["media_type"] = mediaType
        innerRecord(params)
    }
    /*************lesson_play结束*****************/

    /*************book_play开始*****************/
    //点击收藏书籍
    fun recordCollectBookIntoShelf(isVip: Boolean, isFree: Boolean, isBookShelf: Boolean) {
        // Book shelf collect clicks record is_book_shelf with the vip and free flags, but no book
        // id.
        val params = TrackParams("click")
        params.setObject("button", "book_shelf")
        params.screenName = "book_play"
        params["corp_id"] = corpId
        params["is_vip"] = isVip
        params["is_free"] = isFree
        params["is_book_shelf"] = isBookShelf
        innerRecord(params)
    }
    /*************book_play结束*****************/

    //点击下载
    fun recordClickDownload(currentScreenName: String, mediaType: String) {
        // The screen name is supplied by the caller, so the same download click can be logged from
        // any play screen.
        val params = TrackParams("click")
        params.setObject("button", "download")
        params.screenName = currentScreenName
        params["corp_id"] = corpId
        params["media_type"] = mediaType
        innerRecord(params)
    }

    //文章阅读
    fun recordArticleRead(
        currentScreenName: String,
        mediaType: String
    ) {
        // Article reading is logged as a view on the caller's screen under section "article", not
        // as a click.
        val params = TrackParams("view")
        params.screenName = currentScreenName
        params.sectionName = "article"
        params["corp_id"] = corpId
        params["media_type"] = mediaType
        innerRecord(params)
    }
}
