/*
 * Collects the properties of one analytics event in a string-keyed hash map, so that whatever
 * serializes the map gets exactly the entries that were put into it. Typed properties such as
 * itemId or screenName are views over fixed map keys: their setters write the entry and their
 * getters read it back, returning null if it is absent or not a String. The constructor stores the
 * event name under "event" before any caller code runs, while the device id and event timestamp
 * live in ordinary fields outside the map. The companion object holds the key names and the
 * screen, item and source id values that callers place in the map.
 */
package com.ximalaya.xmlyeducation.bean.usertrack

import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.utils.DeviceInfoUtil
import com.ximalaya.xmlyeducation.utils.TimeFormatUtils
import kotlin.annotation.AnnotationRetention
import kotlin.jvm.JvmOverloads

/**
 * Java callers get overloads taking the event name alone, with a capacity, or with capacity and
 * load factor; the last two only size the underlying HashMap. Example:
 * TrackParams(EVENT_NAME_CLICK) starts with capacity 16 and load factor 0.75.
 */
class TrackParams @JvmOverloads constructor(
    @TrackParams.Companion.EventName val eventName: String,
    initialCapacity: Int = 16,
    loadFactor: Float = 0.75f
) : HashMap<String, Any?>(initialCapacity, loadFactor) {

    /**
     * Each property below reads and writes its own map entry, so setting it is the same as a put
     * under its key. Setting it to null keeps the key with a null value rather than removing it. A
     * value of another type put directly under the key reads back as null through the safe cast.
     */
    var appName: String?
        get() = get(KEY_APP_NAME) as? String
        set(value) {
            put(KEY_APP_NAME, value)
        }

    var itemType: String?
        get() = get(KEY_ITEM_TYPE) as? String
        set(value) {
            put(KEY_ITEM_TYPE, value)
        }

    var itemId: String?
        get() = get(KEY_ITEM_ID) as? String
        set(value) {
            put(KEY_ITEM_ID, value)
        }

    /**
     * Writes the two item entries together; each is an independent put, so the order of the
     * assignments has no effect, as also holds for setObject and setFrom.
     */
    fun setItem(itemType: String, itemId: String) {
        this.itemType = itemType
        this.itemId = itemId
    }

    var objectType: String?
        get() = get(KEY_OBJECT_TYPE) as? String
        set(value) {
            put(KEY_OBJECT_TYPE, value)
        }

    var objectId: String?
        get() = get(KEY_OBJECT_ID) as? String
        set(value) {
            put(KEY_OBJECT_ID, value)
        }

    fun setObject(objectType: String, objectId: String) {
        this.objectType = objectType
        this.objectId = objectId
    }

    var screenName: String?
        get() = get(KEY_SCREEN_NAME) as? String
        set(value) {
            put(KEY_SCREEN_NAME, value)
        }

    var sectionName: String?
        get() = get(KEY_SECTION_NAME) as? String
        set(value) {
            put(KEY_SECTION_NAME, value)
        }

    var fromType: String?
        get() = get(KEY_FROM_TYPE) as? String
        set(value) {
            put(KEY_FROM_TYPE, value)
        }

    var fromId: String?
        get() = get(KEY_FROM_ID) as? String
        set(value) {
            put(KEY_FROM_ID, value)
        }

    fun setFrom(fromType: String, fromId: String) {
        this.fromId = fromId
        this.fromType = fromType
    }

    /**
     * Stored under KEY_DEVICE_ID ("deviceId"), an entry separate from the deviceId field below.
     */
    var deviceToken: String?
        get() = get(KEY_DEVICE_ID) as? String
        set(value) {
            put(KEY_DEVICE_ID, value)
        }

    /**
     * A plain field, not a map entry: it is built once per instance as "android&", then the token
     * from DeviceInfoUtil, then "&2.0.1". It only reaches the map if a caller copies it in.
     */
    var deviceId: String = "android&${DeviceInfoUtil.getDeviceToken(MainApplication.getInstance())}&2.0.1"

    // 当前事件的时间戳
    var eventTimeStamp = TimeFormatUtils.formatDate(System.currentTimeMillis())

    /**
     * Runs after the field initializers above, so the map holds "event" from the start. appName
     * reads the map, which is still empty here, so "appName" is stored with a null value until the
     * setter replaces it.
     */
    init {
        put(KEY_EVENT, eventName)
        put(KEY_APP_NAME, appName)
    }

    /**
     * Restricts the free-member page source to four fixed values; rawStr is the matching FROM_RES_
     * constant for the one chosen.
     */
    sealed class StartFreeMemberPageFrom(val rawStr: String) {
        object RecommendFocus : StartFreeMemberPageFrom(FROM_RES_RECOMMEND_FOCUS)
        object IndexPageBanner: StartFreeMemberPageFrom(FROM_RES_INDEX_PAGE_BANNER)
        object CoursePageBanner: StartFreeMemberPageFrom(FROM_RES_COURSE_DETAIL_PAGE_BANNER)
        object FreeMemberDialog: StartFreeMemberPageFrom(FROM_RES_FREE_MEMBER_DIALOG)
    }

    companion object {
        /**
         * BINARY retention keeps the marker in the class file but not visible through reflection
         * at run time; nothing in this class checks that an argument is one of the EVENT_NAME
         * values.
         */
        @Retention(AnnotationRetention.BINARY)
        annotation class EventName

        /**
         * Map keys used by the typed properties above and by callers putting extra entries;
         * changing a value changes the field name that appears in the serialized map.
         */
        const val KEY_EVENT = "event"
        const val KEY_APP_NAME = "appName"
        const val KEY_ITEM_TYPE = "item_type"
        const val KEY_ITEM_ID = "item_id"
        const val KEY_OBJECT_TYPE = "object_type"
        const val KEY_OBJECT_ID = "object_id"
        const val KEY_SCREEN_NAME = "screen_name"
        const val KEY_SECTION_NAME = "section_name"
        const val KEY_FROM = "from"
        const val KEY_FROM_TYPE = "from_type"
        const val KEY_FROM_ID = "from_id"

        /**
         * Values for the "event" entry, passed in as eventName.
         */
        const val EVENT_NAME_VIEW = "view"
        const val EVENT_NAME_CLICK = "click"
        const val EVENT_AUTO_UPLOAD = "auto"  // 自动上传

        // 屏幕 -- 我的学习页
        const val SCREEN_NAME_LEARNING = "learning"

        const val SCREEN_NAME_BOOK_LIST_DETAIL = "book_list_detail"
        const val KEY_BOOKLIST_TITLE = "bookListTitle"
        const val KEY_BOOKLIST_ID = "bookListID"

        const val SCREEN_NAME_BOOK_PLAY = "book_play"
        const val KEY_BOOK_ID = "bookID"
        const val KEY_BOOK_TITLE = "bookTitle"

        // 屏幕 -- 我的下载-课程
        const val SCREEN_NAME_MY_DOWNLOAD_COURSE_PAGE = "download_course"

        // 屏幕 -- 我的下载-书籍
        const val SCREEN_NAME_MY_DOWNLOAD_BOOK_PAGE = "download_book"

        const val SCREEN_NAME_COURSE_DETAIL = "course_detail"
        const val KEY_COURSE_CATEGORY_NAME = "courseCategoryName"
        const val KEY_COURSE_CATEGORY_ID = "courseCategoryID"
        const val KEY_COURSE_TITLE = "courseTitle"
        const val KEY_COURSE_ID = "courseID"

        // 屏幕 -- 书籍列表页
        const val SCREEN_NAME_DISCOVER_BOOK = "discover_book"
        const val KEY_BOOK_CATEGORY_NAME = "bookCategoryName"
        const val KEY_BOOK_CATEGORY_ID = "bookCategoryID"

        // 屏幕 -- 课程列表页
        const val SCREEN_NAME_DISCOVER_COURSE = "discover_course"

        // 屏幕 -- 社区主页面
        const val SCREEN_NAME_DISCOVER_UGC = "discover_ugc"

        const val START_APP_LOG = "launch_first_page"

        // 屏幕 -- 推荐页
        const val SCREEN_NAME_DISCOVER_RECOMMEND = "discover_recommend"

        // item -- 学习记录
        const val ID_READ_VIDEO_DETAIL = "videoPlay_text_viewItem"   // 看视频记录
        const val ID_READ_BOOK_DETAIL = "bookPlay_text_viewItem"  // 读书记录
        const val ID_READ_LESSON_DETAIL = "lessonPlay_text_viewItem" // 听课记录

        // item -- 我的下载
        const val ID_OPEN_MY_DOWNLOAD_PAGE = "learning_download_pageview"    // 我的下载
        const val ID_DOWNLOAD_LESSON = "lessonPlay_downloadButton_click"       // 下载课程
        const val ID_DOWNLOAD_VIDEO = "videoPlay_downloadButton_click"       // 下载视频
        const val ID_DOWNLOAD_BOOK = "bookPlay_downloadButton_click"       // 下载书籍

        // item -- 我的书架
        const val ID_OPEN_MY_BOOKSHELF_PAGE = "learning_bookshelf_pageview" // 我的书架
        const val ID_PUT_BOOK_INTO_SHELF = "bookPlay_putIntoBookshelf_click"         // 加入书架
        const val ID_REMOVE_BOOK_FROM_SHELF_IN_BOOKPLAY_PAGE = "bookPlay_removeFromBookshelf_click"   // 从书籍播放页面到从书架中删除书籍的操作
        const val ID_REMOVE_BOOK_FROM_SHELF_IN_BOOKSHELF_PAGE = "bookshelf_removeFromBookshelf_click"// 在书架页面到从书架中删除书籍的操作

        // item -- 我的专辑
        const val ID_OPEN_MY_FAVORITE_PAGE = "learning_like_pageview"    // 我的喜欢
        const val ID_LIKE_LESSON = "lessonPlay_likeButton_click"           // 喜欢课程
        const val ID_CANCEL_LIKE_LESSON_FROM_PLAY = "lessonPlay_cancelLike_click"     // 取消喜欢课程
        const val ID_CANCEL_LIKE_LESSON_FROM_MY_LIKE = "myLike_cancelLike_click"        // 从我的喜欢中取消喜欢课程

        // item -- 我的订阅
        const val ID_OPEN_MY_SUBSCRIBE_PAGE = "learning_subscribe_pageview" // 我的订阅

        /**
         * Has the same string as ID_UNSUBSCRIBE_COURSE_FROM_LEARNING, so this id alone does not
         * tell a booklist unsubscribe from a course one.
         */
        const val ID_UNSUBSCRIBE_BOOKLIST_FROM_LEARING = "learning_subscribe_cancelSubscribe_click"    // 在“我的学习-我的订阅”取消订阅书单
        const val ID_UNSUBSCRIBE_BOOKLIST_FROM_BOOKLIST_DETAIL = "bookListDetail_cancelSubscribe_click"        // 在“书单详情页”取消订阅书单
        const val ID_UNSUBSCRIBE_COURSE_FROM_LEARNING = "learning_subscribe_cancelSubscribe_click"  // 在“我的学习-我的订阅”取消订阅完整课程
        const val ID_UNSUBSCRIBE_COURSE_FROM_COURSE_DEATIL = "courseDetail_cancelSubscribe_click" // 在“课程详情页”取消订阅完整课程
        const val ID_SUBSCRIBE_BOOKLIST = "bookListDetail_subscribeButton_click"               // 在“书单详情页”订阅书单
        const val ID_SUBSCRIBE_COURSE = "courseDetail_subscribeButton_click"                   // 在“课程详情页”订阅课程
        const val ID_CLICK_COURSE_PROGRESS_CONTINUE = "courseDetail_continueCoursePlay_click"      // 快速听课-继续听课
        const val ID_CLICK_COURSE_PROGRESS_START = "courseDetail_startCoursePlay_click"         // 快速听课-开始听课
        const val ID_CLICK_COURSE_LEARNINNG = "courseDetail_lessonListPlay_click"           // 进入听课


        // 我的学习/历史页面
        const val ID_OPEN_HISTORY_PAGE = "learning_history_pageview"

        // 我-用户排行
        const val ID_OPEN_USER_RANK_PAGE = "personalCenter_userRank_pageview"

        // 我-联系我们
        const val ID_OPEN_CONTACT_US_PAGE = "personalCenter_contactUs_pageview"

        // 推荐页-热门专辑
        const val ID_CLICK_CLASS_COURSE = "discovery_recommend_class_click"

        // 推荐页-书单推荐
        const val ID_CLICK_RECOMMEND_BOOKLIST = "discovery_recommend_recommendBookList_click"

        // 推荐页-权威必听
        const val ID_CLICK_MASTRT_MUST_LISTEN = "discovery_recommend_master_click"

        // 书籍首页-点击分类
        const val ID_CLICK_BOOK_CATEGORY_FROM_INDEX_PAGE = "discovery_book_bookTab_click"

        // 书籍分类页-点击分类
        const val ID_CLICK_BOOK_CATEGORY_FROM_INNER_PAGE = "discovery_book_bookCategory_bookTab_click"

        // 课程首页-点击分类
        const val ID_CLICK_COURSE_CATEGORY_FROM_INDEX_PAGE = "discovery_selection_courseTab_click"

        // 课程分类页-点击分类
        const val ID_CLICK_COURSE_CATEGORY_FROM_INNER_PAGE = "discovery_selection_courseCategory_courseTab_click"

        // 推荐页-轮播图点击
        const val ID_CLICK_INDEX_PAGE_BANNER = "discovery_recommend_banner_click"

        // 精选聚焦
        const val ID_CLICK_RECOMMEND_FOCUS = "discovery_recommend_focus_click"


        /**
         * Source values for the free-member sign-up button, wrapped by StartFreeMemberPageFrom.
         */
        const val FROM_RES_COURSE_DETAIL_PAGE_BANNER = "courseDetail_freeMemberBanner" // 点击免费精品报名btn的来源，课程详情页banner轮播banner
        const val FROM_RES_INDEX_PAGE_BANNER = "discovery_recommend_freeMemberBanner" // 点击免费精品报名btn的来源，首页banner轮播banner
        const val FROM_RES_FREE_MEMBER_DIALOG = "freeMemberDialog" // 点击免费精品报名btn的来源，首页弹窗
        const val ID_OPEN_H5_FREE_MEMBER_PAGE = "freeMember_pageview" // 进入免费精品页面
        const val ID_CLICK_FREE_COURSE = "discovery_recommend_freeCourse_click" // 推荐页-点击免费课程

        // 推荐页-精选聚焦
        const val FROM_RES_RECOMMEND_FOCUS = "discovery_recommend_focus"

        /**
         * Extra keys that callers put directly; KEY_DEVICE_ID is also the key behind the
         * deviceToken property.
         */
        const val KEY_INDEX = "index"
        const val KEY_SERVICE_ID = "serviceId"
        const val KEY_URL = "URL"
        const val KEY_DEVICE_ID = "deviceId"
        const val KEY_CROP_ID = "corpId"
    }

    /**
     * These overrides, down to remove(key, value), each just call the HashMap version, so the map
     * behaves as a plain HashMap and the typed property getters go through this get.
     */
    override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
        get() = super.entries

    override val keys: MutableSet<String>
        get() = super.keys

    override val size: Int
        get() = super.size

    override val values: MutableCollection<Any?>
        get() = super.values

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun get(key: String): Any? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }
}
