package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's SVGAVideoEntity: a parsed animation. The stand-in does not decode the
 * SVGA movie; it keeps the file's bytes and plays a timeline of a fixed frame count at a fixed rate.
 */
public class SVGAVideoEntity {
    static final int FPS = 20;
    static final int FRAMES = 40;

    final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
