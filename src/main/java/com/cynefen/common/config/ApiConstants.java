package com.cynefen.common.config;

/**
 * Constants of the ad report.
 */
public class ApiConstants {
    /** The event type of an ad click. */
    public static final int AD_CLICK_TYPE = 2;
    public static final String clientName = "fala";
    public static final String clientVersion = "1.0";
    public static final String clientId = "fala-android";
}
