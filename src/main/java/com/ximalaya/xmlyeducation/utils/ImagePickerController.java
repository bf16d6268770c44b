/*
 * Runs a pick-then-crop flow for images on behalf of one Activity or Fragment and delivers the
 * resulting paths to an OnFinishCallback. openGallery goes through PermissionAspect for storage
 * write permission and then opens the multi-image picker; the host must forward its
 * onActivityResult calls here. Picked paths are queued in cropQueue. If the user chooses to crop,
 * they go one at a time to ImageUtils, and each crop output or its uncropped source is added to
 * currentPhotos. When the queue runs empty, the callback receives the list and the quality flag,
 * and reset clears the state. The static previewImage overloads only display images.
 */
package com.ximalaya.xmlyeducation.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ximalaya.ting.android.permissions.NeedsPermission;
import com.ximalaya.ting.android.permissions.PermissionAspect;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.FileUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.ImageUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.NoProguard;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.ImagePickerCallback;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.MultiImageSelectorActivity;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.preview.ImagePreviewActivity;
import com.ximalaya.ting.android.xmlyeducation.imagepicker.preview.PreviewImageFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.widgets.CustomDialog.DialogBuilder;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 启动，控制选择图片流程的入口
 */
public class ImagePickerController implements NoProguard {
    private static final String TAG = ImagePickerController.class.getSimpleName();
    /**
     * File the current crop writes to, as returned by ImageUtils; onActivityResult checks whether
     * it exists to tell whether the crop produced output.
     */
    private File cropFile;
    /**
     * Picked path of the image being cropped, added instead of the crop output when no output file
     * exists.
     */
    private String cropSourcePath;
    /**
     * openGallery sets one of these; when fragment is set it takes priority over activity in
     * showCropOrOriginal and processNextCrop.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * Paths collected so far. reset assigns a new list instead of clearing this one, so the list
     * already handed to the callback keeps its contents.
     */
    private List<String> currentPhotos = new ArrayList();
    /**
     * Paths still waiting to be cropped, taken in order by processNextCrop.
     */
    protected LinkedBlockingQueue<String> cropQueue = new LinkedBlockingQueue<String>();
    private OnFinishCallback onFinishCallback;
    /**
     * Flag read from the picker result and passed to the callback unchanged.
     */
    private boolean originalQuality = false;


    /**
     * Runs after the callback so that a later pick starts with no leftover paths, queue entries or
     * crop files.
     */
    private void reset() {
        currentPhotos = new ArrayList<>();
        originalQuality = false;
        cropFile = null;
        cropSourcePath = null;
        cropQueue.clear();
    }

    /**
     * Keeps the caller's list itself, not a copy, so paths added by the flow are appended to that
     * list.
     */
    public void setCurrentPhotos(List<String> files) {
        currentPhotos = files;
    }

