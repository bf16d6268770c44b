/*
 * Lets the user pick lessons of one course and queue them for download. onCreate reads the course,
 * media type and optional lesson id, then initViews builds the toolbar, the storage bar, the
 * presenter and the selectable list. The presenter delivers lessons to showLessonList, which loads
 * existing download records and preselects the requested lesson. Selection changes arrive through
 * onDataChanged, where updateSelection drops already-downloaded lessons. Submitting goes through
 * f, the storage-permission aspect and SubmitClickInvoker to submitDownload; showDownloadQueued
 * then opens the downloading page and closes this screen.
 */
package com.ximalaya.xmlyeducation.pages.batchdownload;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.permissions.NeedsPermission;
import com.ximalaya.ting.android.permissions.PermissionAspect;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.FileUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.xmlyeducation.pages.minedownload.DownloadDataListener;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.widgets.ListDividerDecoration;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchDownloadActivity extends BaseLoaderActivity implements View.OnClickListener, BatchDownloadContract.View, DownloadDataListener {
    private TextView selectText;
    private BatchDownloadAdapter adapter;
    private RecyclerView lessonRecyclerView;
    private LinearLayoutManager layoutManager;
    private ImageView selectAllIcon;
    private TextView selectedCountText;
    private Button submitButton;
    /**
     * Whether every lesson not yet downloaded is selected; it is flipped directly on select-all
     * clicks and set again from counts in updateSelection.
     */
    private boolean allSelected;
    private BatchDownloadContract.Presenter presenter;
    /**
     * The lessons picked that are not yet downloaded; the field is null until the first selection
     * callback, and submitDownload treats null as no selection.
     */
    private List<LessonBean> selectedLessons;
    private List<LessonBean> lessons;
    /**
     * 20001 gives the audio title and 20002 the video title; 20002 also hides lesson sizes in the
     * adapter.
     */
    private int type;
    private long courseId;
    private long lessonId;
    private static JoinPoint.StaticPart downloadJoinPoint;
    private static Annotation submitAnnotation;


    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Built once when the class loads, so each call to f only binds this static part to the
        // current instance.
        Factory downloadFactory = new Factory("BatchDownloadActivity.java", BatchDownloadActivity.class);
        downloadJoinPoint = downloadFactory.makeSJP("method-execution",
                downloadFactory.makeMethodSig("1", "onSubmitClick",
                        "com.ximalaya.xmlyeducation.pages.batchdownload.BatchDownloadActivity", "", "", "", "void"), 150);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras must be read before initViews, because getTitleBar picks its title from type
        // and the presenter is built with courseId and type. type is narrowed to int, and a
        // missing extra leaves -1.
        courseId = numberExtra(intent, "courseId");
        type = (int) numberExtra(intent, "type");
        lessonId = numberExtra(intent, "lessonId");
        initViews();
        // The presenter field is assigned only in setPresenter, so it must be set during initViews
        // before destroy() runs.
        presenter.destroy();
    }

    /**
     * The route (bily://batch_download?courseId=...) hands its query values in as strings, an
     * intent built in code as numbers; -1 when the extra is absent.
     */
    private static long numberExtra(Intent intent, String name) {
        Object value = intent.getExtras() != null ? intent.getExtras().get(name) : null;
        // A string that is not a whole number, such as "1.5", makes parseLong throw
        // NumberFormatException; a null extras bundle gives -1 for every name.
        return value != null ? Long.parseLong(value.toString()) : -1;
    }

    private void initViews() {
        setContentView(R.layout.fragment_batch_download);
        // The first getTitleBar call inflates the custom toolbar and wires its back and
        // downloading buttons to onClick.
        getTitleBar().setListener(new ToolbarHelper.ToolBarClickListener() {
            @Override
            public void onToolBarViewClick(View view) {
                onBackPressed();
            }
        });

        new BatchDownloadPresenter(this, courseId, type);

        selectText = (TextView) findViewById(R.id.tv_select_text);
        lessonRecyclerView = (RecyclerView) findViewById(R.id.list);
        selectAllIcon = (ImageView) findViewById(R.id.tv_select_all);
        selectedCountText = (TextView) findViewById(R.id.tv_select_data);
        submitButton = (Button) findViewById(R.id.btn_submit);

        updateDownloadHint();
        submitButton.setText("立即下载");
        layoutManager = new LinearLayoutManager(this);
        lessonRecyclerView.setLayoutManager(layoutManager);
        ListDividerDecoration decoration = new ListDividerDecoration(getResources(), R.color.black_E8E8E8, R.dimen.d_0_5, LinearLayout.VERTICAL);
        decoration.setLeftPadding(AndroidUtils.dp2px(MainApplication.getInstance(), 50));
        lessonRecyclerView.addItemDecoration(decoration);

        selectAllIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        selectText.setOnClickListener(this);
        initAdapter();
    }

    private void updateDownloadHint() {
        final View layoutHint = findViewById(R.id.layout_hint);
        TextView detailText = (TextView) findViewById(R.id.tv_size_desc);
        View progressView = findViewById(R.id.v_progress);
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        layoutHint.setVisibility(View.VISIBLE);
        long totalSpace = FileUtils.getTotalStorageSize();
        long freeSpace = FileUtils.getAvailableStorageSize();
        long usedSpace = totalSpace - freeSpace;
        String description = TimeFormatUtils.formatFileSize(usedSpace) + "/" + TimeFormatUtils.formatFileSize(totalSpace) +
                " 剩余" + TimeFormatUtils.formatFileSize(freeSpace);
        int maxLayoutWidth = AndroidUtils.getScreenWidth(MainApplication.getInstance());
        if (totalSpace != 0) {
            // The bar width is the used share of the screen width: 44 of 64 GB used on a 1080 px
            // screen gives (int)(0.6875 * 1080) = 742 px. With a total of zero, the inflated width
            // stays.
            params.width = (int) (1.0 * usedSpace / totalSpace * maxLayoutWidth);
            progressView.setLayoutParams(params);
        }
        detailText.setText(description);
    }

    private void initAdapter() {
        // The adapter starts in select mode with this activity as its selection listener; its
        // items arrive later from showLessonList.
        adapter = new BatchDownloadAdapter(BatchDownloadActivity.this, type);
        adapter.setSelectionListener(BatchDownloadActivity.this);
        adapter.setSelectMode(true);
        lessonRecyclerView.setAdapter(adapter);
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // Built lazily once and cached in titleBar, so type must already be set on the first call.
        // Any type other than 20001 and 20002 keeps the layout's own title.
        if (titleBar == null) {
            titleBar = new ToolbarHelper((Toolbar) findViewById(R.id.toolbar), this, R.layout.layout_download_toolbar);
            titleBar.getCustomView().findViewById(R.id.tv_download_text).setOnClickListener(this);
            titleBar.getCustomView().findViewById(R.id.tv_back).setOnClickListener(this);
            TextView title = (TextView) titleBar.getCustomView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            if (type == 20001) {
                title.setText("批量下载音频页");
            } else if (type == 20002) {
                title.setText("批量下载视频页");
            }
        }
        return titleBar;
    }

    static final void submitDownload(BatchDownloadActivity activity, JoinPoint joinPoint) {
        // Reached from SubmitClickInvoker.run; an empty or null selection only shows a toast
        // asking for at least one item.
        if (activity.selectedLessons == null || activity.selectedLessons.size() == 0) {
            ToastUtils.showToast(activity, "请至少选择一个下载项", Toast.LENGTH_SHORT);
            return;
        }
        activity.presenter.requestDownload(activity.selectedLessons);
    }

    // Runs submitDownload through the permission aspect; the annotation is looked up by this method's name
    @NeedsPermission(requestCode = 4096, permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE, proceedOnGrant = true)
    public void f() {
        try {
            // Binds the static join point to this instance and packs {activity, join point} as the
            // closure state that SubmitClickInvoker.run reads by index.
            JoinPoint joinPoint = Factory.makeJP(downloadJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.getInstance();
            Object[] state = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new SubmitClickInvoker(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = BatchDownloadActivity.submitAnnotation;
            if (annotation == null) {
                // The first call caches the annotation in the static field. Renaming f makes
                // getDeclaredMethod throw NoSuchMethodException, which is rethrown as it is.
                annotation = BatchDownloadActivity.class.getDeclaredMethod("f")
                        .getAnnotation(NeedsPermission.class);
                BatchDownloadActivity.submitAnnotation = annotation;
            }
            aspect.aroundRequestPermission(proceedingJoinPoint, (NeedsPermission) annotation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, int resultCode, Object... args) {
        super.onPermissionResult(requestCode, resultCode, args);
        // 4096 matches the requestCode in the annotation on f; any result other than granted shows
        // a toast asking for storage permission.
        if (requestCode == 4096 && resultCode != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(this, "请您开启存储卡权限", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Lessons that have a recorded download state are removed from the passed list in place, and
     * only the rest add their downloadSize. For example, selecting lessons of 10, 20 and 30 MB
     * where the 20 MB one is downloaded leaves two entries and 40 MB.
     */
    public void updateSelection(TextView selectedCount, List<LessonBean> selectedLessons) {
        int totalSelectedSize = 0;
        LongSparseArray<Integer> states = adapter.getDownloadStates();
        if (selectedLessons != null && selectedLessons.size() != 0) {
            Iterator iterator = selectedLessons.iterator();
            while (iterator.hasNext()) {
                LessonBean lesson = (LessonBean) iterator.next();
                // Looking up a lesson with default -1 returns -1 only when the lesson has no
                // record; a null or empty state map means nothing is downloaded.
                if (states == null || states.size() == 0 || states.get(lesson.lessonId, -1).intValue() == -1) {
                    totalSelectedSize += lesson.downloadSize;
                } else {
                    iterator.remove();
                }
            }
        }
        this.selectedLessons = selectedLessons;

        int selectedSize = this.selectedLessons.size();
        // Everything counts as selected when selected plus downloaded equals the row count: 10
        // rows with 4 downloaded and 6 selected show the filled icon. No rows or no selection
        // never count as all selected.
        if (adapter.getItemCount() != 0 && selectedSize != 0 &&
                selectedSize + (states != null ? states.size() : 0) == adapter.getItemCount()) {
            allSelected = true;
            selectAllIcon.setImageResource(R.drawable.icon_round_check_fill);
        } else {
            allSelected = false;
            selectAllIcon.setImageResource(R.drawable.icon_round);
        }
        selectedCount.setText(String.format(getString(R.string.text_format_selected), selectedSize, TimeFormatUtils.formatFileSize(totalSelectedSize)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_download_text:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("bily://downloading")));
                break;
            case R.id.tv_select_text:
            case R.id.tv_select_all:
                // This flip only chooses the action; updateSelection later resets allSelected from
                // the counts whenever a selection change is reported.
                allSelected = !allSelected;
                if (allSelected) {
                    selectAllItems();
                } else {
                    deselectAll();
                }
                break;
            case R.id.btn_submit:
                f();
                break;
        }
    }

    public void refreshSelection() {
        updateSelection(selectedCountText, selectedLessons);
    }

    public void selectAllItems() {
        adapter.selectAll();
    }

    public void deselectAll() {
        adapter.clearSelection();
    }

    @Override
    public void onDataChanged(List selectedLessons) {
        this.selectedLessons = selectedLessons;
        refreshSelection();
    }

    @Override
    public void setPresenter(BatchDownloadContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLessonList(ListLessonDataBean dataBean) {
        // A null bean, a null list or an empty list leaves the adapter unchanged and only shows
        // the no-lesson-data toast.
        if (dataBean != null && dataBean.dataList != null && dataBean.dataList.size() > 0) {
            lessons = dataBean.dataList;
            adapter.setItems(lessons);
            LongSparseArray<Integer> downloadStates = getDownloadedLessons();
            // States are set before notifyDataSetChanged, so the first bind already marks
            // downloaded rows.
            adapter.setDownloadStates(downloadStates);
            adapter.notifyDataSetChanged();
            int selectedIndex = 0;
            List<LessonBean> selectedLessons = new ArrayList<>();
            // Preselects each lesson whose id equals lessonId and scrolls to the last match; with
            // no match, an empty selection is set and the list scrolls to 0.
            if (lessonId != -1) {
                for (int i = 0; i < lessons.size(); i++) {
                    LessonBean bean = lessons.get(i);
                    if (bean.lessonId == lessonId) {
                        selectedLessons.add(bean);
                        selectedIndex = i;
                    }
                }
                adapter.setSelectedItems(selectedLessons);
                lessonRecyclerView.scrollToPosition(selectedIndex);
            }
        } else {
            ToastUtils.showToast(MainApplication.getInstance(), "无课时数据", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showDownloadQueued() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("bily://downloading"));
        // Unlike the toolbar shortcut, this intent carries courseId, and finish() removes the
        // selection screen once the download is queued.
        intent.putExtra("courseId", courseId);
        startActivity(intent);
        finish();
    }

    public LongSparseArray<Integer> getDownloadedLessons() {
        // Maps each record's real content id to its status. With no records it returns null rather
        // than an empty map, and callers treat null and empty alike.
        List<DownloadRecord> records = presenter.getDownloadedLessons(courseId);
        LongSparseArray<Integer> downloadStates = null;
        if (records != null && records.size() != 0) {
            downloadStates = new LongSparseArray<>();
            for (DownloadRecord record : records) {
                downloadStates.put(record.getRealContentId(), record.getStatus());
            }
        }
        return downloadStates;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
