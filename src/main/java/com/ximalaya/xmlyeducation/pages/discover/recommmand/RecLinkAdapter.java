/*
 * Renders recommended book-list links in a RecyclerView, each row showing a cover loaded with
 * Glide, a title, a subtitle and a bottom divider. The base adapter's create and bind hooks
 * forward to inflateViewHolder and bindView, which cast the item to RecLinkBean and the holder to
 * RecLinkViewHolder. Tapping the cover launches a view intent for the book list, carrying the list
 * id, and then records a click through the tracking helper.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.module.special.RecLinkBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

public class RecLinkAdapter extends BaseClickAdapter {

    /**
     * Set once in the constructor and used both for Glide requests and for starting the book-list
     * activity.
     */
    private Activity activity;

    public RecLinkAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @NonNull
    protected RecLinkViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_rec_link, parent, false);
        return new RecLinkViewHolder(view);
    }

    protected void bindView(@NonNull RecLinkViewHolder holder, @NonNull final RecLinkBean b) {
        // This reaches BaseClickAdapter's onBindViewHolder, not the override below, so it does not
        // loop back into bindView.
        super.onBindViewHolder(holder, b);
        // A color placeholder fills the cover until the image at rectCover loads; the recycled
        // holder's image view is the target, so a new load replaces the previous one.
        Glide.with(activity)
            .load(b.item.rectCover)
            .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_E3E4E4))
            .into(holder.coverImage);
        holder.titleView.setText(b.item.title);
        holder.introView.setText(b.item.subTitle);
        // The listener captures this bind's bean, so every rebind replaces it and a recycled row
        // opens the list it currently shows.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookList(b);
                SimpleTrackHelper.Companion.getInstance().recordClickRecommendBookList();
            }
        });
        // Only the final row shows its divider; the other rows keep the divider's layout space by
        // using INVISIBLE.
        holder.dividerView.setVisibility(isLastItem(holder) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume every item is a RecLinkBean and every holder came from
        // onCreateViewHolder; any other type throws ClassCastException.
        bindView((RecLinkAdapter.RecLinkViewHolder) holder, (RecLinkBean) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }


    private boolean isLastItem(@NonNull RecLinkViewHolder holder) {
        int position = getPosition(holder);
        int count = getAdapter().getItemCount();
        // True when the holder is at or past the last index: with 5 items, position 4 gives 5 <= 5
        // (true) and position 3 gives 5 <= 4 (false).
        return count <= position + 1;
    }

    public static class RecLinkViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ShapedImageView coverImage;
        public TextView titleView;
        public TextView introView;
        public View dividerView;

        public RecLinkViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            introView = itemView.findViewById(R.id.iv_intro);
            dividerView = itemView.findViewById(R.id.divider_bottom);
        }
    }

    /**
     * 打开书籍列表
     */
    private void openBookList(@NonNull RecLinkBean item){
        // The list is opened through a custom-scheme URI instead of an explicit activity class;
        // the extras name the source page and the list to show.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://recommend_book_list"));
        intent.putExtra("extra_string_from_page","discover_recommend");
        intent.putExtra("study_list_id",item.item.listId);
        activity.startActivity(intent);
    }

}
