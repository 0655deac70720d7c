// Stand-in for Tencent IM SDK's TIMFileElem (old TIM API): a file part of a message, kept by its local path.
package com.tencent.imsdk;

public class TIMFileElem extends TIMElem {
  String path;
  String fileName;

  public void setPath(String path) {
    this.path = path;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  @Override
  public TIMElemType getType() {
    return TIMElemType.File;
  }
}
