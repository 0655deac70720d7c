/*
 * Actions a chat screen exposes to its input parts: switching mode and status, opening a URI, crop
 * or activity requests tied to request codes, and reporting text, message, image, voice and video
 * results.
 */
package com.cynefen.im.callback;

import android.content.Intent;
import android.net.Uri;

import com.tencent.imsdk.TIMMessage;

public interface ChatActions {
    void setMode(int mode);

    void setStatus(int status);

    void openUri(Uri type, int requestCode);

    void startCropForResult(Uri uri, int requestCode);

    void startActivityForResult2(Intent intent, int requestCode);

    void onTextResult(String text);

    void onMessageResult(TIMMessage message, String text);

    void onImageResult(String path, boolean crop);

    void onVoiceSent(long duration, String path);

    void onVideoSent(long duration, String path);
}
