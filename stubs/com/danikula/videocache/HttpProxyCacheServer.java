// Stand-in for AndroidVideoCache's HttpProxyCacheServer, plain form: no local proxy, so the player is
// handed the URL it asked for.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
