/*
 * Exercises a course's comments end to end. The test opens the course page, digs the nested
 * comment list fragment out of it, and acts on rows by adapter position. It then reads the
 * server's comment list through the API client to confirm each change. The rows are laid out so
 * that the input row is at position 0 and comment i is at position i + 2. Comments and replies are
 * created straight through the API where a test needs a known starting point.
 */
package com.ximalaya.xmlyeducation.pages.usercomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.bean.usercommon.UserComment;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** comments, comment-input, comment-detail: a course's comments, liking one, deleting one's own, posting one, replying and deleting a reply. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {
    /**
     * Runs once before all tests, so each test here shares what it prepares.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The comment list of the course page of a free course, once its comments are shown. */
    private static UserCommentFragment commentsOf(long courseId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseAlbumActivity.class).putExtra("courseId", courseId);
        CourseAlbumActivity page = Robolectric.buildActivity(CourseAlbumActivity.class, intent).setup().get();
        // A one-element array lets the lambda store the fragment it finds, since a lambda can only
        // capture effectively final locals.
        final UserCommentFragment[] list = {null};
        StandIn.until(() -> {
            // The comment list is a child fragment of UserCommentManagementFragment, so both
            // fragment managers are searched, and a fragment only counts once its view exists.
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserCommentManagementFragment) {
                    for (Fragment c : f.getChildFragmentManager().getFragments()) {
                        if (c instanceof UserCommentFragment && c.getView() != null) list[0] = (UserCommentFragment) c;
                    }
                }
            }
            // More than two items means at least one comment follows the two leading rows.
            return list[0] != null && list[0].recyclerView.getAdapter().getItemCount() > 2;
        });
        // A measure and layout at 480 by 2400 binds rows so that findViewHolderForAdapterPosition
        // can find them; a row outside that area would come back null.
        list[0].recyclerView.measure(480, 2400);
        list[0].recyclerView.layout(0, 0, 480, 2400);
        return list[0];
    }

    /**
     * Asks the server API for the course's comments with the arguments 1, courseId, 0 and 50,
     * blocks until it answers, and returns the first data.dataList entry whose content equals the
     * text, or null.
     */
    private static JsonObject serverComment(long courseId, String content) {
        for (JsonElement e : ApiClient.Companion.getInstance().getServerApi().listComments(1, courseId, 0, 50).blockingGet()
                .getAsJsonObject("data").getAsJsonArray("dataList")) {
            if (content.equals(e.getAsJsonObject().get("content").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void likingACommentIsKeptByTheServer() throws Exception {
        StandIn.logIn("13800000001");
        UserCommentFragment comments = commentsOf(101);
        UserComment first = comments.getViewModel().getComments().getValue().get(0);
        // A null isLiked counts as not liked; the test only needs the server's likeRel flag to
        // flip, whichever way it started.
        boolean likedBefore = Boolean.TRUE.equals(first.isLiked());
        // Position 2 holds the first comment, the same one as get(0) above.
        RecyclerView.ViewHolder row = comments.recyclerView.findViewHolderForAdapterPosition(2);
        row.itemView.findViewById(R.id.appcompatImageViewThumbUp).performClick();
        StandIn.until(() -> serverComment(101, first.getDescription()).get("likeRel").getAsBoolean() != likedBefore);
    }

    @Test
    public void ownCommentDeletedFromTheListIsDeletedOnTheServer() throws Exception {
        StandIn.logIn("13800000001");
        // Posted through the API before the page opens, so the list already shows it when it
        // loads.
        ApiClient.Companion.getInstance().getServerApi()
                .addComment("application/x-www-form-urlencoded; charset=UTF-8", 1, 101, "说错了", null).blockingGet();
        UserCommentFragment comments = commentsOf(101);
        List<UserComment> shown = comments.getViewModel().getComments().getValue();
        // Starts at the first comment row and steps on until the list entry two places back holds
        // the posted text; if that text is absent, the index runs off the list and throws.
        int position = 2;
        while (!"说错了".equals(shown.get(position - 2).getDescription())) position++;
        // Delete asks for confirmation, and the positive button of the latest dialog gives it.
        comments.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textViewDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> serverComment(101, "说错了") == null);
        // The count is compared against the size of the list that was read before the delete.
        StandIn.until(() -> comments.getViewModel().getComments().getValue().size() == shown.size() - 1);
    }

    @Test
    public void aCommentTypedInTheInputPageIsPosted() throws Exception {
        StandIn.logIn("13800000001");
        UserCommentFragment comments = commentsOf(101);
        // Tapping the input row at position 0 opens a separate input page instead of typing in
        // place.
        comments.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appcompatEditTextInput).performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(CommentInputActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is built into the input activity by hand, so that activity gets
        // exactly the extras the list passed.
        Activity input = Robolectric.buildActivity(CommentInputActivity.class, next).setup().get();
        EditText text = input.findViewById(R.id.appcompatEditTextInput);
        text.setText("学到了很多");
        // A full enter key press, down then up, submits the text; the page then finishes with
        // RESULT_OK.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIn.until(input::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // isCanDelete set on the server's entry shows that the comment belongs to the logged-in
        // user.
        assertTrue(serverComment(101, "学到了很多").get("isCanDelete").getAsBoolean());
    }

    @Test
    public void aReplyPostedInTheDetailPageCanBeDeletedByItsAuthor() throws Exception {
        StandIn.logIn("13800000001");
        // A fresh top-level comment on course 103; its id comes back in data.commentId.
        long commentId = ApiClient.Companion.getInstance().getServerApi()
                .addComment("application/x-www-form-urlencoded; charset=UTF-8", 1, 103, "第一条", null)
                .blockingGet().getAsJsonObject("data").get("commentId").getAsLong();
        // The detail page reads the comment id, the source id and the source type from a bundle
        // passed under the KEY_COMMENT extra.
        Bundle args = new Bundle();
        args.putLong("KEY_COMMENT_ID", commentId);
        args.putLong("KEY_SOURCE_ID", 103);
        args.putInt("KEY_SOURCE_TYPE", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCommentDetailActivity.class).putExtra("KEY_COMMENT", args);
        Activity detail = Robolectric.buildActivity(UserCommentDetailActivity.class, intent).setup().get();
        RecyclerView rows = detail.findViewById(R.id.swipe_target);
        // Exactly one item before replying: the comment itself, with no replies yet.
        StandIn.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);

        EditText reply = ((com.ximalaya.xmlyeducation.views.usercommon.UserCommentEditTextView) detail.findViewById(R.id.etUserComment)).getCommentEditText();
        reply.setText("我来补充");
        reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A second item appears once the reply lands, and the server's replyCount for the comment
        // must read 1.
        StandIn.until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(1, serverComment(103, "第一条").get("replyCount").getAsInt());

        rows.measure(480, 1600);
        rows.layout(0, 0, 480, 1600);
        // Tapping the reply's content opens a dialog whose delete row removes the reply, so the
        // list goes back to one item and replyCount to 0.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llDelete).performClick();
        StandIn.until(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(0, serverComment(103, "第一条").get("replyCount").getAsInt());
    }
}
