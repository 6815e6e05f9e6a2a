package com.zenvetix.android.download.db;

/**
 * One download: id is the digest of url plus file path; size is the whole length and
 * downloadLocation the bytes already written, so the two are equal once it is complete.
 */
public class FileInfo {

  private final String id;
  private final String url;
  private final String filePath;
  private long size;
  private long downloadLocation;

  public FileInfo(String id, String url, String filePath) {
    this.id = id;
    this.url = url;
    this.filePath = filePath;
  }

  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  public String getFilePath() {
    return filePath;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getDownloadLocation() {
    return downloadLocation;
  }

  public void setDownloadLocation(long downloadLocation) {
    this.downloadLocation = downloadLocation;
  }
}
