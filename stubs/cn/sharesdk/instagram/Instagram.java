// Stand-in for ShareSDK's Instagram platform: shares through the Instagram app (com.instagram.android) and reports a
// missing app with InstagramClientNotExistException.
package cn.sharesdk.instagram;

import cn.sharesdk.framework.Platform;

public class Instagram extends Platform {

    public static final String NAME = "Instagram";

    public Instagram() {
        super(NAME, "com.instagram.android");
    }

    @Override
    protected Throwable clientMissing() {
        return new InstagramClientNotExistException();
    }
}
