// Stand-in for Glide's Transition under its obfuscated name (com.bumptech.glide.g.b.f): a parameter type
// of the targets' a(resource, transition); the stand-ins pass no transition (null).
package com.bumptech.glide.g.b;

public interface f_2<R> {
}
