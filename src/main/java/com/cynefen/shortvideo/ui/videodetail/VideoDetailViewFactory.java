/*
 * Creates the detail UI matching a view type, using the given context.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.content.Context;

public interface VideoDetailViewFactory {
    VideoDetailUi createView(int newsType, Context context);
}
