// Stand-in for Tencent IM SDK's TIMFaceElem (old TIM API): an emoticon part of a message (index and tag bytes).
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
  int index;
  private byte[] data = new byte[0];

  public void setIndex(int index) {
    this.index = index;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public TIMElemType getType() {
    return TIMElemType.Face;
  }
}
