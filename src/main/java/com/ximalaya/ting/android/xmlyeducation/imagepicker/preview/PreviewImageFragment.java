/*
 * Shows a full-screen pager of images given as path strings. When opened in selectable mode, it
 * also lets the user check or uncheck each page's image up to a maximum count and toggle an
 * original-picture flag. The factories store the paths, the start position and the selectable flag
 * in the arguments. onCreateView binds the views and listeners, and onViewCreated then reads the
 * arguments into fields and builds the pager adapter, so the view lookups must happen first. The
 * shared fields currentPosition, selectedItems and maxSelectCount drive the check icon and the
 * count button, and tapping that button hands the selection and flag to the callback before going
 * back.
 */
package com.ximalaya.ting.android.xmlyeducation.imagepicker.preview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.common.utils.R;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.ImagePickerCallback;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.bean.ImageFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览界面
 */

public class PreviewImageFragment extends Fragment {
    private static final String TAG = "PreviewImageFragment";
    private AlbumViewPager viewPager;
    private List<ImageFile> selectedItems;
    private Button limitTipButton;
    private ImageView originalPicView, selectView, backView;
    private View selectedLayout, titleBarView;
    /**
     * Result slots: index 0 gets the selected list and index 1 the original-picture Boolean; both
     * stay null until the count button is tapped.
     */
    private Object[] resultData = new Object[2];
    private boolean originalPicChecked = false;
    /**
     * Index into imageFiles of the page on screen; initArguments and onPageSelected both clamp it
     * to zero or above.
     */
    private int currentPosition = 0;
    private boolean canSelect = false;
    /**
     * Upper bound on the size of selectedItems; it defaults to 0 when the argument is missing, and
     * then every attempt to check an image shows the limit toast.
     */
    private int maxSelectCount = 0;
    /**
     * Item click handler used only in non-selectable mode; setupViewPager reads it once during
     * onViewCreated, so it must be set before the view is created to reach the adapter.
     */
    @Nullable
    private View.OnClickListener externalClickListener;
    private ImagePickerCallback callback;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count button records the current selection and flag in resultData, and
            // exitWithResult then delivers them.
            if (v.getId() == R.id.btn_limit_tip) {
                resultData[0] = selectedItems;
                resultData[1] = originalPicChecked;
                exitWithResult();
            } else if (v.getId() == R.id.img_original_pic) {
                // Only the flag and icon change here; the flag reaches the caller only when the
                // count button is tapped.
                originalPicChecked = !originalPicChecked;
                if (originalPicChecked) {
                    originalPicView.setImageResource(R.drawable.hybrid_btn_gallery_selected);
                } else {
                    originalPicView.setImageResource(R.drawable.hybrid_btn_gallery_select);
                }
            } else if (v.getId() == R.id.iv_select) {
                // Guards against a position past the list, e.g. an empty path list leaves
                // currentPosition 0 with size 0, so the tap does nothing.
                if (imageFiles != null && imageFiles.size() > currentPosition) {
                    ImageFile currentItem = imageFiles.get(currentPosition);
                    if (isCurrentSelected()) {
                        selectView.setImageResource(R.drawable.hybrid_btn_gallery_check);
                        selectedItems.remove(currentItem);
                    } else {
                        // Example: with maxSelectCount 9 and 9 items already checked, the add is
                        // refused and a toast shows the limit; unchecking is never limited.
                        if (selectedItems.size() < maxSelectCount) {
                            selectView.setImageResource(R.drawable.hybrid_btn_gallery_checked);
                            selectedItems.add(currentItem);
                        } else {
                            String toastString = String.format("最多选择%d张图片", maxSelectCount);
                            Toast.makeText(getContext(), toastString, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    // The count text is refreshed after either branch so it matches the new size
                    // of selectedItems.
                    updateLimitTip();
                }
            } else if (v.getId() == R.id.iv_back) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * onPageScrollStateChanged
     * 滑动状态
     * onPageSelected
     * 选中的第几页
     * onPageScrolled
     * 滑动中
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.i(TAG, "onPageSelected position = " + position);
            // Records the new page and clamps a negative index to 0 before refreshing the check
            // icon and count for that page.
            currentPosition = position;
            if (currentPosition < 0) {
                Log.e(TAG, " onPageSelected position = " + position);
                currentPosition = 0;
            }
            updateSelectState();

            if (isCurrentSelected()) {
                selectView.setImageResource(R.drawable.hybrid_btn_gallery_checked);
            } else {
                selectView.setImageResource(R.drawable.hybrid_btn_gallery_check);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    @NonNull
    private List<ImageFile> imageFiles = new ArrayList<>();

    /**
     * 不可选择的预览  PreviewImageFragment
     * <p>
     * newInstance
     * position 当前选中的position
     * images 图片的集合
     */
    public static PreviewImageFragment newInstance(@IntRange(from = 0) int position, @NonNull ArrayList<String> images) {
        // Preview-only variant: the selection controls stay hidden.
        return newInstance(position, images, false);
    }

    /**
     * newInstance
     * position 当前选中的position
     * images 图片的集合
     * canSelected 是否可选择 true 可以
     */
    public static PreviewImageFragment newInstance(@IntRange(from = 0) int position,
                                                   @NonNull ArrayList<String> images, boolean canSelected) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        // Only paths, position and the selectable flag are stored here; initArguments reads the
        // original flag, preselected items and max count under other keys, so callers must add
        // those to the arguments themselves.
        bundle.putStringArrayList("PREVIEW_IMAGE", images);
        bundle.putInt("PREVIEW_IMG_POSTION", position);
        bundle.putBoolean("PREVIEW_IMAGE_CAN_SELECTED", canSelected);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    public View.OnClickListener getExternalClickListener() {
        return externalClickListener;
    }

    public void setExternalClickListener(@Nullable View.OnClickListener externalClickListener) {
        this.externalClickListener = externalClickListener;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_preview_image, container, false);
        viewPager = view.findViewById(R.id.albumviewpager);
        // Removing before adding keeps pageChangeListener registered only once on this pager.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        backView = view.findViewById(R.id.iv_back);

        selectedLayout = view.findViewById(R.id.layout_selected);
        titleBarView = view.findViewById(R.id.toptitlebarview);
        originalPicView = view.findViewById(R.id.img_original_pic);
        selectView = view.findViewById(R.id.iv_select);
        limitTipButton = view.findViewById(R.id.btn_limit_tip);
        limitTipButton.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        originalPicView.setOnClickListener(clickListener);
        selectView.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initArguments sets icons and visibility on views found in onCreateView, and
        // setupViewPager needs canSelect and currentPosition from it, so this order is required.
        initArguments();
        setupViewPager();
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void exitWithResult() {
        if (callback != null) {
            // Sends RESULT_OK with resultData as filled at that moment; if the count button was
            // never tapped, both entries are null.
            callback.onResult(PreviewImageFragment.class, Activity.RESULT_OK, resultData);
        }
        getActivity().onBackPressed();
    }

    private void initArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Each path becomes an ImageFile with both source path and path set to it, in list
            // order, so pager positions match the indexes of the given list.
            ArrayList<String> strings = arguments.getStringArrayList("PREVIEW_IMAGE");
            if (null != strings) {
                for (int i = 0; i < strings.size(); i++) {
                    String imagePath = strings.get(i);
                    ImageFile imageFile = new ImageFile();
                    imageFile.setSourcePath(imagePath);
                    imageFile.setPath(imagePath);
                    imageFiles.add(imageFile); //显示图片的集合
                }
            }
            originalPicChecked = arguments.getBoolean("IMAGE_QUALITY_KEY", false);
            if (originalPicChecked) {
                originalPicView.setImageResource(R.drawable.hybrid_btn_gallery_selected);
            }

            // Preselected items arrive as a parcelable list; a missing list becomes an empty one
            // so that later size and iteration calls work.
            selectedItems = arguments.getParcelableArrayList("SELECED_ITEMS");  //已选中的图片集合
            if (null == selectedItems) {
                selectedItems = new ArrayList<>();
            }

            canSelect = arguments.getBoolean("PREVIEW_IMAGE_CAN_SELECTED", false);
            maxSelectCount = arguments.getInt("mutil_select_count", 0);

            currentPosition = arguments.getInt("PREVIEW_IMG_POSTION", 0);
            if (currentPosition < 0) {
                Log.e(TAG, " onPageSelected position = " + currentPosition);
                currentPosition = 0;
            }
            // Selection controls and the title bar are shown only in selectable mode.
            if (canSelect) {
                selectedLayout.setVisibility(View.VISIBLE);
                titleBarView.setVisibility(View.VISIBLE);
            } else {
                selectedLayout.setVisibility(View.GONE);
                titleBarView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * PreviewPagerAdapter
     * 适配器
     */
    private void setupViewPager() {
        // The adapter is an inner class of AlbumViewPager and shows imageFiles; in preview-only
        // mode the external click listener is attached to its items.
        AlbumViewPager.PreviewPagerAdapter adapter = viewPager.new PreviewPagerAdapter(imageFiles);
        if (!canSelect) {
            View.OnClickListener click = getExternalClickListener();
            if (click == null) {
                return;
            }
            adapter.setOnItemClickListener(click);
        }
        viewPager.setAdapter(adapter);
        // The start position is applied after the adapter is set, so the pager already has its
        // pages.
        viewPager.setCurrentItem(currentPosition);
        // Sets the icon and count for the starting page directly instead of relying on a
        // page-change callback.
        updateSelectState();
    }

    /**
     * 更新图片选中状态
     */
    private void updateSelectState() {
        if (isCurrentSelected()) {
            selectView.setImageResource(R.drawable.hybrid_btn_gallery_checked);
        } else {
            selectView.setImageResource(R.drawable.hybrid_btn_gallery_check);
        }
        updateLimitTip();
    }

    /**
     * 判断当前滑动的是否是已选中的图片
     */
    private boolean isCurrentSelected() {
        Log.i(TAG, "checkIsSelected");
        boolean isSelected = false;
        // Out-of-range positions count as not selected, e.g. position 3 with 3 images returns
        // false.
        if (currentPosition < 0 || currentPosition >= imageFiles.size()) {
            Log.i(TAG, " checkIsSelected not selected");
            return isSelected;
        }

        //当前的这张图片
        ImageFile currentItem = imageFiles.get(currentPosition);
        //全部集合  &&  当前位置 < 集合大小  && 选中的集合
        if (imageFiles != null && imageFiles.size() > currentPosition && selectedItems != null) {
            // Matches by path string rather than object identity, so preselected items from the
            // arguments match the ImageFile objects built from the paths; the loop keeps scanning
            // after a match.
            for (ImageFile imageFile : selectedItems) {
                if (imageFile.getPath().equals(currentItem.getPath())) {
                    isSelected = true;
                }
            }
        }
        Log.i(TAG, "checkIsSelected isSelected = " + isSelected);
        return isSelected;
    }

    /**
     * 顶部已选中的图片的数量
     */
    private void updateLimitTip() {
        //顶部显示的是  selectedItems 个数
        int count = 0;
        if (selectedItems != null) {
            count = selectedItems.size();
        }
        // Example: 2 items checked with maxSelectCount 9 gives the text 2/9, which is inserted
        // into the gallery_limit_button format string.
        String limitTip = String.format(getString(R.string.gallery_limit_button),
                ((count) + "/" + maxSelectCount));
        limitTipButton.setText(limitTip);
    }

}
