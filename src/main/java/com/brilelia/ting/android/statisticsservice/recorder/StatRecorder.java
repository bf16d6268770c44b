/*
 * Takes statistics events of type E on the main thread and uploads them from one background
 * thread. push posts each event to a main-looper Handler, which stores it in StatCacheHelper under
 * a maxCount cap, queues a check command and schedules a forced upload once uploadInterval has
 * passed since the last flush. The upload thread takes commands from item in order, reads the
 * oldest pending file, deletes any whose available bytes exceed 2 MiB, and passes the text to the
 * subclass's httpUpload; the file is deleted only when the callback reports HTTP 200 and result 0.
 * close sets drain, turning later push and flush calls into no-ops, and queues one last upload
 * after which the thread ends.
 */
package com.brilelia.ting.android.statisticsservice.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brilelia.ting.android.statisticsservice.StatisticsBase;
import com.brilelia.ting.android.statisticsservice.bean.StatWraper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基础的流程：当E达到一定量时，一组E打算成bin并存入文件{@link #cacheHelper}
 * {@link #thread}不断地从文件中读取bin,并且向远端发送bin
 * 这个过程会在远端返回信息后{@link UploadCallback#onUploadResult(int, int)}
 * 被删除
 */
abstract public class StatRecorder<E> implements StatisticsBase {

    /** 打印log时使用的TAG */
    private static final String TAG = "statistics";

    /**
     * 文件上传线程
     * <p>
     * 文件上传线程不断地从文件中读取数据，
     * E文件上传的流程如下
     * 1.调用{@link #cacheHelper }的{@link StatCacheHelper#fileCount()}方法确定文件的数量
     */
    final Thread thread = new Thread("Record-Statistics-thread") {
        @Override
        public void run() {
            boolean closing = false;
            // Ends once the upload that close() queues has been taken, so it is not lost when
            // drain is set while an earlier command is still running.
            while (!closing) {
                BufferedReader br = null;
                try {
                    // Commands run one at a time in queue order: CHECK_AND_UPLOAD after each
                    // stored event, FORCE_UPLOAD from flush, UPLOAD_AND_CLOSE from close via the
                    // handler.
                    int command = item.take();
                    closing = command == UPLOAD_AND_CLOSE && drain;
                    if (command == -1) {
                        continue;
                    }
                    int fileCount = cacheHelper.fileCount();
                    // A check with no pending file does nothing, so records still in memory wait;
                    // the other commands go on to read, which first packs buffered records into a
                    // file.
                    if (command == CHECK_AND_UPLOAD && fileCount == 0) {// 文件列表为0时，不发送
                        continue;
                    }

                    File input;
                    // read gives null when nothing is buffered or pending, or when saving the
                    // packed records failed.
                    if (null == (input = cacheHelper.read())) {
                        continue;
                    }

                    InputStream inputStream = new FileInputStream(input);
                    // The oversized file is deleted unsent, so its records are dropped.
                    if (inputStream.available() > 1024 * 1024 * 2) {// 文件过大,则删除文件

                        inputStream.close();
                        cacheHelper.delete(input);
                        Log.i(TAG, "delete statistics cache file beacause it's too large");
                        continue;
                    }

                    // Line breaks are dropped while joining; the JSON text that save writes stays
                    // readable without them.
                    br = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder text = new StringBuilder();

                    String line = null;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                    }

                    // If the callback reports failure or never comes, the file stays first in the
                    // pending list and the next command sends it again.
                    uploadFile(text.toString(), input);

                    if (closing) {
                        Log.i(TAG, "statistics service closed");
                    }

                } catch (InterruptedException e) {// 线程等待被中断
                    // do nothing when thread is interrupting.
                } catch (Exception ne) {
                    // Read and other errors are only logged and the loop takes the next command;
                    // an interrupt caught above does not end the thread either.
                    Log.i(TAG, "", ne);
                } finally {
                    if (null != br) {
                        try {
                            br.close();
                        } catch (Exception ne) {
                            // do nothing
                        }
                    }
                }
            }
        }

        /**
         * 将文件上传到服务器
         * @param content 文件内容
         * @param file 需要上传的文件
         */
        private void uploadFile(String content, final File file) {
            UploadCallback callback = new UploadCallback() {

                @Override
                public void onUploadResult(int httpCode, int result) {

                    // Both the HTTP status and the server's result code must match; any other pair
                    // leaves the file for a later upload.
                    if (httpCode == HttpURLConnection.HTTP_OK && result == 0) {
                        cacheHelper.delete(file);//上传成功.删除文件
                    } else {
                        Log.i(TAG, "upload failed with " + httpCode);//上传失败.什么都不做,直至下次上传
                    }

                }
            };

            httpUpload(content, callback);
        }
    };

    /** store statistics object list */
    private StatCacheHelper<E> cacheHelper;

    /**
     * Caps events held in memory; files already on disk are not counted.
     */
    private final int maxCount;

    /**
     * Milliseconds, compared against the time since lastFlushTime.
     */
    private int uploadInterval;

    private static final int CHECK_AND_UPLOAD = 1;
    private static final int FORCE_UPLOAD = 2;
    private static final int UPLOAD_AND_CLOSE = 3;

    private final CommandQueue item = new CommandQueue();

    /** 上下文 */
    private final Context context;
    /** 上传的对象 */
    private String url;
    /** cache地址 */
    protected final String cacheDir;

    /**
     * 一次传入URL和Context的情况下，默认每30秒上传一次,最多缓存60条
     */
    public StatRecorder(Context context ,String url){
        // Defaults to suiteSize 30, maxCache 60, a 30 000 ms interval and an empty cacheDir, which
        // createCacheHelper maps to the helper's default folder.
        this(context,url,30,60,1000*30,"");
    }


    /**
     * @param url            服务器地址
     * @param suiteSize      一次打包的数量
     * @param maxCache       最大的缓存数量
     * @param uploadInterval 上传的间隔
     * @param cacheDir       cache地址
     */
    public StatRecorder(Context context,String url, int suiteSize, int maxCache, int uploadInterval, String cacheDir) {
        // Field initializers, including the thread, the handler and the command queue, have
        // already run; cacheDir must be set before createCacheHelper reads it, and the thread
        // starts only after cacheHelper exists because run uses it. An override of
        // createCacheHelper runs before subclass fields are initialized.
        this.context = context;
        this.url = url;
        maxCount = maxCache;
        this.uploadInterval = uploadInterval;
        this.cacheDir = cacheDir;
        cacheHelper = createCacheHelper(context, suiteSize);
        thread.start();
        item.put(CHECK_AND_UPLOAD);// 启动时检查一次是否有待上传的文件
    }

    protected StatCacheHelper<E> createCacheHelper(Context context, int suiteSize) {
        // TextUtils.isEmpty treats null and "" alike, so either picks the default folder.
        if (TextUtils.isEmpty(cacheDir)) {
            return new StatCacheHelper<E>(context, suiteSize);
        } else {
            return new StatCacheHelper<E>(context, suiteSize,  cacheDir);
        }
    }

    protected String getUrl() {
        return this.url;
    }

    /**
     * 这里会调用handler来让刷新缓存
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        // Only the first event resets lastFlushTime, so the interval counts from the first push
        // rather than from construction.
        private AtomicBoolean firstPush = new AtomicBoolean(true);

        @Override
        public void handleMessage(Message msg) {
            // After close only message 1003 is handled; pushes and flushes still queued are
            // dropped.
            if (drain && msg.what != 1003) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    // Cancels any other pending delayed flush, so a burst of events produces a
                    // single forced upload.
                    removeMessages(1001);
                    flush();// 通知上传线程强制上传
                    lastFlushTime = System.currentTimeMillis();// 不断地刷新时间
                    break;
                case 1002:
                    // 第一次推送时，从现在开始计算上传间隔
                    if (firstPush.compareAndSet(true, false)) {
                        lastFlushTime = System.currentTimeMillis();// 修改时间
                    }

                    E obj = (E) msg.obj;
                    // At maxCount the event is dropped without notice.
                    if (cacheHelper.count() >= maxCount) {
                        break;
                    }

                    if (cacheHelper.push(obj) < 0) {
                        break;
                    }

                    item.put(CHECK_AND_UPLOAD);// 可以看文件夹下是不是有文件了

                    // With uploadInterval 30 000: if the last flush was 12 000 ms ago, 1001 is
                    // delayed 18 000 ms; if 31 000 ms ago, it is sent now.
                    long duration = System.currentTimeMillis() - lastFlushTime;
                    if (duration > uploadInterval) {// 距上一次刷新已超过uploadInterval,就立即上传
                        sendEmptyMessage(1001);
                    } else {
                        // 延迟发送，到达uploadInterval时再刷新
                        sendEmptyMessageDelayed(1001, uploadInterval - duration);
                    }

                    break;
                case 1003:
                    item.put(UPLOAD_AND_CLOSE);// 通知上传线程做最后一次上传
            }
        }
    };

    /**
     * Only read and written inside handleMessage, which runs on the main looper.
     */
    private long lastFlushTime = System.currentTimeMillis();// 上一次刷新的时间

    /**
     * http统一上传
     * @param content 上传的内容
     */
    abstract protected void httpUpload(String content, UploadCallback callback);

    /**
     * 上传的规则，都是使用服务器规则
     */
    public interface UploadCallback {

        void onUploadResult(int httpcode, int code);
    }

    protected void push(E e) {
        if (drain) {
            return;
        }

        // The time is stamped at call time, before the handler stores the event.
        if (e != null && e instanceof StatWraper) {
            ((StatWraper) e).ts = System.currentTimeMillis();// 添加时间
        }

        handler.sendMessage(handler.obtainMessage(1002, e));
    }

    protected void pushSync(E e) {
        // Stores on the caller's thread, bypassing the handler, drain, the time stamp and the
        // upload scheduling; what it stores goes out with a later command.
        if (cacheHelper.count() >= maxCount) {
            return;
        }
        cacheHelper.push(e);
    }

    /**
     * 通过handler强制刷新缓存
     */
    public void flushWithHandler() {
        if (drain) {
            return;
        }
        // Going through message 1001 also cancels a pending delayed flush and restarts the
        // interval, unlike flush.
        handler.sendMessage(handler.obtainMessage(1001));
    }

    public void flush() {
        if (drain) {
            return;
        }
        // Queues FORCE_UPLOAD directly without touching lastFlushTime.
        item.put(FORCE_UPLOAD);
    }

    /** 是否已关闭 */
    private boolean drain = false;

    public void close() {
        if (drain) {
            return;
        }
        // A second close returns early; message 1003 is the only one the handler still accepts and
        // it queues the final upload.
        this.drain = true;
        handler.sendEmptyMessage(1003);
    }

    public void localFlushSync() {
        // Saves buffered events to a file on the caller's thread without uploading; the boolean
        // result of saveAll is not passed on.
        cacheHelper.saveAll();
    }
}
