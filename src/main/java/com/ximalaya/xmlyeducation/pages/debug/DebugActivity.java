/*
 * Debug screen whose buttons exercise the download service. Some buttons submit single tasks or a
 * loop of fourteen tasks directly. Others build a four-record task group and drive the group, or
 * one task taken from it, with start, pause, delete and listener actions. downloadService is
 * looked up in onCreate, and the batchTask and singleTask fields are set by the init buttons. The
 * control buttons therefore depend on those being pressed first, batch init before single init.
 */
package com.ximalaya.xmlyeducation.pages.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.service.download.DownloadManager;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.download.DownloadStatusListener;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

public class DebugActivity extends Activity implements View.OnClickListener {

    /**
     * Looked up once in onCreate and used by the first download button and by group init.
     */
    DownloadRecordManager downloadService;
    private EditText patternInput;
    private TextView matchResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtras();
        setContentView(R.layout.activity_debug);


        patternInput = (EditText) findViewById(R.id.et_pattern);
        matchResult = (TextView) findViewById(R.id.tv_match);

        matchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patternInput.getText().toString();
            }
        });


        // The application's download service is cast to DownloadRecordManager, so a different
        // service type under this key would throw ClassCastException.
        downloadService = (DownloadRecordManager) MainApplication.getInstance().getService("download");

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a book record with id 123 and status 22 and no download URL, then submits
                // it as a task.
                DownloadRecord downloadRecord = new DownloadRecord();
                downloadRecord.setId(String.valueOf(123l));
                downloadRecord.setContentType(IContentBean.CONTENT_TYPE_BOOK);
                downloadRecord.setStatus(22);
                final DownloadManager.DownloadTask task = downloadService.submitTask(downloadRecord);
                // The override logs first and then calls super, so the base listener's handling
                // still runs.
                task.setCallback(new DownloadStatusListener(){
                    @Override
                    protected void progress(BaseDownloadTask baseTask, int soFarBytes, int totalBytes) {
                        // task is final, so this callback can read its progress whenever events
                        // arrive.
                        Log.i("vive-->",
                                "soFarBytes: "+soFarBytes+", totalBytes: "+totalBytes+", progress " +task.getProgress());
                        super.progress(baseTask, soFarBytes, totalBytes);
                    }


                });
                task.start();
            }
        });


        findViewById(R.id.pause_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits id 124 with a URL and an empty listener subclass, so only the base
                // DownloadStatusListener behaviour applies.
                DownloadRecord downloadRecord = new DownloadRecord();
                downloadRecord.setId(String.valueOf(124l));
                downloadRecord.setContentType(IContentBean.CONTENT_TYPE_BOOK);
                downloadRecord.setDownloadUrl("http://media.example:8111/1.mp4");
                DownloadManager.DownloadTask task = downloadService.submitTask(downloadRecord);
                task.setCallback(new DownloadStatusListener(){

                });
                task.start();
            }
        });

        findViewById(R.id.batchDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the service up again under the same key instead of using the field.
                DownloadRecordManager recordManager =
                        (DownloadRecordManager) MainApplication.getInstance().getService("download");
                // i runs from 1 to 14, giving fourteen tasks: i=1 yields id 124 and 1.mp4, and
                // i=14 yields id 137 and 14.mp4. Each task starts as soon as it is submitted.
                for(int i=1;i<15;i++) {
                    DownloadRecord downloadRecord = new DownloadRecord();
                    downloadRecord.setId(String.valueOf(123l+i));
                    downloadRecord.setContentType(IContentBean.CONTENT_TYPE_BOOK);
                    downloadRecord.setTitle("下载测试"+1);
                    downloadRecord.setDownloadUrl("http://media.example:8111/"+i+".mp4");
                    DownloadManager.DownloadTask task = recordManager.submitTask(downloadRecord);
                    task.setCallback(new DownloadStatusListener(){
                        @Override
                        protected void progress(BaseDownloadTask baseTask, int soFarBytes, int totalBytes) {
                            Log.i("vive-hello--",soFarBytes+","+totalBytes);
                            super.progress(baseTask, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask baseTask) {
                            Log.i("vive-hello--","download success");
                            super.completed(baseTask);
                        }
                    });
                    task.start();
                }
            }
        });


        // Routes every remaining button to this activity's onClick.
        bindButtons();
    }

    /**
     * Null until download_batch_init runs. The group buttons and single init dereference it, so
     * init must be pressed first.
     */
    DownloadRecordManager.TaskGroup batchTask = null;

    /**
     * Every id here shares the activity's onClick, which tells them apart by view id.
     */
    void bindButtons() {
        findViewById(R.id.download_batch_begin).setOnClickListener(this);
        findViewById(R.id.download_batch_pause).setOnClickListener(this);
        findViewById(R.id.download_batch_delete).setOnClickListener(this);

        findViewById(R.id.download_batch_single_begin).setOnClickListener(this);
        findViewById(R.id.download_batch_single_pause).setOnClickListener(this);
        findViewById(R.id.download_batch_single_delete).setOnClickListener(this);

        findViewById(R.id.download_batch_init).setOnClickListener(this);
        findViewById(R.id.download_batch_single_init).setOnClickListener(this);

        findViewById(R.id.download_batch_single_listener).setOnClickListener(this);
        findViewById(R.id.download_batch_listener).setOnClickListener(this);
        findViewById(R.id.download_batch_single_listener_remove).setOnClickListener(this);
        findViewById(R.id.popwindow).setOnClickListener(this);
    }

    void initExtras() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_batch_begin:
                batchTask.pauseAll();
                break;
            case  R.id.download_batch_pause:
                batchTask.startAll();
                break;
            case R.id.download_batch_delete:
                batchTask.stopAll();
                break;
            // Fills slots 0 to 3 through i-1: i=1 yields id 124 and 1.mp4, and i=4 yields id 127
            // and 4.mp4. Pressing again replaces the group reference.
            case R.id.download_batch_init: {
                DownloadRecord[] task = new DownloadRecord[4];
                for (int i = 1; i < 5; i++) {
                    task[i - 1] = new DownloadRecord();
                    task[i - 1].setId(String.valueOf(123l + i));
                    task[i - 1].setContentType(IContentBean.CONTENT_TYPE_BOOK);
                    task[i - 1].setTitle("批量下载测试2");
                    task[i - 1].setDownloadUrl("http://media.example:8111/" + i + ".mp4");
                }
                batchTask = downloadService.createGroup(task);
                break;
            }

            // singleTask is null until download_batch_single_init runs, so these three buttons
            // need that pressed first.
            case R.id.download_batch_single_begin: {
                singleTask.start();
                break;
            }
            case R.id.download_batch_single_pause: {
                singleTask.pause();
                break;
            }
            case R.id.download_batch_single_delete: {
                singleTask.delete();
                break;
            }

            case R.id.download_batch_single_init: {
                // Id 124 equals the id of the first record built in batch init, so the lookup
                // targets that member of the group.
                DownloadRecord task = new DownloadRecord();
                task.setId(String.valueOf(124l));
                task.setContentType(IContentBean.CONTENT_TYPE_BOOK);
                // the single task is taken from the batch group
                singleTask = batchTask.getTask(task);
                break;
            }

            case R.id.download_batch_single_listener: {
                // Replaces the single task's callback. Each override calls super before logging,
                // so base handling runs first.
                singleTask.setCallback(new DownloadStatusListener() {
                    @Override
                    protected void progress(BaseDownloadTask baseTask, int soFarBytes, int totalBytes) {
                        super.progress(baseTask, soFarBytes, totalBytes);
                        Log.i("vive-hello--", "progress" + soFarBytes + "," + totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask baseTask, int soFarBytes, int totalBytes) {
                        super.paused(baseTask, soFarBytes, totalBytes);
                        Log.i("vive-hello--", "paused" + soFarBytes + "," + totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask baseTask) {
                        super.completed(baseTask);
                        Log.i("vive-hello--", "completed");
                    }
                });
                break;
            }
            case R.id.download_batch_single_listener_remove: {
                // Pairs with the listener button above to detach the task's callback.
                singleTask.clearListener();
                break;
            }
            case R.id.download_batch_listener: {
                // One listener serves every member of the group, so each log line carries the base
                // task id to tell the members apart.
                batchTask.setListener(new DownloadStatusListener() {
                    @Override
                    protected void progress(BaseDownloadTask baseTask, int soFarBytes, int totalBytes) {
                        super.progress(baseTask, soFarBytes, totalBytes);
                        Log.i("vive-hello--", "com:"+baseTask.getId()+ "progress" + soFarBytes + "," + totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask baseTask, int soFarBytes, int totalBytes) {
                        super.paused(baseTask, soFarBytes, totalBytes);
                        Log.i("vive-hello--", "com:"+baseTask.getId()+ "paused" + soFarBytes + "," + totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask baseTask) {
                        super.completed(baseTask);
                        Log.i("vive-hello--", "com:"+baseTask.getId()+"completed");
                    }
                });
                break;
            }

        }
    }

    /**
     * Set only by download_batch_single_init from the current batch group, and null until then.
     */
    DownloadManager.DownloadTask singleTask = null;



}
