/*
 * Binds BookBean rows of a study list: title, reader, duration, subtitle, cover image and, when
 * subStudylist is 1, a study-progress label. onCreateViewHolder inflates item_study_book into a
 * BookViewHolder that caches the child views. onBindViewHolder casts the item and passes it to
 * bindBook, which runs the base class binding before filling the row.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

import java.util.concurrent.TimeUnit;

public class StudyBookAdapter extends BaseClickAdapter {
	/**
	 * Used as the Glide request context, so image loads follow this activity's lifecycle.
	 */
	@NonNull
	private Activity activity;

	@Override
	protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
		// The casts assume this binder is registered only for BookBean and that every holder comes
		// from inflateHolder.
		bindBook((BookViewHolder) viewHolder, (BookBean) item);
	}

	@NonNull
	@Override
	protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return inflateHolder(inflater, parent);
	}

	public StudyBookAdapter(@NonNull Activity activity) {
		this.activity = activity;
	}

	protected void bindBook(@NonNull BookViewHolder holder, @NonNull BookBean book) {
		super.onBindViewHolder(holder, book);
		holder.titleView.setText(book.title);
		holder.lecturerView.setText(book.lecturer + " 领读");
		// The duration is read as seconds and formatted by TimeFormatUtils.
		holder.durationView.setText("时长 " + TimeFormatUtils.formatDuration(book.duration, TimeUnit.SECONDS));
		holder.subTitleView.setText(book.subTitle);
		// Only the row at the adapter's last position shows the bottom divider. Every bind sets
		// the visibility explicitly, so a recycled holder never keeps a stale divider.
		holder.dividerView.setVisibility(isLastItem(holder) ? View.VISIBLE : View.GONE);
		if (book.subStudylist == 1) {
			holder.progressView.setVisibility(View.VISIBLE);
			// Progress is read as a percentage. 0 shows the not-started label and 100 the finished
			// label. Any other positive value, e.g. 37, shows 已学习 37% through the %% escape, and
			// values above 100 also take that branch. A negative value sets no text.
			int progress = (int) book.progress;
			if (progress == 0) {
				holder.progressView.setText("未学习");
			} else if (progress == 100) {
				holder.progressView.setText("已学完");
			} else if (progress > 0) {
				holder.progressView.setText(String.format("已学习 %d%%", progress));
			}
		} else {
			// Any subStudylist value other than 1 hides the progress label.
			holder.progressView.setVisibility(View.GONE);
		}

		// A flat colour placeholder shows until the small cover loads.
		Glide
			.with(activity)
			.load(book.smallCover)
			.apply(RequestOptions.placeholderOf(R.color.color_E3E4E4))
			.into(holder.coverView);
	}

	private boolean isLastItem(@NonNull BookViewHolder holder) {
		// Compares the holder's position with the parent adapter's last index, so a trailing row
		// of another type counts as last instead of the final book.
		return getPosition(holder) == getAdapter().getItemCount() - 1;
	}

	@NonNull
	protected BookViewHolder inflateHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_study_book, parent, false);
		return new BookViewHolder(view);
	}

	/**
	 * Looks up each child view once at creation so binding does no repeated lookups.
	 */
	public static final class BookViewHolder extends RecyclerView.ViewHolder {
		public View itemView;

		public ShapedImageView coverView;
		public TextView titleView;
		public TextView lecturerView;
		public TextView subTitleView;
		public TextView durationView;
		public TextView progressView;
		public View dividerView;

		public BookViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			coverView = itemView.findViewById(R.id.iv_cover);
			titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
			lecturerView = itemView.findViewById(R.id.tv_lecturer);
			durationView = itemView.findViewById(R.id.tv_duration);
			subTitleView = itemView.findViewById(R.id.tv_sub_title);
			dividerView = itemView.findViewById(R.id.divider_bottom);
			progressView = (TextView) itemView.findViewById(R.id.tvProgress);
		}
	}
}
