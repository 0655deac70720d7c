package com.cynefen.common.util;

import com.cynefen.common.network.ApiConfig;
import com.cynefen.utils.TimestampUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The signature and query of ApiClient's requests.
 */
public class RequestSigner {

    public static String generateTimestamp() {
        return TimestampUtils.currentTimestamp();
    }

    /** Signs the device id and timestamp as ApiConfig signs the API's requests. */
    public static String sign(String timestamp, String deviceId) {
        return ApiConfig.sign(timestamp, deviceId);
    }

    /** key=value pairs, URL-encoded, joined by &. */
    public static String buildQueryString(Map<?, ?> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
