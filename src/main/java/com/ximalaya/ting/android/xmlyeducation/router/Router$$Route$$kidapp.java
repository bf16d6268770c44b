/*
 * Fills a route map with 65 fixed entries, one put per line, each mapping a path string to a
 * RouteMeta built from that same path, a boolean and two class slots. Router$$Handler finds this
 * class by appending the module name "kidapp" to its class-name prefix, instantiates it
 * reflectively and calls route on its HashMap once, in its constructor. Entries take three shapes:
 * only the third argument set with the fourth null, only the fourth set with the third null, or
 * both set, pairing a fragment class with a particular activity class.
 */
package com.ximalaya.ting.android.xmlyeducation.router;

import com.ximalaya.ting.android.xmlyeducation.router.annotations.NoProguard;
import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteMeta;
import com.ximalaya.ting.android.xmlyeducation.router.annotations.RouteCollector;

import java.util.Map;

/**
 * Implements RouteCollector, which Router$$Handler checks with isAssignableFrom before casting,
 * and relies on the implicit public no-argument constructor that newInstance calls.
 */
public final class Router$$Route$$kidapp implements NoProguard, RouteCollector {

    /**
     * Each map key equals the first RouteMeta argument, matching how Router$$Handler.put keys by
     * meta.path, so entries written here and entries added later through put share one key space.
     * All 65 keys here are distinct, so no entry overwrites another within this method.
     */
    @Override
    public final void route(Map<String, RouteMeta> routes) {
        // Entries like this one name only an activity class in the third slot and leave the fourth
        // null.
        routes.put("settings", new RouteMeta("settings", false, com.ximalaya.xmlyeducation.pages.settings.SettingsActivity.class, null));
        routes.put("splash", new RouteMeta("splash", false, com.ximalaya.xmlyeducation.pages.splash.SplashActivity.class, null));
        routes.put("my_bookshelf", new RouteMeta("my_bookshelf", false, com.ximalaya.xmlyeducation.pages.study.bookshelf.BookShelfActivity.class, null));
        // Entries like this one leave the third slot null and give only a fragment class in the
        // fourth.
        routes.put("study", new RouteMeta("study", false, null, com.ximalaya.xmlyeducation.pages.study.StudyFragment.class));
        // HashMap lookup matches keys exactly, so case and underscores matter: a few keys such as
        // "SubscribeCourse", "changeEnterprise", "deleteBatch" and "downloadDetail" use camel case
        // while the rest are lowercase with underscores.
        routes.put("SubscribeCourse", new RouteMeta("SubscribeCourse", false, null, com.ximalaya.xmlyeducation.pages.study.subscribe.SubscribeCourseFragment.class));
        routes.put("find", new RouteMeta("find", false, null, com.ximalaya.xmlyeducation.pages.discover.DiscoverFragment.class));
        routes.put("inner_course", new RouteMeta("inner_course", false, com.ximalaya.xmlyeducation.pages.discover.inner.activity.InnerCourseActivity.class, null));
        routes.put("inner_category_course", new RouteMeta("inner_category_course", false, null, com.ximalaya.xmlyeducation.pages.discover.inner.activity.InnerCourseCategoryFragment.class));
        // "innercourse" and "inner_course" are separate keys for different classes, a fragment
        // here and an activity above, so the underscore decides which one a lookup gets.
        routes.put("innercourse", new RouteMeta("innercourse", false, null, com.ximalaya.xmlyeducation.pages.discover.inner.InnerCourseFragment.class));
        routes.put("discover_class_course", new RouteMeta("discover_class_course", false, com.ximalaya.xmlyeducation.pages.discover.classes.activity.ClassesActivity.class, null));
        routes.put("class_course", new RouteMeta("class_course", false, null, com.ximalaya.xmlyeducation.pages.discover.classes.fragment.ClassCourseFragment.class));
        routes.put("good_course", new RouteMeta("good_course", false, com.ximalaya.xmlyeducation.pages.discover.goodcourse.activity.GoodCourseActivity.class, null));
        // Both slots set: MainActivity in the third with GoodCourseFragment in the fourth;
        // "booklist" and "mine" below pair other fragments with the same MainActivity, and "main"
        // names MainActivity alone.
        routes.put("discover_good_course", new RouteMeta("discover_good_course", false, com.ximalaya.xmlyeducation.pages.main.MainActivity.class, com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseFragment.class));
        routes.put("category_course", new RouteMeta("category_course", false, null, com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.CategoryCourseFragment.class));
        routes.put("live_course", new RouteMeta("live_course", false, com.ximalaya.xmlyeducation.pages.discover.live.activity.LiveCourseActivity.class, null));
        routes.put("public_course", new RouteMeta("public_course", false, com.ximalaya.xmlyeducation.pages.discover.publiccourse.activity.PublicCourseActivity.class, null));
        routes.put("public_category_course", new RouteMeta("public_category_course", false, null, com.ximalaya.xmlyeducation.pages.discover.publiccourse.fragment.PublicCourseCategoryFragment.class));
        routes.put("discover_book_list", new RouteMeta("discover_book_list", false, com.ximalaya.xmlyeducation.pages.discover.book.activty.BookListActivity.class, null));
        // BookListFragment is also the fourth argument of "all_book_fragment_list" at the end,
        // where it is paired with AllBookActivity instead of MainActivity.
        routes.put("booklist", new RouteMeta("booklist", false, com.ximalaya.xmlyeducation.pages.main.MainActivity.class, com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookListFragment.class));
        routes.put("category_book", new RouteMeta("category_book", false, null, com.ximalaya.xmlyeducation.pages.discover.book.fragment.categorybook.CategoryBookFragment.class));
        routes.put("recommend", new RouteMeta("recommend", false, null, com.ximalaya.xmlyeducation.pages.discover.recommmand.RecommendFragment.class));
        routes.put("recommend_book_list", new RouteMeta("recommend_book_list", false, com.ximalaya.xmlyeducation.pages.discover.bookList.StudyListActivity.class, null));
        routes.put("mine_download", new RouteMeta("mine_download", false, com.ximalaya.xmlyeducation.pages.minedownload.MineDownloadActivity.class, null));
        routes.put("actionplan_plan_options", new RouteMeta("actionplan_plan_options", false, com.ximalaya.xmlyeducation.pages.actionplan.options.PlanOptionsActivity.class, null));
        routes.put("actionplan_select_options", new RouteMeta("actionplan_select_options", false, com.ximalaya.xmlyeducation.pages.actionplan.options.SelectOptionsActivity.class, null));
        routes.put("actionplan_plan_doing", new RouteMeta("actionplan_plan_doing", false, com.ximalaya.xmlyeducation.pages.actionplan.plan.PlanDoingActivity.class, null));
        routes.put("actionplan_mineactionplan", new RouteMeta("actionplan_mineactionplan", false, com.ximalaya.xmlyeducation.pages.actionplan.plan.MinePracticeActivity.class, null));
        routes.put("actionplan_user_stages", new RouteMeta("actionplan_user_stages", false, com.ximalaya.xmlyeducation.pages.actionplan.stage.UserStageActivity.class, null));
        routes.put("actionplan_add_practice", new RouteMeta("actionplan_add_practice", false, com.ximalaya.xmlyeducation.pages.actionplan.AddActionPracticeActivity.class, null));
        routes.put("actionplan_practice_list", new RouteMeta("actionplan_practice_list", false, com.ximalaya.xmlyeducation.pages.actionplan.practice.PracticeFeedActivity.class, null));
        routes.put("changeEnterprise", new RouteMeta("changeEnterprise", false, com.ximalaya.xmlyeducation.pages.enterprise.ChangeEnterpriseActivity.class, null));
        routes.put("audio_detail", new RouteMeta("audio_detail", false, com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity.class, null));
        routes.put("deleteBatch", new RouteMeta("deleteBatch", false, com.ximalaya.xmlyeducation.pages.deletebatch.DeleteBatchActivity.class, null));
        // "course_album_pay" and "course_album" are distinct keys for two separate activity
        // classes.
        routes.put("course_album_pay", new RouteMeta("course_album_pay", false, com.ximalaya.xmlyeducation.pages.coursealbum.pay.activity.PayActivity.class, null));
        routes.put("course_album", new RouteMeta("course_album", false, com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity.class, null));
        routes.put("study_class", new RouteMeta("study_class", false, com.ximalaya.xmlyeducation.pages.studyclass.activity.StudyClassActivity.class, null));
        routes.put("more_class", new RouteMeta("more_class", false, com.ximalaya.xmlyeducation.pages.studyclass.activity.MoreClassActivity.class, null));
        // SearchActivity fills the third slot of three routes: this one with
        // SearchCourseListFragment, "search_book_list" with SearchBookListFragment, and "search"
        // with no fragment.
        routes.put("search_course_list", new RouteMeta("search_course_list", false, com.ximalaya.xmlyeducation.pages.search.SearchActivity.class, com.ximalaya.xmlyeducation.pages.search.SearchCourseListFragment.class));
        // Unlike its neighbours, "search_all" gives its fragment with a null third slot.
        routes.put("search_all", new RouteMeta("search_all", false, null, com.ximalaya.xmlyeducation.pages.search.SearchAllFramgnet.class));
        routes.put("search_book_list", new RouteMeta("search_book_list", false, com.ximalaya.xmlyeducation.pages.search.SearchActivity.class, com.ximalaya.xmlyeducation.pages.search.SearchBookListFragment.class));
        routes.put("search", new RouteMeta("search", false, com.ximalaya.xmlyeducation.pages.search.SearchActivity.class, null));
        // "downloadDetail", "downloading" and "mine_download" are three distinct keys mapped to
        // three separate activities.
        routes.put("downloadDetail", new RouteMeta("downloadDetail", false, com.ximalaya.xmlyeducation.pages.downloaddetail.DownloadDetailActivity.class, null));
        routes.put("mine_favor_list", new RouteMeta("mine_favor_list", false, com.ximalaya.xmlyeducation.pages.common.MineFavorActivity.class, null));
        // "common_web2" and "common_web" map to two distinct activity classes, HybridActivity2 and
        // HybridActivity.
        routes.put("common_web2", new RouteMeta("common_web2", false, com.ximalaya.xmlyeducation.pages.common.HybridActivity2.class, null));
        routes.put("common_web", new RouteMeta("common_web", false, com.ximalaya.xmlyeducation.pages.common.HybridActivity.class, null));
        // "videoplayer" is the only entry in this table whose second argument is true; every other
        // entry passes false.
        routes.put("videoplayer", new RouteMeta("videoplayer", true, com.ximalaya.xmlyeducation.pages.videocourse.VideoCourseActivity.class, null));
        routes.put("exercise", new RouteMeta("exercise", false, com.ximalaya.xmlyeducation.pages.exercise.ExerciseActivity.class, null));
        routes.put("downloading", new RouteMeta("downloading", false, com.ximalaya.xmlyeducation.pages.downloading.DownloadingActivity.class, null));
        routes.put("my_info", new RouteMeta("my_info", false, com.ximalaya.xmlyeducation.pages.mine.myinfo.MyInfoActivity.class, null));
        routes.put("modify_tele_number", new RouteMeta("modify_tele_number", false, com.ximalaya.xmlyeducation.pages.mine.myinfo.number.ModifyTeleNumberActivity.class, null));
        routes.put("modify_name", new RouteMeta("modify_name", false, com.ximalaya.xmlyeducation.pages.mine.myinfo.name.ModifyNameActivity.class, null));
        routes.put("contact", new RouteMeta("contact", false, com.ximalaya.xmlyeducation.pages.mine.contact.ContactActivity.class, null));
        routes.put("study_rank", new RouteMeta("study_rank", false, com.ximalaya.xmlyeducation.pages.mine.StudyRankActivity.class, null));
        routes.put("mine", new RouteMeta("mine", false, com.ximalaya.xmlyeducation.pages.main.MainActivity.class, com.ximalaya.xmlyeducation.pages.mine.MineFragment.class));
        routes.put("train_detail", new RouteMeta("train_detail", false, com.ximalaya.xmlyeducation.pages.train.detail.TrainDetailActivity.class, null));
        // Here the paired activity is BuyCourseActivity, which no other route in this table uses.
        routes.put("buy_course", new RouteMeta("buy_course", false, com.ximalaya.xmlyeducation.pages.alwaysbuy.BuyCourseActivity.class, com.ximalaya.xmlyeducation.pages.alwaysbuy.AlwaysBuyTabCourseFragment.class));
        routes.put("main", new RouteMeta("main", false, com.ximalaya.xmlyeducation.pages.main.MainActivity.class, null));
        routes.put("login", new RouteMeta("login", false, com.ximalaya.xmlyeducation.pages.login.LoginActivity.class, null));
        routes.put("verify_code", new RouteMeta("verify_code", false, com.ximalaya.xmlyeducation.pages.login.VerifyCodeActivity.class, null));
        routes.put("batch_download", new RouteMeta("batch_download", false, com.ximalaya.xmlyeducation.pages.batchdownload.BatchDownloadActivity.class, null));
        // "study_book" and "study_course" share StudyHistoryActivity and differ only in their
        // fragment, a book tab or a course tab.
        routes.put("study_book", new RouteMeta("study_book", false, com.ximalaya.xmlyeducation.pages.studyhistory.StudyHistoryActivity.class, com.ximalaya.xmlyeducation.pages.studyhistory.StudyTabBookFragment.class));
        routes.put("study_course", new RouteMeta("study_course", false, com.ximalaya.xmlyeducation.pages.studyhistory.StudyHistoryActivity.class, com.ximalaya.xmlyeducation.pages.studyhistory.StudyTabCourseFragment.class));
        routes.put("debug", new RouteMeta("debug", false, com.ximalaya.xmlyeducation.pages.debug.DebugActivity.class, null));
        routes.put("all_book_activity", new RouteMeta("all_book_activity", false, com.ximalaya.xmlyeducation.pages.discover.book.activty.AllBookActivity.class, null));
        // AllBookActivity appears with no fragment under "all_book_activity" and with
        // BookListFragment here, so the key alone decides whether a fragment is attached.
        routes.put("all_book_fragment_list", new RouteMeta("all_book_fragment_list", false, com.ximalaya.xmlyeducation.pages.discover.book.activty.AllBookActivity.class, com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookListFragment.class));
    }
}
