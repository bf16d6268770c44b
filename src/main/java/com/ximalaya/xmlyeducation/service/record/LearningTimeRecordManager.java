/*
 * Gathers play records, sums the seconds they played and uploads them in batches. Records come in
 * through the constructor or addRecords; the players drive each record's states. commit takes the
 * seconds each chosen record played beyond what was already sent, drops stopped records, rewrites
 * the cache file, and sends books and lessons in one request; a missing client or a failed upload
 * rolls the sent seconds back. asyncReadDiskCacheToMemory loads leftovers of an earlier run once
 * per process. The list is guarded by its own monitor and the file by sFileLock.
 */
package com.ximalaya.xmlyeducation.service.record;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.record.bean.SyncTimeToServerBookBean;
import com.ximalaya.xmlyeducation.service.record.bean.SyncTimeToServerCourseBean;
import com.ximalaya.xmlyeducation.service.record.bean.SyncTimeToServerDataBean;
import com.ximalaya.xmlyeducation.service.record.bean.records.BookSoundRecord;
import com.ximalaya.xmlyeducation.service.record.bean.records.LessonMovieRecord;
import com.ximalaya.xmlyeducation.service.record.bean.records.LessonSoundRecord;
import com.ximalaya.xmlyeducation.service.record.bean.records.MediaRecordObject;
import com.ximalaya.xmlyeducation.utils.IoTaskRunner;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 学习时长记录：收集各播放记录，保存在内存和本地文件中，commit 时上报服务器。
 * All managers of the process share one list and one file, so records added by the audio
 * service and the video page end up in the same upload and the same cache.
 */
public class LearningTimeRecordManager {
    /**
     * Kept in the app's private files directory.
     */
    private static final String CACHE_FILE = "learning_time_records.json";
    /**
     * Every read and change happens inside synchronized(sRecords).
     */
    private static final List<MediaRecordObject> sRecords = new ArrayList<>();
    /**
     * Serializes file writes and the one read, so the read never meets a write this process has
     * half finished.
     */
    private static final Object sFileLock = new Object();
    /**
     * The cache holds records of an earlier run only until it is first read; later it mirrors sRecords.
     */
    private static boolean sDiskCacheRead;
    /**
     * The force-update listener is a callback of the page or service, not data of the record.
     */
    private static final Gson sGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() == Function0.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * Adds nothing; the shared list keeps whatever it already holds.
     */
    public LearningTimeRecordManager() {
        this(null);
    }

    public LearningTimeRecordManager(List<MediaRecordObject> records) {
        if (records != null) {
            for (MediaRecordObject record : records) {
                addRecords(record);
            }
        }
    }

    /**
     * MediaRecordObject does not override equals, so contains compares identity: re-adding a
     * record still in the list, as restore does, is ignored, and null is skipped.
     */
    public void addRecords(MediaRecordObject record) {
        synchronized (sRecords) {
            if (record != null && !sRecords.contains(record)) {
                sRecords.add(record);
            }
        }
    }

