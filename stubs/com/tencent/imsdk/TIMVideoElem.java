// Stand-in for Tencent IM SDK's TIMVideoElem (old TIM API): a video part of a message with its snapshot,
// both kept by their local paths.
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
  String videoPath;
  String snapshotPath;
  TIMSnapshot snapshot;
  TIMVideo video;

  public void setVideoPath(String path) {
    videoPath = path;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public void setSnapshotPath(String path) {
    snapshotPath = path;
  }

  public String getSnapshotPath() {
    return snapshotPath;
  }

  public void setSnapshot(TIMSnapshot snapshot) {
    this.snapshot = snapshot;
  }

  public TIMSnapshot getSnapshotInfo() {
    return snapshot;
  }

  public void setVideo(TIMVideo video) {
    this.video = video;
  }

  public TIMVideo getVideoInfo() {
    return video;
  }

  @Override
  public TIMElemType getType() {
    return TIMElemType.Video;
  }
}
