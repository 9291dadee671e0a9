package com.syrimex.flow.rest;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of a list: data holds the items from row "from" on, total counts them all.
 */
public class BaseListResponse<T> extends BaseDataResponse {
    @Expose
    private int total;
    @Expose
    private int from;
    @Expose
    private List<T> data;

    public int getTotal() {
        return total;
    }

    public int getFrom() {
        return from;
    }

    public List<T> getData() {
        return data;
    }
}
