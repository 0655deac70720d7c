// Stand-in for ShareSDK's WhatsAppClientNotExistException: the WhatsApp app is not installed.
package cn.sharesdk.whatsapp;

public class WhatsAppClientNotExistException extends Exception {

    public WhatsAppClientNotExistException() {
        super("WhatsApp client is not installed");
    }
}
