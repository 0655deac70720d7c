/*
 * Produces device identifiers. getDeviceId hashes concatenated system IDs through md5, and
 * readVersionFile reads a text file from external storage. getUdid returns a lasting ID kept both
 * in a file on external storage and in the private "netSdk" preferences. It prefers the file, then
 * the stored preference, and generates a random UUID only when both are empty.
 */
package com.cynefen.news.netsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.cynefen.utils.SystemInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdUtils {

    /**
     * Joins the device ID, Android ID and advertising ID in that order and returns the hex MD5 of
     * the joined text, so the same inputs give the same ID.
     */
    public static String getDeviceId(Context context){
        String deviceId = SystemInfo.getDeviceId(context)+SystemInfo.getAndroidId(context)+SystemInfo.getAdvertisingId(context);
        if (deviceId!=null){
            deviceId = md5(deviceId);
        }
        return deviceId;
    }


    /**
     * md5加密处理参数
     *
     * @param string    需要处理的字符串
     */
    public static  String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255: byte -10 becomes 246, "f6". Byte 10
                // gives "a", which is padded to "0a", so each of the 16 digest bytes yields two
                // characters, 32 in all.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return "";
    }



    /**
     * Returns the trimmed text of version.txt in the data folder at the external storage root. It
     * returns null when storage is not mounted, on an IO error, or when the file is missing; a
     * missing file is created empty, so the next call returns "".
     */
    public static String readVersionFile(Context context) {
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);                   //判断sd卡是否存在
            if (sdCardExist) {
                String dir = Environment.getExternalStorageDirectory() + "/data";  //获取跟目录
                File destDir = new File(dir);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                File file = new File(dir, "version.txt");
                if (file.exists()) {
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        int size=inputStream.available();
                        byte[] buffer=new byte[size];
                        inputStream.read(buffer);
                        return new String(buffer).trim();
                    } finally {
                        inputStream.close();
                    }
                } else {
                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
        return null;
    }

    public static String getUdid(Context context) {
        String udid = null;
        SharedPreferences prefs = context.getSharedPreferences("netSdk", Context.MODE_PRIVATE);


        // Read first so the preference value can reseed the file when the file is empty.
        String fs = prefs.getString("udid", "");
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);//判断sd卡是否存在
            if (sdCardExist) {
                String dir = Environment.getExternalStorageDirectory() + "/data/id";//获取跟目录
                File destDir = new File(dir);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                File file = new File(dir, "ids.txt");
                if (file.exists()) {
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        String fs2 = new String(buffer);
                        udid = fs2;
                    } finally {
                        inputStream.close();
                    }
                } else {
                    file.createNewFile();
                    udid = "";
                }
                // When the file is empty, the preference value is reused, or else a new UUID, and
                // the file is overwritten with it plus a newline. This path does not write the
                // preference.
                if (udid == null || "".equals(udid.trim())) {
                    udid = fs;
                    if (udid == null || "".equals(udid.trim())) {
                        udid = UUID.randomUUID().toString();
                    }
                    FileWriter fw=new FileWriter(file,false);
                    BufferedWriter bw=new BufferedWriter(fw);
                    bw.write(udid);
                    bw.newLine();
                    bw.close();
                    fw.close();
                }
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

        }
        // Reached when the file path left no ID, for example when storage is unmounted. It falls
        // back to the preference, creating and committing an "ff-" prefixed UUID if none is
        // stored, so later calls return the same value.
        if (udid == null || "".equals(udid.trim())) {
            String device_id = prefs.getString("udid", "");
            if ("".equals(device_id)) {
                device_id = UUID.randomUUID().toString();
                SharedPreferences.Editor ed = prefs.edit();
                device_id ="ff-"+device_id;
                ed.putString("udid", device_id);
                ed.commit();
            }
            udid = device_id;
        }
        // trim strips the newline written after the ID: file text "abc\n" returns "abc".
        return udid.trim();
    }


}
