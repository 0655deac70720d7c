// Stand-in for Tencent IM SDK's TIMImage (old TIM API): one sent size of an image; getImage copies the sent file.
package com.tencent.imsdk;

import java.io.File;
import java.util.UUID;

public class TIMImage {
  private final TIMImageType type;
  private final String uuid = UUID.randomUUID().toString();
  private final String src;

  TIMImage(TIMImageType type, String src) {
    this.type = type;
    this.src = src;
  }

  public TIMImageType getType() {
    return type;
  }

  public String getUuid() {
    return uuid;
  }

  public String getUrl() {
    return new File(src).getAbsolutePath();
  }

  public void getImage(String path, TIMCallBack cb) {
    IMCloud.download(src, uuid, path, cb);
  }
}
