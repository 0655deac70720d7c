/*
 * Image message whose image list is read lazily from the first element of the SDK message.
 */
package com.cynefen.im.model;

import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;

import java.util.List;

public class ImageMessage extends Message2 {
    private List<TIMImage> images;

    public List<TIMImage> getImages() {
        // The list is fetched again while it is null or empty; with no SDK message attached,
        // getImageElem returns null and the current list is returned unchanged.
        if (images == null || images.isEmpty()) {
            TIMImageElem imageElem = getImageElem();
            if (imageElem != null) {
                images = imageElem.getImageList();
            }
        }
        return images;
    }

    public TIMImageElem getImageElem() {
        if (message != null) {
            return (TIMImageElem) message.getElement(0);
        }
        return null;
    }
}
