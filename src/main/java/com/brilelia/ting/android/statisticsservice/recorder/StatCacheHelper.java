/*
 * Buffers statistics records in memory and writes them as JSON files to a folder under the app's
 * files directory, keeping a name-sorted list of the files waiting for upload. push collects
 * records until suiteSize is reached, then pack moves the whole buffer into a StatDataSuite and
 * save writes it to a file named by the current millisecond time. read hands out the oldest
 * pending file, first packing any buffered records when no file is pending, and delete drops a
 * file once it has been uploaded. Most public methods lock on statWraperList, which guards both
 * the record buffer and the pending file list; pack and save take no lock themselves, and
 * fileCount reads without it.
 */
package com.brilelia.ting.android.statisticsservice.recorder;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.brilelia.ting.android.statisticsservice.bean.StatDataSuite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 统计数据的缓存管理者
 *
 * 注意：该类在非同步块上做了一些操作，所以**该类**需要做synchronized
 */
public class StatCacheHelper<T> {

    /** 打印log时使用的TAG */
    private static final String TAG = "statistics";
    /** 缓存到内存中的统计信息队列 */
    protected final List<T> statWraperList = new ArrayList<T>();
    /** 待上传的缓存文件列表 */
    private List<File> waitForUploadFiles = new ArrayList<File>();
    /** 每一个bin中的统计记录的数量 */
    private final int suiteSize;
    /** 上下文/环境 */
    private Context context;
    /** 缓存的文件家 */
    private String mCacheDir;

    /**
     * @param context  上下文 用于获取缓存目录
     * @param suiteSize bin的大小
     * @param cacheDir bin存放的文件夹
     */
    public StatCacheHelper(Context context, int suiteSize, String cacheDir) {
        // context is kept so getCacheDir can resolve the folder on each call, and the pending list
        // is filled from disk at once so files written in earlier runs get uploaded too.
        this.context = context;
        this.suiteSize = suiteSize;

        mCacheDir = cacheDir;
        initWaitForUploadFiles();
    }

    /**
     * 初始化文件列表，将所有的统计文件都放在列表中
     */
    void initWaitForUploadFiles() {
        try {
            // getCacheDir may create the folder here; listFiles returns null when the path cannot
            // be listed, hence the null check.
            File[] files = getCacheDir().listFiles();
            if (files != null) {
                // Files are appended, not replacing what is there, so a caller that reloads must
                // clear the list first, as changeCacheDir does.
                Collections.addAll(waitForUploadFiles, files);

                Collections.sort(waitForUploadFiles, new Comparator<File>() {

                    @Override
                    public int compare(File file, File another) {

                        // Names come from System.currentTimeMillis in save, so while they have the
                        // same digit count a string compare puts older files first, e.g. "100"
                        // before "200"; read serves index 0, so uploads go oldest first.
                        return file.getName().compareTo(another.getName());
                    }
                });
            }
        } catch (Exception e) {
            // A failure leaves the list as far as it got, and the helper keeps working with those
            // files.
            Log.e(TAG, "fail to initialize statistics cache helper", e);
        }
    }

    /**
     *  change the cache dir
     *  将全局的信息写到文件中,并且不支持异步(必须同步一下,防止死锁等问题)
     * @param cacheDir
     */
    public final void changeCacheDir(String cacheDir) {
        // Buffered records are saved into the old folder before the switch so they are not lost;
        // afterwards only files in the new folder are tracked.
        synchronized (statWraperList) {
            save(pack());
            this.mCacheDir = cacheDir;
            waitForUploadFiles.clear();
            initWaitForUploadFiles();
        }
    }

    /**
     * @param context
     * @param suiteSize
     */
    public StatCacheHelper(Context context, int suiteSize) {
        // Uses the default folder name under getFilesDir.
        this(context, suiteSize, "hybridstatistics");
    }

