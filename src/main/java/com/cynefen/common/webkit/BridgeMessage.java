/*
 * Holds one bridge message as five nullable string fields and converts it to and from JSON text
 * under fixed key names. toJson writes a single object. fromJson reads one object, and
 * fromJsonArray reads an array of them, each setting a field only when its key is present. Errors
 * are printed rather than thrown, so the parsers always hand back a message or a list, while
 * toJson returns null on failure.
 */
package com.cynefen.common.webkit;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A Json obj of bridge.
 */
public class BridgeMessage {
    private String handlerName;
    private String responseData;
    private String responseId;
    private String data;
    private String callbackId;
    /**
     * Key names shared by toJson and both parsers; renaming one changes the wire format in both
     * directions.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_RESPONSE_ID = "responseId";
    private static final String KEY_RESPONSE_DATA = "responseData";
    private static final String KEY_CALLBACK_ID = "callbackId";
    private static final String KEY_HANDLER_NAME = "handlerName";


    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * Builds the object field by field. org.json removes a key when put is given a null value, so
     * null fields are left out of the output rather than written as JSON null. Any JSONException
     * ends the build and returns null, so callers must check for null before sending the text.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(KEY_CALLBACK_ID, getCallbackId());
            jo.put(KEY_DATA, getData());
            jo.put(KEY_HANDLER_NAME, getHandlerName());
            String responseData = getResponseData();
            if (TextUtils.isEmpty(responseData)) {
                jo.put(KEY_RESPONSE_DATA, responseData);
            } else {
                jo.put(KEY_RESPONSE_DATA, new JSONTokener(responseData).nextValue());
            }
            jo.put(KEY_RESPONSE_DATA, getResponseData());
            jo.put(KEY_RESPONSE_ID, getResponseId());
            return jo.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Always returns a new message; if the text can't be parsed, the catch leaves every field
     * null. getString coerces values that aren't strings, so a nested object arrives as its JSON
     * text: {"data":{"a":1}} gives data equal to {"a":1}.
     */
    public static BridgeMessage fromJson(String jsonStr) {
        BridgeMessage m = new BridgeMessage();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // Checking has first keeps an absent key as null instead of letting getString throw.
            String handlerName = jo.has(KEY_HANDLER_NAME) ? jo.getString(KEY_HANDLER_NAME) : null;
            m.setHandlerName(handlerName);
            String callbackId = jo.has(KEY_CALLBACK_ID) ? jo.getString(KEY_CALLBACK_ID) : null;
            m.setCallbackId(callbackId);
            String responseData = jo.has(KEY_RESPONSE_DATA) ? jo.getString(KEY_RESPONSE_DATA) : null;
            m.setResponseData(responseData);
            String responseId = jo.has(KEY_RESPONSE_ID) ? jo.getString(KEY_RESPONSE_ID) : null;
            m.setResponseId(responseId);
            String data = jo.has(KEY_DATA) ? jo.getString(KEY_DATA) : null;
            m.setData(data);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return m;
    }

    /**
     * Parses a JSON array of message objects into a list in array order, reading each object the
     * same way fromJson does. An exception stops the loop but keeps what was already added: for
     * [{…},5,{…}] the number at index 1 makes getJSONObject throw, so the list holds only the
     * first message. Text that can't be parsed yields an empty list.
     */
    public static List<BridgeMessage> fromJsonArray(String jsonArrayStr) {
        List<BridgeMessage> messages = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                BridgeMessage m = new BridgeMessage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String handlerName = jsonObject.has(KEY_HANDLER_NAME) ? jsonObject.getString(KEY_HANDLER_NAME) : null;
                m.setHandlerName(handlerName);
                String callbackId = jsonObject.has(KEY_CALLBACK_ID) ? jsonObject.getString(KEY_CALLBACK_ID) : null;
                m.setCallbackId(callbackId);
                String response = jsonObject.has(KEY_RESPONSE_DATA) ? jsonObject.getString(KEY_RESPONSE_DATA) : null;
                m.setResponseData(response);
                String responseId = jsonObject.has(KEY_RESPONSE_ID) ? jsonObject.getString(KEY_RESPONSE_ID) : null;
                m.setResponseId(responseId);
                String data = jsonObject.has(KEY_DATA) ? jsonObject.getString(KEY_DATA) : null;
                m.setData(data);
                messages.add(m);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return messages;
    }
}
