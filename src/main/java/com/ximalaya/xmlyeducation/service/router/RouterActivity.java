package com.ximalaya.xmlyeducation.service.router;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseActivity;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.xmlyeducation.router.RouterHelper;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayContract;
import com.ximalaya.xmlyeducation.pages.common.HybridActivity;
import com.ximalaya.xmlyeducation.pages.exam.detail.ExamDetailActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * @desc：接受路由请求
 */
public class RouterActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        boolean success = false;
        try {
            if (intent != null) {
                Uri uri = intent.getData();
                // A missing URI yields empty strings here, so the check below fails without
                // reaching routeUri.
                String scheme = uri == null ? "" : uri.getScheme();
                String host = uri == null ? "" : uri.getHost();
                if (uri != null && !TextUtils.isEmpty(scheme) && scheme.equals("xmcampus")
                        && !TextUtils.isEmpty(host) && host.contains("main")) {
                    success = routeUri(uri);
                }
            }
        } catch (Exception e) {
            // Exceptions from routeUri land here, such as a missing or non-numeric id, and leave
            // success false.
            e.printStackTrace();
        }

        // 唤起失败逻辑，关闭中转页
        if (!success) {
            // Closing here keeps the transit page from staying open when no target page was
            // started.
            finish();
        }
    }


    /**
     * 按msgType打开对应页面，成功返回true
     */
    private boolean routeUri(Uri uri) throws UnsupportedEncodingException {
        if (uri == null) {
            return false;
        }

        String msgType1 = uri.getQueryParameter("msgType");
        // A missing msgType gives null, and parseInt then throws a NumberFormatException, as it
        // does for a value like "abc"; handleIntent catches it.
        int msgType = Integer.parseInt(msgType1);

        // Each handled case starts its target and calls finish itself, then reaches the final
        // return true. Cases 2 and 3 also return true but start and finish nothing, so the page
        // stays open.
        switch (msgType) {
            // 打开网页
            case 10001:
                // The url is decoded with Uri.decode, like the ids below, before it reaches
                // HybridActivity. Like the other cases, it then finishes this page.
                String url1 = uri.getQueryParameter("url");
                String url = Uri.decode(url1);
                // The application context only names the package for the HybridActivity component;
                // the start itself still runs through this activity.
                Intent urlIntent = new Intent(getApplicationContext(), HybridActivity.class);
                urlIntent.putExtra("url", url);
                startActivity(urlIntent);
                finish();
                break;

            // 课程
            case 1:
                String courseId = uri.getQueryParameter("courseId");
                // URLDecoder.decode throws on a null input, so a link without courseId ends in
                // handleIntent's catch.
                courseId = URLDecoder.decode(courseId, "utf-8");
                Intent courseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                courseIntent.putExtra("courseId", Long.parseLong(courseId));
                startActivity(courseIntent);
                finish();
                break;

            // 训练
            case 6:
                String trainId = uri.getQueryParameter("trainId");
                long iTrainId = Long.parseLong(URLDecoder.decode(trainId, "utf-8"));
                Intent trainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://train_detail"));
                trainIntent.putExtra("trainId", iTrainId);
                startActivity(trainIntent);
                finish();
                break;

            // 考试
            case 7:
                String examId = uri.getQueryParameter("examId");
                examId = URLDecoder.decode(examId, "utf-8");
                if (examId == null) {
                    LogUtils.d(getClass().getSimpleName(), "NO EXAM ID FOUND");
                    return false;
                }

                long iexamId;
                try {
                    // Unlike the other cases, a non-numeric examId is caught here and returns
                    // false, so handleIntent finishes the page.
                    iexamId = Long.parseLong(examId);
                } catch (NumberFormatException e) {
                    LogUtils.d(getClass().getSimpleName(), Log.getStackTraceString(e));
                    return false;
                }

                Intent examIntent = new Intent(this, ExamDetailActivity.class);
                examIntent.putExtra("extra_long_exam_id", iexamId);
                startActivity(examIntent);
                this.finish();
                break;

            case 2:
                break;

            case 3:
                break;

            // 课时
            case 4:
                String strLessonId = uri.getQueryParameter("lessonId");
                strLessonId = URLDecoder.decode(strLessonId, "utf-8");
                long lessonId = Long.parseLong(strLessonId);
                String strLessonType = uri.getQueryParameter("lessonType");
                strLessonType = URLDecoder.decode(strLessonType, "utf-8");
                int lessonType = Integer.parseInt(strLessonType);
                Intent intent = null;
                // lessonType 1 opens the audio page in lesson mode and 2 opens the video player;
                // any other value leaves intent null.
                switch (lessonType) {
                    case 1:
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                        intent.putExtra("audioType", AudioPlayContract.TYPE_LESSON);
                        break;
                    case 2:
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://videoplayer"));
                        break;
                    default:
                        break;
                }
                // Both lesson targets get the same lessonId extra; an unsupported type returns
                // false, so handleIntent closes this page.
                if (intent != null) {
                    intent.putExtra("lessonId", lessonId);
                    startActivity(intent);
                    finish();
                } else {
                    // 不支持的课时类型
                    return false;
                }
                break;
            // 书籍
            case 5:
                String strAudiBook = uri.getQueryParameter("bookId");
                // The book opens the same audio page used for audio lessons, told apart by
                // TYPE_BOOK in audioType.
                long bookId = Long.parseLong(URLDecoder.decode(strAudiBook, "utf-8"));
                Intent bookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
                bookIntent.putExtra("audioType", AudioPlayContract.TYPE_BOOK);
                bookIntent.putExtra("bookId", bookId);
                startActivity(bookIntent);
                finish();
                break;
            default:
                Intent unsupportIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://unsupport_task"));
                startActivity(unsupportIntent);
                return false;

        }

        return true;
    }

    @Override
    public Intent wrapIntent(Intent intent) {
        // Passes each intent given to this hook through RouterHelper.buildIntent with this
        // activity as the context.
        return RouterHelper.buildIntent(RouterActivity.this, intent);
    }
}
