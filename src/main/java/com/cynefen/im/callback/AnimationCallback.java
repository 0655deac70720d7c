/*
 * Single-method callback that hands the caller an SVGA player video entity.
 */
package com.cynefen.im.callback;

public interface AnimationCallback {
    void onAnimation(com.opensource.svgaplayer.SVGAVideoEntity videoEntity);
}