    /**
     * Asks whether to crop. Confirming starts cropping the queue filled by extractPhotos;
     * cancelling adds the picked paths as they are and finishes at once. The dialog is shown on
     * the fragment's activity when available, else on the stored activity; with neither, nothing
     * is shown.
     */
    public void showCropOrOriginal(final List<String> processedPhotos) {
        Activity mAct = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
        if (mAct == null) {
            return;
        }

        new DialogBuilder(mAct)
                .setTitle("是否要裁剪图片")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processNextCrop();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback receives currentPhotos itself; reset then swaps in a fresh
                        // list and empties the crop queue.
                        currentPhotos.addAll(processedPhotos);
                        if (onFinishCallback != null) {
                            onFinishCallback.onFinish(currentPhotos, originalQuality);
                            reset();
                        }
                    }
                })
                .show();
    }


    @NeedsPermission(
            permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE,
            proceedOnGrant = true,
            requestCode = 291)
    public void openGallery(Fragment fragment, int maxCount) throws Throwable {
        // Builds the join point for this call from the static part created in initJoinPoints.
        JoinPoint joinPoint = Factory.makeJP(fragmentJoinPoint, this, this, fragment, Conversions.intObject(maxCount));
        PermissionAspect aspect = PermissionAspect.getInstance();
        // The call goes through PermissionAspect.aroundRequestPermission together with this overload's
        // NeedsPermission annotation.
        Object[] state = {this, fragment, Conversions.intObject(maxCount), joinPoint};
        // state holds the values openGalleryFromFragment takes, in its parameter order:
        // controller, fragment, boxed count and join point.
        ProceedingJoinPoint proceedingJoinPoint = new ImagePickerFragmentInvoker(state).linkClosureAndJoinPoint(69648);
        // The annotation is found by reflection on the first call and kept in a static field for
        // later calls.
        Annotation annotation = fragmentAnnotation;
        if (annotation == null) {
            annotation = ImagePickerController.class.getDeclaredMethod("openGallery", Fragment.class, int.class)
                    .getAnnotation(NeedsPermission.class);
            fragmentAnnotation = annotation;
        }
        // The aspect receives the annotation's permission, request code and proceedOnGrant values
        // and decides whether to proceed into the picker.
        aspect.aroundRequestPermission(proceedingJoinPoint, (NeedsPermission) annotation);
    }

    // Woven body of openGallery(Fragment, int), run through ImagePickerFragmentInvoker
    static final void openGalleryFromFragment(ImagePickerController imagePickerController, Fragment fragment, int maxCount, JoinPoint joinPoint) {
        // The picked photos come back to this fragment's onActivityResult with request code 8.
        imagePickerController.fragment = fragment;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.MAX_COUNT_KEY, maxCount), 8);
    }


    private static JoinPoint.StaticPart fragmentJoinPoint = null;
    private static Annotation fragmentAnnotation = null;


    @NeedsPermission(
            permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE,
            proceedOnGrant = true,
            requestCode = 291)
    public void openGallery(Activity activity, int maxCount) throws Throwable {
        // Same sequence as the Fragment overload, with its own static part and cached annotation.
        JoinPoint joinPoint = Factory.makeJP(activityJoinPoint, this, this, activity, Conversions.intObject(maxCount));
        PermissionAspect aspect = PermissionAspect.getInstance();
        Object[] state = {this, activity, Conversions.intObject(maxCount), joinPoint};
        ProceedingJoinPoint proceedingJoinPoint = new ImagePickerActivityInvoker(state).linkClosureAndJoinPoint(69648);
        Annotation annotation = activityAnnotation;
        if (annotation == null) {
            annotation = ImagePickerController.class.getDeclaredMethod("openGallery", Activity.class, int.class)
                    .getAnnotation(NeedsPermission.class);
            activityAnnotation = annotation;
        }
        aspect.aroundRequestPermission(proceedingJoinPoint, (NeedsPermission) annotation);
    }

    // Woven body of openGallery(Activity, int), run through ImagePickerActivityInvoker
    static final void openGalleryFromActivity(ImagePickerController imagePickerController, Activity activity, int maxCount, JoinPoint joinPoint) {
        // The picked photos come back to this activity's onActivityResult with request code 8.
        imagePickerController.activity = activity;
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.MAX_COUNT_KEY, maxCount), 8);
    }

    private static JoinPoint.StaticPart activityJoinPoint = null;
    private static Annotation activityAnnotation = null;

    /**
     * Returns true when the request code belongs to this flow (8, 2 or ImageUtils.REQUEST_CROP),
     * and false otherwise so the host can handle the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode = " + requestCode);
        switch (requestCode) {
            case 8:
                // A failed or cancelled pick ends here; the callback is not called and the state
                // stays as it was.
                if (resultCode != Activity.RESULT_OK) {
                    Log.e(TAG, "resultCode = " + resultCode);
                    break;
                } else {
                    if (data != null) {
                        // For an IS_CAMERA result cropping starts at once without asking;
                        // extractPhotos is still needed because it fills cropQueue and reads the
                        // quality flag.
                        if (data.getBooleanExtra("IS_CAMERA", false)) {
                            extractPhotos(data);
                            processNextCrop();
                        } else {
                            List<String> photos = extractPhotos(data);
                            // With no paths, no dialog is shown and the callback is not called.
                            if (photos != null && photos.size() > 0) {
                                showCropOrOriginal(photos);
                            }
                        }
                    }
                    break;
                }
            case 2:
                // Case 2 restarts cropping on the current cropFile alone: the queue is emptied and
                // then holds only that path.
                if (cropFile.exists()) {
                    cropQueue.clear();
                    String path = cropFile.getAbsolutePath();
                    try {
                        // put on an unbounded LinkedBlockingQueue does not wait for space, so it
                        // returns at once.
                        cropQueue.put(path);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "ex");
                    }
                    processNextCrop();
                }
                break;
            case ImageUtils.REQUEST_CROP:
                // If the crop wrote its file, that file's path is added and passed to
                // ImageUtils.compressImage. Otherwise the picked source path is added, so each
                // queued image contributes one path unless its source path is empty.
                if (resultCode == Activity.RESULT_OK) {
                    if (cropFile.exists()) {
                        Log.i(TAG, "crop result " + cropFile.getAbsolutePath());
                        currentPhotos.add(cropFile.getAbsolutePath());
                        ImageUtils.compressImage(BaseApplication.getInstance(), cropFile.getAbsolutePath(), 800, 800);
                    } else {
                        Log.i(TAG, "crop cancel result 1 " + cropFile.getAbsolutePath());
                        if (!TextUtils.isEmpty(cropSourcePath)) {
                            currentPhotos.add(cropSourcePath);
                        }
                    }
                } else {
                    Log.i(TAG, "crop cancel result 2 " + cropFile.getAbsolutePath());
                    if (!TextUtils.isEmpty(cropSourcePath)) {
                        currentPhotos.add(cropSourcePath);
                    }
                }
                // Whatever the crop outcome, this either starts the next queued crop or, with none
                // left, finishes the flow.
                processNextCrop();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Takes the head of cropQueue. With the queue [a, b], the first call crops a; the crop result
     * for a comes back here and crops b; the third call finds the queue empty and calls the
     * callback.
     */
    private void processNextCrop() {
        if (cropQueue != null) {
            Log.i(TAG, " pollCrop size = " + cropQueue.size());
        }
        String path = cropQueue.poll();
        if (path != null) {
            // cropSourcePath keeps the picked path, while cropFile is then replaced by the file
            // that ImageUtils returns for the crop output.
            cropFile = new File(path);
            cropSourcePath = path;
            if (fragment != null) {
                cropFile = ImageUtils.startCropFromFragment(fragment, FileUtils.getFileUri(MainApplication.getInstance(), cropFile), 800);
            } else {
                cropFile = ImageUtils.startCropFromActivity(activity, FileUtils.getFileUri(MainApplication.getInstance(), cropFile), 800);
            }
        } else if (onFinishCallback != null) {
            onFinishCallback.onFinish(currentPhotos, originalQuality);
            reset();
        }
    }

    /*
     * 收集照片路径信息
     */
    private List<String> extractPhotos(Intent data) {
        // Cleared first so paths from an earlier pick are not cropped again.
        cropQueue.clear();
        List<String> list = new ArrayList<>();
        // A missing RESULT_KEY extra yields an empty list and an empty queue; the quality flag
        // defaults to false.
        ArrayList<String> jsonResult = data.getStringArrayListExtra("RESULT_KEY");
        originalQuality = data.getBooleanExtra("IMAGE_QUALITY_KEY", false);
        if (jsonResult != null) {
            Log.i(TAG, "getPhotoInfo jsonResult =" + jsonResult.size());
            for (String s : jsonResult) {
                list.add(s);
                try {
                    cropQueue.put(s);
                } catch (InterruptedException e) {
                    Log.e(TAG, "ex");
                }
            }
        }
        return list;

    }

    /**
     * 外部调用设置对外回调结果，完成
     */
    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    /**
     * Receives the collected paths and the quality flag when the queue is empty or cropping is
     * declined.
     */
    public interface OnFinishCallback {
        void onFinish(List<String> photos, boolean originalQuality);
    }


    /**
     * 预览单张图片
     *
     * @param context Context
     * @param imgPath 需要预览的图片路径
     */
    public static void previewImage(@NonNull final Context context,
                                    @NonNull final String imgPath) {

        // Wraps the single path in a list so it is shown as the only image, at index 0.
        List<String> urls = new ArrayList<>(1);
        urls.add(imgPath);
        previewImage(context, urls, 0);
    }

    /**
     * 预览图片列表
     *
     * @param context       Context
     * @param imgPathList   图片路径列表
     * @param initIndex     初始位置
     */
    public static void previewImage(@NonNull final Context context,
                                    @NonNull final List<String> imgPathList,
                                    final int initIndex) {

        // The list is turned into a String array for the intent extra; initIndex is passed on
        // without a range check.
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("IntentExtKeyStrArrImageUrls",
                imgPathList.toArray(new String[imgPathList.size()]));
        intent.putExtra("IntentExtKeyIntCurrentIndex",
                initIndex);
        context.startActivity(intent);
    }

    /**
     * 以Fragment形式预览图片，默认从contentView里取容器
     * 图片单击关闭预览
     */
    public static void previewImage(@NonNull final FragmentManager manager,
                                    @NonNull final String url) {

        // Uses android.R.id.content, the activity's content frame, as the container, so callers
        // need no container of their own.
        previewImage(manager, android.R.id.content, url);
    }

    /**
     * 以Fragment形式预览图片
     * 图片单击关闭预览
     *
     * @param manager FragmentManager
     * @param url     需要预览的图片路径
     */
    public static void previewImage(@NonNull final FragmentManager manager,
                                    @IdRes final int containerId,
                                    @NonNull final String url) {

        List<String> urls = new ArrayList<>(1);
        urls.add(url);
        previewImage(manager, containerId, urls, 0, null);
    }

    public static void previewImage(@NonNull final FragmentManager manager,
                                    @IdRes final int containerId,
                                    @NonNull final String url,
                                    @Nullable final ImagePickerCallback callback) {

        List<String> urls = new ArrayList<>(1);
        urls.add(url);
        previewImage(manager, containerId, urls, 0, callback);
    }

    /**
     * 以Fragment形式预览图片，默认从contentView里取容器
     * 图片单击关闭预览
     *
     * @param manager  FragmentManager
     * @param urls     需要预览的图片路径列表
     * @param position 初始位置
     */
    public static void previewImage(@NonNull final FragmentManager manager,
                                    @NonNull final List<String> urls,
                                    final int position) {

        previewImage(manager, android.R.id.content, urls, position);
    }

    /**
     * 以Fragment形式预览图片
     * 图片单击关闭预览
     *
     * @param manager FragmentManager
     * @param urls    需要预览的图片路径列表
     */
    public static void previewImage(@NonNull final FragmentManager manager,
                                    @IdRes final int containerId,
                                    @NonNull final List<String> urls,
                                    final int position) {

        previewImage(manager, containerId, urls, position, null);
    }

    /**
     * 以Fragment形式预览图片
     * 图片单击关闭预览
     *
     * @param manager FragmentManager
     * @param urls    需要预览的图片路径列表
     */
    public static void previewImage(@NonNull final FragmentManager manager,
                                    @IdRes final int containerId,
                                    @NonNull final List<String> urls,
                                    final int position,
                                    @Nullable final ImagePickerCallback callback) {
        // The urls are copied into a new ArrayList, so later changes to the caller's list do not
        // reach the fragment.
        final PreviewImageFragment fragment =
                PreviewImageFragment.newInstance(position, new ArrayList<String>(urls));
        fragment.setCallback(callback);
        // A click reported by the fragment removes it again, which is how the preview closes.
        fragment.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
        });
        // commitAllowingStateLoss lets the add, and the remove on click, run even after the host
        // has saved its state, at the risk that the change is lost on restore.
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }


    static {
        // This block comes after the declarations that initialise fragmentJoinPoint and
        // activityJoinPoint to null. Static initialisers run in textual order, so placing the
        // block above them would let those initialisers wipe the values it sets.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each static part records an openGallery overload's signature, parameter types and names,
        // which openGallery passes to Factory.makeJP.
        Factory factory = new Factory("ImagePickerController.java", ImagePickerController.class);
        fragmentJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openGallery", "com.ximalaya.xmlyeducation.utils.ImagePickerController", "android.support.v4.app.Fragment:int", "fragment:count", "", "void"), 106);
        activityJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openGallery", "com.ximalaya.xmlyeducation.utils.ImagePickerController", "android.app.Activity:int", "activity:count", "", "void"), 116);
    }

}
