package com.like;

/**
 * Stand-in for LikeButton's OnLikeListener. LikeButton calls liked when a click fills the heart
 * and unLiked when it clears it.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
