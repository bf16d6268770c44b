package com.ximalaya.xmlyeducation.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Answers a web page's file input: opens the chooser the page asks for from the fragment and hands
 * the picked files (or null on cancel) back to the page.
 */
public class FileChooserHelper {

    private static final int REQUEST_CODE_FILE_CHOOSER = 4097;

    private final Fragment fragment;
    private ValueCallback<Uri[]> filePathCallback;

    public FileChooserHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void showChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        try {
            Intent intent = fileChooserParams.createIntent();
            fragment.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            this.filePathCallback = null;
            filePathCallback.onReceiveValue(null);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
