// Stand-in for Glide's Target under its obfuscated name (com.bumptech.glide.g.a.n): a real
// com.bumptech.glide.request.target.Target, so the real RequestBuilder can load into it.
package com.bumptech.glide.g.a;

import com.bumptech.glide.request.target.Target;

public interface n<R> extends Target<R> {
}
