/*
 * Base adapter for the nine-grid view: subclasses must implement loadImage to put one item of type
 * T into an ImageView, and may override createImageView and the click and long-click hooks, which
 * get the tapped index and the whole list.
 */
package com.ximalaya.ting.android.xmlyeducation.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * 九宫格控件配套的adapter
 */
public abstract class NineGridImageAdapter<T> {


    /**
     * 返回布局里的ImageView
     */
    protected ImageView createImageView(Context context) {
        GridImageView imageView = new GridImageView(context);
        // CENTER_CROP scales the image to cover the whole view and crops what overflows, so cells
        // keep their size whatever the image's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * 加载图片
     */
    protected abstract void loadImage(Context context, ImageView imageView, T t);

    /**
     * 图片点击事件
     */
    protected void onItemClick(Context context, ImageView imageView, int index, List<T> list) {
    }

    protected boolean onItemLongClick(Context context, ImageView imageView, int index,
                                      List<T> list) {
        return false;
    }

}
