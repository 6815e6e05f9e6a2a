package com.zenvetix.android.download;

/**
 * repeat() fires when a task for the same url and path already runs.
 */
public interface DownloadListener {
  /**
   * prevent repeat download
   */
  void repeat();
  /**
   * complete
   */
  void complete();

  /**
   * progress
   * @param max total
   * @param now progress
   */
  void onProgress(long max, long now);

  /**
   * exception
   * @param msg exception message
   */
  void onFail(String msg);
}
