/*
 * Fluent builder that collects one event's params, plus an optional sum and duration, and on send
 * delivers it to two places: Analytics.logEventBundle (Firebase and Facebook) and Countly. String
 * params go into both a Bundle and a map. The numeric ...WithSum and ...WithDuration params go
 * into the Bundle only, and their value also becomes the Countly sum or duration, with the last
 * non-negative one winning.
 */
package com.cynefen.common.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class EventBuilder {

    private Analytics analytics;
    private Bundle bundle;
    private Map<String, String> params;

    private String eventName;
    private double sum;
    private double duration;

    public EventBuilder(Analytics analytics, String eventName) {
        this.analytics = analytics;
        this.eventName = eventName;
        bundle = new Bundle();
        params = new HashMap<>();
        sum = 0.0;
        duration = 0.0;
    }

    /**
     * An empty or null value becomes a single space, so the key is always present in both the
     * Bundle and the Countly params. A repeated key overwrites its earlier value.
     */
    public EventBuilder addParam(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            value = " ";
        }
        bundle.putString(key, value);
        params.put(key, value);
        return this;
    }

    /**
     * A number goes in as its decimal text, like any other string param.
     */
    public EventBuilder addParam(String key, long value) {
        return addParam(key, String.valueOf(value));
    }

    /**
     * The int is stored in the Bundle only; Countly sees it just as the event sum.
     */
    public EventBuilder addIntParamWithSum(String key, int value) {
        bundle.putInt(key, value);
        setSum(value);
        return this;
    }

    public EventBuilder addFloatParamWithSum(String key, float value) {
        bundle.putFloat(key, value);
        setSum(value);
        return this;
    }

    public EventBuilder addLongParamWithSum(String key, long value) {
        bundle.putLong(key, value);
        setSum(value);
        return this;
    }

    public EventBuilder addIntParamWithDuration(String key, int value) {
        bundle.putInt(key, value);
        setDuration(value);
        return this;
    }

    public EventBuilder addFloatParamWithDuration(String key, float value) {
        bundle.putFloat(key, value);
        setDuration(value);
        return this;
    }

    public EventBuilder addLongParamWithDuration(String key, long value) {
        bundle.putLong(key, value);
        setDuration(value);
        return this;
    }

    /**
     * A negative value is ignored and the previous sum stays (0.0 at the start); adding 5 and then
     * -2 leaves the sum at 5.
     */
    private EventBuilder setSum(float sum) {
        if (sum < 0) {
            return this;
        }
        this.sum = sum;
        return this;
    }

    private EventBuilder setDuration(double duration) {
        if (duration < 0) {
            return this;
        }
        this.duration = duration;
        return this;
    }

    /**
     * A null or empty name sends nothing anywhere. Calling send again repeats the event.
     */
    public void send() {
        if (eventName == null || "".equals(eventName)) {
            return;
        }
        analytics.logEventBundle(eventName, bundle);
        // The count is fixed at 1; sum and duration stay 0.0 unless a ...With... param set them.
        Countly.sharedInstance().recordEvent(eventName, params, 1, sum, duration);
    }

}
