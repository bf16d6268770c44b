/*
 * Downloads one HLS segment over HTTP into memory and a local file, with up to three attempts and
 * an optional per-attempt CDN quality record. download() opens a connection through PlayerUtil,
 * accepts only 200 or 206 answers whose length is between 1 and 262144 bytes, and copies the body
 * into a file and, when a BufferItem was given, into that item. While a CdnConfigModel is
 * available, each attempt fills a CdnCollectDataForPlay with timings, headers, sizes and an error
 * type. Failed or slow attempts are passed to CdnUtil.statDownLoadCDN. The fields keep the current
 * URL, the target buffer and the last thresholds applied.
 */
package com.ximalaya.ting.android.player;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Each instance serves one segment URL; download() may be called on it, and the URL it keeps can
 * change during the first call.
 */
public class HlsDownloadThread {
    /**
     * Connect-time limit in seconds, copied from the config by network type; it is multiplied by
     * 1000 before being compared with the connect time in milliseconds.
     */
    long mLimitConnectTime;
    /**
     * Download-speed limit in KB/s, copied from the config by network type; a measured speed below
     * it marks the attempt as too slow.
     */
    long mLimitDownloadSpeed;
    /**
     * Starts as the play URL, then takes whatever the connection helper leaves in its array. Later
     * attempts, the stats record and the local file path all use that value.
     */
    private String mCurrentDownloadUrl;
    /**
     * May be null; the body then goes only to the file, and download() returns the raw byte count
     * instead of the item's data size.
     */
    private BufferItem mBufferItem;

    /**
     * Only stores its arguments; no network work happens until download() is called.
     */
    public HlsDownloadThread(String playUrl, BufferItem bufferItem) {
        this.mCurrentDownloadUrl = playUrl;
        this.mBufferItem = bufferItem;
    }

