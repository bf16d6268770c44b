/*
 * Renders PracticeBean entries as feed rows: author avatar and name, creation time, expandable
 * text, a like control, a delete icon and a nine-grid of images. The delete icon is shown only on
 * entries owned by the signed-in user, whose id is read from the account service when the binder
 * is built. One ImagePreviewAdapter, created in the constructor, serves every row's image grid.
 * Like and delete taps go to a PracticeActionListener, and row taps go to an OnItemClickListener.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.ting.android.xmlyeducation.ninegridimageview.NineGridImageView;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticeBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.ImagePreviewAdapter;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.widgets.IconTextView;

import me.drakeet.multitype.ItemViewBinder;

@SuppressWarnings("WeakerAccess")
public class PracticeFeedBinder extends ItemViewBinder {

    /**
     * Resolved once when the class loads, through the application instance, so BaseApplication
     * must be set up before this class is first used.
     */
    private static final int colorPrimary = BaseApplication.getInstance().getResources().getColor(R.color.main_c1);
    private static final int colorGray = BaseApplication.getInstance().getResources().getColor(R.color.color_979797);

    private PracticeActionListener actionListener;
    private OnItemClickListener itemClickListener;

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    @NonNull
    private Activity activity;

    /**
     * One adapter is shared by all rows' image grids. Each bind hands it to that row's grid and
     * then sets the row's own images separately.
     */
    private ImagePreviewAdapter imageAdapter;

    public interface PracticeActionListener {

        void onLike(View view, int position);

        void onDelete(View view, int position);

        class EmptyPracticeActionListener implements PracticeActionListener {

            @Override
            public void onLike(View view, int position) {
            }

            @Override
            public void onDelete(View view, int position) {
            }
        }
    }

    /**
     * Static, so all binder instances share it and each constructor overwrites it. If the account
     * lookup throws, it is reset to 0, its starting value.
     */
    private static long currentUserId;

    /**
     * The FragmentActivity is kept as the lifecycle owner for Glide avatar loads and is also given
     * to the shared image adapter.
     */
    public PracticeFeedBinder(@NonNull FragmentActivity activity) {
        imageAdapter = new ImagePreviewAdapter(activity);
        this.activity = activity;

        try {
            // The cast and the three chained calls all run inside the try. A missing service, no
            // current account or a null user info therefore ends in the catch.
            currentUserId = ((AccountDelegate) MainApplication.getInstance().getService("account"))
                    .currentAccount().getUserInfo().uid;
        } catch (Exception e) {
            currentUserId = 0;
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createViewHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected PracticeFeedViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        final View itemView = inflater.inflate(R.layout.item_practice_feed, root, false);
        return new PracticeFeedViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindPractice((PracticeFeedViewHolder) holder, (PracticeBean) item);
    }

    protected void bindPractice(@NonNull final PracticeFeedViewHolder holder, @NonNull final PracticeBean item) {
        // Captured once at bind time and used only by the row click handler below; the delete and
        // like handlers call getPosition(holder) again when tapped.
        final int position = getPosition(holder);
        if (item.user != null) {
            holder.nameView.setText(item.user.realName);
            Glide.with(getActivity()).load(item.user.avatar).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.background_c9)).into(holder.avatarView);
        } else {
            // Without a user, the name and avatar are reset explicitly. clear() cancels any avatar
            // load still pending from the view's earlier row, which could otherwise land after the
            // placeholder is set.
            holder.nameView.setText(null);
            Glide.with(getActivity()).clear(holder.avatarView);
            holder.avatarView.setImageResource(R.color.background_c9);
        }

        // An entry gets the delete icon when its uid equals currentUserId. INVISIBLE rather than
        // GONE keeps the icon's space, so the row layout does not shift. Example: after a failed
        // lookup left currentUserId at 0, only entries with uid 0 match.
        if (currentUserId == item.uid) {
            holder.deleteIconView.setVisibility(View.VISIBLE);
            holder.deleteIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onDelete(view, getPosition(holder));
                    }
                }
            });
        } else {
            holder.deleteIconView.setVisibility(View.INVISIBLE);
        }

        // The pattern has two spaces between the date and the time.
        holder.createTimeView.setText(TimeFormatUtils.format(item.createTime, "yy-MM-dd  HH:mm"));
        holder.contentView.setText(item.content);
        // Reset to 4 lines on every bind, so a recycled row that was expanded starts collapsed
        // again. The label is reset to match a few lines below.
        holder.contentView.setMaxLines(4);
        // Show the expand toggle only when the last visible line is cut off after layout
        holder.contentView.post(new Runnable() {
            @Override
            public void run() {
                // getLineCount() - 1 is the index of the last laid-out line. A positive ellipsis
                // count on that line means text was cut off there.
                int ellipsisCount = holder.contentView.getLayout().getEllipsisCount(holder.contentView.getLineCount() - 1);
                if (ellipsisCount > 0) {
                    holder.expandView.setVisibility(View.VISIBLE);
                } else {
                    holder.expandView.setVisibility(View.INVISIBLE);
                }
            }
        });
        holder.expandView.setText("全文");
        holder.expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text itself holds the expanded state. On the first label, a tap
                // switches to the second label and raises the limit to 100 lines; on the second
                // label, a tap goes back to the first label and 4 lines.
                if (holder.expandView.getText().equals("全文")) {
                    holder.expandView.setText("收起");
                    holder.contentView.setMaxLines(100);
                } else {
                    holder.expandView.setText("全文");
                    holder.contentView.setMaxLines(4);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        holder.likeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch follows item.likeRel as it is at tap time. Example: for an entry with
                // likeRel false, a tap gives the icon and the count the primary color and the
                // liked icon.
                if (item.likeRel) {
                    holder.likeCountView.setTextColor(colorGray);
                    holder.likeIconView.setText(R.string.icon_unlike);
                    holder.likeIconView.setTextColor(colorGray);
                } else {
                    holder.likeCountView.setTextColor(colorPrimary);
                    holder.likeIconView.setText(R.string.icon_like);
                    holder.likeIconView.setTextColor(colorPrimary);
                }

                if (actionListener != null) {
                    // Unlike the other handlers, this position is read at click time through
                    // getPosition(holder).
                    actionListener.onLike(view, getPosition(holder));
                }
            }
        });

        // Prefixing an empty string turns the count into text. setText(int) would instead treat
        // the number as a string resource id.
        holder.likeCountView.setText("" + item.likedCount);
        // Sets the like colors and icon from the data on every bind. This also replaces any colors
        // left by a tap during the view's earlier use.
        if (item.likeRel) {
            holder.likeCountView.setTextColor(colorPrimary);
            holder.likeIconView.setText(R.string.icon_like);
            holder.likeIconView.setTextColor(colorPrimary);
        } else {
            holder.likeCountView.setTextColor(colorGray);
            holder.likeIconView.setText(R.string.icon_unlike);
            holder.likeIconView.setTextColor(colorGray);
        }

        holder.imagesView.setAdapter(imageAdapter);
        holder.imagesView.setImagesData(item.imageInfo);
    }

    static class PracticeFeedViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView createTimeView;
        public TextView likeCountView;
        public NineGridImageView imagesView;
        public TextView expandView;
        public IconTextView likeIconView;
        public IconTextView deleteIconView;

        public PracticeFeedViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_username);
            contentView = (TextView) itemView.findViewById(R.id.tv_practice_content);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_count);
            imagesView = (NineGridImageView) itemView.findViewById(R.id.ng_pratice_imgs);
            expandView = (TextView) itemView.findViewById(R.id.tv_expand);
            likeIconView = (IconTextView) itemView.findViewById(R.id.tv_icon_like);
            deleteIconView = (IconTextView) itemView.findViewById(R.id.tv_icon_delete);
        }
    }

    public void setActionListener(PracticeActionListener listener) {
        this.actionListener = listener;
    }
}
