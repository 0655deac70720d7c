package com.like;

/**
 * Stand-in for LikeButton's OnLikeListener. The app implements it under the real names
 * (liked/unLiked) in some places and the obfuscated ones (a/b) in others; LikeButton calls
 * liked/unLiked, which hand on to a/b unless overridden.
 */
public interface OnLikeListener {
    default void liked(LikeButton likeButton) {
        a(likeButton);
    }

    default void unLiked(LikeButton likeButton) {
        b(likeButton);
    }

    /** liked, under its obfuscated name. */
    default void a(LikeButton likeButton) {
    }

    /** unLiked, under its obfuscated name. */
    default void b(LikeButton likeButton) {
    }
}
