// Stand-in for Tencent IM SDK's TIMImageElem (old TIM API): an image part of a message, kept by its local path;
// sending it fills the image list (thumb and large, each with a uuid).
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
  String path;
  int level;
  final ArrayList<TIMImage> images = new ArrayList<>();

  public void setPath(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public ArrayList<TIMImage> getImageList() {
    return images;
  }

  @Override
  public TIMElemType getType() {
    return TIMElemType.Image;
  }
}
