/*
 * Binds bookshelf BookBean rows (cover, title, subtitle, study progress) and handles removing a
 * book from the shelf. Each row's more button opens a bottom dialog whose remove row calls the
 * server's cancelFavor. On success the book is dropped from the adapter's items, and if only a
 * StateCode item remains, the presenter reloads the shelf. The current dialog is kept in a field
 * so either dialog row can dismiss it. setPresenter must be called before a removal can empty the
 * list, since that path calls presenter.load().
 */
package com.ximalaya.xmlyeducation.pages.study.bookshelf;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class BookShelfAdapter extends BaseClickAdapter {
    /** 操作弹窗 */
    private CustomDialog dialog;
    private BookShelfContract.Presenter presenter;
    /**
     * Used as the context for the dialog and its inflated view, and as the lifecycle owner for
     * Glide requests.
     */
    private Activity activity;

    public BookShelfAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPresenter(BookShelfContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        // Row creation goes through inflateViewHolder, which inflates item_bookshelf from the
        // parent's context.
        return inflateViewHolder(inflater, viewGroup);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts rely on this adapter being registered only for BookBean items, as the activity
        // does, and on holders coming from inflateViewHolder.
        bindBook((BookViewHolder) holder, (BookBean) item);
    }

    @NonNull
    protected BookShelfAdapter.BookViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the XML layout params apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bookshelf, viewGroup, false);
        return new BookShelfAdapter.BookViewHolder(v);
    }

    protected void bindBook(@NonNull final BookViewHolder holder, @NonNull final BookBean book) {
        // Runs the base class binding first, then fills this row's fields.
        super.onBindViewHolder(holder, book);
        holder.title.setText(book.title);
        holder.subTitle.setText(book.subTitle);
        double progress = book.progress;
        // Progress below or at 0 means not started, and values between 0 and 100 are truncated,
        // e.g. 42.7 shows 42%. 100 or more means finished.
        if (progress <= 0) {
            holder.progress.setText("未学习");
        } else if (progress > 0 && progress < 100) {
            holder.progress.setText("已学习 " + (int) progress + "%");
        } else if (progress >= 100) {
            holder.progress.setText("已学完");
        }
        // A new listener per bind captures this holder and book, so a recycled row acts on the
        // book last bound to it.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showOperationDialog(holder, book);
            }
        });
        // Glide ties the request to the activity's lifecycle and shows the default book image
        // until the cover loads.
        Glide.with(activity)
                .load(book.cover)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list))
                .into(holder.cover);
    }

    /**
     * 打开-删除弹窗
     */
    private void showOperationDialog(@NonNull final BookShelfAdapter.BookViewHolder holder, @NonNull final BookBean book) {
        // One listener serves both dialog rows; onOperationClick dispatches on the clicked view's
        // id.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperationClick(holder, book, v);
            }
        };

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_subscribe_operation, null, false);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText("移出书架");
        view.findViewById(R.id.ll_cancel_sub).setOnClickListener(l);
        view.findViewById(R.id.ll_cancel).setOnClickListener(l);

        // The new dialog replaces any earlier one in the field, so dismissDialog targets the
        // latest.
        dialog = builder.setContentView(view)
                .setCancelable(true)
                .createBottom();
    }

    /**
     * 打开-点击事件
     */
    private void onOperationClick(@NonNull BookViewHolder holder, @NonNull BookBean book, View v) {
        switch (v.getId()) {
            case R.id.ll_cancel_sub:
                // Removal dismisses the dialog itself before calling the server.
                removeFromShelf(holder, book);
                break;
            case R.id.ll_cancel:
                dismissDialog();
                break;
        }
    }

    /**
     * 关闭弹窗
     */
    private void dismissDialog() {
        // Does nothing when no dialog has been built or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 从书架中删除
     */
    private void removeFromShelf(@NonNull final BookViewHolder holder, @NonNull final BookBean book) {
        // The track event is recorded before the request, so it is logged even if the removal
        // later fails or no ApiClient exists.
        SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(book.isVip == 1, book.isFree == 1, false);
        dismissDialog();

        ApiClient apiClient = ApiClient.Companion.getInstance();
        // Without an ApiClient the dialog is already closed and nothing more happens, not even a
        // toast.
        if (apiClient == null) {
            return;
        }
        // 2L matches the value BookShelfPresenter passes to listFavors. The call runs on the io
        // scheduler and results arrive on the main thread, so the list and toasts are touched only
        // there.
        apiClient.getServerApi().cancelFavor(book.bookId, 2L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean response) throws Exception {
                        onRemoveSuccess(response);
                    }

                    public void onRemoveSuccess(BaseBean response) throws Exception {
                        ToastUtils.showToast(MainApplication.getInstance(), "已移出书架", Toast.LENGTH_SHORT);
                        // The book itself is removed, whatever row the holder shows by the time
                        // the response arrives.
                        getAdapter().getItems().remove(book);
                        getAdapter().notifyDataSetChanged();
                        // When the removal leaves only a StateCode item, no books are shown, so
                        // load() refetches; an empty reply then shows the empty status that leads
                        // to all books.
                        if (isOnlyPlaceholder()) {
                            presenter.load();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onRemoveError(throwable);
                    }

                    public void onRemoveError(Throwable throwable) throws Exception {
                        // On failure the list is left unchanged.
                        ToastUtils.showToast(MainApplication.getInstance(), "移出书架失败", Toast.LENGTH_SHORT);
                    }
                });
    }

    private boolean isOnlyPlaceholder() {
        // E.g. after the last book is removed, a lone StateCode item gives true; a lone BookBean
        // or two items give false.
        if (getAdapter().getItemCount() == 1
                && getAdapter().getItems().get(0) instanceof StateCode) {
            return true;
        }
        return false;
    }

    /**
     * Holds the views of one item_bookshelf row, looked up once when the row is created.
     */
    public static final class BookViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public ImageView cover;
        @NonNull
        public TextView title;
        public TextView subTitle;
        public TextView progress;
        /** 更多按钮 */
        public ImageView moreButton;
        public View shadow;
        public View coverShadow;

        public BookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            progress = (TextView) itemView.findViewById(R.id.tv_study_progress);
            moreButton = (ImageView) itemView.findViewById(R.id.tv_more_button);
            shadow = itemView.findViewById(R.id.shadow);
            coverShadow = itemView.findViewById(R.id.cover_shadow);
        }
    }

}
