/*
 * Lets the user write a text, shown with an n/500 counter, and attach up to nine images, then
 * posts it as a practice for the stage and option ids passed in the intent. Picked images go into
 * a blocking queue that a background worker drains. The worker hands each image to uploadImage,
 * which compresses and uploads it. Results come back as messages to a main-thread handler, which
 * either caches the remote URL or re-queues the item. Tapping post sends message 2000, which
 * publishes only once every picked path has a cached URL and otherwise waits for the next
 * successful upload to check again. publishPlan stops the worker and sends the text with the
 * collected URLs.
 */
package com.ximalaya.xmlyeducation.pages.actionplan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.BitmapUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.FeedImgWrapper;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.AddPracticeBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;
import com.ximalaya.xmlyeducation.bean.common.UploadImgsBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.actionplan.adapter.ChooseActionBinder;
import com.ximalaya.xmlyeducation.pages.actionplan.adapter.ChooseImageBinder;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.ImagePickerController;
import com.ximalaya.xmlyeducation.utils.StageCache;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import me.drakeet.multitype.MultiTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 新建反馈页面
 */
public class AddActionPracticeActivity extends BaseLoaderActivity
        implements View.OnClickListener, ToolbarHelper.ToolBarClickListener {

    public static final String TAG = AddActionPracticeActivity.class.getSimpleName();

    private TextView cancelView;
    private TextView postView;
    private TextView optionNameView;
    private TextView countView;
    private EditText contentEdit;
    private RecyclerView imageList;
    private MultiTypeAdapter adapter;
    /**
     * Grid contents in display order: the picked image paths as Strings, followed by the add item
     * while fewer than nine images are shown.
     */
    private List items;
    /**
     * Local paths of picked images whose URL has not yet been moved into uploadedUrls; case 2000
     * removes each path as it collects its URL.
     */
    private List<String> imagePaths;
    /**
     * Remote URLs, in the order they are passed to addPractice; filled only by case 2000.
     */
    private List<String> uploadedUrls;
    private ChooseActionBinder addItemBinder;
    private ChooseImageBinder imageBinder;
    private ChooseActionBinder.ChooseActionItem addItem;
    private ImagePickerController imagePicker;
    /**
     * Maps a local path to its uploaded URL. The handler writes it on the main thread and case
     * 2000 reads it.
     */
    private Map<String, String> urlCache = new ConcurrentHashMap<>();
    /**
     * Set by case 2000 and cleared by publishPlan or by a final upload failure in case 1001.
     */
    private boolean uploadFinished = false;

    /**
     * Both ids are read from the intent in onCreate; -1 means the extra was absent.
     */
    private long optionId;
    private long stageId;

    private CustomDialog exitDialog;

    /**
     * Bound to the main looper, so every upload result and publish check runs on the UI thread one
     * message at a time. That keeps urlCache, imagePaths and uploadFinished consistent without
     * locks. 1000 carries a success, 1001 a failure and 2000 a publish check.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    UploadItem success = (UploadItem) msg.obj;
                    urlCache.put(success.localPath, success.remoteUrl);
                    // uploadFinished turns true only once the post button has started a publish
                    // attempt. After that, until the publish is sent or an image fails for good,
                    // every completed upload re-runs the 2000 check, so publishing happens when
                    // the last pending image arrives.
                    if (uploadFinished) {
                        Message publishMessage = Message.obtain();
                        publishMessage.what = 2000;
                        sendMessage(publishMessage);
                    }
                    break;
                case 1001:
                    UploadItem retry = (UploadItem) msg.obj;
                    // retryCount starts at 0 and rises once per failure. An image is therefore
                    // tried three times in all, and the third failure stops the worker until post
                    // is tapped again.
                    if (retry.retryCount >= 2) {
                        if (uploadFinished) {
                            dismissProgressDialog();
                            uploadFinished = false;
                        }
                        // Interrupting wakes the worker from take() or ends its loop at the next
                        // check.
                        uploadThread.interrupt();
                        // Kept in the queue with a fresh count, so the next post tap uploads it.
                        retry.retryCount = 0;
                        uploadQueue.add(retry);
                        ToastUtils.showToast(
                                MainApplication.getAppContext(), "图片上传出错，请检查您的网络状态", Toast.LENGTH_SHORT);
                    } else {
                        retry.retryCount++;
                        uploadQueue.add(retry);
                    }
                    break;
                case 2000:
                    // A worker that a failed image stopped is rebuilt here, also after a post tap.
                    if (uploadThread.isInterrupted() || !uploadThread.isAlive()) {
                        uploadThread = createUploadThread();
                        uploadThread.start();
                    }
                    uploadFinished = true;
                    // Moves each path that already has a URL into uploadedUrls and returns at the
                    // first path still pending. For example, with three paths and only the first
                    // two cached, one path stays in imagePaths, two URLs go to uploadedUrls, and
                    // the next pass starts from the third.
                    for (Iterator<String> iterator = imagePaths.iterator(); iterator.hasNext(); ) {
                        String localPath = iterator.next();
                        String remoteUrl = urlCache.get(localPath);
                        if (remoteUrl == null) {
                            return;
                        }
                        uploadedUrls.add(remoteUrl);
                        iterator.remove();
                    }
                    // Reached only when the loop emptied imagePaths, meaning every picked image
                    // has a URL.
                    publishPlan();
                    break;
            }
        }
    };

    /**
     * One image in the upload pipeline: remoteUrl is set on success, and retryCount counts the
     * failures seen by case 1001.
     */
    private static class UploadItem {
        String localPath;
        String remoteUrl;
        int retryCount;
    }

    /**
     * Filled by the UI thread and drained by the worker, which sleeps in take() until an item
     * arrives.
     */
    private LinkedBlockingQueue<UploadItem> uploadQueue = new LinkedBlockingQueue<>();
    /**
     * Created with the activity but started only at the end of onCreate, so an activity that
     * finished early for missing ids never starts it.
     */
    private Thread uploadThread = createUploadThread();

    /**
     * Builds a new worker, since a finished thread cannot be started again.
     */
    private Thread createUploadThread() {
        return new Thread() {
        @Override
        public void run() {
            // The network result is not waited for here. The item is passed to uploadImage, the
            // loop goes back to take(), and the outcome arrives only through the two callbacks
            // below.
            while (!isInterrupted()) {
                UploadItem item;
                try {
                    item = uploadQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                uploadImage(item, new Function1<UploadImgsBean, Unit>() {
                    @Override
                    public Unit invoke(UploadImgsBean bean) {
                        // A missing or empty data list counts as a failure and takes the retry
                        // path; otherwise the origin URL of the first entry is kept.
                        if (bean == null || bean.data == null || bean.data.size() <= 0) {
                            retryUpload(item);
                        } else {
                            FeedImgWrapper imageUrl = bean.data.get(0);
                            item.remoteUrl = imageUrl.origin;
                            Message message = Message.obtain();
                            message.what = 1000;
                            message.obj = item;
                            handler.sendMessage(message);
                        }
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable error) {
                        retryUpload(item);
                        return null;
                    }
                });
            }
        }
    };
    }

    /**
     * Reports a failed item to the handler, which decides whether to re-queue it or stop the
     * worker.
     */
    private void retryUpload(UploadItem item) {
        Message message = Message.obtain();
        message.what = 1001;
        message.obj = item;
        handler.sendMessage(message);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取行动方案传递的参数
        optionId = getIntent().getLongExtra("optionId", -1);
        stageId = getIntent().getLongExtra("stageId", -1);
        // Either id missing ends the page before any layout is set.
        if (stageId == -1 || optionId == -1) {
            //错误的intent
            Log.e(TAG, "参数错误");
            finish();
            return;
        }

        setContentView(R.layout.activity_add_feedback);
        getTitleBar().showActionBar();
        String optionContent = getIntent().getStringExtra("optionContent");
        optionNameView = findViewById(R.id.tv_option_name);
        contentEdit = findViewById(R.id.et_content);
        countView = findViewById(R.id.tv_count);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Post can be tapped only while the text is non-empty, so images alone cannot be
                // published.
                if (s.length() != 0) {
                    postView.setClickable(true);
                    postView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                } else {
                    postView.setClickable(false);
                    postView.setTextColor(getResources().getColor(R.color.color_7fffffff));
                }

                // Shows the current length against 500; for example, 12 characters give 12/500.
                countView.setText(String.format(
                        Locale.getDefault(),
                        "%d/%d",
                        s.length(), 500));
            }
        });

        imageList = findViewById(R.id.rv_images);
        imageList.setLayoutManager(new GridLayoutManager(BaseApplication.getInstance(), 5));
        adapter = new MultiTypeAdapter();
        addItemBinder = new ChooseActionBinder();
        imageBinder = new ChooseImageBinder(this);
        adapter.register(String.class, imageBinder);
        adapter.register(ChooseActionBinder.ChooseActionItem.class, addItemBinder);
        addItemBinder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Limits the gallery to the slots left out of nine; for example, 6 picked
                    // images open it with 3.
                    imagePicker.openGallery(AddActionPracticeActivity.this, 9 - imagePaths.size());
                } catch (Throwable e) {
                    Log.e(TAG, "openGallery", e);
                }
            }
        });
        imageBinder.setImageListener(new ChooseImageBinder.ChooseImageListener.EmptyChooseImageListener() {
            @Override
            public void onImageRemoved(int position) {
                super.onImageRemoved(position);
                // Images sit before the add item in items, so the same position indexes both
                // imagePaths and items.
                String path = imagePaths.remove(position);
                uploadQueue.remove(path);
                items.remove(position);
                addItem.position = imagePaths.size();
                addItem.selected = 9;
                // Going from nine images to eight is the only removal that needs the add item
                // back, because it was dropped when the ninth image arrived.
                if (imagePaths.size() == 8) {
                    //从9张删到8张时，重新插入加号
                    items.add(addItem);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onImageClicked(int position) {
                super.onImageClicked(position);
                ImagePickerController.previewImage(AddActionPracticeActivity.this, imagePaths, position);
            }
        });
        addItem = new ChooseActionBinder.ChooseActionItem();
        addItem.selected = 5;
        items = new ArrayList();
        imagePaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        // The grid starts with only the add item.
        items.add(addItem);
        adapter.setItems(items);
        imageList.setAdapter(adapter);

        imagePicker = new ImagePickerController();
        imagePicker.setOnFinishCallback(new ImagePickerController.OnFinishCallback() {
            @Override
            public void onFinish(List<String> paths, boolean isOriginal) {
                // A cancelled or empty pick changes nothing.
                if (paths == null || paths.size() == 0) {
                    return;
                }
                imagePaths.addAll(paths);
                List<UploadItem> uploadItems = new ArrayList<>();
                for (String path : paths) {
                    UploadItem uploadItem = new UploadItem();
                    uploadItem.localPath = path;
                    uploadItems.add(uploadItem);
                }
                // Each new path is queued at once, so uploads run while the user is still typing.
                uploadQueue.addAll(uploadItems);

                // Inserted before the last element, which is the add item, so the add item stays
                // at the end.
                items.addAll(items.size() - 1, paths);
                addItem.position = imagePaths.size();
                addItem.selected = 9;
                // Ten elements means nine images plus the add item. For example, 6 images plus 3
                // picked give 10, so the add item is dropped and the gallery cannot be reopened.
                if (items.size() == 10) {
                    //添加缩略图后原先的加号移除
                    items.remove(items.size() - 1);
                }
                adapter.notifyDataSetChanged();
            }
        });

        optionNameView.setText(optionContent);

        uploadThread.start();
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // Built lazily. onCreate calls this right after setContentView, so postView exists before
        // the text watcher can touch it.
        if (titleBar == null) {
            titleBar = new ToolbarHelper(
                    findViewById(R.id.tool_bar),
                    this,
                    R.layout.toolbar_addfeedback);
            cancelView = titleBar.getCustomView().findViewById(R.id.tv_cancel);
            postView = titleBar.getCustomView().findViewById(R.id.tv_post);
            postView.setTextColor(getResources().getColor(R.color.color_7fffffff));
            cancelView.setOnClickListener(this);
            postView.setOnClickListener(this);

            // Post starts disabled and greyed out until text is entered.
            postView.setClickable(false);
            postView.setTextColor(getResources().getColor(R.color.color_7fffffff));
        }
        return titleBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_post:
                // The dialog stays up until publishPlan reports a result or an image fails for the
                // third time.
                showProgressDialog();
                // With images, publishing waits in case 2000 for every upload; with none, the
                // request goes straight to the server.
                if (imagePaths.size() > 0) {
                    Message message = Message.obtain();
                    message.what = 2000;
                    handler.sendMessage(message);
                } else {
                    publishPlan();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While posting, back only closes the progress dialog and keeps the page open.
        if (isLoadingDialogShowing()) {
            dismissProgressDialog();
        } else if (TextUtils.isEmpty(contentEdit.getText().toString()) && imagePaths.size() == 0) {
            super.onBackPressed();
        } else {
            // A fragment on the back stack is popped first; only when there is none does the exit
            // dialog ask before the input is discarded.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                showExitDialog();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the worker so it no longer blocks on the queue once the page is gone.
        uploadThread.interrupt();
        super.onDestroy();
    }

    private void showExitDialog() {
        // Keeps only one exit dialog on screen at a time.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // Continue keeps the user editing; exit finishes the page and drops the input. The dialog
        // is not cancelable, so one of the two buttons must be chosen.
        exitDialog = new CustomDialog.DialogBuilder(this)
                .setIcon(R.drawable.ic_img_pop_leave)
                .setTitleRes(R.string.text_edit_confirm)
                .setMessageRes(R.string.text_edit_confirm_message)
                .setPositiveButton(R.string.text_btn_continue_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.text_btn_exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .clearClickListener()
                .setCancelable(false)
                .show();

    }

    /**
     * Compresses the image, then uploads the compressed file as the multipart part "file". The
     * request runs on the io scheduler, and both callbacks run on the main thread.
     */
    private void uploadImage(UploadItem item,
                             @NonNull final Function1<UploadImgsBean, Unit> onSuccess,
                             @NonNull final Function1<Throwable, Unit> onError) {
        if (item == null) {
            return;
        }
        String imagePath = item.localPath;
        Uri imageUri = Uri.fromFile(new File(imagePath));
        BitmapUtils.compressImageAsync(imageUri, false, new BitmapUtils.ImageCallback() {
            @Override
            public void onImageCompressed(Uri compressedUri, boolean isOriginal) {
                // A null or missing compressed file falls through to onError with a null cause,
                // and the worker's callback treats that like any other failure.
                if (compressedUri != null) {
                    File imageFile = new File(compressedUri.getPath());
                    if (imageFile.exists()) {
                        Map<String, File> parts = new HashMap<>();
                        parts.put("file", imageFile);
                        ApiClient oApiClient = ApiClient.Companion.getInstance();
                        if (oApiClient != null) {
                            oApiClient.getServerApi()
                                    .uploadPictures(parts)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<UploadImgsBean>() {
                                        @Override
                                        public void accept(UploadImgsBean bean) throws Exception {
                                            onSuccess.invoke(bean);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable error) throws Exception {
                                            onError.invoke(error);
                                        }
                                    });
                        }
                        // Returning here skips the error call below once an upload request has
                        // been started.
                        return;
                    }
                }
                onError.invoke(null);
            }
        });
    }

    private void publishPlan() {

        //先中断上传图片的线程
        uploadThread.interrupt();
        // Reset so that later upload results no longer trigger case 2000.
        uploadFinished = false;

        ApiClient oApiClient = ApiClient.Companion.getInstance();
        if (oApiClient != null) {
            // subscribeOn still runs the request on io even though it follows observeOn; observeOn
            // delivers both consumers on the main thread.
            oApiClient.getServerApi()
                    .addPractice(stageId, optionId, contentEdit.getText().toString(), uploadedUrls)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<AddPracticeBean>() {
                        @Override
                        public void accept(AddPracticeBean bean) throws Exception {
                            //方案创建成功跳转到我的方案页面
                            StageBean stageBean = new StageBean();
                            // Records userStatus 2 for this stage in StageCache before opening the
                            // user's plan page with the stage id and closing this one.
                            stageBean.stageId = stageId;
                            stageBean.userStatus = 2;
                            StageCache.getInstance().put(stageBean);
                            ToastUtils.showToast(MainApplication.getAppContext(), "发布成功", Toast.LENGTH_SHORT);
                            dismissProgressDialog();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_mineactionplan"));
                            intent.putExtra("stageId", stageId);
                            startActivity(intent);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissProgressDialog();
                            if (throwable instanceof ServiceException) {
                                ServiceException e = (ServiceException) throwable;
                                // These two codes record userStatus 0 for the stage and show the
                                // stage error message instead of the generic one.
                                if (e.getCode() == -2501
                                        || e.getCode() == -2502) {

                                    StageBean stageBean = new StageBean();
                                    stageBean.stageId = stageId;
                                    stageBean.userStatus = 0;
                                    StageCache.getInstance().put(stageBean);

                                    ToastUtils.showToast(AddActionPracticeActivity.this,
                                            getString(R.string.text_stage_error_delete),
                                            Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            // Any other failure, including errors that are not ServiceExceptions,
                            // gets the generic message; the page stays open, so post can be tapped
                            // again.
                            ToastUtils.showToast(AddActionPracticeActivity.this,
                                    "服务器或网络错误", Toast.LENGTH_SHORT);
                        }
                    });
        }
    }
}
