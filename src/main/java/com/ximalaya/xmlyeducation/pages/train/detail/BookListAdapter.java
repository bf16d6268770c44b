/*
 * Binds BookBean items into book rows for a RecyclerView through BaseClickAdapter.
 * onCreateViewHolder delegates to createViewHolder, and onBindViewHolder casts the holder and item
 * and passes them to bindBook. bindBook first lets the base class bind, then fills the title,
 * subtitle, a progress label and the cover. Glide loads the cover with the Context given to the
 * constructor. The holder looks up its child views once, so each bind only sets values.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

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
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public class BookListAdapter extends BaseClickAdapter {
  /**
   * Used as the Glide request context for every cover load.
   */
  private Context context;

  public BookListAdapter(Context context) {
    this.context = context;
  }

  @NonNull
  protected BookViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflates against the parent to get layout params but with attachToRoot false, because
    // RecyclerView attaches the row itself; the inflater argument is not used.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_book, parent,
        false);
    return new BookViewHolder(view);
  }

  protected void bindBook(@NonNull final BookViewHolder holder,@NonNull BookBean book) {
    // The base class binds the same holder and book before any row text is set.
    super.onBindViewHolder(holder, book);
    holder.title.setText(book.title);
    holder.subTitle.setText(book.subTitle);

    // ≤0 shows not studied. 1 to 99 shows a truncated percent, e.g. 42.7 gives "已学习 42%". 100
    // or more shows finished.
    if (book.progress <= 0) {
      holder.progressText.setText("未学习");
    }
    else if (book.progress > 0 && book.progress < 100) {
      String progressStr = "已学习 " + (int) book.progress + "%";
      holder.progressText.setText(progressStr);
    }
    else if (book.progress >= 100) {
      holder.progressText.setText("已学完");
    }

    // The placeholder drawable shows until the cover URL finishes loading.
    Glide.with(context)
        .load(book.cover)
        .apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list))
        .into(holder.cover);
  }

  public static final class BookViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    public ImageView cover;

    @NonNull
    public TextView title;

    public TextView subTitle;
    public TextView progressText;

    public View shadow;
    public ImageView moreButton;
    public View coverShadow;

    public BookViewHolder(View itemView) {
      super(itemView);
      cover = itemView.findViewById(R.id.iv_cover);
      title = itemView.findViewById(R.id.tv_title);
      subTitle = itemView.findViewById(R.id.tv_sub_title);
      progressText = itemView.findViewById(R.id.tv_study_progress);
      moreButton = itemView.findViewById(R.id.tv_more_button);
      shadow = itemView.findViewById(R.id.shadow);
      coverShadow = itemView.findViewById(R.id.cover_shadow);
    }
  }

  @Override
  @NonNull
  protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  @Override
  protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
    // The casts are unchecked, so this binder must be registered only for BookBean items and must
    // get holders made by createViewHolder.
    bindBook((BookViewHolder) holder, (BookBean)item );
  }
}
