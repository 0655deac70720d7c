package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's SVGAVideoEntity under its obfuscated name n, as the app's
 * AnimationCallback names it. SVGAVideoEntity extends it.
 */
public abstract class n {
}
