/*
 * Shows a ListSlidesBean as one auto-scrolling ConvenientBanner row inside a MultiType list.
 * onCreateViewHolder inflates layout_banner into a BannerHolder, and bindSlides fills it with
 * pages built by BannerImageViewHolder. Attaching the row starts page turning and detaching it
 * stops turning, so the banner scrolls only while the row is on screen. Tapping a page routes to
 * that slide's link through RouteLauncher and records a banner click.
 */
package com.ximalaya.xmlyeducation.pages.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSideBean;
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSlidesBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.service.router.RouteLauncher;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

import me.drakeet.multitype.ItemViewBinder;

public class BannerAdapter extends ItemViewBinder {

    @Override
    protected void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        stopAutoScroll((BannerHolder) holder);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object o) {
        bindSlides((BannerHolder) viewHolder, (ListSlidesBean) o);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return inflateBanner(layoutInflater, viewGroup);
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        startAutoScroll((BannerHolder) holder);
    }

    @NonNull
    protected BannerHolder inflateBanner(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new BannerHolder(layoutInflater.inflate(R.layout.layout_banner, viewGroup, false));
    }

    protected void startAutoScroll(@NonNull BannerHolder holder) {
        // This calls super, not this.onViewAttachedToWindow, because that would recurse back here. It runs before the
        // null check so the base handling happens even without a banner.
        super.onViewAttachedToWindow(holder);
        if (holder.banner == null) {
            return;
        }
        // 开始自动翻页
        holder.banner.startTurning(3000L);
    }

    protected void stopAutoScroll(@NonNull BannerHolder holder) {
        // This calls super, not this.onViewDetachedFromWindow, for the same reason as in startAutoScroll, and it also
        // runs before the null check.
        super.onViewDetachedFromWindow(holder);
        if (holder.banner == null) {
            return;
        }
        // 停止自动翻页
        holder.banner.stopTurning();
    }

    protected void bindSlides(@NonNull BannerHolder holder, @NonNull final ListSlidesBean slides) {
        // Page images come from slides.getBanners(), but click positions index slides.data, so the
        // two lists must have the same order and length.
        holder.banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
            @Override
            public BannerImageViewHolder createHolder() {
                return new BannerImageViewHolder();
            }
        }, slides.getBanners())
                // Page indicator
                .setPageIndicator(new int[]{R.drawable.drawable_rectangle_grey, R.drawable.drawable_rectangle_white})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                // Touch event
                .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Each tap first navigates and then records the click through the
                        // SimpleTrackHelper singleton.
                        openSlideLink(slides.data.get(position));
                        SimpleTrackHelper.Companion.getInstance().recordClickDiscoverRecommendBanner();
                    }
                });
        // A single slide is not looped, so it does not scroll onto itself; with zero slides or
        // with two or more, looping is turned on.
        if (slides.data.size() == 1) {
            holder.banner.setCanLoop(false);
        } else {
            holder.banner.setCanLoop(true);
        }

        // 滑动速度控制
        holder.banner.setScrollDuration(1000);
    }

    private static void openSlideLink(@NonNull ListSideBean slide) {
        // Copies the slide's link type and URL into a RouteRequest and passes it to
        // RouteLauncher.route.
        RouteLauncher.RouteRequest request = new RouteLauncher.RouteRequest();
        request.type = slide.openLinkType;
        request.url = slide.link;
        RouteLauncher.route(request);
    }

    static class BannerHolder extends RecyclerView.ViewHolder {

        public ConvenientBanner banner;

        BannerHolder(@NonNull View itemView) {
            super(itemView);
            banner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
        }
    }

    /**
     * Keeps only the view from its most recent createView(Context), so that call must come before the load
     * into it.
     */
    public static class BannerImageViewHolder implements com.bigkoo.convenientbanner.holder.Holder<String> {

        private ShapedImageView imageView;

        @Override
        public View createView(Context context) {
            // Each page gets its own ShapedImageView, center-cropped with a 4 dp corner radius;
            // shape mode 1 is passed as it stands.
            imageView = new ShapedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setShapeRadius(AndroidUtils.dp2px(context, 4f));
            imageView.setShapeMode(1);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // data is the image URL for this page; Glide shows the E3E4E4 color resource until the
            // image loads into the view stored by createView.
            Glide.with(context).load(data)
                    .apply(RequestOptions.placeholderOf(R.color.color_E3E4E4))
                    .into(imageView);
        }
    }
}
