/*
 * Starts, tracks and cancels file downloads, one AsyncTask per URL and target path. Each task is
 * stored in a concurrent map under the MD5 hex of url + filePath. download uses this key to reject
 * duplicates, load saved progress from DbHolder and then resume or restart. A finished task
 * removes itself through removeTask.
 */
package com.zenvetix.android.download;

import android.content.Context;
import android.text.TextUtils;

import com.zenvetix.android.download.db.DbHolder;
import com.zenvetix.android.download.db.FileInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

  private static volatile DownloadManager manager;

  //下载任务集合
  private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>(5);

  private DownloadManager() {
  }

  /**
   * md5
   */
  public static String digest(String string) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] bs = md5.digest(string.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : bs) {
        // b & 0xFF maps a signed byte to 0..255, so -1 prints as ff; a byte of 10 prints as a and
        // gets a leading 0, giving 0a, so each byte adds two digits.
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() < 2) {
          sb.append(0);
        }
        sb.append(s);
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  public static DownloadManager getInstance() {
    //Double CheckLock双重校验锁
    if (manager == null) {
      synchronized (DownloadManager.class) {
        if (manager == null) {
          manager = new DownloadManager();
        }
      }
    }
    return manager;
  }

  public void cancel(String url, String filePath) {
    // Builds the key exactly as download does, url first, or the lookup misses.
    final String digest = DownloadManager.digest(url + filePath);
    DownloadTask task = tasks.get(digest);
    if (task != null) {
      task.cancel(true);
      // Removed here because a cancelled AsyncTask skips onPostExecute, where the task would
      // remove itself.
      tasks.remove(digest);
    }
  }

  /**
   * 取消所有的下载
   */
  public void clear() {
    for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
      entry.getValue().cancel(true);
    }
    tasks.clear();
  }

  /**
   * 下载启动方法，通过监听器回调进度和结果
   */
  public synchronized DownloadTask download(Context context, String url, String filePath,
      DownloadListener listener) {
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
      return null;
    }
    final String digest = digest(url + filePath);
    DownloadTask task = tasks.get(digest);
    if (task != null) {
      if (listener != null) {
        listener.repeat();
      }
      //下载任务为该任务，则不添加
      return task;
    }
    DbHolder dbHolder = new DbHolder(context);
    FileInfo fileInfo = dbHolder.getFileInfo(digest);
    if (fileInfo == null) {
      fileInfo = new FileInfo(digest, url, filePath);
    }
    //处理文件已被删除的情况
    File file = new File(filePath);
    // A zero offset means a fresh start, so any leftover file is deleted first.
    if (fileInfo.getDownloadLocation() == 0) {
      if (file.exists()) {
        file.delete();
      }
    } else {
      // Progress is recorded but the file is gone, so the offset resets to 0 and the stale row is
      // deleted.
      if (!file.exists()) {
        fileInfo.setDownloadLocation(0L);
        dbHolder.deleteFileInfo(fileInfo.getId());
      } else if (fileInfo.getDownloadLocation() == fileInfo.getSize()) {
        //如果文件已经下载完毕
        if (listener != null) {
          // An offset equal to the size, such as 5000 of 5000, reports full progress and
          // completion without any network call.
          listener.onProgress(fileInfo.getSize(), fileInfo.getSize());
          listener.complete();
        }
        return null;
      }
    }
    DownloadTask downloadTask =
        new DownloadTask(fileInfo, new HttpConnectionStack(fileInfo), dbHolder,
            listener);
    downloadTask.execute();
    tasks.put(digest, downloadTask);
    return downloadTask;
  }

  public void removeTask(DownloadTask task) {
    if (task != null) {
      // The FileInfo id must equal the digest key used in download, or no entry is removed.
      tasks.remove(task.getFileInfo().getId());
    }
  }
}
