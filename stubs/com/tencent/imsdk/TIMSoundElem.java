// Stand-in for Tencent IM SDK's TIMSoundElem (old TIM API): a voice part of a message, kept by its local path;
// sending it gives it a uuid, and getSoundToFile copies the sent file.
package com.tencent.imsdk;

public class TIMSoundElem extends TIMElem {
  String path;
  String uuid = "";
  private long duration;

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public long getDuration() {
    return duration;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public String getUuid() {
    return uuid;
  }

  public void getSoundToFile(String dest, TIMCallBack cb) {
    IMCloud.download(path, uuid, dest, cb);
  }

  @Override
  public TIMElemType getType() {
    return TIMElemType.Sound;
  }
}
