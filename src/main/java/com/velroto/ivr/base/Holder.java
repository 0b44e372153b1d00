package com.velroto.ivr.base;

import org.json.JSONException;

/**
 * Parses one kind of JSON text into T.
 */
public abstract class Holder<T> {
    public abstract T parse(String json) throws JSONException;
}
