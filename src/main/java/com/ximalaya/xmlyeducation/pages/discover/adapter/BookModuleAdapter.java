/*
 * Shows a module of recommended books in a row of three fixed views. Binding hides the slots past
 * the end of the list, fills the rest with title, lecturer line and cover, and gives each slot a
 * click listener. The listener records a tracking event and opens the book at that slot's
 * position. Opening builds a view intent for the audio detail page and passes the module's whole
 * book list, with the chosen index, to the player helper, so playback starts at that book within
 * the module.
 */
package com.ximalaya.xmlyeducation.pages.discover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.module.book.BookModuleBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.widgets.RecommendBookView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class BookModuleAdapter extends ItemViewBinder<BookModuleBean, BookModuleAdapter.BookModuleViewHolder> {

  /**
   * Used as the Glide context and as the context for starting playback.
   */
  private Activity activity;

  public BookModuleAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  protected void onBindViewHolder(@NonNull final BookModuleAdapter.BookModuleViewHolder holder, @NonNull final BookModuleBean bean) {
    List<BookBean> books = bean.data;
    List<RecommendBookView> slots = holder.getBookViews();
    // Starting at the book count hides only the unfilled slots. For example, two books give i from
    // 2 to 2, hiding just the third view, while a null list starts at 0 and hides all three.
    for (int i = (books == null ? 0 : books.size()); i < slots.size(); i++) {
      slots.get(i).setVisibility(View.INVISIBLE);
    }
    if (books == null) {
      return;
    }

    // bean.data must hold at most three books: the holder supplies exactly three views, and get(i)
    // throws past index 2. Slots without a book, or all slots if data is null, are hidden.
    int length = books.size();
    for (int i = 0; i < length; i++) {
      BookBean book = books.get(i);
      RecommendBookView v = holder.getBookViews().get(i);
      // A recycled holder may have this slot hidden by an earlier module with fewer books, so
      // visibility is restored for every filled slot.
      v.setVisibility(View.VISIBLE);

      v.setTitle(book.title);
      v.setLecture(book.lecturer + " 领读");
      Glide.with(activity)
          .load(book.midCover)
          .apply(RequestOptions.placeholderOf(R.mipmap.first_page_backimg))
          .into(v.getIconView());

      // A final copy of the loop index lets the anonymous listener capture it, so each view keeps
      // the position it was bound at.
      final int fi = i;
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // 用户行为
          SimpleTrackHelper.Companion.getInstance().recordClickDailyBook();

          // The module captured at this bind is passed along, and openBook reads its list again at
          // click time.
          openBook(fi, bean);
        }
      });
    }
  }

  private void openBook(int index, @NonNull BookModuleBean module) {
    List<BookBean> books = module.data;
    int count = books.size();
    // The list is read again here, so an index no longer inside it makes the click do nothing.
    if (index >= count) {
      return;
    }

    BookBean book = books.get(index);

    // totalCount is the size of the whole module list, while title and bookId come from the chosen
    // book only.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
    intent.putExtra("from", 1003);
    intent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
    intent.putExtra("title", book.title);
    intent.putExtra("bookId", book.bookId);
    intent.putExtra("totalCount", count);

    // subList over the full range is a view of the whole list, and index tells the player which
    // entry to start from.
    PlayerUtils.startBookPlay(activity, intent, books.subList(0, books.size()), index);
  }

  @NonNull
  @Override
  protected BookModuleAdapter.BookModuleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                     @NonNull ViewGroup parent) {
    View view = inflater.inflate(R.layout.linear_horizontal_list, parent, false);
    return new BookModuleViewHolder(view);
  }

  public static final class BookModuleViewHolder extends RecyclerView.ViewHolder {

    /**
     * These three slots are fixed by the layout, and getBookViews returns them in the same order
     * as the books.
     */
    private RecommendBookView firstBook, secondBook, thirdBook;

    public BookModuleViewHolder(View itemView) {
      super(itemView);

      firstBook = itemView.findViewById(R.id.first_book);
      secondBook = itemView.findViewById(R.id.second_book);
      thirdBook = itemView.findViewById(R.id.third_book);
    }

    public List<RecommendBookView> getBookViews() {
      // A new list is built on every call, always in first, second, third order; the bind loop
      // calls this once per book.
      List<RecommendBookView> views = new ArrayList<>(3);

      views.add(firstBook);
      views.add(secondBook);
      views.add(thirdBook);

      return views;
    }

  }

}
