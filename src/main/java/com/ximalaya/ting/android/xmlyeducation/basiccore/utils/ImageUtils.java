/*
 * Sends the intents for taking, picking and cropping pictures, each under its own request code so
 * the caller's onActivityResult can tell the results apart. Every crop shares one builder for a
 * square JPEG written to an output Uri. The startCrop variants make that output a fresh file and
 * return it, since the result arrives later. compressImage reads only the size first, decodes at a
 * power-of-two sample, then scales exactly and overwrites the file.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the camera (request 10001), the gallery (10002) and the system crop (10003), and shrinks
 * a picture file in place.
 */
public class ImageUtils {
    public static final int REQUEST_TAKE_PHOTO = 10001;
    public static final int REQUEST_PICK_PHOTO = 10002;
    public static final int REQUEST_CROP = 10003;

    public static void takePhoto(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These grants let the camera app write into a content Uri, such as one from
        // FileUtils.getFileUri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    public static void cropImage(Activity activity, Uri source, Uri output) {
        // 300 is the crop's output width and height in pixels.
        activity.startActivityForResult(buildCropIntent(source, output, 300), REQUEST_CROP);
    }

    public static void cropImage(Fragment fragment, Uri source, Uri output) {
        fragment.startActivityForResult(buildCropIntent(source, output, 300), REQUEST_CROP);
    }

    /**
     * Crops the source into a new file next to the app's other files and returns that file.
     */
    public static File startCropFromFragment(Fragment fragment, Uri source, int size) {
        // The name carries the current time in milliseconds, so each crop gets a new file. The
        // caller keeps the returned file to read once REQUEST_CROP comes back.
        File out = FileUtils.getFile("crop_" + System.currentTimeMillis() + ".jpg");
        fragment.startActivityForResult(buildCropIntent(source, FileUtils.getFileUri(fragment.getContext(), out), size), REQUEST_CROP);
        return out;
    }

    public static File startCropFromActivity(Activity activity, Uri source, int size) {
        File out = FileUtils.getFile("crop_" + System.currentTimeMillis() + ".jpg");
        activity.startActivityForResult(buildCropIntent(source, FileUtils.getFileUri(activity, out), size), REQUEST_CROP);
        return out;
    }

    private static Intent buildCropIntent(Uri source, Uri output, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // return-data false asks for the result in the output Uri instead of as a bitmap in the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Rewrites the file as a JPEG no larger than maxWidth x maxHeight. Returns false when the file
     * can't be read or written.
     */
    public static boolean compressImage(Context context, String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds set, decoding fills in only the size and returns no pixels. A
        // non-positive size means the file is missing or not a picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        // Doubles the sample while halving again still meets both limits. Example: 4000x3000 with
        // limits 1000x1000 gives sample 2 (2000x1500), since sample 4 would make the height 750.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // The exact factor for the remaining size, capped at 1 so small pictures are not enlarged.
        // Example: 2000x1500 gives min(0.5, 0.67) = 0.5, so 1000x750.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        // The file is overwritten in place at quality 90, and the finally block frees the bitmap
        // on every path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
