/*
 * Tests GoodCourseNavigator by itself, with no server. The test creates a holder in a FrameLayout
 * and binds a two-category bean. It checks that the container has one child per category and that
 * the second child shows its name. It then clicks that child and reads the intent it started from
 * the activity's shadow.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.navigator.GoodCourseNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The category row of a course tab: one chip per category, and a tap opens that category's courses. */
@RunWith(RobolectricTestRunner.class)
public class GoodCourseNavigatorTest {

    @Test
    public void tappingACategoryOpensItsCoursePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoodCourseNavigator navigator = new GoodCourseNavigator(activity);
        GoodCourseCategoryAdapter.CategoryViewHolder holder =
                navigator.createHolder(LayoutInflater.from(activity), new FrameLayout(activity));
        BaseCategoriesBean categories = new BaseCategoriesBean();
        // Two categories, with ids 3 and 8, so the tap on child 1 must carry id 8.
        categories.data = Arrays.asList(new BaseCategory(3, "管理"), new BaseCategory(8, "营销"));

        navigator.bindCategories(holder, categories);
        assertEquals(2, holder.container.getChildCount());
        assertEquals("营销", ((TextView) holder.container.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        holder.container.getChildAt(1).performClick();

        // The started intent is taken from the plain host activity's shadow, so the navigator
        // starts it through that activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("bily://good_course", started.getDataString());
        // The expected value is boxed as an Integer, so the extra must be stored as an Integer,
        // not as a Long.
        assertEquals(8, started.getSerializableExtra("categoryId"));
    }
}
