/*
 * A ViewPager with a nested adapter that builds one full-size ImageView per page and loads the
 * ImageFile's path into it with Glide. The adapter is an inner class, so it must be created from a
 * pager instance (pager.new PreviewPagerAdapter(list)). Each page's view is also its key object,
 * which keeps instantiateItem, isViewFromObject and destroyItem in step.
 */
package com.ximalaya.ting.android.xmlyeducation.imagepicker.preview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.bean.ImageFile;

import java.util.List;

/**
 * Pager of full-screen pictures.
 */
public class AlbumViewPager extends ViewPager {

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One page a picture, loaded from its path or URL; a tap goes to the item click listener.
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        private final List<ImageFile> images;
        /**
         * Read when a page is built, so it must be set before pages exist; pages already built
         * keep the listener they had.
         */
        private View.OnClickListener onItemClickListener;

        public PreviewPagerAdapter(List<ImageFile> images) {
            this.images = images;
        }

        public void setOnItemClickListener(View.OnClickListener listener) {
            this.onItemClickListener = listener;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an error.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // FIT_CENTER scales the whole picture into the page and keeps its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(onItemClickListener);
            Glide.with(container.getContext()).load(images.get(position).getPath()).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view instantiateItem added, which is the object passed back here.
            container.removeView((View) object);
        }
    }
}
