package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's SVGACallback, with its obfuscated method names.
 */
public interface SVGACallback {
    /** onPause: playback was stopped. */
    void a();

    /** onFinished: playback reached the last frame. */
    void b();

    /** onRepeat. */
    void c();

    void onStep(int frame, double percentage);
}
