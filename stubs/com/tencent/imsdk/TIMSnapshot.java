// Stand-in for Tencent IM SDK's TIMSnapshot (old TIM API): a video's snapshot; sending gives it a uuid, and
// getImage copies the sent file.
package com.tencent.imsdk;

public class TIMSnapshot {
  String type;
  long width;
  long height;
  String uuid = "";
  String src;

  public void setType(String type) {
    this.type = type;
  }

  public void setWidth(long width) {
    this.width = width;
  }

  public void setHeight(long height) {
    this.height = height;
  }

  public String getUuid() {
    return uuid;
  }

  public void getImage(String path, TIMCallBack cb) {
    IMCloud.download(src, uuid, path, cb);
  }
}
