/*
 * Builds a title bar from a layout with left, center and right slots and fills them with actions
 * described by TitleAction objects. The usual order starts with attachTo, which inflates the
 * layout into a container and registers a layout listener that runs once. Next, addAction queues
 * each action by side. Then layoutActions creates the views and records each one under its tag. On
 * the next layout pass the listener measures the three slots and sets their widths so the sides
 * are balanced around the center. An action is ignored if its tag is already placed or queued.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.DrawableUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TitleBar 标题栏
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TitleBar {

    // The container passed to attachTo; titleBarView ends up pointing to this same object.
    private ViewGroup container;
    private View titleBarView;
    private Activity activity;
    // Created once and reused if attachTo runs again. It removes itself on its first run, so each
    // registration sizes the slots only once.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    // Queued actions for each side. Entries stay here after they are placed; addedActions tells
    // placed and pending ones apart.
    private List<TitleAction> leftActions = new ArrayList<>();
    private List<TitleAction> rightActions = new ArrayList<>();
    private List<TitleAction> centerActions = new ArrayList<>();
    // Maps each tag to its placed view; used for lookup, removal and the duplicate check.
    private HashMap<String, View> viewMap = new HashMap<>();
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout centerLayout;
    // When true, the layout pass pads the center slot on the side of the wider side slot.
    private boolean centerTitle;

    // Actions already turned into views, so repeated layoutActions calls add only the new ones.
    private List<TitleAction> addedActions = new ArrayList<>();
    // Gap in dp between a side action and the next item toward the middle of the bar.
    private float actionMarginDp = 10;

    public TitleBar(@NonNull Activity activity) {
        this.activity = activity;
    }

    public View findActionView(String tag) {
        return viewMap.get(tag);
    }

    public View getTitleView() {
        // Null until the action tagged TITLE has been placed by layoutActions.
        return findActionView(TitleAction.TITLE);
    }

    public TitleBar attachTo(@NonNull ViewGroup container) {

        // Throws even though the parameter is annotated NonNull, since that annotation is not
        // enforced at runtime.
        if (container == null) {
            throw new IllegalStateException("Title Bar Container Layout must not be null");
        }

        this.container = container;

        // With attachToRoot true, the inflater returns the container itself. The background,
        // clickability, padding and layout params set below therefore apply to the container, and
        // the three slots are looked up among its children.
        titleBarView = LayoutInflater.from(activity).inflate(R.layout.host_title_bar, container, true);
        // Keeps any background already present and adds the default underline only when there is
        // none.
        if (titleBarView.getBackground() == null) {
            titleBarView.setBackgroundResource(R.drawable.host_gray_underline);
        }

        titleBarView.setClickable(true);

        // Registered before any action is placed. It runs on the next global layout, so
        // layoutActions must be called before then for the measured widths to include the actions.
        addLayoutListener();
        applyStatusBarPadding();
        leftLayout = (LinearLayout) titleBarView.findViewById(R.id.layout_left);
        rightLayout = (LinearLayout) titleBarView.findViewById(R.id.layout_right);
        centerLayout = (LinearLayout) titleBarView.findViewById(R.id.layout_center);

        return this;
    }

    // Only queues the action; no view exists until layoutActions. The listener is stored on the
    // action only if the action is accepted.
    public TitleBar addAction(TitleAction action, View.OnClickListener listener) {

        // 不重复添加
        if (action == null || viewMap.containsKey(action.tag) || hasPendingAction(action.tag)) {
            return this;
        }

        action.setListener(listener);

        // A side other than LEFT, RIGHT or CENTER matches no case, so the action is dropped
        // without notice.
        switch (action.side) {
            case TitleAction.LEFT:
                leftActions.add(action);
                break;
            case TitleAction.RIGHT:
                rightActions.add(action);
                break;
            case TitleAction.CENTER:
                centerActions.add(action);
                break;
        }
        return this;
    }

    // Searches all three queues for an action with this tag that has not been placed yet;
    // TextUtils.equals treats two null tags as equal.
    private boolean hasPendingAction(String tag) {
        List<TitleAction> pending = new ArrayList<>(leftActions);
        pending.addAll(centerActions);
        pending.addAll(rightActions);
        for (TitleAction pendingAction : pending) {
            if (!addedActions.contains(pendingAction) && TextUtils.equals(pendingAction.tag, tag)) {
                return true;
            }
        }
        return false;
    }

    // Fills the slots in the order left, center, right. Only unplaced actions get views, so this
    // can be called again after more addAction calls without duplicating views.
    public TitleBar layoutActions() {
        addActionsTo(leftLayout, leftActions);
        addActionsTo(centerLayout, centerActions);
        addActionsTo(rightLayout, rightActions);

        return this;
    }

    // removeView on the two slots that don't hold the view does nothing, and the tag is freed. The
    // action stays in its queue and in addedActions, so layoutActions will not re-add it, but a
    // new action with the same tag can be added. Unknown tags are ignored.
    public void removeAction(String tag) {
        View view = findActionView(tag);
        if (view != null) {
            leftLayout.removeView(view);
            centerLayout.removeView(view);
            rightLayout.removeView(view);
            viewMap.remove(tag);
        }
    }

    private void addActionsTo(LinearLayout container, List<TitleAction> actions) {
        for (TitleAction action : actions) {
            if (addedActions.contains(action)) {
                continue;
            }

            // A NullPointerException, for example from a null slot when attachTo was not called,
            // is printed and the loop goes on. The failed action is not recorded as placed, so a
            // later layoutActions tries it again.
            try {
                addActionView(action, container);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyStatusBarPadding() {
        // Only when the dark-mode flag is set: the bar's height and top padding both grow by the
        // status bar height, so its content sits below the status bar while its background extends
        // under it. The layout params must be MarginLayoutParams.
        if (StatusBarUtils.darkModeSupport && titleBarView != null) {

            ViewGroup.LayoutParams params = titleBarView.getLayoutParams();

            if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                params.height += AndroidUtils.getStatusBarHeight(activity);
                titleBarView.setLayoutParams(params);

                titleBarView.setPadding(
                        titleBarView.getPaddingLeft(),
                        titleBarView.getPaddingTop() + AndroidUtils.getStatusBarHeight(activity),
                        titleBarView.getPaddingRight(),
                        titleBarView.getPaddingBottom());
            }
        }
    }

    private void addActionView(TitleAction action, LinearLayout itemContainer) {

        // A width or height of 0 means the default: wrap the content in width and fill the slot in
        // height. A TextView wraps its content in both directions instead.
        int width = action.width != 0 ? action.width : LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = action.height != 0 ? action.height : LinearLayout.LayoutParams.MATCH_PARENT;

        View actionView = null;

        if (action.viewClass == TextView.class) {
            width = action.width != 0 ? action.width : LinearLayout.LayoutParams.WRAP_CONTENT;
            height = action.height != 0 ? action.height : LinearLayout.LayoutParams.WRAP_CONTENT;

            TextView textView = new TextView(activity);
            // The color comes from colorRes or a built-in default. A non-empty text field is then
            // parsed as a color string and takes precedence; Color.parseColor throws for a string
            // it cannot parse.
            textView.setTextColor(activity.getResources().getColor(action.colorRes > 0 ? action.colorRes : R.color.color_030303));
            if (!TextUtils.isEmpty(action.text)) {
                textView.setTextColor(Color.parseColor(action.text));
            }
            // The text comes from textRes or is empty. A non-empty description replaces it and
            // also becomes the content description.
            textView.setText(action.textRes > 0 ? activity.getResources().getString(action.textRes) : "");
            if (!TextUtils.isEmpty(action.description)) {
                textView.setText(action.description);
            }
            // The size is in sp, defaulting to 18; the text is kept to a single line, cut off with
            // an ellipsis at the end, and drawn with fake bold.
            textView.setTextSize(action.textSize>0?action.textSize:18);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setLines(1);
            textView.getPaint().setFakeBoldText(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setContentDescription(action.description);
            // The icon goes to the left of the text with a 5 dp gap.
            if (action.iconRes > 0) {
                textView.setCompoundDrawablePadding(AndroidUtils.dp2px(activity, 5));
                textView.setCompoundDrawables(DrawableUtils.getDrawable(activity, action.iconRes), null, null, null);
            }
            actionView = textView;
        } else if (action.viewClass == ImageView.class && action.iconRes > 0) {
            ImageView imageView = new ImageView(activity);
            actionView = imageView;

            // This branch needs an icon. It is tinted by colorRes if one is set, and a non-empty
            // text field, parsed as a color, replaces that tint.
            Drawable drawable = DrawableUtils.getDrawable(activity, action.iconRes);

            if (action.colorRes > 0) {
                drawable = DrawableUtils.getTintedDrawable(activity, action.iconRes, action.colorRes);
            }

            if (!TextUtils.isEmpty(action.text)) {
                drawable = DrawableUtils.getTintedDrawable(activity, action.iconRes, action.text);
            }

            imageView.setImageDrawable(drawable);

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (action.layoutRes > 0) {
            // A custom layout is inflated without being attached; addView below attaches it with
            // the params built there.
            LayoutInflater inflater = LayoutInflater.from(activity);
            actionView = inflater.inflate(action.layoutRes, itemContainer, false);
        }

        // If no branch produced a view, for example an ImageView action without an icon, nothing
        // is added and the action is not marked as placed.
        if (actionView != null) {
            actionView.setOnClickListener(action.clickListener);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

            // Left actions get the gap on their right and right actions on their left; center
            // actions get no gap.
            if (action.marginEnabled) {
                if (action.side == TitleAction.LEFT) {
                    layoutParams.rightMargin = AndroidUtils.dp2px(activity, actionMarginDp);
                } else if (action.side == TitleAction.RIGHT) {
                    layoutParams.leftMargin = AndroidUtils.dp2px(activity, actionMarginDp);
                }
            }

            // index defaults to -1, which appends the view at the end of the slot.
            itemContainer.addView(actionView, action.index, layoutParams);
            viewMap.put(action.tag, actionView);
            addedActions.add(action);
        }
    }

    private void addLayoutListener() {
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removes itself at once, so each registration runs only once.
                    AndroidUtils.removeGlobalLayoutListener(titleBarView.getViewTreeObserver(), this);

                    if (titleBarView == null)
                        return;

                    View leftContainer = titleBarView.findViewById(R.id.layout_left);
                    if (leftContainer == null)
                        return;

                    View rightContainer = titleBarView.findViewById(R.id.layout_right);
                    if (rightContainer == null)
                        return;

                    View centerContainer = titleBarView.findViewById(R.id.layout_center);
                    if (centerContainer == null)
                        return;

                    ViewGroup.LayoutParams leftParams = leftContainer.getLayoutParams();
                    ViewGroup.LayoutParams centerParams = centerContainer.getLayoutParams();
                    ViewGroup.LayoutParams rightParams = rightContainer.getLayoutParams();

                    leftParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    centerParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    rightParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                    // measure(0, 0) passes UNSPECIFIED specs, so each slot reports the natural
                    // width of its content now that its width is set to wrap.
                    leftContainer.measure(0, 0);
                    centerContainer.measure(0, 0);
                    rightContainer.measure(0, 0);

                    int leftWidth = leftContainer.getMeasuredWidth();
                    int rightWidth = rightContainer.getMeasuredWidth();
                    int centerWidth = centerContainer.getMeasuredWidth();

                    int orientation = activity.getResources().getConfiguration().orientation;
                    // Portrait uses the screen width and other orientations the helper's screen
                    // height; then 10 dp is taken off each side.
                    int defScreenWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? AndroidUtils.getScreenWidth(activity) : AndroidUtils.getScreenHeight(activity);
                    int actualScreenWidth = defScreenWidth - AndroidUtils.dp2px(activity, 10) * 2;

                    // 只有一边有元素
                    if ((leftWidth != 0 || rightWidth != 0) && (leftWidth == 0 || rightWidth == 0)) {
                        // Gives both sides the larger width so the center is not pushed off the
                        // middle; for example, left 150 px and right 0 both become 150.
                        int max = Math.max(leftWidth, rightWidth);
                        leftWidth = Math.max(max, rightWidth);
                        rightWidth = Math.max(max, rightWidth);
                    }

                    // 中间有元素
                    if (centerWidth != 0) {

                        // 左右宽度相等
                        int max = Math.max(leftWidth, rightWidth);
                        // Example with 1020 px usable: sides of 150 leave 1020 - 300 = 720 for the
                        // center. With left 600 and right 300 this goes negative, so the center
                        // gets 1020 - 600 = 420 and the narrower right side is widened to 1020 -
                        // 600 = 420, overlapping it.
                        int maxScreenWidth = actualScreenWidth - max * 2;
                        if (maxScreenWidth < 0) { // 宽度不够, title提前覆盖
                            centerWidth = actualScreenWidth - Math.min(leftWidth, rightWidth) * 2;
                            if (leftWidth > rightWidth) {
                                rightWidth = actualScreenWidth - leftWidth;
                            } else {
                                leftWidth = actualScreenWidth - rightWidth;
                            }

                        } else {
                            centerWidth = actualScreenWidth - max * 2;
                        }
                    } else {
                        // With no center content, the left slot takes all the room the right one
                        // does not use; for example, 1020 - 150 = 870.
                        leftWidth = actualScreenWidth - rightWidth;
                    }

                    // center title
                    if (centerTitle) {
                        // For example, left 200 and right 100 give a center width of 1020 - 200 =
                        // 820, padded by 100 px on the left, the side of the wider slot.
                        int min = Math.min(leftWidth, rightWidth);
                        centerWidth = actualScreenWidth - min * 2;
                        if (leftWidth > rightWidth) {
                            centerContainer.setPadding(leftWidth - rightWidth, 0, 0, 0);
                        } else if (leftWidth < rightWidth) {
                            centerContainer.setPadding(0, 0, rightWidth - leftWidth, 0);
                        }
                    }

                    leftParams.width = leftWidth;
                    centerParams.width = centerWidth;
                    rightParams.width = rightWidth;

                    // The alignment depends on the container's class, since titleBarView is the
                    // container. A RelativeLayout or FrameLayout gets a centered middle slot and a
                    // right-aligned right slot; other containers keep their own rules.
                    if (titleBarView instanceof RelativeLayout) {
                        ((RelativeLayout.LayoutParams) centerParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                        ((RelativeLayout.LayoutParams) rightParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else if (titleBarView instanceof FrameLayout) {
                        ((FrameLayout.LayoutParams) centerParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        ((FrameLayout.LayoutParams) rightParams).gravity = Gravity.RIGHT;
                    }

                    leftContainer.setLayoutParams(leftParams);
                    rightContainer.setLayoutParams(rightParams);
                    centerContainer.setLayoutParams(centerParams);
                }
            };
        }
        titleBarView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Title Action
     */
    public static class TitleAction {

        /**
         * Tag that getTitleView and setTitleText look up.
         */
        public final static String TITLE = "title";

        private final static String BACK = "back";

        /**
         * The accepted values for side; addAction drops any other value.
         */
        public final static int LEFT = -1; //左侧按钮

        public final static int CENTER = 0; //标题

        public final static int RIGHT = 1; //右侧按钮

        /**
         * Set only inside this class. When non-empty, it replaces the TextView's text and serves
         * as its content description.
         */
        private String description;

        public int side = LEFT;

        public String tag; // 标识

        /**
         * Insertion index within the slot; -1 appends.
         */
        private int index = -1;

        public int iconRes;

        /**
         * Parsed as a color string for the text color or the icon tint; it is never shown as text.
         */
        public String text;

        public int colorRes;

        public int width;

        public int height;

        public int textSize;

        public int layoutRes; // 自定义布局资源

        public boolean marginEnabled = true; // 自动间距

        public View.OnClickListener clickListener;

        /**
         * TextView or ImageView picks the built-in view; any other value falls back to inflating
         * layoutRes.
         */
        public Class viewClass;

        public int textRes;

        public TitleAction(String actionType, int side, int textRes, int iconRes, int colorRes, Class viewClass) {

            // A non-empty tag is required, because tags key the duplicate checks and the view
            // lookup.
            if (TextUtils.isEmpty(actionType)) {
                throw new IllegalStateException("ActionType TAG must not be empty");
            }

            tag = actionType;
            this.side = side;
            this.textRes = textRes;
            this.iconRes = iconRes;
            this.colorRes = colorRes;
            this.viewClass = viewClass;
        }

        /**
         * A center TextView showing the app name, which getTitleView finds once it is placed.
         */
        public static TitleAction createTitleAction() {
            return new TitleAction(
                    TITLE,
                    CENTER,
                    R.string.app_name,
                    0,
                    R.color.color_191F25,
                    TextView.class);
        }

        /**
         * A left ImageView showing the back icon without tint; its click listener comes from
         * addAction.
         */
        public static TitleAction createBackAction() {
            return new TitleAction(
                    BACK,
                    LEFT,
                    0,
                    R.drawable.host_btn_orange_back_selector,
                    0,
                    ImageView.class);
        }

        public void setListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    // Does nothing until layoutActions has placed the title action, or when that view is not a
    // TextView.
    public void setTitleText(String title) {
        View titleView = getTitleView();
        if (titleView != null && titleView instanceof TextView) {

            ((TextView) titleView).setText(title);

        }
    }
}
