/*
 * Checks the study tab of MainActivity and the bookshelf, study history and liked-lessons pages
 * against the test server. A test first creates state the way the app does, by calling the server
 * API through done. It then builds an activity and waits until the view tree shows given text,
 * using the recursive shows and row helpers. The server state is shared across tests, so the
 * subscription that one test adds is cancelled at its end, and the liked book is removed through
 * the shelf's own dialog.
 */
package com.ximalaya.xmlyeducation.pages.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.MineFavorActivity;
import com.ximalaya.xmlyeducation.pages.discover.bookList.StudyListActivity;
import com.ximalaya.xmlyeducation.pages.main.MainActivity;
import com.ximalaya.xmlyeducation.pages.study.bookshelf.BookShelfActivity;
import com.ximalaya.xmlyeducation.pages.studyhistory.StudyHistoryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Single;

import java.time.Duration;

/** Study tab with its bookshelf, subscriptions and trainings; the bookshelf, history and liked-lessons pages. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobTest {
    @After
    public void settle() throws Exception {
        StandIn.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** What the user did elsewhere in the app (liked a book or lesson, subscribed a course), sent as the app sends it. */
    private static void done(Single<BaseBean> request) throws Exception {
        // Waits on the Single through a one-element array and StandIn.until, then fails the test
        // unless ret is 0. An error is only printed and nothing is stored.
        final BaseBean[] reply = {null};
        request.subscribe(r -> reply[0] = r, Throwable::printStackTrace);
        StandIn.until(() -> reply[0] != null);
        assertEquals(0, reply[0].ret);
    }

    /**
     * Depth-first search that is true when this view or any descendant is a TextView whose text
     * contains the string. Visibility is not checked, so a hidden view with the text still counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    private static View row(View view, String text) {
        // Descends until it reaches a RecyclerView, then returns that list's first direct child
        // whose subtree shows the text. It returns null when no row matches, so callers that chain
        // findViewById on the result throw a NullPointerException.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = view instanceof RecyclerView ? (shows(child, text) ? child : null) : row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        // Searches the whole window, starting from its decor view.
        return shows(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void studyTabShowsShelfSubscriptionAndTrainingUnsubscribesAndOpensTheShelf() throws Exception {
        StandIn.logIn("13800000002");
        // The favor and the subscription are added before the tab loads, so both appear on it.
        done(ApiClient.Companion.getInstance().getServerApi().addFavor(402, 2));
        done(ApiClient.Companion.getInstance().getServerApi().addSub(102, 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_course).performClick();
        StandIn.until(() -> shows(main, "带好一个团队") && shows(main, "入职培训"));
        TextView books = main.findViewById(R.id.tv_total_books);
        // The count must read 共N本书 with N at least 1 and no leading zero, for example 共3本书. The
        // text itself is the failure message.
        assertTrue(books.getText().toString(), books.getText().toString().matches("共[1-9]\\d*本书"));
        // Unsubscribing through the row's more button.
        row(main.getWindow().getDecorView(), "带好一个团队").findViewById(R.id.tv_more_button).performClick();
        // ll_cancel_sub in the row's dialog unsubscribes, after which the row must leave the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cancel_sub).performClick();
        StandIn.until(() -> !shows(main, "带好一个团队"));
        main.findViewById(R.id.rl_my_bookshelf).performClick();
        assertEquals(BookShelfActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void withNothingSubscribedTheTabRecommendsCoursesAndASubscribedStudyListOpens() throws Exception {
        StandIn.logIn("13800000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_course).performClick();
        // With nothing subscribed, the tab shows its empty text, recommended courses and the
        // end-of-list footer.
        StandIn.until(() -> shows(main, "还没有订阅内容") && shows(main, "谈判的艺术") && shows(main, "没有更多了"));
        main.findViewById(R.id.layout_favor).performClick();
        assertEquals(MineFavorActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());

        done(ApiClient.Companion.getInstance().getServerApi().addSub(502, 6));
        // A new MainActivity is built after the subscription, so the tab loads again and shows the
        // study list.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.tab_course).performClick();
        StandIn.until(() -> shows(again, "效率书单"));
        StandIn.tap(again.getWindow().getDecorView(), "效率书单");
        Intent open = StandIn.nextActivity();
        // StudyListActivity is built from the intent the tap started, so it gets the same extras
        // the tap sent.
        StudyListActivity list = Robolectric.buildActivity(StudyListActivity.class, open).setup().get();
        StandIn.until(() -> shows(list, "效率书单") && shows(list, "番茄工作法"));
        // Cancels the subscription added above, so later tests find the account unchanged.
        done(ApiClient.Companion.getInstance().getServerApi().cancelSub(502, 6));
    }

    @Test
    public void bookshelfListsALikedBookAndRemovesIt() throws Exception {
        StandIn.logIn("13800000003");
        done(ApiClient.Companion.getInstance().getServerApi().addFavor(403, 2));
        BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        StandIn.until(() -> shows(shelf, "番茄工作法"));
        // The newest book comes first; its more button offers to take it off the shelf.
        shelf.findViewById(R.id.tv_more_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_cancel_sub).performClick();
        // The shelf then reloads its first page, whose cached copy may still hold the book.
        StandIn.until(() -> "已移出书架".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the server's first page of favors directly instead of the shelf, whose reloaded
        // page may come from the cache.
        assertFalse(ApiClient.Companion.getInstance().getServerApi().listFavors(2L, 0, 10).blockingLast()
                .getTypedValue().toString().contains("番茄工作法"));
    }

    @Test
    public void historyListsThePlayedCourse() throws Exception {
        StandIn.logIn("13800000002");
        StudyHistoryActivity history = Robolectric.buildActivity(StudyHistoryActivity.class).setup().get();
        // Waits for both the course title and the course count label showing one course.
        StandIn.until(() -> shows(history, "高效沟通入门") && shows(history, "课程 (1)"));
    }

    @Test
    public void favoritesListALikedLessonAndCancelTheLike() throws Exception {
        StandIn.logIn("13800000003");
        // Opened and left once with nothing liked, so a cached empty page comes before the server's.
        ActivityController<MineFavorActivity> empty = Robolectric.buildActivity(MineFavorActivity.class).setup();
        StandIn.until(() -> shows(empty.get(), "暂无喜欢的内容"));
        // Destroying the empty page leaves its empty first page cached. The next instance must
        // replace that with the server's page holding the lesson.
        empty.pause().stop().destroy();
        done(ApiClient.Companion.getInstance().getServerApi().addFavor(302, 3));
        MineFavorActivity favor = Robolectric.buildActivity(MineFavorActivity.class).setup().get();
        StandIn.until(() -> shows(favor, "倾听的三个层次"));
        assertFalse(shows(favor, "暂无喜欢的内容"));
        // A liked lesson is not marked as downloaded.
        assertFalse(row(favor.getWindow().getDecorView(), "倾听的三个层次").findViewById(R.id.tv_download_status).isShown());
        // A long click on the row opens the confirmation, and btn_p confirms cancelling the like.
        row(favor.getWindow().getDecorView(), "倾听的三个层次").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        // The row leaves with the list's removal animation, so the clock moves on while waiting.
        StandIn.until(Duration.ofMillis(100), () -> !shows(favor, "倾听的三个层次"));
    }
}
