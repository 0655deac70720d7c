package com.cynefen.news.netsdk.model2;

import com.google.gson.annotations.SerializedName;

/**
 * A page of a list: the items, whether more follow, and the cursor of the next page
 * (last_id, or next_offset for offset paging).
 */
public class ApiResponse<T> {
    @SerializedName("data")
    private T data;
    @SerializedName("has_more")
    private boolean hasMore;
    @SerializedName("last_id")
    private int lastId;
    @SerializedName("next_offset")
    private int nextOffset;

    public T getData() {
        return data;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getLastId() {
        return lastId;
    }

    public int getNextOffset() {
        return nextOffset;
    }
}