    /**
     * Returns the segment length on the first attempt that reads a body: the BufferItem's data
     * size when one is set, otherwise the bytes read. That can be 0 if the stream ends at once.
     * Returns -1 when all three attempts fail.
     */
    public int download() {
        HttpURLConnection connection = null;
        ByteArrayOutputStream bos = null;
        InputStream input = null;
        int len;
        float downloadSpeed = 0.0f;
        int downloadedBytes = 0;
        // With the post-decrement test the loop body runs while times is 2, 1 and 0, so there are
        // three attempts in all.
        int times = 3;
        // True when there is no config or when the network type is -1. Once true it stays true for
        // the rest of the call, and no further records are created or reported.
        boolean collectFailed = false;
        // Set to 1 by any caught exception and never reset. After one failed attempt, the
        // slow-connect and slow-download checks are skipped for the rest of this call.
        int exceptionCount = 0;
        // Set to 1 by a slow threshold or by any exception and never reset. It is one of the
        // conditions for sending a record to statDownLoadCDN.
        int slowCount = 0;
        CdnCollectDataForPlay cdnCollectData = null;
        // Read once per call; a null config turns off all record keeping. Whenever collectFailed
        // is false, this model is known to be non-null, so the switches on getNetType() can call
        // it directly.
        CdnConfigModel mCdnConfigModel = CdnUtil.getCdnConfigModel();
        if (mCdnConfigModel == null) {
            collectFailed = true;
        } else {
            collectFailed = false;
        }
        long startConnectTime = 0;
        // Not reset between attempts. An attempt that gets no connection keeps the value measured
        // by an earlier attempt.
        long connectTime = 0;
        // Stays 0 until the body read starts. The IOException handler uses 0 to tell that no
        // download time should be counted.
        long downloadStartTime = 0;
        while (times-- > 0) {
            startConnectTime = System.currentTimeMillis();
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData start:" + startConnectTime);
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData mCurrentDownloadUrl:" + mCurrentDownloadUrl);
            // A fresh record is made per attempt, so one attempt's error type and timings never
            // leak into the next.
            if (!collectFailed) {
                cdnCollectData = new CdnCollectDataForPlay();
            }
            // These resets make sure the handlers' cleanup and partial-speed math never touch
            // objects or counts from the previous attempt.
            connection = null;
            bos = null;
            input = null;
            downloadStartTime = 0;
            downloadedBytes = 0;
            downloadSpeed = 0.0f;
            // only a rejected response code is reported; a missing connection or unusable length just retries
            boolean badResponseCode = false;
            try {
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread mPlayUrl:" + mCurrentDownloadUrl);
                // A one-element array used as an in/out parameter; the value read back from it
                // replaces mCurrentDownloadUrl.
                String[] s = {mCurrentDownloadUrl};
                connection = PlayerUtil.getConnectionUseDnsCache(s, null, 4, false);
                mCurrentDownloadUrl = s[0];
                // A null connection throws nothing. The attempt then skips to the shared
                // record-finishing step below and the loop tries again.
                if (connection != null) {
                    if (cdnCollectData != null) {
                        // First measure of connect time, taken once the connection object exists.
                        // It is measured again after getResponseCode(), which waits for the status
                        // line, and that later value overwrites this one.
                        connectTime = System.currentTimeMillis() - startConnectTime;
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) connectTime,false));
                        cdnCollectData.setAudioUrl(mCurrentDownloadUrl);
                        cdnCollectData.setCdnIP(CdnUtil.getUrlIp(mCurrentDownloadUrl));
                        cdnCollectData.setType("play_hls");
                        // Read again after the status arrives, since the header may only be known
                        // then.
                        cdnCollectData.setViaInfo(connection.getHeaderField("via"));
                    }
                    int responseCode = connection.getResponseCode();
                    if (cdnCollectData != null) {
                        connectTime = System.currentTimeMillis() - startConnectTime;
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) connectTime,false));
                        cdnCollectData.setViaInfo(connection.getHeaderField("via"));
                        cdnCollectData.setStatusCode(responseCode + "");
                    }
                    // Content-Range only feeds the record. It does not change what is read or
                    // accepted.
                    String contentRange = connection.getHeaderField("Content-Range");
                    if (!TextUtils.isEmpty(contentRange)) {
                        String range = "";
                        String fileSize = "";
                        // For "bytes 0-1023/4096" the split on "/" gives "bytes 0-1023" and
                        // "4096". Splitting the first part on a space gives range "0-1023", and
                        // the file size is "4096". Any missing part stays an empty string.
                        String[] splits = contentRange.split("/");
                        if (splits.length >= 2) {
                            if (!TextUtils.isEmpty(splits[0])) {
                                String[] rangeStr = splits[0].split(" ");
                                if (rangeStr.length >= 2) {
                                    range = rangeStr[1];
                                }
                            }
                            if (!TextUtils.isEmpty(splits[1])) {
                                fileSize = splits[1];
                            }
                        }
                        if (cdnCollectData != null) {
                            cdnCollectData.setRange(range);
                            cdnCollectData.setFileSize(fileSize);
                        }
                    }
                    // Only full (200) and partial (206) content is read. Any other code sets
                    // badResponseCode, and the attempt ends without reading.
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        // getContentLength() gives -1 when the length is unknown. That falls in
                        // the rejected range, so a body without a declared length is never read.
                        int totalLen = connection.getContentLength();
                        if (cdnCollectData != null) {
                            cdnCollectData.setAudioBytes(totalLen);
                        }
                        // Lengths of 0 or less, or above 262144 bytes, end the attempt without a
                        // read and with badResponseCode false. Such attempts are therefore never
                        // reported, only retried.
                        if (totalLen <= 0 || totalLen > 262144) {
                            Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread fail contentLength:" + totalLen);
                        } else {
                            // Set before the stream opens, so opening time counts as download
                            // time. A non-zero value also tells the IOException handler that the
                            // download had begun.
                            downloadStartTime = System.currentTimeMillis();
                            input = connection.getInputStream();
                            // The file path comes from the current URL, which may have been
                            // replaced by the connection helper. Any existing file there is
                            // removed before the new copy is written.
                            String filePath = PlayerUtil.getHlsFilePath(mCurrentDownloadUrl);
                            Logger.log(XMediaplayerJNI.Tag, "filePath:" + filePath);
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(filePath);
                            } catch (FileNotFoundException ignored) {
                                // the file copy is optional, the data is still read into memory
                            }
                            Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread 0");
                            // The in-memory copy exists only when there is a BufferItem to take
                            // it.
                            if (mBufferItem != null) {
                                bos = new ByteArrayOutputStream();
                            }
                            // The body is copied in 1024-byte chunks, and each chunk goes to both
                            // the memory copy and the file.
                            byte[] buffer = new byte[1024];
                            int readBytes = 0;
                            try {
                                while ((len = input.read(buffer)) != -1) {
                                    readBytes += len;
                                    if (bos != null) {
                                        bos.write(buffer, 0, len);
                                    }
                                    if (fos != null) {
                                        fos.write(buffer, 0, len);
                                    }
                                    // Updated after every chunk, so a failure mid-read still lets
                                    // the IOException handler report how many bytes arrived.
                                    downloadedBytes = readBytes;
                                }
                            } catch (IOException readFailure) {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                file.delete();
                                throw readFailure;
                            }
                            if (cdnCollectData != null) {
                                // The read loop only exits when len is -1, so in practice this
                                // reduces to readBytes <= 0: an empty body is marked failed.
                                if (readBytes <= 0 || len != -1) {
                                    cdnCollectData.setDownloadResult("failed");
                                } else {
                                    cdnCollectData.setDownloadResult("success");
                                }
                                downloadedBytes = readBytes;
                                long downloadTime = System.currentTimeMillis() - downloadStartTime;
                                if (downloadTime != 0) {
                                    // Bytes are turned into KB and divided by seconds. For
                                    // example, 131072 bytes in 500 ms gives 128 KB / 0.5 s = 256
                                    // KB/s. A zero elapsed time leaves the speed at 0 to avoid
                                    // dividing by zero.
                                    downloadSpeed = (((float) readBytes) + 0.0f) / 1024.0f / ((((float) downloadTime) + 0.0f) / 1000.0f);
                                }
                                cdnCollectData.setDownloaded("" + readBytes);
                                cdnCollectData.setDownloadTime("" + downloadTime);
                                cdnCollectData.setDownloadSpeed("" + CdnUtil.oneDecimal(downloadSpeed,true));
                            }
                            // The file is closed here, outside any finally. An IOException from
                            // close() goes to the outer IOException handler like a read failure.
                            if (fos != null) {
                                fos.close();
                            }
                            // The buffer item gets the whole body as one array. Its reported data
                            // size, not readBytes, becomes the return value.
                            if (!(bos == null || mBufferItem == null)) {
                                mBufferItem.setBuffer(bos.toByteArray());
                                len = mBufferItem.getDataSize();
                            } else {
                                len = readBytes;
                            }
                            // Finishes the record: an empty via header becomes null and an empty
                            // status becomes "". Any result not containing "success" is forced to
                            // "failed".
                            if (!(cdnCollectData == null || collectFailed)) {
                                if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                                    cdnCollectData.setViaInfo(null);
                                }
                                if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                                    cdnCollectData.setStatusCode("");
                                }
                                cdnCollectData.setTimestamp(System.currentTimeMillis());
                                if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                                    cdnCollectData.setDownloadResult("failed");
                                }
                                // Threshold checks run only while no attempt in this call has
                                // thrown. On this success path they set the error type and
                                // slowCount, but the return below does not call statDownLoadCDN.
                                if (exceptionCount == 0) {
                                    // Network type -1 turns record keeping off for the rest of the
                                    // call. Type 0 uses the non-Wi-Fi limits and 1 the Wi-Fi
                                    // limits, while any other value applies no check.
                                    switch (mCdnConfigModel.getNetType()) {
                                        case -1:
                                            collectFailed = true;
                                            break;
                                        case 0:
                                            mLimitConnectTime = mCdnConfigModel.getCdnNotWifiConnectTimeout();
                                            mLimitDownloadSpeed = mCdnConfigModel.getCdnNotWifiAlertRate();
                                            // The limit is in seconds and connectTime in
                                            // milliseconds. With a limit of 3, anything over 3000
                                            // ms is flagged. Because of the else-if, a slow
                                            // connect hides a slow download.
                                            if (connectTime > mLimitConnectTime * 1000L) {
                                                cdnCollectData.setErrorType("cdn_connected_too_slow");
                                                cdnCollectData.setExceptionReason("connected_time=" + CdnUtil.oneDecimal((float) connectTime,false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                                slowCount = 1;
                                            } else if (((float) mLimitDownloadSpeed) > downloadSpeed) {
                                                cdnCollectData.setErrorType("cdn_download_too_slow");
                                                cdnCollectData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadSpeed,true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                                slowCount = 1;
                                            }
                                            break;
                                        case 1:
                                            // Same checks as the non-Wi-Fi case, with the Wi-Fi
                                            // timeout and alert rate.
                                            mLimitConnectTime = mCdnConfigModel.getCdnWifiConnectTimeout();
                                            mLimitDownloadSpeed = mCdnConfigModel.getCdnWifiAlertRate();
                                            if (connectTime > mLimitConnectTime * 1000L) {
                                                cdnCollectData.setErrorType("cdn_connected_too_slow");
                                                cdnCollectData.setExceptionReason("connected_time=" + CdnUtil.oneDecimal((float) connectTime,false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                                slowCount = 1;
                                            } else if (((float) mLimitDownloadSpeed) > downloadSpeed) {
                                                cdnCollectData.setErrorType("cdn_download_too_slow");
                                                cdnCollectData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadSpeed,true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                                slowCount = 1;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // The input stream is still open here, so the connection, input and
                            // memory streams are released before returning. The memory stream's
                            // bytes have already been copied into the buffer item.
                            if (connection != null) {
                                connection.disconnect();
                            }
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException ignored) {
                                }
                            }
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException ignored) {
                                }
                            }
                            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                            // Ends the whole call; the remaining attempts are skipped.
                            return len;
                        }
                    } else {
                        // Marks the only no-exception failure that can be reported below.
                        badResponseCode = true;
                    }
                }
                // Reached when there was no connection, a rejected status, or an unusable length.
                // The record is finished the same way as on the success path.
                if (!(cdnCollectData == null || collectFailed)) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                    // On a rejected status, downloadSpeed is still 0. If the connect time is
                    // within its limit, any positive speed threshold sets cdn_download_too_slow
                    // and slowCount. That is what lets the report check below fire for a bad
                    // response code.
                    if (exceptionCount == 0) {
                        switch (mCdnConfigModel.getNetType()) {
                            case -1:
                                collectFailed = true;
                                break;
                            case 0:
                                mLimitConnectTime = mCdnConfigModel.getCdnNotWifiConnectTimeout();
                                mLimitDownloadSpeed = mCdnConfigModel.getCdnNotWifiAlertRate();
                                if (connectTime > mLimitConnectTime * 1000L) {
                                    cdnCollectData.setErrorType("cdn_connected_too_slow");
                                    cdnCollectData.setExceptionReason("connected_time=" + CdnUtil.oneDecimal((float) connectTime,false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                    slowCount = 1;
                                } else if (((float) mLimitDownloadSpeed) > downloadSpeed) {
                                    cdnCollectData.setErrorType("cdn_download_too_slow");
                                    cdnCollectData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadSpeed,true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                    slowCount = 1;
                                }
                                break;
                            case 1:
                                mLimitConnectTime = mCdnConfigModel.getCdnWifiConnectTimeout();
                                mLimitDownloadSpeed = mCdnConfigModel.getCdnWifiAlertRate();
                                if (connectTime > mLimitConnectTime * 1000L) {
                                    cdnCollectData.setErrorType("cdn_connected_too_slow");
                                    cdnCollectData.setExceptionReason("connected_time=" + CdnUtil.oneDecimal((float) connectTime,false) + "s, connected_time_threshold=" + mLimitConnectTime + "s");
                                    slowCount = 1;
                                } else if (((float) mLimitDownloadSpeed) > downloadSpeed) {
                                    cdnCollectData.setErrorType("cdn_download_too_slow");
                                    cdnCollectData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadSpeed,true) + "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                                    slowCount = 1;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The input and memory streams are only opened in the branch that returns, so on
                // this path only the connection needs releasing.
                if (connection != null) {
                    connection.disconnect();
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                // A record is sent only for a rejected status code that also carries an error type
                // and reason, and only while record keeping is still on.
                if (badResponseCode && cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            } catch (MalformedURLException malformedUrl) {
                // slowCount lets this attempt's report go through. exceptionCount turns off
                // threshold checks for later attempts.
                exceptionCount = 1;
                slowCount = 1;
                if (!collectFailed && cdnCollectData != null) {
                    // Keeps a connect time already recorded; otherwise it uses the time elapsed
                    // since this attempt started.
                    if (cdnCollectData.getConnectedTime() <= 0.0f) {
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) (System.currentTimeMillis() - startConnectTime),false));
                    }
                    cdnCollectData.setErrorType("cdn_connect_fail ");
                    cdnCollectData.setExceptionReason(CdnUtil.exception2String(malformedUrl));
                    cdnCollectData.setDownloadSpeed("0.0");
                    cdnCollectData.setDownloaded("0");
                    cdnCollectData.setDownloadTime("0");
                    cdnCollectData.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread MalformedURLException:" + malformedUrl.toString());
                if (!(cdnCollectData == null || collectFailed)) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                // Handlers always set slowCount and fill both error fields while collecting, so
                // the record is reported whenever collectFailed is false.
                if (cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            } catch (SocketTimeoutException timeout) {
                exceptionCount = 1;
                slowCount = 1;
                if (!collectFailed && cdnCollectData != null) {
                    cdnCollectData.setDownloadSpeed("0.0");
                    if (cdnCollectData.getConnectedTime() <= 0.0f) {
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) (System.currentTimeMillis() - startConnectTime),false));
                    }
                    if (TextUtils.isEmpty(timeout.getMessage())) {
                        cdnCollectData.setErrorType("cdn_socket_timeout");
                        // The reason is the exception's toString() joined with CdnUtil's rendering
                        // of it, so the record is not left without text.
                        cdnCollectData.setExceptionReason(timeout + CdnUtil.exception2String(timeout));
                    } else {
                        cdnCollectData.setErrorType("cdn_connect_timeout");
                        cdnCollectData.setExceptionReason(CdnUtil.exception2String(timeout));
                    }
                    cdnCollectData.setDownloaded("0");
                    cdnCollectData.setDownloadTime("0");
                    cdnCollectData.setDownloadResult("failed");
                    // Only this handler flags the record as a timeout; the other handlers leave
                    // that flag unset.
                    cdnCollectData.setTimeout(true);
                }
                if (!(cdnCollectData == null || collectFailed)) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                if (cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            } catch (UnknownHostException unknownHost) {
                exceptionCount = 1;
                slowCount = 1;
                if (!collectFailed && cdnCollectData != null) {
                    if (cdnCollectData.getConnectedTime() <= 0.0f) {
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) (System.currentTimeMillis() - startConnectTime),false));
                    }
                    cdnCollectData.setErrorType("dns_fail");
                    cdnCollectData.setExceptionReason(CdnUtil.exception2String(unknownHost));
                    cdnCollectData.setDownloadSpeed("0.0");
                    cdnCollectData.setDownloaded("0");
                    cdnCollectData.setDownloadTime("0");
                    cdnCollectData.setDownloadResult("failed");
                }
                if (!(cdnCollectData == null || collectFailed)) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                if (cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            } catch (IllegalArgumentException illegalArgument) {
                exceptionCount = 1;
                slowCount = 1;
                if (!collectFailed && cdnCollectData != null) {
                    if (cdnCollectData.getConnectedTime() <= 0.0f) {
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) (System.currentTimeMillis() - startConnectTime),false));
                    }
                    cdnCollectData.setErrorType("dns_fail");
                    cdnCollectData.setExceptionReason(CdnUtil.exception2String(illegalArgument));
                    cdnCollectData.setDownloadSpeed("0.0");
                    cdnCollectData.setDownloaded("0");
                    cdnCollectData.setDownloadTime("0");
                    cdnCollectData.setDownloadResult("failed");
                }
                if (!(cdnCollectData == null || collectFailed)) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                if (cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            } catch (FileNotFoundException fileNotFound) {
                if (!collectFailed && cdnCollectData != null) {
                    if (cdnCollectData.getConnectedTime() <= 0.0f) {
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) (System.currentTimeMillis() - startConnectTime),false));
                    }
                    cdnCollectData.setErrorType("system_exception");
                    cdnCollectData.setExceptionReason(CdnUtil.exception2String(fileNotFound));
                    cdnCollectData.setDownloadSpeed("0.0");
                    cdnCollectData.setDownloaded("0");
                    cdnCollectData.setDownloadTime("0");
                    cdnCollectData.setDownloadResult("failed");
                }
                exceptionCount = 1;
                slowCount = 1;
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread IOException:" + fileNotFound.toString());
                if (cdnCollectData != null && !collectFailed) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                if (cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            } catch (IOException ioException) {
                exceptionCount = 1;
                slowCount = 1;
                if (!collectFailed && cdnCollectData != null) {
                    // Partial figures are computed only if no speed was recorded yet. With
                    // downloadStartTime 0 the download time stays 0 and the speed stays 0. For
                    // example, 51200 bytes over 2000 ms gives 50 KB / 2 s = 25 KB/s.
                    if (TextUtils.isEmpty(cdnCollectData.getDownloadSpeed())) {
                        long downloadTime = downloadStartTime > 0 ? System.currentTimeMillis() - downloadStartTime : 0;
                        if (downloadTime != 0) {
                            downloadSpeed = (((float) downloadedBytes) + 0.0f) / 1024.0f / ((((float) downloadTime) + 0.0f) / 1000.0f);
                        }
                        cdnCollectData.setDownloadSpeed("" + CdnUtil.oneDecimal(downloadSpeed,true));
                        cdnCollectData.setDownloaded("" + downloadedBytes);
                        cdnCollectData.setDownloadTime("" + downloadTime);
                    }
                    if (cdnCollectData.getConnectedTime() <= 0.0f) {
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) (System.currentTimeMillis() - startConnectTime),false));
                    }
                    // A message containing ENOSPC or EACCES is treated as a local system problem,
                    // and its downloaded bytes and time are zeroed. Any other message, or none, is
                    // cdn_io_exception.
                    if (ioException.getMessage() == null || !(ioException.getMessage().contains("ENOSPC") || ioException.getMessage().contains("EACCES"))) {
                        cdnCollectData.setErrorType("cdn_io_exception");
                    } else {
                        cdnCollectData.setDownloaded("0");
                        cdnCollectData.setDownloadTime("0");
                        cdnCollectData.setErrorType("system_exception");
                    }
                    cdnCollectData.setExceptionReason(CdnUtil.exception2String(ioException));
                    cdnCollectData.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread IOException:" + ioException.toString());
                if (cdnCollectData != null && !collectFailed) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                if (cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            } catch (Throwable th) {
                exceptionCount = 1;
                slowCount = 1;
                if (!collectFailed && cdnCollectData != null) {
                    if (TextUtils.isEmpty(cdnCollectData.getDownloadSpeed())) {
                        // Unlike the IOException handler, this subtracts downloadStartTime without
                        // checking whether it is still 0.
                        long downloadTime = System.currentTimeMillis() - downloadStartTime;
                        if (downloadTime != 0) {
                            downloadSpeed = (((float) downloadedBytes) + 0.0f) / 1024.0f / ((((float) downloadTime) + 0.0f) / 1000.0f);
                        }
                        cdnCollectData.setDownloadSpeed("" + CdnUtil.oneDecimal(downloadSpeed,true));
                        cdnCollectData.setDownloaded("" + downloadedBytes);
                        cdnCollectData.setDownloadTime("" + downloadTime);
                    }
                    if (cdnCollectData.getConnectedTime() <= 0.0f) {
                        cdnCollectData.setConnectedTime(CdnUtil.oneDecimal((float) (System.currentTimeMillis() - startConnectTime),false));
                    }
                    cdnCollectData.setDownloadResult("failed");
                    cdnCollectData.setErrorType("cdn_unknown_exception");
                    cdnCollectData.setExceptionReason(CdnUtil.exception2String(th));
                }
                if (cdnCollectData != null && !collectFailed) {
                    if (TextUtils.isEmpty(cdnCollectData.getViaInfo())) {
                        cdnCollectData.setViaInfo(null);
                    }
                    if (TextUtils.isEmpty(cdnCollectData.getStatusCode())) {
                        cdnCollectData.setStatusCode("");
                    }
                    cdnCollectData.setTimestamp(System.currentTimeMillis());
                    if (!(cdnCollectData.getDownloadResult() != null && cdnCollectData.getDownloadResult().contains("success"))) {
                        cdnCollectData.setDownloadResult("failed");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ignored) {
                    }
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - startConnectTime));
                if (cdnCollectData != null && slowCount != 0 && !collectFailed && !TextUtils.isEmpty(cdnCollectData.getErrorType()) && !TextUtils.isEmpty(cdnCollectData.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(cdnCollectData, mCdnConfigModel);
                }
            }
        }
        // Reached only after all three attempts ended without returning a body length.
        return -1;
    }

}
