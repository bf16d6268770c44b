package com.ximalaya.xmlyeducation.pages.actionplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.MultiImageSelectorActivity;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.actionplan.options.PlanOptionsActivity;
import com.ximalaya.xmlyeducation.pages.actionplan.options.SelectOptionsActivity;
import com.ximalaya.xmlyeducation.pages.actionplan.plan.MinePracticeActivity;
import com.ximalaya.xmlyeducation.pages.actionplan.plan.PlanDoingActivity;
import com.ximalaya.xmlyeducation.pages.actionplan.practice.PracticeFeedActivity;
import com.ximalaya.xmlyeducation.pages.actionplan.stage.UserStageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** plan-stages, plan-select, plan-mine, plan-options, practice-feed, add-practice. */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Blocks until the exact text appears anywhere in the activity's window. On timeout StandIn
     * fails and lists the texts shown.
     */
    private static void waitFor(Activity activity, String text) throws Exception {
        StandIn.shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * The pages read their ids from extras the caller adds to this intent.
     */
    private static Intent open(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Asserts the next started activity's class and one long extra, then returns the intent so the
     * test can build that page. The -1 default makes a missing extra fail the check, unless the
     * expected value is itself -1.
     */
    private static Intent opens(Class<?> page, String extra, long value) throws Exception {
        Intent next = StandIn.nextActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getLongExtra(extra, -1));
        return next;
    }

    @Test
    public void myStagesAndACoursesStagesInProgressOpenMyPlan() throws Exception {
        // This user's stage 901 is expected to be listed and started, so tapping its name opens my
        // plan with stageId 901.
        StandIn.logIn("13800000001");
        Activity stages = Robolectric.buildActivity(UserStageActivity.class, open("bily://actionplan_user_stages")).setup().get();
        StandIn.tap(stages.getWindow().getDecorView(), "练习倾听");
        // Only a started stage is listed: its plan has the chosen option and the way to add a practice.
        Activity plan = Robolectric.buildActivity(MinePracticeActivity.class, opens(MinePracticeActivity.class, "stageId", 901)).setup().get();
        StandIn.tap(plan.getWindow().getDecorView(), "写实践");
        // The add-practice intent carries the chosen option's id, 9012, rather than the stage id.
        Intent add = StandIn.nextActivity();
        assertEquals(AddActionPracticeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(9012L, add.getLongExtra("optionId", -1));

        // The in-progress stages page for course 101 is expected to list the same stage by name.
        Activity doing = Robolectric.buildActivity(PlanDoingActivity.class,
                open("bily://actionplan_plan_doing").putExtra("courseId", 101L)).setup().get();
        waitFor(doing, "练习倾听");
    }

    @Test
    public void pickAnOptionOpenMyPlanAndGiveItUp() throws Exception {
        StandIn.logIn("13800000003");
        // Stage 902 for a third user: tapping an option selects it, and the confirm view then
        // opens my plan for that stage.
        Activity select = Robolectric.buildActivity(SelectOptionsActivity.class,
                open("bily://actionplan_select_options").putExtra("stageId", 902L)).setup().get();
        StandIn.tap(select.getWindow().getDecorView(), "表扬一件具体的事");
        select.findViewById(R.id.tv_confirm).performClick();
        Intent next = StandIn.nextActivity();
        assertEquals(MinePracticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(902L, next.getLongExtra("stageId", -1));

        // My plan for the stage can be given up again.
        Activity mine = Robolectric.buildActivity(MinePracticeActivity.class, next).setup().get();
        waitFor(mine, "表扬一件具体的事");
        // The right icon opens a dialog, and its delete button gives up the plan. The page then
        // finishes itself, which the test waits for.
        mine.findViewById(R.id.tv_icon_right).performClick();
        StandIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mine.getString(R.string.text_btn_delete));
        StandIn.until(mine::isFinishing);
    }

    @Test
    public void myPlanShowsMyPracticeTakesALikeAndLeadsToOptions() throws Exception {
        StandIn.logIn("13800000002");
        Activity mine = Robolectric.buildActivity(MinePracticeActivity.class,
                open("bily://actionplan_mineactionplan").putExtra("stageId", 901L)).setup().get();
        waitFor(mine, "今天认真听同事讲完了方案。");
        TextView likes = mine.findViewById(R.id.tv_like_count);
        // Keeps the count text from before the tap. The like request is asynchronous, so the test
        // waits for any change rather than for a set number.
        String before = likes.getText().toString();
        mine.findViewById(R.id.tv_icon_like).performClick();
        StandIn.until(() -> !likes.getText().toString().equals(before));
        // See-others is expected to lead to the options page of the same stage, 901.
        mine.findViewById(R.id.tv_see_others).performClick();
        opens(PlanOptionsActivity.class, "stageId", 901);
    }

    @Test
    public void aStagesOptionsOpenTheirPracticeFeed() throws Exception {
        StandIn.logIn("13800000001");
        Activity options = Robolectric.buildActivity(PlanOptionsActivity.class,
                open("bily://actionplan_plan_options").putExtra("stageId", 901L)).setup().get();
        // Tapping an option's text opens its practice feed with that option's id, 9011.
        StandIn.tap(options.getWindow().getDecorView(), "和同事聊十分钟");
        opens(PracticeFeedActivity.class, "optionId", 9011);
    }

    @Test
    public void practiceFeedShowsOthersPracticesAndTakesALike() throws Exception {
        StandIn.logIn("13800000001");
        Activity feed = Robolectric.buildActivity(PracticeFeedActivity.class,
                open("bily://actionplan_practice_list").putExtra("stageId", 901L).putExtra("stageName", "练习倾听")
                        .putExtra("optionContent", "和同事聊十分钟").putExtra("optionId", 9011L).putExtra("practiceCount", 1L))
                .setup().get();
        waitFor(feed, "今天认真听同事讲完了方案。");
        // Walks up from the text to the RecyclerView's direct child, the row itself, so the like
        // views are looked up in that row only and not in another row.
        View row = StandIn.shows(feed.getWindow().getDecorView(), "今天认真听同事讲完了方案。");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        TextView likes = row.findViewById(R.id.tv_like_count);
        String before = likes.getText().toString();
        row.findViewById(R.id.tv_icon_like).performClick();
        // Copied into an effectively final local, because row is reassigned in the loop and a
        // lambda can only capture effectively final variables.
        View likedRow = row;
        StandIn.until(() -> !((TextView) likedRow.findViewById(R.id.tv_like_count)).getText().toString().equals(before));
    }

    @Test
    public void postAPracticeWithAPicture() throws Exception {
        StandIn.logIn("13800000002");
        AddActionPracticeActivity add = Robolectric.buildActivity(AddActionPracticeActivity.class,
                open("bily://actionplan_add_practice").putExtra("stageId", 901L).putExtra("optionId", 9011L)
                        .putExtra("optionContent", "和同事聊十分钟")).setup().get();
        // Grants write access to external storage through the shadow application before the photo
        // is written and the picker is opened.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A photo on the phone, picked in the image selector the add tile opens.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(camera, "practice.png"))) {
            // Writes a blank 40 by 40 PNG at full quality into the camera folder, so the selector
            // lists it under its file name.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = add.findViewById(R.id.rv_images);
        // The last child of the images list is the add tile, and clicking it starts the image
        // selector.
        images.getChildAt(images.getChildCount() - 1).performClick();
        Intent gallery = StandIn.nextActivity();
        Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, gallery).setup().get();
        StandIn.tap(selector.getWindow().getDecorView(), "practice.png");
        // The done button's label counts the picked images against a limit of nine, so it reads
        // 1/9 only after the photo is selected.
        StandIn.tap(selector.getWindow().getDecorView(), "完成(1/9)");
        // The selector was built on its own, so its result code and data are handed to the add
        // page by hand, along with the intent that started it.
        shadowOf(add).receiveResult(gallery, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // A dialog appears once the image comes back, and the test closes it through its cancel
        // button.
        StandIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        ((EditText) add.findViewById(R.id.et_content)).setText("复述了客户的三个需求。");
        add.findViewById(R.id.tv_post).performClick();
        // Posting should open my plan for stage 901, and the add page should finish.
        opens(MinePracticeActivity.class, "stageId", 901);
        assertTrue(add.isFinishing());

        Activity mine = Robolectric.buildActivity(MinePracticeActivity.class,
                open("bily://actionplan_mineactionplan").putExtra("stageId", 901L)).setup().get();
        waitFor(mine, "复述了客户的三个需求。");
        // Images arrive after the text, so the list is polled until the new practice shows its one
        // picture.
        StandIn.until(() -> ((ViewGroup) mine.findViewById(R.id.rv_images)).getChildCount() == 1);
    }
}
