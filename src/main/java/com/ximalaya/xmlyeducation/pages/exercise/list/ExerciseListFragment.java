/*
 * Runs an exercise paper as a ViewPager of questions, collects the chosen answers, submits them
 * and shows the outcome. When the view is created, it either loads the result detail of an already
 * passed exam or loads the paper. The presenter then calls showExerciseList, showAnswerResult,
 * showMessage or the status methods. The questions list and the answers map are shared by
 * reference with the pager adapter, so changing them and calling notifyDataSetChanged rebuilds the
 * pages. The result field controls navigation, the answer checks and how confirmExit leaves the
 * screen.
 */
package com.ximalaya.xmlyeducation.pages.exercise.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseItem;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseList;
import com.ximalaya.xmlyeducation.pages.exercise.BaseExerciseFragment;
import com.ximalaya.xmlyeducation.pages.exercise.widget.ExerciseItemView;
import com.ximalaya.xmlyeducation.pages.exercise.widget.ExerciseItemView.OnAnswerChangedListener;
import com.ximalaya.xmlyeducation.pages.exercise.widget.ExerciseProgressView;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ExerciseListFragment extends BaseExerciseFragment
        implements View.OnClickListener, ExerciseListContract.ExerciseListView, ExerciseItemView.OnAnswerChangedListener {
    private long userExamId; // 试卷id
    private long examId; // 试卷id
    private long lessonId; // 课程id

    /**
     * 试卷结果(-1:尚未提交， 0:未通过， 1：通过)
     */
    private int result;

    private ExerciseListContract.ExerciseListPresenter presenter;

    /**
     * viewpage每一页对应的数据
     */
    private ArrayList<ExerciseItem> questions = new ArrayList<>();
    /**
     * Chosen options keyed by question id. A question with no entry counts as unanswered when
     * moving on or submitting, and the pager adapter reads this same map to restore selections.
     */
    private HashMap<Long, HashSet<String>> answers = new HashMap<>();
    private ExercisePagerAdapter pagerAdapter;

    // UI
    private View actionLayout;
    private TextView prevButton;
    private TextView nextButton;
    private ViewPager viewPager;
    private ExerciseProgressView progressView;
    private CustomDialog dialog;

    private View resultView;
    private ImageView resultImage;
    private TextView resultText;
    private TextView resultButton;
    private ViewStub resultStub;

    private ViewStub wrongStub;
    private LinearLayout wrongList;

    private ViewStub deletedStub;
    private View errorView;
    private TextView errorMessageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            examId = args.getLong("userExamId", -1);
            result = args.getInt("result", -1);
            userExamId = args.getLong("userExamId", -1);
            lessonId = args.getLong("lessonId", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // The adapter keeps these same list and map instances, which is why showExerciseList
        // changes them in place instead of replacing them.
        pagerAdapter = new ExercisePagerAdapter(getContext(), questions, answers, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Previous is hidden on the first page. Next is hidden on the last page only when
                // the exam is already passed, since there is nothing left to submit; otherwise
                // Next reads as submit on the last page. With 4 questions, position 3 is the last
                // page.
                prevButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                nextButton.setVisibility(position == pagerAdapter.getCount() - 1 && result == 1 ? View.GONE : View.VISIBLE);
                if (position == pagerAdapter.getCount() - 1) {
                    nextButton.setText(R.string.text_exercise_submit);
                } else {
                    nextButton.setText(R.string.text_exercise_next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A negative margin makes neighbouring pages overlap by 30dp.
        viewPager.setPageMargin(0 - AndroidUtils.dp2px(getContext(), 30));

        progressView = (ExerciseProgressView)view.findViewById(R.id.progress);
        prevButton = (TextView)view.findViewById(R.id.pre);
        nextButton = (TextView)view.findViewById(R.id.next);
        actionLayout = view.findViewById(R.id.layout_action);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        deletedStub = (ViewStub)view.findViewById(R.id.stub_deleted);
        resultStub = (ViewStub)view.findViewById(R.id.stub_result);

        super.onViewCreated(view, savedInstanceState);
        // A passed exam with a known id goes straight to its result detail; everything else,
        // including a missing id of -1, loads the paper.
        if (result == 1 && userExamId > 0) {
            presenter.markExerciseDone(userExamId);
        } else {
            presenter.loadExerciseList(examId);
        }
    }

    @Override
    public void setPresenter(ExerciseListContract.ExerciseListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showExerciseList(ExerciseList list) {
        // Returns to the first page before the lists are replaced; the progress maximum is the
        // question count.
        viewPager.setCurrentItem(0);
        int size = list.questions.size();
        int pageCount = size;

        progressView.setMax(pageCount);

        questions.clear();
        answers.clear();

        // result and userExamId are taken from the response, so later navigation checks and
        // confirmExit use the server's values.
        result = list.result;
        userExamId = list.userExamId; // 更新为真实的userExamId

        questions.addAll(list.questions);
        pagerAdapter.notifyDataSetChanged();

        // With a single question there is no page change to set up the buttons, so the action bar
        // and the label are decided here: the bar is hidden when the exam is passed, and the label
        // reads submit when it is not.
        actionLayout.setVisibility((result == 1 && questions.size() == 1) ? View.GONE : View.VISIBLE); // 做完没有下一页
        if (result != 1 && questions.size() == 1) {
            // 没有做完 最后一页显示 提交按钮
            nextButton.setText(R.string.text_exercise_submit);
        }
    }

    @Override
    public void showMessage(String error) {
        // The stub can be inflated only once, so the view is cached and later messages only
        // replace its text.
        if (errorView == null) {
            errorView = deletedStub.inflate();
            errorMessageView = (TextView)errorView.findViewById(R.id.error_message);;
        }
        errorMessageView.setText(error);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pre) {
            int current = viewPager.getCurrentItem();
            viewPager.setCurrentItem(current - 1);
        } else if (v.getId() == R.id.next) {
            int current = viewPager.getCurrentItem();
            // Unless the exam is already passed, a page needs an entry in answers before moving
            // on, and the warning text differs on the last page. With 5 questions and current 4,
            // current + 1 equals the count, so an answered last page opens the submit confirmation
            // instead of advancing.
            if (result != 1 && !answers.containsKey(questions.get(current).questionId)) {
                // 此页未选择
                ToastUtils.showToast(getContext(), (current + 1) == pagerAdapter.getCount() ? R.string.text_exercise_warning_submit : R.string.text_exercise_warning_next, Toast.LENGTH_SHORT);
            } else {
                if ((current + 1) == pagerAdapter.getCount()) {
                    initEmptyView();
                } else {
                    viewPager.setCurrentItem(current + 1);
                }
            }
        }
    }

    @Override
    public void onAnswerChanged(long questionId, HashSet<String> selected) {
        // Removing empty selections keeps containsKey in onClick meaning answered; a non-empty set
        // is stored as the reference it arrives as.
        if (selected == null || selected.size() == 0) {
            answers.remove(questionId);
        } else {
            answers.put(questionId, selected);
        }
    }

    @Override
    public void showAnswerResult(final ExerciseList list) {
        // result is updated first because the result button's click reads this field, not the
        // list, to choose between marking done and retrying.
        result = list.result;
        progressView.complete();
        if (resultView == null) {
            resultView = resultStub.inflate();
            resultImage = (ImageView)resultView.findViewById(R.id.img_result);
            resultText = (TextView)resultView.findViewById(R.id.text_result);
            resultButton = (TextView)resultView.findViewById(R.id.button_result);
            wrongStub = (ViewStub) resultView.findViewById(R.id.stub_result_wrong);
            // The listener is created only with the first inflation, so it keeps the list from
            // that first call and uses that list's userExamId when marking done.
            resultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultView.setVisibility(View.GONE);
                    if (result ==  1) { // 正确
                        presenter.markExerciseDone(list.userExamId);
                    } else {
                        presenter.loadExerciseList(examId);
                    }
                }
            });
        }

        resultView.setVisibility(View.VISIBLE);
        resultImage.setImageResource(list.result == 1 ? R.drawable.exercise_result_right : R.drawable.exercise_result_wrong);
        resultText.setText(list.result == 1 ? R.string.text_exercise_result_right : R.string.text_exercise_result_wrong);
        resultButton.setText(list.result == 1 ? R.string.text_exercise_result_show : R.string.text_exercise_retry);

        // Questions are listed only for a failed result that has them; a passed result, or one
        // without questions, hides any list already shown.
        if (list.result != 1 && list.questions != null && list.questions.size() > 0) {
            if (wrongList == null) {
                wrongList = (LinearLayout) wrongStub.inflate();
            }
            wrongList.setVisibility(View.VISIBLE);
            // The first two children come from the layout and are kept. Rows added by an earlier
            // result are removed, so with 5 children, 3 old rows go before the new ones are added.
            wrongList.removeViews(2, wrongList.getChildCount() - 2);
            for (ExerciseItem item : list.questions) {
                TextView textView = new TextView(getContext());
                textView.setTextColor(getResources().getColor(R.color.color_333333));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                StringBuilder builder = new StringBuilder(item.title);
                builder.append("  (");
                // Types 1, 2 and 3 each pick a label; any other type leaves empty parentheses. A
                // title Q of type 2 reads Q  (multi label).
                switch (item.type) {
                    case 1:
                        builder.append(getString(R.string.text_exercise_result_radio));
                        break;
                    case 2:
                        builder.append(getString(R.string.text_exercise_result_multi));
                        break;
                    case 3:
                        builder.append(getString(R.string.text_exercise_result_judge));
                    default:
                        break;
                }
                builder.append(")");
                textView.setText(builder);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Rows get a 10dp margin on the left, top and right, and none at the bottom.
                params.setMargins(AndroidUtils.dp2px(getContext(), 10), AndroidUtils.dp2px(getContext(), 10), AndroidUtils.dp2px(getContext(), 10), 0);
                wrongList.addView(textView, params);
            }
        } else if (wrongList != null) {
            wrongList.setVisibility(View.GONE);
        }
    }

    @Override
    public void findView(int toastTextResId) {
        ToastUtils.showToast(getContext(), toastTextResId, Toast.LENGTH_SHORT);
    }

    @Override
    public void showStatus(int type, int errorDrawable, String errorText, View.OnClickListener retry) {
        super.showStatus(type, errorDrawable, errorText, retry);
    }

    public void confirmExit() {
        // A positive result or a visible error view lets the screen close at once. Only result 1
        // reports back: it calls setResult with the lesson id, user exam id and result, and sends
        // a local broadcast on action_exercise carrying the lesson id and result.
        if (result > 0 || (errorView != null && errorView.getVisibility() == View.VISIBLE)) {
            if (result == 1) {
                Intent data = new Intent(Intent.ACTION_VIEW);
                data.putExtra("lessonId", lessonId);
                data.putExtra("userExamId", userExamId);
                data.putExtra("result", result);

                // pass result to caller
                getActivity().setResult(Activity.RESULT_OK, data);

                // notify via local broadcast
                Intent broadcast = new Intent("action_exercise");
                broadcast.putExtra("lessonId", lessonId);
                broadcast.putExtra("data", result);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
            }

            getActivity().finish();
            return;
        }
        // Otherwise each call toggles the leave dialog: a dialog that is showing is dismissed and
        // dropped, or else a new one asks whether to leave, and its positive button finishes the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        } else {
            dialog = new CustomDialog.DialogBuilder(getActivity())
                    .setIcon(R.drawable.exercise_leave)
                    .setMessageRes(R.string.text_exercise_leave)
                    .setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.text_exercise_confirm_leave, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Opens the submit confirmation, first dismissing any dialog still showing so that only one is
     * on screen. Confirming passes examId and the current answers map to the presenter.
     */
    private void initEmptyView() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CustomDialog.DialogBuilder(getActivity())
                .setIcon(R.drawable.exercise_confirm)
                .setMessageRes(R.string.text_exercise_confirm_submit)
                .setNegativeButton(R.string.text_exercise_submit_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.text_exercise_submit_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.submitAnswers(examId, answers);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public int getContentFrameId() {
        return R.id.frame_content;
    }

    /**
     * Pages are built from the shared question list. Each page gets the saved selection for its
     * question, possibly null, so moving back shows earlier choices.
     */
    private static class ExercisePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ExerciseItem> items;
        private HashMap<Long, HashSet<String>> answers;
        private OnAnswerChangedListener listener;


        public ExercisePagerAdapter(Context context, ArrayList<ExerciseItem> items, HashMap<Long, HashSet<String>> answers,
                                    OnAnswerChangedListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
            this.answers = answers;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ExerciseItem item = items.get(position);
            View view = new ExerciseItemView(context, item, position, listener, answers.get(item.questionId)).createView(container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so a new
            // paper or cleared answers are never shown on old page views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}
