// Stand-in for Tencent IM SDK's TIMVideo (old TIM API): a video's file info; sending gives it a uuid, and
// getVideo copies the sent file.
package com.tencent.imsdk;

public class TIMVideo {
  String type;
  private long duration;
  String uuid = "";
  String src;

  public void setType(String type) {
    this.type = type;
  }

  public void setDuaration(long duration) {
    this.duration = duration;
  }

  public long getDuaration() {
    return duration;
  }

  public String getUuid() {
    return uuid;
  }

  public void getVideo(String path, TIMCallBack cb) {
    IMCloud.download(src, uuid, path, cb);
  }
}
