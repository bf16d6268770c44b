/*
 * Shows a three-column grid of category tabs passed in through the launching Intent and returns
 * the tapped tab's position to the caller. onCreate finds the views and reads the Intent extras
 * before building the list. That order lets the adapter receive the passed list and lets
 * ClassesTabBinder read the highlighted index through getTabIndex. A tapped cell calls
 * returnCategoryResult, which sets RESULT_OK with that position and closes the screen. The close
 * button finishes without setting a result.
 */
package com.ximalaya.xmlyeducation.pages.studyclass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseNoToolbarSystemBarLoaderActivity;
import com.ximalaya.xmlyeducation.bean.studyclassestab.ClassesTabItem;
import com.ximalaya.xmlyeducation.pages.studyclass.adapter.ClassesTabBinder;
import com.ximalaya.xmlyeducation.pages.studyclass.decoration.GridSpacingDecoration;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;

public class MoreClassActivity extends BaseNoToolbarSystemBarLoaderActivity implements LoadMoreListener{

    private AppCompatImageView closeButton;
    private RefreshRecycleView recyclerView;
    private RefreshAdapter multiTypeAdapter;
    private ClassesTabBinder classAdapter;
    public final String tag = MoreClassActivity.class.getSimpleName();
    /**
     * Replaced in initIntentData by the Intent's list; getParcelableArrayListExtra yields null
     * when the "listArray" extra is absent.
     */
    private  ArrayList<ClassesTabItem> classesTabItems = new ArrayList<>();
    /**
     * Position of the tab drawn as selected; it stays 0 when the Intent has no "tabIndex" extra.
     */
    private int tabIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_category_class);
        recyclerView = findViewById(R.id.right_list);
        closeButton = findViewById(R.id.close_study_classes);
        // Must run before initViews, which hands classesTabItems to the adapter and relies on
        // tabIndex through the binder.
        initIntentData();
        initViews();
        initListeners();
    }

    public void initIntentData(){
        Intent aim = getIntent();
        classesTabItems = aim.getParcelableArrayListExtra("listArray");
        tabIndex = aim.getIntExtra("tabIndex",0);
    }

    public int getTabIndex(){
        return  tabIndex;
    }

    public void initViews() {
        multiTypeAdapter = new RefreshAdapter();
        classAdapter = new ClassesTabBinder(this);
        multiTypeAdapter.register(ClassesTabItem.class,classAdapter);
        recyclerView.setIRefreshMoreData(this);
        recyclerView.setIUpdateFooter(multiTypeAdapter);
        recyclerView.setIGetData(multiTypeAdapter);
        multiTypeAdapter.setItems(classesTabItems);
        // Three cells per row, so a list of seven tabs fills two full rows and one cell of a
        // third.
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);
        GridSpacingDecoration decoration = new GridSpacingDecoration(this,18,10,18);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(multiTypeAdapter);
    }

    public void initListeners(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * index is the cell's layout position from ClassesTabBinder, sent back under "category_id";
     * tapping the third tab returns 2.
     */
    public void returnCategoryResult(int index){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"));
        intent.putExtra("category_id",index);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Left empty because the grid only shows the tabs passed in the Intent, so a load-more request
     * does nothing.
     */
    @Override
    public void onLoadMoreRequested() {
    }
}
