/*
 * Opens MultiImageSelectorActivity with a limit of one image over a camera folder holding two
 * files, then checks which pick it returns. Taps on the file names select or drop images. The done
 * button is then clicked, and the result is read from the activity's shadow. It is expected to be
 * RESULT_OK with only b.png's path under RESULT_KEY.
 */
package com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.ximalaya.ting.android.xmlyeducation.common.utils.R;
import com.ximalaya.xmlyeducation.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {
    @Test
    public void picksNoMoreThanTheCountAndDropsAPickOnASecondTap() throws Exception {
        // Empty a.jpg and b.png in DCIM/Camera give the selector two images to list.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        new File(camera, "a.jpg").createNewFile();
        new File(camera, "b.png").createNewFile();
        // MAX_COUNT_KEY of 1 caps the selection at one image.
        Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                new Intent().putExtra(MultiImageSelectorActivity.MAX_COUNT_KEY, 1)).setup().get();
        StandIn.tap(selector.getWindow().getDecorView(), "a.jpg");
        // With a.jpg already picked, b.png would exceed the limit of 1; the done label is expected
        // to read 1/1.
        StandIn.tap(selector.getWindow().getDecorView(), "b.png");
        StandIn.shows(selector.getWindow().getDecorView(), "完成(1/1)");
        // Tapping a.jpg again drops it, which frees the one place, so the next tap on b.png picks
        // it; the result then holds b.png alone.
        StandIn.tap(selector.getWindow().getDecorView(), "a.jpg");
        StandIn.tap(selector.getWindow().getDecorView(), "b.png");
        selector.findViewById(R.id.btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals(Collections.singletonList(new File(camera, "b.png").getAbsolutePath()),
                shadowOf(selector).getResultIntent().getStringArrayListExtra("RESULT_KEY"));
    }
}
