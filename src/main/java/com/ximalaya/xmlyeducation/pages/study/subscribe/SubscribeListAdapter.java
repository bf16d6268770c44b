/*
 * Binds one subscribed study list row: title, latest update, progress text, pending update count
 * and cover. Tapping the row sends a background visit report and opens the list page at once. The
 * more button builds a bottom dialog whose cancel entry asks the server to unsubscribe. On success
 * the row is removed from the adapter's shared item list, and when at most a title and a state
 * item remain, the presenter reloads subscriptions.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeStudyListDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.Single;

import java.util.List;

public class SubscribeListAdapter extends me.drakeet.multitype.ItemViewBinder {
	/**
	 * One dialog is shared by all rows; each more-button tap replaces it, and dismissDialog acts
	 * on the latest one.
	 */
	private CustomDialog operationDialog;

	@Override
	protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
		// Only SubscribeStudyListDataBean items may be routed to this binder.
		bindSubscribeItem((SubscribeViewHolder) holder, (SubscribeStudyListDataBean) item);
	}

	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return createViewHolder(inflater, parent);
	}

	@NonNull
	protected SubscribeViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_subscribe_list, parent, false);
		return new SubscribeViewHolder(view);
	}

	private Activity activity;
	/**
	 * Used only to reload subscriptions once the list has emptied after an unsubscribe.
	 */
	private SubscribeContract.SubscribePresenter callback;

	public SubscribeListAdapter(Activity context, SubscribeContract.SubscribePresenter lst) {
		super();
		activity = context;
		callback = lst;
	}

	protected void bindSubscribeItem(@NonNull final SubscribeViewHolder viewHolder, @NonNull final SubscribeStudyListDataBean item) {
		viewHolder.title.setText(item.title);
		// With no last update or no item inside it, the text is cleared so a recycled row does not
		// keep another row's text.
		if (item.lastUpdate != null && item.lastUpdate.item != null) {
			viewHolder.lastUpdate.setText(item.lastUpdate.item.title);
		} else {
			viewHolder.lastUpdate.setText("");
		}
		// Progress is a percentage: 0 or below shows not started, between 0 and 100 shows the
		// truncated whole percent (42.9 shows "已学习 42%"), and 100 or more shows finished.
		double p = item.progress;
		if (p <= 0) {
			viewHolder.studyProgress.setText("未学习");
		} else if (p > 0 && p < 100) {
			viewHolder.studyProgress.setText("已学习 " + (int) p + "%");
		} else if (p >= 100) {
			viewHolder.studyProgress.setText("已学完");
		}

		// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift between
		// rows.
		if (item.remindCount > 0) {
			viewHolder.updateCount.setVisibility(View.VISIBLE);
			viewHolder.updateCount.setText(item.remindCount + "更新");
		} else {
			viewHolder.updateCount.setVisibility(View.INVISIBLE);
		}

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBookList(item);
			}
		});

		// The holder and item are captured so the dialog acts on the row that was tapped.
		viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOperationDialog(viewHolder, item);
			}
		});
		Glide.with(activity).load(item.cover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.booklist_small_backimg)).into(viewHolder.cover);
	}

	private void openBookList(@NonNull SubscribeStudyListDataBean item) {
		// If no ApiClient exists, the report is skipped but navigation still happens.
		Single<BaseBean> observable = fetchListInfo(item.listId);
		if (observable != null) {
			// Subscribing on the io scheduler keeps the network call off the main thread. Neither
			// consumer touches the UI, so no observeOn is needed.
			observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
				@Override
				public void accept(BaseBean baseBean) throws Exception {
				}
			}, new io.reactivex.functions.Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					// The visit report is best effort; a failed request is ignored.
				}
			});
		}

		// Navigation starts immediately and does not wait for the report.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://recommend_book_list"));
		intent.putExtra("extra_string_from_page", "learning");
		intent.putExtra("study_list_id", item.listId);
		activity.startActivity(intent);
	}

	private void showOperationDialog(@NonNull final SubscribeViewHolder viewHolder,
									 @NonNull final SubscribeStudyListDataBean item) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOperationClick(viewHolder, item, v);
			}
		};
		// Inflated with no parent, because the dialog builder supplies the container.
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_subscribe_operation, null, false);

		view.findViewById(R.id.ll_cancel_sub).setOnClickListener(onClickListener);
		view.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);

		// Both the cancel-subscription entry and the cancel button share the one listener, which
		// tells them apart by view id.
		operationDialog = new CustomDialog.DialogBuilder(activity)
				.setContentView(view)
				.setCancelable(true)
				.createBottom();
	}

	private void onOperationClick(@NonNull SubscribeViewHolder viewHolder, @NonNull SubscribeStudyListDataBean data, View view) {
		switch (view.getId()) {
			case R.id.ll_cancel_sub:
				unsubscribe(viewHolder, data);
				// The request is asynchronous, so the unsubscribe is recorded before its outcome
				// is known.
				SimpleTrackHelper.Companion.getInstance().recordBookListSubscribe(String.valueOf(data.listId), false);
				break;

			case R.id.tv_cancel:
				dismissDialog();
				break;
		}
	}

	private void dismissDialog() {
		// Guards against tapping cancel before any dialog has been built.
		if (operationDialog != null && operationDialog.isShowing()) {
			operationDialog.dismiss();
		}
	}

	private Single<BaseBean> fetchListInfo(long listId) {
		ApiClient client = ApiClient.Companion.getInstance();
		if (client != null) {
			// Returns null when no client exists, and callers then skip the request.
			return client.getServerApi().ackSub(listId, 6);
		}
		return null;
	}

	private void unsubscribe(@NonNull final SubscribeViewHolder viewHolder, @NonNull final SubscribeStudyListDataBean data) {
		// The dialog closes before the request, so a failure only shows a toast.
		dismissDialog();
		ApiClient client = ApiClient.Companion.getInstance();
		if (client != null) {
			// observeOn(mainThread) ensures the success handler changes the adapter list on the
			// main thread.
			client.getServerApi().cancelSub(data.listId, 6)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
					@Override
					public void accept(BaseBean baseBean) throws Exception {
						ToastUtils.showToast(MainApplication.getInstance(), "已取消订阅", Toast.LENGTH_SHORT);
						// The position is read when the response arrives, not when the dialog was
						// opened.
						getAdapter().getItems().remove(getPosition(viewHolder));
						getAdapter().notifyDataSetChanged();
						// An emptied list triggers a full reload through the presenter, which can
						// then show recommendations.
						if (isOnlyPlaceholderLeft()) {
							callback.loadSubscribes();
						}
					}
				}, new io.reactivex.functions.Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						ToastUtils.showToast(MainApplication.getInstance(), "取消失败", Toast.LENGTH_SHORT);
					}
				});
		}
	}

	/**
	 * Decides whether any subscription rows remain after a removal.
	 */
	private boolean isOnlyPlaceholderLeft() {
		List<?> list = getAdapter().getItems();
		int size = list.size();
		// Zero or one item counts as empty. More than two means a real row is still there.
		if (size < 2) {
			return true;
		} else if (size > 2) {
			return false;
		}
		Object first = list.get(0);
		Object second = list.get(1);
		// Exactly two items count as empty only when they are a title then a state item, e.g.
		// [SubscribeTitleItem, StateCode] gives true.
		return first instanceof SubscribeTitleItem && second instanceof StateCode;
	}

	public static final class SubscribeViewHolder extends RecyclerView.ViewHolder {
		public ShapedImageView cover;
		public TextView title;
		public ImageView moreButton;
		public TextView lastUpdate;
		public TextView studyProgress;
		public TextView updateCount;
		public FrameLayout frameContent;
		public View shadow;

		public SubscribeViewHolder(View view) {
			super(view);
			cover = view.findViewById(R.id.iv_cover);
			title = view.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
			moreButton = view.findViewById(R.id.tv_more_button);
			lastUpdate = view.findViewById(R.id.tv_last_update);
			studyProgress = view.findViewById(R.id.tv_study_progress);
			updateCount = view.findViewById(R.id.tv_update_count);
			shadow = view.findViewById(R.id.shadow);
			frameContent = view.findViewById(R.id.frame_content);
		}
	}
}
