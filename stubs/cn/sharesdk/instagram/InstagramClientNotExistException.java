// Stand-in for ShareSDK's InstagramClientNotExistException: the Instagram app is not installed.
package cn.sharesdk.instagram;

public class InstagramClientNotExistException extends Exception {

    public InstagramClientNotExistException() {
        super("Instagram client is not installed");
    }
}
