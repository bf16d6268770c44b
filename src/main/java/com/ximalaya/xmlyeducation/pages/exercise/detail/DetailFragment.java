/*
 * Shows the summary of one exercise paper before the user starts it. The arguments supply the user
 * exam id and a cover URL. Glide loads the cover as soon as the views exist, and then the
 * presenter is asked to load the detail; it answers through showDetail, showError or the inherited
 * status methods. Start taps go to the host context when it implements OnStartListener.
 */
package com.ximalaya.xmlyeducation.pages.exercise.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.exercise.ExerciseDetail;
import com.ximalaya.xmlyeducation.pages.exercise.BaseExerciseFragment;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

public class DetailFragment extends BaseExerciseFragment implements DetailContract.View {
    /**
     * This is -1 when the argument is missing, and it is passed to the presenter unchanged.
     */
    private long userExamId; // 试卷id
    private String cover;

    private DetailContract.Presenter presenter;
    private OnStartListener listener;

    private TextView descView;
    private TextView countView;
    private TextView startView;
    private ShapedImageView coverView;
    private ViewStub deletedStub;
    private View errorView;
    private TextView errorMessageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements OnStartListener receives start taps; otherwise listener
        // stays null and showDetail leaves the start button without a click handler.
        if (context instanceof OnStartListener) {
            listener = (OnStartListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userExamId = args.getLong("userExamId", -1);
            cover = args.getString("cover");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        descView = (TextView)view.findViewById(R.id.desc);
        countView = (TextView)view.findViewById(R.id.count);
        startView = (TextView)view.findViewById(R.id.start);
        coverView = (ShapedImageView) view.findViewById(R.id.cover);
        deletedStub = (ViewStub) view.findViewById(R.id.deleted);
        // The cover comes from the arguments, not from the loaded detail, so it can appear before
        // the request finishes.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).into(coverView);
        }

        super.onViewCreated(view, savedInstanceState);
        // setPresenter must already have been called, because presenter is used here without a
        // null check; the load starts only after the base class's onViewCreated has run.
        presenter.loadDetail(userExamId);
    }

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDetail(ExerciseDetail detail) {
        descView.setText(detail.examName);
        // The string resource is formatted with the question count, so a paper with 10 questions
        // fills its placeholder with 10.
        countView.setText(String.format(getString(R.string.text_count_exercise), detail.questionCount));
        if (listener != null) {
            startView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStartExercise();
                }
            });
        }
    }

    @Override
    public void showError(String error) {
        // A ViewStub can be inflated only once, so the inflated view is cached and later errors
        // only update its text.
        if (errorView == null) {
            errorView = deletedStub.inflate();
            errorMessageView = (TextView)errorView.findViewById(R.id.error_message);;
        }
        errorMessageView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getContentFrameId() {
        return R.id.frame_content;
    }

    public interface OnStartListener {
        void onStartExercise();
    }
}