    /**
     * 此类也会在非同步块中执行一些操作，所以有些操作，需要在需要增加同步
     */
    protected File getCacheDir() {
        // Rebuilt on each call so a changed mCacheDir applies at once and a removed folder is
        // recreated; a plain file with the same name is deleted so mkdirs can create the folder.
        File file = new File(context.getFilesDir(), mCacheDir);
        if (!file.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        if (!file.exists()) {
            if(file.mkdirs())
            return file;
        }
        return file;
    }

    /**
     * 当达到接近{@link StatCacheHelper#suiteSize}的限制时
     * 开始将当前的数据打包并写入文件
     * 并将E的内存存放空间清空
     *
     * @param data 数据
     * @return 缓存的大小
     */
    public int push(T data) {
        synchronized (statWraperList) {
            // Below the limit the record is only buffered; with suiteSize 30, records 1 to 30 are
            // added and the 31st push triggers packing.
            if (statWraperList.size() < suiteSize) {
                statWraperList.add(data);
            } else {
                // pack empties the buffer; it returns null only when the buffer is empty, which
                // here happens only with a suiteSize of 0, and then the record is not stored.
                StatDataSuite<T> dataSuite = pack();

                if (dataSuite == null || save(dataSuite)) {// 保存bin到文件
                    if (dataSuite != null) {
                        // After a successful save the buffer is empty, so the new record starts
                        // the next suite and 1 is returned.
                        statWraperList.add(data);//刷新时把最近存的缓存也刷掉了。
                    }    // 保存pojo到列表
                } else {// 保存bin失败

                    for (int i = dataSuite.getWraperDataListSize() - 1; i > 0; i--) {
                        statWraperList.add(0, dataSuite.getWraperDataItem(i));//最后一个不加,例如 100-100的最后一个是100:正好
                    }
                    // The new record is inserted at the front, ahead of the restored records,
                    // which brings the buffer back to suiteSize, so the next push tries packing
                    // and saving again.
                    statWraperList.add(0, data);//数据还是不能丢,数据是从左边加进去的。

                }
            }

            return statWraperList.size();
        }
    }

    /**
     * save suite data as a new file
     *
     * @return
     */
    private boolean save(StatDataSuite suite) {
        // Two saves in the same millisecond get the same name, and the second returns false
        // because the file already exists.
        return save(suite, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * save the target suite using target file name
     *
     * @param fileName the target file name
     * @return true if success
     */
    private boolean save(StatDataSuite suite, String fileName) {

        // Every caller checks pack's result for null first, so this only guards direct calls.
        if (suite == null) {
            return false;
        }

        OutputStream outputStream = null;
        Writer writer = null;
        // 先创建文件
        File saveFile;
        try {

            saveFile = new File(getCacheDir(), fileName);
            if (saveFile.exists()) {
                return false;
            }
            // createNewFile also returns false when the file appeared after the exists check.
            if (!saveFile.createNewFile()) {
                return false;
            }

            outputStream = new FileOutputStream(saveFile);
            writer = new OutputStreamWriter(outputStream);
            // 将保存可以发送数据的实体持久化
            byte[] xml = new Gson().toJson(suite).getBytes();
            outputStream.write(xml, 0, xml.length);

            // The file is listed for upload only after the write succeeded; if writing throws, the
            // created file stays on disk and is picked up by the next initWaitForUploadFiles.
            waitForUploadFiles.add(saveFile);
            return true;
        } catch (Exception ne) {
            Log.w(TAG, "fail to save suite file", ne);
            return false;
        } finally {
            // Close errors are ignored because the data is already written or the save has already
            // failed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

    }

    /**
     * 从列表中删除文件资源
     * @param file
     * @return
     */
    public boolean delete(File file) {
        synchronized (statWraperList) {
        // Entries are matched by name, not full path; after removing the entry the method returns
        // at once, so the for-each loop never moves on over the changed list.
        for (File f : waitForUploadFiles) {
            if (file.getName().equals(f.getName())) {
                if (f.exists()) {
                    waitForUploadFiles.remove(f);
                    //noinspection ResultOfMethodCallIgnored
                    return f.delete();
                } else {
                    // Also false when no entry has that name.
                    return false;
                }
            }
        }
        return false;
        }
    }

    public int count() {
        // Counts buffered records only; saved files are counted by fileCount.
        synchronized (statWraperList) {
            return statWraperList.size();
        }
    }

    public int fileCount() {
        // Read without the lock; the upload thread uses it only to decide whether to call read.
        return waitForUploadFiles.size();
    }

    /**
     * 读取文件
     *
     * @return
     */
    public File read() {
        // With nothing pending, buffered records are packed and saved so they can go out before
        // suiteSize fills.
        if (waitForUploadFiles.isEmpty()) {
            synchronized (statWraperList) {
                StatDataSuite<T> dataSuite = pack();
                // Either nothing was buffered or the new file was saved; in both cases the list is
                // checked again below.
                if (dataSuite == null || save(dataSuite)) {//新打一包数据
                          // 再看看有没有待上传的文件
                } else {// 保存bin失败
                    // On a failed save all packed records go back to the front in their original
                    // order and nothing is uploaded this round.
                    for (int i = dataSuite.getWraperDataListSize() - 1; i >= 0; i--) {
                        statWraperList.add(0, dataSuite.getWraperDataItem(i));
                    }// 新打包的数据一定先处理
                    return null;
                }
                if (waitForUploadFiles.isEmpty()) {
                    return null;
                }
            }
        }

        synchronized (statWraperList) {
            // The file stays in the list; only delete removes it, so a failed upload leaves it
            // first in line for the next read.
            return waitForUploadFiles.isEmpty() ? null : waitForUploadFiles.get(0);
        }
    }

    /**
     * 统计记录打包，将所有的统计记录打包成一个bin
     * @return 返回打好的bin 列表为空时返回null
     */
    protected StatDataSuite<T> pack() {

        // Callers hold the statWraperList lock; pack takes none itself.
        if (statWraperList.isEmpty()) {
            return null;
        }
        StatDataSuite<T> dataSuite = new StatDataSuite<T>();
        Object objects[] = statWraperList.toArray();
        // The array copy becomes the suite's content and the live buffer is cleared, so the caller
        // holds the only copy of those records until it saves or restores them.
        dataSuite.setWraperData((T[])statWraperList.toArray());
        statWraperList.clear();
        Log.i(TAG, "finish pack [size:" + dataSuite.getWraperDataListSize() + "] ");

        return dataSuite;
    }

    /**
     * save all cached data in  single file
     * @return false if failed
     */
    protected boolean saveAll() {
        synchronized (statWraperList) {
            // Same pack-and-save as read, without fetching a file; an empty buffer counts as
            // success.
            StatDataSuite<T> dataSuite = pack();
            if (dataSuite == null || save(dataSuite)) {
                return true;
            } else {
                // On failure every record returns to the front in order and false is returned.
                for (int i = dataSuite.getWraperDataListSize() - 1; i >= 0; i--) {
                    statWraperList.add(0, dataSuite.getWraperDataItem(i));
                }
                return false;
            }
        }
    }

}
