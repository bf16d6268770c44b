/*
 * Binds each advertisement item of a multi-type list to a card. Binding loads the bean's cover
 * into the holder's image, with a placeholder color shown while it loads. A click anywhere on the
 * card builds a route request from the bean's link type and URL, hands it to the router, and then
 * records a banner click event.
 */
package com.ximalaya.xmlyeducation.pages.discover.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.service.router.RouteLauncher;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

import me.drakeet.multitype.ItemViewBinder;

public class BannerAdapter extends ItemViewBinder<AdvertiseBean, BannerAdapter.AdvertiseViewHolder> {

  /**
   * Passed to Glide.with, so image requests are tied to this activity's lifecycle.
   */
  private Activity activity;

  public BannerAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  protected void onBindViewHolder(@NonNull AdvertiseViewHolder holder, @NonNull final AdvertiseBean bean) {
    // Holders are reused, so each bind starts a new load into the same image view, and Glide
    // replaces any request still pending on that view.
    Glide.with(activity)
        .load(bean.cover)
        .apply(RequestOptions.placeholderOf(R.color.color_E3E4E4))
        .into(holder.image);

    // The listener is set again on every bind, so a recycled card opens its current bean rather
    // than the one it showed before.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openAdvertiseLink(bean);
      }
    });
  }

  private void openAdvertiseLink(@NonNull AdvertiseBean bean) {
    RouteLauncher.RouteRequest request = new RouteLauncher.RouteRequest();
    request.type = bean.openLinkType;
    request.url = bean.link;
    // Tracking runs after the route call returns, so an exception thrown while routing skips the
    // event.
    RouteLauncher.route(request);

    // 用户行为
    SimpleTrackHelper.Companion.getInstance().recordIndexBanner();
  }

  @NonNull
  @Override
  protected AdvertiseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                  @NonNull ViewGroup parent) {
    // attachToRoot is false because the RecyclerView attaches the item view itself.
    View view = inflater.inflate(R.layout.item_advertise, parent, false);
    return new AdvertiseViewHolder(view);
  }

  public static final class AdvertiseViewHolder extends RecyclerView.ViewHolder {

    public ShapedImageView image;

    public AdvertiseViewHolder(View itemView) {
      super(itemView);

      image = itemView.findViewById(R.id.iv_adv);
    }

  }

}
