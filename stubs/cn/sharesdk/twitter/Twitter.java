// Stand-in for ShareSDK's Twitter platform: shares through the Twitter app (com.twitter.android).
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

    public static final String NAME = "Twitter";

    public Twitter() {
        super(NAME, "com.twitter.android");
    }
}
