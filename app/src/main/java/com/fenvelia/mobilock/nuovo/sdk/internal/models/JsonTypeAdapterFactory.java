package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Type adapters for the REST models. The models are plain classes with no-argument constructors
 * and named fields, which Gson's own adapters read and write, so this factory hands every type on
 * to them.
 */
public final class JsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return null;
    }
}
