/*
 * Hosts an exercise as one fragment at a time under a custom toolbar that can show a question
 * count. onCreate parses the ids, cover, result flag and title from string extras, runs the base
 * onCreate, then sets up the toolbar with the title. createFragment picks the exercise list when
 * result is 1 and the detail page otherwise. The detail page can later call onStartExercise to
 * swap in the list. While the list is showing in that second case, back asks the list fragment to
 * confirm exit instead of leaving.
 */
package com.ximalaya.xmlyeducation.pages.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentLoaderActivity;
import com.ximalaya.xmlyeducation.pages.exercise.detail.DetailFragment;
import com.ximalaya.xmlyeducation.pages.exercise.detail.DetailModel;
import com.ximalaya.xmlyeducation.pages.exercise.detail.DetailPresenter;
import com.ximalaya.xmlyeducation.pages.exercise.list.ExerciseListFragment;
import com.ximalaya.xmlyeducation.pages.exercise.list.ExerciseListModel;
import com.ximalaya.xmlyeducation.pages.exercise.list.ExerciseListPresenterImpl;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class ExerciseActivity extends BaseFragmentLoaderActivity implements ExerciseCountCallback,
		DetailFragment.OnStartListener, ToolbarHelper.ToolBarClickListener {

	private long userExamId;
	private long examId;
	private String cover;
	/**
	 * 1 opens the list directly; any other value, including the default 0 for a missing extra,
	 * opens the detail page first.
	 */
	private int result;
	private long lessonId;
	private String title;

	/**
	 * Makes the base class use the exercise toolbar, which is created on first access.
	 */
	@Override
	protected ToolbarHelper getTitleBar() {
		return getExerciseToolbar();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		Intent intent = getIntent();
		String userExamIdStr = intent.getStringExtra("userExamId");
		cover = intent.getStringExtra("cover");
		// Missing extras fall back to defaults: -1 for userExamId and 0 for the other numbers. A
		// string that is present but not numeric throws NumberFormatException here.
		userExamId = userExamIdStr == null ? -1 : Long.parseLong(userExamIdStr);
		String resultStr = intent.getStringExtra("result");
		result = resultStr == null ? 0 : Integer.parseInt(resultStr);
		String examIdStr = intent.getStringExtra("userExamId");
		examId = examIdStr == null ? 0 : Long.parseLong(examIdStr);
		String lessonIdStr = intent.getStringExtra("lessonId");
		lessonId = lessonIdStr == null ? 0 : Long.parseLong(lessonIdStr);
		title = intent.getStringExtra("title");
		// The extras are parsed before the base onCreate, so the fields are already set if that
		// call asks for the fragment.
		super.onCreate(savedInstanceState);

		ToolbarHelper titleBar = getExerciseToolbar();
		titleBar.showActionBar();
		titleBar.setListener(this);
		setToolbarTitle(title);
	}

	protected ExerciseToolbar getExerciseToolbar() {
		// Lazy creation fills the inherited titleBar field, so getTitleBar and this method return
		// the same ExerciseToolbar.
		if (titleBar == null) {
			titleBar = new ExerciseToolbar((Toolbar) findViewById(R.id.toolbar), this,
					R.layout.toolbar_exercise);
		}

		return (ExerciseToolbar) titleBar;
	}

	@Override
	public void showCount(int count) {
		// Count and title calls do nothing until the toolbar has been created.
		if (titleBar != null) {
			((ExerciseToolbar)titleBar).showCount(count);
		}
	}

	@Override
	public void hideCount() {
		if (titleBar != null) {
			((ExerciseToolbar)titleBar).hideCount();
		}
	}

	public void setToolbarTitle(String title) {
		if (titleBar != null) {
			((ExerciseToolbar)titleBar).setTitle(title);
		}
	}

	@Override
	public void onToolBarViewClick(View v) {
		onBackPressed();
	}

	@Override
	protected Fragment createFragment() {
		if (result == 1) {
			return createListFragment();
		} else {
			return createDetailFragment();
		}
	}

	@Override
	public void onStartExercise() {
		// The list fragment replaces the detail page in main_content. commitAllowingStateLoss lets
		// this run even after the activity's state has been saved, but then the change can be lost
		// if the activity is recreated from that state.
		Fragment fragment = createListFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
				.commitAllowingStateLoss();

		// The fragment field is updated so that onBackPressed sees the list fragment.
		this.fragment = fragment;
	}

	@Override
	public void onBackPressed() {
		// Back works normally when the list was opened directly or the current fragment is not the
		// list; only a list reached from the detail page asks for confirmation.
		if (result == 1 || !(fragment instanceof ExerciseListFragment)) {
			super.onBackPressed();
		} else {
			((ExerciseListFragment)fragment).confirmExit();
		}
	}

	private Fragment createListFragment() {
		ExerciseListFragment fragment = new ExerciseListFragment();
		Bundle args = new Bundle();
		args.putLong("userExamId", userExamId);
		args.putInt("result", result);
		args.putLong("userExamId", examId);
		args.putLong("lessonId", lessonId);
		fragment.setArguments(args);

		// The presenter is not kept here; only the fragment and model passed to its constructor
		// link it to the screen.
		new ExerciseListPresenterImpl(fragment, new ExerciseListModel());

		return fragment;
	}

	private Fragment createDetailFragment() {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putLong("userExamId", userExamId);
		// Only the detail page receives the cover extra.
		args.putString("cover", cover);
		fragment.setArguments(args);

		new DetailPresenter(fragment, new DetailModel());

		return fragment;
	}
}
