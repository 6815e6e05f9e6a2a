package com.zenvetix.android.download;

import com.zenvetix.android.download.db.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of the file's url. With saved progress it asks for the rest only (Range), and reports
 * the whole length, saved part included; a server that ignores Range sends the whole file, which
 * then starts again from 0.
 */
public class HttpConnectionStack implements IHttpDownloadStack {

  private final FileInfo info;
  private HttpURLConnection connection;

  public HttpConnectionStack(FileInfo info) {
    this.info = info;
  }

  private HttpURLConnection connect() throws IOException {
    if (connection == null) {
      connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
      connection.setConnectTimeout(20_000);
      connection.setReadTimeout(20_000);
      if (info.getDownloadLocation() > 0) {
        connection.setRequestProperty("Range", "bytes=" + info.getDownloadLocation() + "-");
      }
      int code = connection.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        throw new IOException("HTTP " + code + " for " + info.getUrl());
      }
      if (code == HttpURLConnection.HTTP_OK) {
        info.setDownloadLocation(0L);
      }
    }
    return connection;
  }

  @Override public long getContentLength() throws IOException {
    long length = connect().getContentLengthLong();
    return length < 0 ? length : info.getDownloadLocation() + length;
  }

  @Override public InputStream getInputStream() throws IOException {
    return connect().getInputStream();
  }

  @Override public void disconnect() {
    if (connection != null) {
      connection.disconnect();
    }
  }
}
