/*
 * Carousel response whose data list is split into two parallel lists, cover images and links, and
 * wrapped in SlideLists.
 */
package com.ximalaya.xmlyeducation.bean.ListSlides;

import android.support.annotation.Nullable;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.pages.bannerdata.SlideLists;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 **/
public class ListSlidesBean extends BaseBean {
    public List<ListSideBean> data;

    @Nullable
    public SlideLists toBanerBean() {
        // Null or empty data gives null rather than an empty SlideLists.
        if (data == null || data.size() == 0)
            return null;
        int size = data.size();
        List<String> links = new ArrayList<>(size);
        List<String> images = new ArrayList<>(size);
        // Index i of images and links comes from the same slide, so the two lists stay aligned;
        // for example, three slides give two lists of three.
        for (int i = 0; i < size; i++) {
            ListSideBean bean = data.get(i);
            images.add(bean.cover);
            links.add(bean.link);
        }
        return new SlideLists(images, links);
    }

    /**
     * Calls getItems on the result of toBanerBean, so data must hold at least one slide before
     * this is called.
     */
    public List getBanners() {
        return toBanerBean().getItems();
    }
}
