/*
 * Downloads one file on a background thread, resuming at the offset stored in its FileInfo.
 * doInBackground gets the length from the stack and seeks the file to that offset. It then copies
 * 8 KB chunks, advancing the offset and publishing progress, and saves FileInfo at most once a
 * second, at the end, and on an IOException. The returned status selects the listener callback on
 * the main thread, then the task removes itself from DownloadManager.
 */
package com.zenvetix.android.download;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.zenvetix.android.download.db.DbHolder;
import com.zenvetix.android.download.db.FileInfo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadTask extends AsyncTask<Void, Long, Integer> {

  /**
   * SUCCESS triggers complete, CANCEL triggers no callback, and any other code triggers onFail.
   */
  public static final int SUCCESS = 0;
  public static final int ERROR = -1;
  public static final int CANCEL = -2;
  public static final int FAIL = 1;

  private FileInfo info;
  private IHttpDownloadStack stack;
  private DbHolder holder;
  private DownloadListener listener;

  public DownloadTask(FileInfo info, IHttpDownloadStack stack, DbHolder holder,
      DownloadListener listener) {
    this.info = info;
    this.stack = stack;
    this.holder = holder;
    this.listener = listener;
  }

  private void close(Closeable... closeables) {
    if (closeables == null || closeables.length == 0) {
      return;
    }
    try {
      for (Closeable closeable : closeables) {
        if (closeable != null) {
          // An IOException here skips closing the remaining arguments.
          closeable.close();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public FileInfo getFileInfo() {
    return info;
  }

  @Override public void onPreExecute() {
    //execute before start task
  }

  @Override public Integer doInBackground(Void... voids) {
    InputStream inputStream = null;
    RandomAccessFile randomAccessFile = null;
    try {
      //1.call http stack method
      final long length = stack.getContentLength();
      // A length of zero or less ends the task as ERROR before the file is opened.
      if (length <= 0) {
        return ERROR;
      }

      publishProgress(length, info.getDownloadLocation());

      info.setSize(length);

      inputStream = stack.getInputStream();

      // Mode rwd writes each chunk's content synchronously and does not truncate existing bytes.
      randomAccessFile = new RandomAccessFile(info.getFilePath(), "rwd");

      byte[] bytes = new byte[8 * 1024];//8k
      int readNumber = 0;

      // The stack's stream must begin at this same offset, or bytes land in the wrong place.
      randomAccessFile.seek(info.getDownloadLocation());
      if (isCancelled()) {
        return CANCEL;
      }

      long time = SystemClock.uptimeMillis();
      while (true) {
        if (isCancelled()) {
          return CANCEL;
        }
        if ((readNumber = inputStream.read(bytes)) != -1) {
          randomAccessFile.write(bytes, 0, readNumber);
        } else {
          break;
        }
        // For example 3000 + 8192 = 11192, so any save records exactly what is on disk.
        info.setDownloadLocation(info.getDownloadLocation() + readNumber);
        publishProgress(info.getSize(), info.getDownloadLocation());

        // persist progress at most once per second
        if (SystemClock.uptimeMillis() - time >= 1000) {
          time = SystemClock.uptimeMillis();
          holder.saveFile(info);
          publishProgress(info.getSize(), info.getDownloadLocation());
        }
      }

      holder.saveFile(info);
      publishProgress(info.getSize(), info.getDownloadLocation());

      return SUCCESS;
    } catch (IOException e) {
      e.printStackTrace();
      // Keeps the offset reached so far, so the next download resumes there instead of at 0.
      holder.saveFile(info);
      publishProgress(info.getSize(), info.getDownloadLocation());
      return FAIL;
    } finally {
      close(randomAccessFile, inputStream);
      stack.disconnect();
    }
  }

  @Override public void onPostExecute(Integer status) {
    if (status == SUCCESS) {
      if (listener != null) {
        listener.complete();
      }
    } else if (status == ERROR) {
      if (listener != null) {
        listener.onFail("文件大小异常");
      }
    } else if (status != CANCEL) {
      if (listener != null) {
        listener.onFail("文件下载失败");
      }
    }
    //移除集合中的下载
    DownloadManager.getInstance().removeTask(this);
  }

  @Override public void onProgressUpdate(Long... values) {
    super.onProgressUpdate(values);
    //3.call listener method
    if (listener != null) {
      // values[0] is the total size and values[1] the bytes written so far.
      listener.onProgress(values[0], values[1]);
    }
  }
}