    public void asyncWriteToLocalFile(final Context context) {
        // The JSON is taken on the calling thread, so the file gets the list as it stood at this
        // call, not at write time.
        final String content = toJson();
        IoTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (sFileLock) {
                    // Opening the stream replaces the whole file; a failure is only printed.
                    try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), CACHE_FILE)), StandardCharsets.UTF_8)) {
                        writer.write(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Records read back come from a run that ended without stopping them; they are stopped at the
     * last counted position, so only the time counted before is kept.
     */
    public void asyncReadDiskCacheToMemory(final Context context, final Function1<LearningTimeRecordManager, Unit> callback) {
        IoTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), CACHE_FILE);
                synchronized (sFileLock) {
                    boolean read = sDiskCacheRead;
                    // The flag is set before the file is checked, so only the first call in the
                    // process reads; a missing file or a failed read still counts, and later calls
                    // only run the callback.
                    sDiskCacheRead = true;
                    if (file.exists() && !read) {
                        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                            // Expects the array of type/record pairs that toJson writes. Any other
                            // shape throws, and records added before the error stay in the list.
                            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                                MediaRecordObject record = fromJson(element.getAsJsonObject());
                                if (record != null) {
                                    // A record still playing gains the gap from its restored
                                    // segment start up to endPosition, when positive; a paused one
                                    // is only marked stopped; created or already stopped ones are
                                    // unchanged.
                                    record.recordStop(record.getEndPosition());
                                    addRecords(record);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    // Runs on the IO thread even when nothing was read.
                    callback.invoke(LearningTimeRecordManager.this);
                }
            }
        });
    }

    public void commit() {
        // Sends stopped records only.
        commit(false);
    }

    /**
     * Sends the seconds each stopped record counted since it was last sent; with all set, those of
     * records still playing or paused go too, and these stay in the list to go on counting. Stopped
     * records leave the list. A failed upload gives the seconds back to be sent again.
     */
    public void commit(boolean all) {
        final Map<MediaRecordObject, Integer> sending = new HashMap<>();
        synchronized (sRecords) {
            // Iterating over a copy lets stopped records be removed inside the loop.
            for (MediaRecordObject record : new ArrayList<>(sRecords)) {
                boolean stopped = record.getState() == MediaRecordObject.STATE_STOPPED;
                if (all || stopped) {
                    if (stopped) {
                        sRecords.remove(record);
                    }
                    // Example: played 90, sent 30 gives 60 to send and sets sent to 90. When
                    // nothing is new, a stopped record is still removed but sends nothing.
                    int seconds = record.getPlayedSeconds() - record.getSentSeconds();
                    if (seconds > 0) {
                        record.setSentSeconds(record.getPlayedSeconds());
                        sending.put(record, seconds);
                    }
                }
            }
        }
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient == null) {
            // With no client nothing is sent; restore gives the seconds back and puts stopped
            // records back in the list.
            restore(sending);
            return;
        }
        // Written before the upload, so the cache already lacks the removed stopped records;
        // restore writes it again if the upload fails.
        asyncWriteToLocalFile(MainApplication.getInstance());
        if (sending.isEmpty()) {
            return;
        }
        List<SyncTimeToServerBookBean> books = new ArrayList<>();
        List<SyncTimeToServerCourseBean> courses = new ArrayList<>();
        for (Map.Entry<MediaRecordObject, Integer> sent : sending.entrySet()) {
            MediaRecordObject record = sent.getKey();
            // Book audio goes to books; lesson audio and lesson video both go to courses.
            if (record instanceof BookSoundRecord) {
                books.add(new SyncTimeToServerBookBean(record.getId(), sent.getValue(), (int) record.getEnterpriseId()));
            } else {
                // The lesson's course is not known here; the server takes it from the lesson.
                courses.add(new SyncTimeToServerCourseBean(0, record.getId(), sent.getValue(), (int) record.getEnterpriseId()));
            }
        }
        SyncTimeToServerDataBean dataBean = new SyncTimeToServerDataBean();
        dataBean.books = books.toArray(new SyncTimeToServerBookBean[]{});
        dataBean.courses = courses.toArray(new SyncTimeToServerCourseBean[]{});
        Map<String, String> fields = new HashMap<>();
        // Each field is a JSON array string built with sGson.
        fields.put("books", sGson.toJson(dataBean.books));
        fields.put("courses", sGson.toJson(dataBean.courses));
        // The upload runs on an IO thread and commit returns before it ends. A non-successful
        // response or an error leads to restore.
        apiClient.getServerApi().batchRecordStudyTime(fields)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (!response.isSuccessful()) {
                        restore(sending);
                    }
                }, e -> {
                    e.printStackTrace();
                    restore(sending);
                });
    }

    /**
     * Example: sent 90 after sending 60 drops back to 30, so the next commit sends those 60 again
     * plus any new seconds. Records still in the list are not duplicated.
     */
    private void restore(Map<MediaRecordObject, Integer> records) {
        synchronized (sRecords) {
            for (Map.Entry<MediaRecordObject, Integer> sent : records.entrySet()) {
                sent.getKey().setSentSeconds(sent.getKey().getSentSeconds() - sent.getValue());
                addRecords(sent.getKey());
            }
        }
        asyncWriteToLocalFile(MainApplication.getInstance());
    }

    /**
     * Each item stores the record's type next to its fields, because fromJson needs the type to
     * pick the class.
     */
    private static String toJson() {
        JsonArray array = new JsonArray();
        synchronized (sRecords) {
            for (MediaRecordObject record : sRecords) {
                JsonObject item = new JsonObject();
                item.addProperty("type", record.getType());
                item.add("record", sGson.toJsonTree(record));
                array.add(item);
            }
        }
        return array.toString();
    }

    /**
     * type as the records define it: 1 lesson sound, 2 book sound, 3 lesson video.
     */
    private static MediaRecordObject fromJson(JsonObject item) {
        JsonElement record = item.get("record");
        // A missing type throws to the reading loop. An unknown type gives null, and the caller
        // skips it.
        switch (item.get("type").getAsInt()) {
            case 1:
                return sGson.fromJson(record, LessonSoundRecord.class);
            case 2:
                return sGson.fromJson(record, BookSoundRecord.class);
            case 3:
                return sGson.fromJson(record, LessonMovieRecord.class);
            default:
                return null;
        }
    }
}
