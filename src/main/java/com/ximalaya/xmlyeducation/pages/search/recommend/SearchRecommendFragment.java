/*
 * Shows the search page's recent-history and hot-word sections as chip rows in two FlowLayouts. On
 * view creation it binds the views, reads the search id from its arguments and builds a
 * SearchRecommendPresenter. Calling destroy() on that presenter loads history from preferences and
 * hot words from the server, and it answers through showHistory and showHotWords. Each chip is
 * built with the package's adapters, without a RecyclerView. Clicks on a chip or on "clear all"
 * are passed to an optional SearchHistoryListener set by the host.
 */
package com.ximalaya.xmlyeducation.pages.search.recommend;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.widgets.FlowLayout;

import java.util.List;

public class SearchRecommendFragment extends BaseLoaderFragment implements View.OnClickListener, RecommendContract.RecommendView {

    /**
     * Computed once when the class loads from the application instance: 10dp, used as the top and
     * right margin of every chip, e.g. 30px at density 3.0.
     */
    public static final int ITEM_MARGIN = AndroidUtils.dp2px(MainApplication.getInstance(), 10.0f);

    /**
     * Host callback for chip clicks and the clear-all action; it is optional, so every use checks
     * for null.
     */
    public interface SearchHistoryListener {
        void onClearAll();

        void onItemClick(String content);
    }


    private FlowLayout historyFlowLayout;
    private FlowLayout hotFlowLayout;

    private RecommendContract.RecommendPresenter presenter;

    private View historyLayout;
    private View hotLayout;

    private View clearAllView;

    private SearchHistoryListener listener;

    /**
     * Sent to the server by the presenter when requesting hot words; stays 0 when the argument is
     * absent.
     */
    private int searchId = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyLayout = view.findViewById(R.id.layout_history);
        hotLayout = view.findViewById(R.id.layout_hot);
        historyFlowLayout = (FlowLayout) view.findViewById(R.id.layout_history_content);
        hotFlowLayout = (FlowLayout) view.findViewById(R.id.layout_hot_content);
        clearAllView = view.findViewById(R.id.tv_clear_all);
        clearAllView.setOnClickListener(this);
        historyFlowLayout.setLine(3);
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle.
        searchId = getArguments().getInt("search_id", 0);
        // The model is null because SearchRecommendPresenter reads preferences and the network
        // directly.
        setPresenter(new SearchRecommendPresenter(this, null));
        // destroy() on this presenter is what starts loading both sections.
        presenter.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both sections on every resume, so the first display loads twice: once from
        // onViewCreated and once here.
        presenter.destroy();
    }

    @Override
    public int getSearchId() {
        return searchId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void showHistory(List<String> ketList) {
        // Old chips are removed first so repeated calls replace the list instead of adding to it.
        historyFlowLayout.removeAllViews();

        // A null or empty list hides the whole history section, including its clear-all button.
        if (ketList != null && ketList.size() > 0) {
            SearchHistoryAdapter adapter = new SearchHistoryAdapter();
            for (final String key : ketList) {
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = ITEM_MARGIN;
                params.rightMargin = ITEM_MARGIN;
                // A null parent means the item root gets no layout params from inflation; the
                // params built above are applied in addView.
                SearchHistoryAdapter.HistoryViewHolder viewHolder = adapter.createHistoryViewHolder(
                        LayoutInflater.from(historyFlowLayout.getContext()), null);

                adapter.bindHistoryItem(viewHolder, key);
                adapter.bindHistoryItem(viewHolder, key);
                // The click reports the captured key, not text read back from the view.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(key);
                        }
                    }
                });

                historyFlowLayout.addView(viewHolder.itemView, params);
            }

            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHotWords(List<String> hotWords) {
        // Cleared first, so a later null or empty list leaves no stale hot words.
        hotFlowLayout.removeAllViews();

        // Null, as sent by the presenter on failure or empty data, hides the section.
        if (hotWords != null && hotWords.size() > 0) {
            HotWordsAdapter adapter = new HotWordsAdapter();
            for (final String key : hotWords) {
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = ITEM_MARGIN;
                params.rightMargin = ITEM_MARGIN;
                HotWordsAdapter.HotViewHolder viewHolder = adapter.createHotViewHolder(
                        LayoutInflater.from(hotFlowLayout.getContext()), null);

                adapter.bindHotItem(viewHolder, key);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(key);
                        }
                    }
                });

                hotFlowLayout.addView(viewHolder.itemView, params);
            }

            hotLayout.setVisibility(View.VISIBLE);
        } else {
            hotLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setPresenter(RecommendContract.RecommendPresenter presenter) {
        this.presenter = presenter;
    }

    public void setListener(SearchHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Notifies the host first, then hides the local history via showHistory(null); the stored
        // history is left for the listener to handle.
        if (v.getId() == R.id.tv_clear_all) {
            if (listener != null) {
                listener.onClearAll();
            }
            showHistory(null);
        }
    }
}
