/*
 * Binds SearchCourseBean items into item_search_course rows. Each row gets a media-type icon, a
 * highlighted title and an optional keyword snippet. It also gets an episode label built from
 * updateCount and totalCount, and a small cover loaded with Glide. The keyword comes from
 * BaseSearchAdapter and is read when each row is bound.
 */
package com.ximalaya.xmlyeducation.pages.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.course.search.SearchCourseBean;
import com.ximalaya.xmlyeducation.utils.AppHelper;

public class SearchCourseAdapter extends BaseSearchAdapter {

    /**
     * Used for the highlight spans and as the Glide context for cover loads.
     */
    private Context context;

    public SearchCourseAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCourseHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Every item must be a SearchCourseBean and every holder a CourseViewHolder, or the casts
        // throw.
        bindCourse((CourseViewHolder) holder, (SearchCourseBean) item);
    }

    protected CourseViewHolder createCourseHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_search_course, parent, false);
        return new CourseViewHolder(v);
    }

    protected void bindCourse(@NonNull CourseViewHolder holder, @NonNull SearchCourseBean search) {
        super.onBindViewHolder(holder, search);
        // mediaType 1 gets the sound icon, and every other value gets the video icon.
        if (search.mediaType == 1) {
            holder.icon.setImageResource(R.drawable.icon_sound_sub);
        } else {
            holder.icon.setImageResource(R.drawable.icon_video_sub);
        }
        holder.title.setText(AppHelper.highlightKeyword(context, keyword, new SpannableStringBuilder(search.title)));
        // Both branches set visibility, because recycled holders keep the state of their previous
        // row.
        if (!TextUtils.isEmpty(search.searchContext)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(AppHelper.buildKeywordSnippet(context, keyword,search.searchContext));
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
        // Example: totalCount 20 and updateCount 20 give "共20集". totalCount 20 and updateCount 12
        // give "更新至12集".
        if (search.totalCount == search.updateCount) {
            holder.updateCount.setText("共" + search.updateCount + "集");
        } else {
            holder.updateCount.setText("更新至" + search.updateCount + "集");
        }
        // Uses smallCover, with the same placeholder colour as the book rows.
        Glide.with(context)
                .load(search.smallCover)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.background_c9))
                .into(holder.cover);
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public TextView updateCount;
        public ImageView icon;

        /**
         * The sound/video icon is found under R.id.icon_sound and is set on every bind.
         */
        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            updateCount = (TextView) itemView.findViewById(R.id.tv_update_count);
            icon = (ImageView) itemView.findViewById(R.id.icon_sound);
        }
    }
}
