// Stand-in for ShareSDK's WhatsApp platform: shares through the WhatsApp app (com.whatsapp) and reports a
// missing app with WhatsAppClientNotExistException.
package cn.sharesdk.whatsapp;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {

    public static final String NAME = "WhatsApp";

    public WhatsApp() {
        super(NAME, "com.whatsapp");
    }

    @Override
    protected Throwable clientMissing() {
        return new WhatsAppClientNotExistException();
    }
}
