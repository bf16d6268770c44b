/*
 * Streams one url to a FetchListener on a background thread, starting at a byte offset. open stops
 * any earlier fetch thread and starts run. run first replays bytes already in ByteCache, then
 * reads the rest over HTTP range requests, writing each chunk to the cache. For urls containing
 * .m3u8 or .ts it also feeds an HlsCacheTracker. The fetch thread blocks on two conditions of one
 * lock: while mobile data is not allowed, or while a refreshed url is awaited. open, cancel and
 * connectivity callbacks wake it, and other threads read progress and speed through volatile
 * fields.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmplaysdk.Logger;
import com.ximalaya.ting.android.xmplaysdk.video.cache.ByteCache;
import com.ximalaya.ting.android.xmplaysdk.video.cache.FetchListener;
import com.ximalaya.ting.android.xmplaysdk.video.util.NetworkUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

public class DataFetcher
  implements VideoPlayManager.NetworkListener, VideoPlayManager.UrlListener, Runnable
{
  private Thread thread;
  private String url;
  /**
   * Set by open and cancel on the caller's thread and polled by the fetch thread before each read
   * and after each wait.
   */
  private volatile boolean aborted;
  private volatile long cachedBytes;
  private boolean cacheEnabled;
  private HlsCacheTracker m3u8Manager;
  /**
   * Latest download rate in bytes per millisecond; 0 after takeSpeed until the next sample.
   */
  private volatile double speed;
  /**
   * Read time and bytes gathered toward the next speed sample; only the fetch thread touches them,
   * and open does not reset them.
   */
  private long elapsedMs;
  private long bytesSinceSample;
  private volatile boolean cancelled;
  /**
   * Position of the next chunk, -1 before open; run advances it and openConnection may reset it
   * from the response.
   */
  private long offset = -1L;
  private long totalLength = -1L;
  private ByteCache byteCache = new ByteCache();
  private Lock dataFetchLock = new ReentrantLock();
  /**
   * Wakes a fetch waiting in waitUntilReadable; dataResumeCondition is signalled only by open,
   * ending a url-refresh wait early.
   */
  private Condition dataReadyCondition = this.dataFetchLock.newCondition();
  private Condition dataResumeCondition = this.dataFetchLock.newCondition();
  private FetchListener listener;

  public DataFetcher(FetchListener listener)
  {
    this.listener = listener;
  }

  /**
   * Sets aborted before signalling, so a woken thread sees it and returns. join then lets the old
   * run finish its finally block before url and offset are replaced. An interrupted join is only
   * printed, and the new thread starts anyway.
   */
  public void open(String url, long offset)
  {
    this.listener.onStop();
    this.aborted = true;
    this.dataFetchLock.lock();
    try
    {
      this.dataReadyCondition.signalAll();
      this.dataResumeCondition.signalAll();
    }
    finally
    {
      this.dataFetchLock.unlock();
    }
    if ((this.thread != null) && (this.thread.isAlive()))
    {
      try
      {
        this.thread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    VideoPlayManager.getInstance().addListener((VideoPlayManager.NetworkListener) this);
    this.url = url;
    this.offset = offset;
    this.aborted = false;
    this.listener.onStart();
    this.thread = new Thread(this, "Video DataFetcher");
    this.thread.start();
  }

  @Override
  public void run()
  {
    try
    {
      // The .m3u8 check comes first, so such a url gets a fresh tracker. A .ts url reuses the
      // tracker kept from the playlist, and any other url drops it.
      if (this.url.contains(".m3u8"))
      {
        if (this.m3u8Manager == null)
          this.m3u8Manager = new HlsCacheTracker();
        this.m3u8Manager.open(this.url);
      }
      else if (this.url.contains(".ts"))
      {
        if (this.m3u8Manager != null)
          this.m3u8Manager.seek(this.url);
        else
          Logger.log("DataFetcher", "url contains .ts, but mM3u8Manager is null");
      }
      else
      {
        this.m3u8Manager = null;
      }
      this.cachedBytes = 0L;
      // With caching on, the cached length fills totalLength before any request is made.
      this.cacheEnabled = VideoPlayManager.getInstance().getCacheConfig().isCacheable(this.url);
      if (this.cacheEnabled)
      {
        this.byteCache.open(this.url);
        this.totalLength = this.byteCache.getLength();
        if (this.m3u8Manager != null)
          this.m3u8Manager.setTotalBytes(this.totalLength);
      }
      // If the cache already covers the rest, no connection opens. For example, a fully cached
      // 5000-byte file read from 0 ends with offset 5000 and run returns; the offset > 0 test
      // stops an unknown or zero length from matching.
      drainCache();
      if ((this.offset > 0L) && (this.offset == this.totalLength))
        return;

      // retryCount is never reset by a good read, so it counts failures over the whole run:
      // failures 1 to 10 retry, and the 11th is reported.
      long lastRetryTime = 0L;
      long retryCount = 0L;
      while (!this.aborted)
      {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try
        {
          connection = openConnection();
          inputStream = connection.getInputStream();
          while (true)
          {
            if (this.aborted)
              return;
            waitUntilReadable();
            if (this.aborted)
              return;
            long readStart = System.currentTimeMillis();
            byte[] buffer = new byte[204800];
            int read = inputStream.read(buffer, 0, buffer.length);
            if (read == -1)
              return;
            this.bytesSinceSample += read;
            // Only time inside read counts, not waits. For example, three reads of 120000 bytes
            // taking 300, 300 and 250 ms reach 850 ms, giving 360000/850 ≈ 423.5 bytes/ms.
            this.elapsedMs += System.currentTimeMillis() - readStart;
            // bytes per millisecond, sampled over at least 800 ms of reading
            if (this.elapsedMs >= 800L)
            {
              this.speed = (double) this.bytesSinceSample / (double) this.elapsedMs;
              this.elapsedMs = 0L;
              this.bytesSinceSample = 0L;
            }
            // A tracker in state 1 receives the bytes, one in state 2 only their count, and any
            // other state nothing.
            if (this.m3u8Manager != null)
            {
              if (this.m3u8Manager.getState() == 1)
                this.m3u8Manager.append(buffer, read);
              else if (this.m3u8Manager.getState() == 2)
                this.m3u8Manager.addProgress(read);
            }
            this.cachedBytes += read;
            // The chunk is written to the cache at its offset before the listener sees it and
            // before offset moves.
            if (this.cacheEnabled)
              this.byteCache.write(buffer, this.offset, read);
            ChunkData chunk = new ChunkData(this.url, this.offset);
            chunk.setData(buffer, read);
            this.listener.onData(chunk);
            this.offset += read;
            // If the cache already holds the bytes after this chunk, they are served from it. The
            // connection, now behind offset, is then dropped.
            if (!drainCache())
              continue;
            if ((this.offset > 0L) && (this.offset == this.totalLength))
              return;
            // the cache moved the offset forward, so reconnect from there
            break;
          }
        }
        catch (SocketTimeoutException | SSLException | UnknownHostException | SocketException e)
        {
          // These failures reconnect from the current offset. A failure within 1 s of the previous
          // one sleeps 1 s first; the first never sleeps, since lastRetryTime starts at 0.
          if (retryCount == 10L)
          {
            ChunkData errorChunk = new ChunkData(e);
            this.listener.onData(errorChunk);
            return;
          }
          long now = System.currentTimeMillis();
          if (now - lastRetryTime < 1000L)
          {
            try
            {
              Thread.sleep(1000L);
            }
            catch (InterruptedException interrupted)
            {
              interrupted.printStackTrace();
            }
          }
          retryCount += 1L;
          lastRetryTime = now;
        }
        catch (IOException e)
        {
          // Any other IOException, including error statuses whose getInputStream throws, is
          // reported as a chunk and ends the run.
          ChunkData errorChunk = new ChunkData(e);
          this.listener.onData(errorChunk);
          return;
        }
        finally
        {
          if (connection != null)
            connection.disconnect();
          StreamUtils.close(inputStream);
        }
      }
    }
    finally
    {
      // Runs on every exit. After a cancel it drops the tracker and clears the flag for the next
      // open; otherwise a tracker whose download reached totalLength is parsed.
      if (this.cacheEnabled)
        this.byteCache.close();
      if (this.cancelled)
      {
        this.m3u8Manager = null;
        this.cancelled = false;
      }
      else if ((this.m3u8Manager != null) && (this.offset > 0L) && (this.offset == this.totalLength))
      {
        this.m3u8Manager.parse();
      }
    }
  }

  /**
   * Loops while on a mobile network without permission, telling the listener and requesting
   * permission each round. After each wake from open, cancel or onConnectivityChanged it rechecks
   * both conditions. It returns once aborted, and an interrupt just loops again.
   */
  private void waitUntilReadable()
  {
    while ((!VideoPlayManager.getInstance().isMobileDataAllowed()) && (NetworkUtils.isMobileNetwork(VideoConfig.context)))
    {
      this.listener.onWaitForNetwork();
      if (this.aborted)
        return;
      VideoPlayManager.getInstance().requestMobileDataPermission();
      this.dataFetchLock.lock();
      try
      {
        this.dataReadyCondition.await();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      finally
      {
        this.dataFetchLock.unlock();
      }
      if (this.aborted)
        return;
    }
  }

  /**
   * Reads cached bytes from offset in chunks of up to 204800 until a read returns 0 or the fetch
   * aborts. The whole available length is added to cachedBytes up front. Returns true only if a
   * chunk was delivered, which tells run that offset moved. It never calls addProgress on the
   * tracker.
   */
  private boolean drainCache()
  {
    boolean drained = false;
    if (!this.cacheEnabled)
      return false;
    long available = this.byteCache.getCachedLength(this.offset);
    if (available == 0L)
      return false;
    this.cachedBytes += available;
    while (!this.aborted)
    {
      byte[] buffer = new byte[204800];
      int read = this.byteCache.read(buffer, this.offset);
      if (read == 0)
        return drained;
      if ((this.m3u8Manager != null) && (this.m3u8Manager.getState() == 1))
        this.m3u8Manager.append(buffer, read);
      ChunkData chunk = new ChunkData(this.url, this.offset);
      chunk.setData(buffer, read);
      this.listener.onData(chunk);
      this.offset += (long) read;
      drained = true;
    }
    return drained;
  }

  /**
   * Sends a range request from offset with 20 s timeouts and takes the server's position and size
   * from the reply.
   */
  private HttpURLConnection openConnection()
    throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection)new URL(this.url).openConnection();
    connection.setConnectTimeout(20000);
    connection.setReadTimeout(20000);
    connection.setUseCaches(true);
    if (!TextUtils.isEmpty(VideoConfig.userAgent))
    {
      connection.setRequestProperty("User-Agent", VideoConfig.userAgent);
    }
    connection.setRequestProperty("RANGE", "bytes=" + this.offset + "-");
    if (connection.getResponseCode() != HttpURLConnection.HTTP_FORBIDDEN)
    {
      String contentRange = connection.getHeaderField("Content-Range");
      if (contentRange != null)
      {
        // For example, 'bytes 500-999/2000' gives totalLength 2000, then '500-999', then offset
        // 500. A non-numeric total such as '*' keeps the previous totalLength, which is still
        // passed to the tracker and the cache.
        int slash = contentRange.lastIndexOf('/');
        try
        {
          this.totalLength = Long.parseLong(contentRange.substring(slash + 1));
        }
        catch (NumberFormatException e)
        {
          e.printStackTrace();
        }
        if (this.m3u8Manager != null)
          this.m3u8Manager.setTotalBytes(this.totalLength);
        if (this.cacheEnabled)
          this.byteCache.setLength(this.totalLength);
        String range = contentRange.substring(0, slash);
        int space = range.indexOf(' ');
        if (space >= 0)
          range = range.substring(space + 1);
        int dash = range.indexOf('-');
        if (dash > 0)
        {
          String start = range.substring(0, dash);
          try
          {
            this.offset = Long.parseLong(start);
          }
          catch (NumberFormatException e)
          {
            e.printStackTrace();
          }
        }
      }
      else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
        // the server ignored the range and sends the whole body from the start
        this.offset = 0L;
      }
      return connection;
    }
    // forbidden: ask for a fresh url and wait, at most the read timeout, before failing this
    // attempt; open wakes the wait sooner
    connection.disconnect();
    this.dataFetchLock.lock();
    try
    {
      // This UrlListener registration is removed only by cancel.
      VideoPlayManager.getInstance().addListener((VideoPlayManager.UrlListener) this);
      VideoPlayManager.getInstance().requestUrlRefresh(this.url);
      this.dataResumeCondition.await(connection.getReadTimeout(), TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    finally
    {
      this.dataFetchLock.unlock();
    }
    throw new UrlForbiddenException();
  }

  /**
   * Does not wait for the thread. cancelled is set before aborted, so a run exiting on the abort
   * finds it set. Only dataReadyCondition is signalled, so a url-refresh wait ends at its timeout.
   */
  public void cancel()
  {
    VideoPlayManager.getInstance().removeListener((VideoPlayManager.NetworkListener) this);
    VideoPlayManager.getInstance().removeListener((VideoPlayManager.UrlListener) this);
    this.cancelled = true;
    this.aborted = true;
    this.listener.onStop();
    this.dataFetchLock.lock();
    try
    {
      this.dataReadyCondition.signalAll();
    }
    finally
    {
      this.dataFetchLock.unlock();
    }
  }

  public long getTotalLength()
  {
    return this.totalLength;
  }

  /**
   * The tracker's percent wins. Otherwise it returns 0 while totalLength is unknown or zero, else
   * offset plus cachedBytes as an integer percent of totalLength, truncated.
   */
  public int getProgress()
  {
    if (this.m3u8Manager != null)
      return this.m3u8Manager.getPercent();
    if (this.totalLength <= 0L)
      return 0;
    return (int)((this.offset + this.cachedBytes) * 100L / this.totalLength);
  }

  /**
   * Resets after reading, so a second call before the next sample returns 0.
   */
  public double takeSpeed()
  {
    double speed = this.speed;
    this.speed = 0.0;
    return speed;
  }

  @Override
  public void onConnectivityChanged(boolean available)
  {
    // Only a regained connection wakes waiters, and they recheck whether they may read.
    if (available)
    {
      this.dataFetchLock.lock();
      try
      {
        this.dataReadyCondition.signalAll();
      }
      finally
      {
        this.dataFetchLock.unlock();
      }
    }
  }
}
