/*
 * Sends each request as it is; when the response is not 2xx, it retries once with the URL host
 * replaced by a mapped IP address. Two hosts have mappings, and each can be overridden through a
 * system property. Any other host is retried with its name unchanged. Exceptions thrown by the
 * first attempt are not caught, so only HTTP status failures reach the retry.
 */
package com.cynefen.news.interceptor;

import com.cynefen.news.App;

import app.recycler.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostIpInterceptor implements Interceptor {
    private HashMap<String, String> hostIpMap = new HashMap<>();

    public HostIpInterceptor() {
        // System.getProperty lets the address be set at launch. Its second argument is used when
        // the property is absent.
        hostIpMap.put("video.v2.service.example", System.getProperty("fala.video.ip", "203.0.113.10"));
        hostIpMap.put("ucenter.service.example", System.getProperty("fala.ucenter.ip", "203.0.113.20"));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            throw new ConnectException();
        }
        Response response = null;

        Request request = chain.request();
        response = proceedWith(chain, request);

        // Any response outside 200–299 leads to the fallback. The first response is closed before
        // the retry so its connection is released.
        if (response != null && response.isSuccessful()) {
            return response;
        } else {
            if (response != null) {
                response.close();
            }
            Request requestWithIp = redirectToIp(request);
            return proceedWith(chain, requestWithIp);
        }
    }

    // 使用对应的IP替换HOST
    private Request redirectToIp(Request request) {
        // 获得requestUrlApi
        HttpUrl httpUrl = request.url();
        String url = httpUrl.toString();
        String raw = httpUrl.host();
        // A host not listed in hostIpMap keeps its name.
        String ip = lookupIp(raw);
        String urlWithModifiedHost = replaceHost(raw, ip, url);
        Request.Builder newRequestBuilder = request.newBuilder();
        newRequestBuilder.url(urlWithModifiedHost);
        newRequestBuilder.removeHeader("host");
        // The Host header is set to the same value that replaced the URL host, so for a mapped
        // host it carries the IP, not the name.
        newRequestBuilder.addHeader("host", ip);

        return newRequestBuilder.build();
    }

    /**
     * Both the first attempt and the retry go through chain.proceed here.
     */
    private Response proceedWith(Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    private String lookupIp(String host) {
        return hostIpMap.getOrDefault(host, host);
    }

    private String replaceHost(String originHost, String newHost, String url) {
        // Only the host part of the URL is swapped; the path and query stay as they are.
        return HttpUrl.parse(url).newBuilder().host(newHost).build().toString();
    }
}
