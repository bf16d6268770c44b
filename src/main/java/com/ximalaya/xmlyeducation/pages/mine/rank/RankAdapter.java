/*
 * Binds study-ranking rows in a RecyclerView: each RankBean becomes one row with rank number,
 * name, study-time text and a circle-cropped avatar. The base adapter's hooks are routed to
 * inflateViewHolder and bindRank, which cast the holders and data, so the adapter must only be
 * given RankBean items. Highlight and normal text colors are read once from application resources
 * in the constructor and reused for every row.
 */
package com.ximalaya.xmlyeducation.pages.mine.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public class RankAdapter extends BaseClickAdapter {
    @NonNull
    private Context context;
    private int highlightColor;
    private int normalColor;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object data) {
        // Each item must be a RankBean and each holder a RankViewHolder, or this cast throws
        // ClassCastException.
        bindRank((RankViewHolder) holder, (RankBean) data);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public RankAdapter(@NonNull Context context) {
        this.context = context;
        this.highlightColor = MainApplication.getInstance().getResources().getColor(R.color.support_c1);
        this.normalColor = MainApplication.getInstance().getResources().getColor(R.color.text_c1);
    }

    @NonNull
    protected RankViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_study_rank, parent, false);
        return new RankViewHolder(view);
    }

    /**
     * Calls the base binding first, then styles the row by rank. Rank 1 colors both the number and
     * the name with the highlight and shows the tag. Any other rank below 4 (so 2 and 3)
     * highlights only the number, and 4 and above use the normal color. Every branch sets both
     * colors and the tag visibility, so a recycled holder never keeps a previous row's style.
     */
    protected void bindRank(@NonNull RankViewHolder viewHolder, @NonNull RankBean rankBean) {
        super.onBindViewHolder(viewHolder, rankBean);
        viewHolder.rankView.setText(rankBean.rank + "");
        if (rankBean.rank == 1) {
            viewHolder.rankView.setTextColor(highlightColor);
            viewHolder.nameView.setTextColor(highlightColor);
            viewHolder.tagView.setVisibility(View.VISIBLE);
        } else {
            if (rankBean.rank < 4) {
                viewHolder.rankView.setTextColor(highlightColor);
            } else {
                viewHolder.rankView.setTextColor(normalColor);
            }
            viewHolder.nameView.setTextColor(normalColor);
            // INVISIBLE keeps the tag's layout space, unlike GONE.
            viewHolder.tagView.setVisibility(View.INVISIBLE);
        }
        viewHolder.rankView.setText(rankBean.rank + "");
        viewHolder.nameView.setText(rankBean.empName);
        viewHolder.studyTimeView.setText(rankBean.value);
        // The placeholder shows while the avatar loads, and the image is circle-cropped.
        Glide.with(getContext())
                .load(rankBean.avatar)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile))
                .apply(RequestOptions.circleCropTransform())
                .into(viewHolder.avatarView);
    }

    /**
     * Holds the five views of one row, looked up once when the row is inflated.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        public TextView rankView;
        public TextView nameView;
        public TextView studyTimeView;
        public ImageView avatarView;
        public ImageView tagView;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_user_rank);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            studyTimeView = (TextView) itemView.findViewById(R.id.tv_user_study_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_profile);
            tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
        }
    }
}
