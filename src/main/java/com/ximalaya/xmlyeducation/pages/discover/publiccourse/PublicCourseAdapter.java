/*
 * Binds course items into list rows. The base click adapter calls the two hooks: creation inflates
 * the course layout into a CourseViewHolder that looks up its views once, and binding fills them
 * from a CourseBean. Every view is set or cleared on each bind, so values from a recycled row
 * never carry over to the next course.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse;

import android.app.Activity;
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
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public class PublicCourseAdapter extends BaseClickAdapter {
	/**
	 * Used only as the Glide context, so image requests follow this activity's lifecycle.
	 */
	private Activity activity;

	/**
	 * The casts require every item to be a CourseBean and every holder to come from
	 * inflateViewHolder; anything else throws ClassCastException.
	 */
	@Override
	protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object data) {
		bindCourse((CourseViewHolder) holder, (CourseBean) data);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return inflateViewHolder(inflater, parent);
	}

	public PublicCourseAdapter(Activity activity) {
		this.activity = activity;
	}



	protected CourseViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_good_course, parent, false);

		return new CourseViewHolder(view);
	}

	protected void bindCourse(@NonNull CourseViewHolder holder, @NonNull CourseBean data) {
		// The base adapter receives the holder and data before any view is filled.
		super.onBindViewHolder(holder, data);

		// Only media types 1, 2 and 3 set an icon. Any other value clears it.
		if (data.mediaType == 1) {
			Glide.with(activity).load(R.drawable.icon_sound_sub).into(holder.soundIcon);
		} else if (data.mediaType == 2) {
			Glide.with(activity).load(R.drawable.icon_video_sub).into(holder.soundIcon);
		} else if (data.mediaType == 3) {
			Glide.with(activity).load(R.drawable.icon_live_sub).into(holder.soundIcon);
		} else {
			// Clearing matters because holders are recycled: without it, a row of another media
			// type would keep the previous course's icon.
			Glide.with(activity).clear(holder.soundIcon);
		}

		// Visibility is set on both branches because a recycled row may have been hidden by an
		// earlier course.
		if (!TextUtils.isEmpty(data.subTitle)) {
			holder.subTitle.setVisibility(View.VISIBLE);
			holder.subTitle.setText(data.subTitle);
		} else {
			holder.subTitle.setVisibility(View.GONE);
		}

		// Example: totalCount 10 and updateCount 10 give "共10集", while updateCount 7 of 10 gives
		// "更新至7集".
		if (data.totalCount == data.updateCount) {
			holder.updateCount.setText("共" + data.updateCount + "集");
		} else {
			holder.updateCount.setText("更新至" + data.updateCount + "集");
		}

		if (data.isNew == 1) {
			holder.statusImage.setVisibility(View.VISIBLE);
		} else {
			holder.statusImage.setVisibility(View.GONE);
		}

		holder.title.setText(data.title);
		// Example: lecturer "A" with intro "B" gives "A | B"; a null or empty intro gives just
		// "A".
		String lecturerInfo = data.lecturer + (data.lecturerIntro != null && !data.lecturerIntro.isEmpty()? (" | " + data.lecturerIntro) : "");
		holder.lecturerInfo.setText(lecturerInfo);

		Glide.with(activity).load(data.smallCover).into(holder.cover);
	}


	public static class CourseViewHolder extends RecyclerView.ViewHolder {
		public ImageView cover;
		public ImageView soundIcon;
		public TextView title;
		public TextView lecturerInfo;
		public TextView subTitle;
		public TextView updateCount;
		public ImageView statusImage;

		public CourseViewHolder(@NonNull View itemView) {
			super(itemView);
			cover = itemView.findViewById(R.id.iv_cover);
			// The title id comes from another module's R class, so the item layout must hold a
			// view with that id, or title stays null and binding throws.
			title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
			subTitle = itemView.findViewById(R.id.tv_sub_title);
			statusImage = itemView.findViewById(R.id.tv_status);
			updateCount = itemView.findViewById(R.id.tv_update_count);
			lecturerInfo = itemView.findViewById(R.id.tv_lecturer_intro);
			soundIcon = itemView.findViewById(R.id.icon_sound);
		}
	}
}
