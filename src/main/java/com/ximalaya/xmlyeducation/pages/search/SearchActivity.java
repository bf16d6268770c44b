/*
 * Runs the search screen: a toolbar with an input field, a pager of three result tabs, and a
 * container where the recommendation and history fragment lies over the tabs. Text changes go
 * through a subject that emits after 300 ms without typing. Empty text brings back the
 * recommendations; anything else runs performSearch, which strips spaces and pushes the keyword to
 * every created tab through SearchQueryListener. History is a JSON list of strings in
 * SharedPreferences: loadHistory reads it into historyList, saveHistory moves a keyword to the
 * front and keeps at most 30, and onClearAll wipes both.
 */
package com.ximalaya.xmlyeducation.pages.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.pages.search.recommend.SearchRecommendFragment;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;
import com.ximalaya.xmlyeducation.widgets.TabPagerAdapter;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Order sets the pager positions: 0 is the combined tab, 1 courses and 2 books. onNewIntent
     * relies on these indexes, and performSearch walks all of them.
     */
    private List<TabPagerAdapter.TabInfo> fragmentItems;
    /**
     * Built on the first showRecommend call, then added to and removed from layout_container as
     * searches start and the field is emptied.
     */
    private SearchRecommendFragment recommendFragment;

    private FrameLayout fragmentContainer;

    private EditText searchEditText;

    private View clearButton;
    private View searchButton;
    /**
     * Filled from the search_content extra. When non-empty it replaces the default hint and
     * becomes the keyword searched while the field is empty.
     */
    private String searchHint;
    /**
     * Read from the search_hot_id extra in getTitleBar. It is handed to the recommendation
     * fragment as its search_id argument only when that fragment is first built.
     */
    public int hotSearchId = 0;  //默认为0
    /**
     * Used from the main thread and from io-thread work in loadHistory and saveHistory, so every
     * write shown here happens inside a block synchronized on the activity.
     */
    private List<String> historyList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        tabLayout = (SmartTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentContainer = (FrameLayout) findViewById(R.id.layout_container);

        fragmentItems = new ArrayList<>();
        fragmentItems.add(new TabPagerAdapter.TabInfo(SearchAllFramgnet.class, "全部"));
        fragmentItems.add(new TabPagerAdapter.TabInfo(SearchCourseListFragment.class, "课程"));
        fragmentItems.add(new TabPagerAdapter.TabInfo(SearchBookListFragment.class, "书籍"));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentItems);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive once created, so the keyword loop
        // in performSearch can reach all tabs and not only the neighbours of the current one.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restyles every tab on each selection: the chosen one becomes 18sp bold and the
                // rest 14sp normal. The loop bound assumes one tab per entry in fragmentItems.
                for (int i = 0; i < fragmentItems.size(); i++) {
                    View tab = tabLayout.getTabAt(i);
                    TextView textView = tab.findViewById(R.id.custom_text);
                    if (i == position) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tabs exist only after setViewPager, and the listener above is not called for the
        // starting page, so the first tab is given the selected style by hand below.
        tabLayout.setViewPager(viewPager);
        TextView textView = tabLayout.getTabAt(0).findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setBackground(null);
        }
        // Only the first two tabs have their text background removed.
        TextView secondTabText = tabLayout.getTabAt(1).findViewById(R.id.custom_text);
        if (secondTabText != null) {
            secondTabText.setBackground(null);
        }
        // The recommendation layer starts on top of the tabs, and the keyboard is requested so
        // typing can begin at once.
        showRecommend();  //默认为显示推荐页面
        setKeyboardVisible(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A view intent may carry a fragment class in _fragment to pick the tab: the course list
        // selects page 1, the book list page 2, and any other class leaves the page unchanged. The
        // extra is removed once read. Any failure, such as a value that is not a Class, is only
        // printed.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                Class f = (Class) intent.getSerializableExtra("_fragment");
                if (f != null) {
                    intent.removeExtra("_fragment");
                    if (f.getName().equals(SearchCourseListFragment.class.getName())) {
                        viewPager.setCurrentItem(1);
                    } else if (f.getName().equals(SearchBookListFragment.class.getName())) {
                        viewPager.setCurrentItem(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // Builds the toolbar once; later calls return the cached helper. The intent extras are
        // read here, so searchHint and hotSearchId hold their defaults until the title bar is
        // first requested.
        if (titleBar == null) {
            titleBar = new ToolbarHelper((Toolbar) findViewById(R.id.toolbar), this, R.layout.toolbar_search);
            searchEditText = (EditText) titleBar.getCustomView().findViewById(R.id.tv_search_content);
            if (getIntent() != null) {
                searchHint = getIntent().getStringExtra("search_content");
                hotSearchId = getIntent().getIntExtra("search_hot_id", 0);
            }
            if (!TextUtils.isEmpty(searchHint)) {
                searchEditText.setHint(searchHint);
            }
            clearButton = titleBar.getCustomView().findViewById(R.id.v_delete);
            searchButton = titleBar.getCustomView().findViewById(R.id.tv_search);
            titleBar.getCustomView().findViewById(R.id.back).setOnClickListener(this);
            clearButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);

            // Every edit is pushed here. throttleWithTimeout drops a value when a newer one
            // arrives within 300 ms, so typing a, b, c quickly yields only abc. The subscription
            // is bound to the activity lifecycle and handled on the main thread because it changes
            // fragments and views.
            final io.reactivex.subjects.PublishSubject<String> subject = io.reactivex.subjects.PublishSubject.create();
            subject.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                    .throttleWithTimeout(300, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String keyWord) throws Exception {
                            // The emitted text only chooses the branch. performSearch reads the
                            // field again, so it always uses the current text.
                            if (keyWord.isEmpty()) {
                                // 显示历史
                                showRecommend();
                            } else {
                                performSearch();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                        }
                    });
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs for changes made in code too, so the clear button's setText also makes
                    // the recommendations reappear after the debounce.
                    subject.onNext(s.toString());
                    String text = s.toString();
                    //长度>0 时删除键显示
                    clearButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }

            });  //添加输入框文字变换监听器

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true consumes every editor action, not just search. An empty field
                    // still searches when the hint differs from the default hint resource, for
                    // example after a search_content extra replaced it.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!TextUtils.isEmpty(v.getText())) {
                            performSearch();
                        } else {
                            if (!(TextUtils.equals(searchEditText.getHint().toString(), getResources().getString(R.string.text_search_hint)))) {
                                performSearch();
                            }
                        }
                    }
                    return true;
                }
            });
            titleBar.getCustomView().findViewById(R.id.tv_search).setOnClickListener(this);

        }
        return titleBar;
    }

    /**
     * 软键盘点击“搜索”执行，顶层搜索也是执行此程序
     */
    private void performSearch() {
        // Removes the recommendation layer first so the result tabs become visible.
        hideRecommend();
        // All spaces are stripped, so " a b " becomes ab. A field holding only spaces strips to
        // empty and falls back to the hint, stripped the same way.
        String keyword = searchEditText.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(keyword)
            ) {
            keyword = searchEditText.getHint().toString().replaceAll(" ", "");
        }
        for (int i = 0; i < fragmentItems.size(); i++) {
            // Each tab fragment is cast to SearchQueryListener, so every class in fragmentItems
            // must implement it. Pages not yet created come back null and are skipped.
            SearchQueryListener listener = ((SearchQueryListener) pagerAdapter.getFragmentAt(i));
            if (listener != null) {
                listener.onKeywordChanged(keyword);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the editor listener is cleared here; the subject's subscription ends through its
        // lifecycle binding.
        searchEditText.setOnEditorActionListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_search:
                // Same rule as the keyboard search action: empty text searches only when the hint
                // is not the default one.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                    performSearch();
                } else {
                    if (!(TextUtils.equals(searchEditText.getHint().toString(), getResources().getString(R.string.text_search_hint)))) {
                        performSearch();  //在文本为空，但hint有变化时实行搜索
                    }
                }
                break;
            case R.id.v_delete:
                // Clearing goes through the TextWatcher, so the subject emits an empty string and
                // the recommendations return after 300 ms.
                searchEditText.setText("");
                break;
        }
    }

    private void setKeyboardVisible(boolean visible) {  ///显示或隐藏软盘
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing until getTitleBar has found searchEditText. Focus is requested before
        // showSoftInput because the input method opens for the focused view.
        if (imm != null && searchEditText != null) {
            if (visible) {
                searchEditText.requestFocus();
                imm.showSoftInput(searchEditText, 0);
            } else {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * 显示推荐页面，传入id参数
     */
    private void showRecommend() {
        // The fragment and its listener are built only once, so hotSearchId is captured at that
        // moment and later changes are not seen.
        if (recommendFragment == null) {
            recommendFragment = new SearchRecommendFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("search_id", hotSearchId);
            recommendFragment.setArguments(bundle);
            recommendFragment.setListener(new SearchRecommendFragment.SearchHistoryListener() {
                @Override
                public void onItemClick(String str) {
                    // setText also fires the TextWatcher, so a debounced performSearch with the
                    // same text follows this direct one.
                    searchEditText.setText(str);
                    searchEditText.setSelection(searchEditText.getText().length());
                    performSearch();
                }

                @Override
                public void onClearAll() {
                    // Clearing both the stored key and the in-memory list under the lock keeps a
                    // later saveHistory from writing the old entries back.
                    synchronized (SearchActivity.this) {
                        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.searchSpName, Context.MODE_PRIVATE);
                        sharedPreferences.edit().remove(AppConfig.searchHistoryKey).apply();
                        if (historyList != null) {
                            historyList.clear();
                        }
                    }
                }
            });
        }
        // History is reread each time the layer is shown, which refreshes historyList from
        // storage.
        loadHistory();
        // Checking isAdded guards against adding the same fragment twice. commitAllowingStateLoss
        // lets the transaction run even after state has been saved.
        if (!recommendFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_container, recommendFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void hideRecommend() {
        // Does nothing before the layer was first built. The fragment object is kept for reuse by
        // showRecommend.
        if (recommendFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(recommendFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Reads the stored JSON on the calling thread and parses it on an io thread. Both result
     * callbacks do nothing, so the only effect is parseHistory replacing historyList. A missing or
     * empty value skips parsing and leaves historyList as it was.
     */
    public void loadHistory() {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.searchSpName, Context.MODE_PRIVATE);
        String history = sharedPreferences.getString(AppConfig.searchHistoryKey, "");
        if (!TextUtils.isEmpty(history)) {
            Single.create(new SingleOnSubscribe<List<String>>() {
                @Override
                public void subscribe(@NonNull SingleEmitter<List<String>> e) throws Exception {
                    e.onSuccess(parseHistory(history));
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<String>>() {
                        @Override
                        public void accept(List<String> strings) throws Exception {
                            onLoaded(strings);
                        }

                        public void onLoaded(List<String> strings) throws Exception {
                            //do nothing
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onLoadError(throwable);
                        }

                        public void onLoadError(Throwable e) throws Exception {
                            //do nothing
                        }
                    });
        }
    }

    private List<String> parseHistory(String json) {
        Gson gson = new Gson();
        // A stored value such as ["a","b"] becomes a two-item list. Malformed JSON throws, and the
        // error ends up in loadHistory's error consumer.
        List<String> result = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        synchronized (this) {
            this.historyList = result;
        }
        return result;
    }

    /**
     * Called by result fragments before they open an item, so the searched text is recorded.
     * Spaces are stripped as in performSearch, but the hint is not used, so an empty field saves
     * nothing.
     */
    public void searchCurrentText() {
        saveHistory(searchEditText.getText().toString().replaceAll(" ", ""));
    }

    /**
     * save to disk
     */
    public void saveHistory(final String keyword) {
        // Null or empty keywords are ignored. The list is created under the lock before the async
        // step so the io thread never finds it null.
        if (!TextUtils.isEmpty(keyword)) {
            synchronized (this) {
                if (historyList == null) {
                    historyList = new ArrayList<>();
                }
            }
            Single.create(new SingleOnSubscribe<List<String>>() {
                @Override
                public void subscribe(@NonNull SingleEmitter<List<String>> e) throws Exception {
                    synchronized (SearchActivity.this) {
                        // Removes the first equal entry so the keyword moves to the front instead
                        // of repeating: saving a into [b, a, c] gives [a, b, c].
                        Iterator<String> iterator = historyList.iterator();
                        while (iterator.hasNext()) {
                            String h = iterator.next();
                            if (keyword.equals(h)) {
                                iterator.remove();
                                break;
                            }
                        }
                        historyList.add(0, keyword);
                        // Caps history at 30: a 31st entry drops the oldest one from the end, and
                        // historyList becomes a view of the first 30 elements.
                        if (historyList.size() > 30) {
                            historyList = historyList.subList(0, 30);
                        }
                        Gson gson = JsonParsing.INSTANCE.getGsonInstance();
                        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.searchSpName, Context.MODE_PRIVATE);
                        // Serialized while the lock is still held, so the stored JSON matches the
                        // list; apply writes it without blocking.
                        sharedPreferences.edit().putString(AppConfig.searchHistoryKey, gson.toJson(historyList)).apply();
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        }
    }
}
