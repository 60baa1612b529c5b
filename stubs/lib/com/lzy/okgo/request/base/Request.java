package com.lzy.okgo.request.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for OkGo 3.x's request base: the url, the tag and the parameters of one request, set
 * fluently (R is the concrete request type, returned by each setter).
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds a parameter; a later value for the same key replaces the earlier one, a null value is left out. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }
}
