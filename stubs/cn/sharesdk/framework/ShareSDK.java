// Stand-in for ShareSDK's ShareSDK: gives the Platform for a platform name.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.whatsapp.WhatsApp;

public class ShareSDK {

    /** The platform of that name, or null for a platform this stand-in does not know. */
    public static Platform getPlatform(String name) {
        if (Facebook.NAME.equals(name)) return new Facebook();
        if (GooglePlus.NAME.equals(name)) return new GooglePlus();
        if (Instagram.NAME.equals(name)) return new Instagram();
        if (Twitter.NAME.equals(name)) return new Twitter();
        if (WhatsApp.NAME.equals(name)) return new WhatsApp();
        return null;
    }
}
