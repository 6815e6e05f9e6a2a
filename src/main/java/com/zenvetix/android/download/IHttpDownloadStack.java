package com.zenvetix.android.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * A content length at or below zero makes DownloadTask end with ERROR.
 */
public interface IHttpDownloadStack {
  long getContentLength() throws IOException;

  InputStream getInputStream() throws IOException;

  void disconnect();
}
