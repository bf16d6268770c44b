/*
 * Binds a recommended course row in a multi-type list: an audio or video badge, subtitle, episode
 * count, a "new" marker, title, lecturer line and cover. Tapping the row opens the course page
 * through a view intent carrying the course id. The activity given to the constructor is used both
 * for Glide image loads and for starting that intent.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;

/**
 * @description 推荐-课程
 */
public class CourseRecommendAdapter extends me.drakeet.multitype.ItemViewBinder {
	@Override
	protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
		// The list must route only CourseBean items to this binder, or the cast throws.
		bindCourseItem((CourseViewHolder) holder, (CourseBean) item);
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		// Delegates to the protected createViewHolder so the concrete CourseViewHolder type is
		// kept for binding.
		return createViewHolder(inflater, parent);
	}

	@NonNull
	protected CourseViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_reommend_course, parent, false);
		return new CourseViewHolder(view);
	}

	/**
	 * Serves as the Glide context and as the context that starts the course page.
	 */
	private Activity activity;

	public CourseRecommendAdapter(Activity context) {
		super();
		activity = context;
	}

	protected void bindCourseItem(@NonNull final CourseViewHolder viewHolder, @NonNull final CourseBean item) {
		if (item.mediaType == 1) { // 1 音频，否则视频
			Glide.with(activity).load(R.drawable.icon_sound_sub).into(viewHolder.soundIcon);
		} else {
			Glide.with(activity).load(R.drawable.icon_video_sub).into(viewHolder.soundIcon);
		}
		// A new listener is set on every bind, so a recycled row always opens the course it
		// currently shows.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
				intent.putExtra("courseId", item.courseId);
				intent.putExtra("title", "订阅");
				activity.startActivity(intent);
			}
		});
		// An empty or null subtitle collapses the view with GONE, so it takes no space.
		if (!TextUtils.isEmpty(item.subTitle)) {
			viewHolder.subTitle.setVisibility(View.VISIBLE);
			viewHolder.subTitle.setText(item.subTitle);
		} else {
			viewHolder.subTitle.setVisibility(View.GONE);
		}
		// Equal counts mean the course is complete and the total form is shown (12 of 12 gives
		// "共12集"). Otherwise the latest episode is shown (8 of 12 gives "更新至8集").
		if (item.totalCount == item.updateCount) {
			viewHolder.updateCount.setText("共" + item.updateCount + "集");
		} else {
			viewHolder.updateCount.setText("更新至" + item.updateCount + "集");
		}
		// Only the value 1 shows the marker; any other value hides it.
		if (item.isNew == 1) {
			viewHolder.status.setVisibility(View.VISIBLE);
		} else {
			viewHolder.status.setVisibility(View.GONE);
		}
		viewHolder.title.setText(item.title);
		// An intro is appended after " | ", so "A" with intro "B" shows "A | B", and with no intro
		// just "A".
		viewHolder.lecturerIntro.setText(item.lecturer + (TextUtils.isEmpty(item.lecturerIntro) ? "" : " | " + item.lecturerIntro));
		// The placeholder shows while the cover loads.
		Glide.with(activity).load(item.smallCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.booklist_small_backimg)).into(viewHolder.cover);
	}

	/**
	 * Looks up each view once when the row is created. The title id comes from the video SDK's
	 * resources rather than the app's.
	 */
	public static class CourseViewHolder extends RecyclerView.ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView subTitle;
		public ImageView status;
		public TextView updateCount;
		public TextView lecturerIntro;
		public ImageView soundIcon;

		public CourseViewHolder(@NonNull View view) {
			super(view);
			cover = view.findViewById(R.id.iv_cover);
			title = view.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
			subTitle = view.findViewById(R.id.tv_sub_title);
			status = view.findViewById(R.id.tv_status);
			updateCount = view.findViewById(R.id.tv_update_count);
			lecturerIntro = view.findViewById(R.id.tv_lecturer_intro);
			soundIcon = view.findViewById(R.id.icon_sound);
		}
	}
}
