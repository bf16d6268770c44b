package com.ximalaya.xmlyeducation.pages.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.xmlyeducation.ninegridimageview.NineGridImageAdapter;
import com.ximalaya.xmlyeducation.bean.FeedImgWrapper;
import com.ximalaya.xmlyeducation.utils.ImagePickerController;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-grid adapter for feed images: each cell shows the smallest size, a tap previews the
 * originals from the tapped one on.
 */
public class ImagePreviewAdapter extends NineGridImageAdapter<FeedImgWrapper> {

    private final Activity activity;

    public ImagePreviewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void loadImage(Context context, ImageView imageView, FeedImgWrapper image) {
        Glide.with(activity).load(image.getSmallerUrl()).into(imageView);
    }

    @Override
    protected void onItemClick(Context context, ImageView imageView, int index, List<FeedImgWrapper> list) {
        List<String> urls = new ArrayList<>();
        for (FeedImgWrapper image : list) {
            urls.add(image.origin);
        }
        ImagePickerController.previewImage(activity, urls, index);
    }
}
