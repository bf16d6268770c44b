/*
 * Binds CourseBean items into course rows as a MultiType ItemViewBinder. onCreateViewHolder
 * delegates to createViewHolder, and onBindViewHolder casts and forwards to bindCourse. bindCourse
 * picks a media icon and sets a click that opens the course album through a deep link. It then
 * fills the texts and a progress label and loads the small cover with Glide. The Activity passed
 * in is used both to start the deep link and as the Glide context.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.ximalaya.xmlyeducation.bean.course.CourseBean;

public class CourseAdapter extends me.drakeet.multitype.ItemViewBinder {
  private Activity activity;

  public CourseAdapter(Activity activity) {
    this.activity = activity;
  }

  protected CourseViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_train_course, parent, false);
    return new CourseViewHolder(view);
  }

  protected void bindCourse(@NonNull CourseViewHolder holder,
      @NonNull final CourseBean courseBean) {
    // mediaType 1 gets the sound icon; every other value gets the video icon.
    if (courseBean.mediaType == 1) {
      holder.icon.setImageResource(R.drawable.icon_sound_sub);
    }
    else {
      holder.icon.setImageResource(R.drawable.icon_video_sub);
    }
    // The listener is set again on every bind, replacing the previous one, so a recycled row opens
    // the course it now shows.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The Intent carries only this URI and the courseId extra, so the handler for the scheme
        // must read courseId.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
        intent.putExtra("courseId", courseBean.courseId);
        activity.startActivity(intent);
      }
    });
    holder.title.setText(courseBean.title);
    holder.subTitle.setText(courseBean.subTitle);

    // Progress ≤0 reads as not studied and exactly 100 reads as finished. Every other value takes
    // the else branch, where the cast truncates: 42.7 becomes 已学习 42%, since %% prints a literal
    // percent sign.
    if (courseBean.progress <= 0) {
      holder.progressText.setText("未学习");
    }
    else if (courseBean.progress == 100) {
      holder.progressText.setText("已学完");
    }
    else {
      String progressStr = String.format("已学习 %d%%", (int) courseBean.progress);
      holder.progressText.setText(progressStr);
    }

    // A solid colour shows while the small cover loads.
    Glide.with(activity)
        .load(courseBean.smallCover)
        .apply(RequestOptions.placeholderOf(R.color.background_c9))
        .into(holder.cover);
  }

  @Override
  protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
    // The casts are unchecked, so register this binder only for CourseBean items.
    bindCourse((CourseViewHolder) holder, (CourseBean) item);
  }

  @Override
  protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  public static class CourseViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public ImageView cover;
    public TextView title;
    public TextView progressText;
    public TextView subTitle;

    public CourseViewHolder(@NonNull View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.iv_sound);
      cover = itemView.findViewById(R.id.iv_cover);
      title = itemView.findViewById(R.id.tv_title);
      progressText = itemView.findViewById(R.id.tv_study_progress);
      subTitle = itemView.findViewById(R.id.tv_sub_title);
    }
  }
}
