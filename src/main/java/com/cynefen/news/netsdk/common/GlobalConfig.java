/*
 * Holds process-wide width, height and channel; they stay 0, 0 and "" until setConfig writes all
 * three.
 */
package com.cynefen.news.netsdk.common;

public class GlobalConfig {

    public static int width;
    public static int height;

    public static String channel = "";

    public static void setConfig(int width,int height,String channel){
        GlobalConfig.width = width;
        GlobalConfig.height = height;
        GlobalConfig.channel = channel;
    }
}
