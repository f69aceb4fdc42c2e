package com.fenvelia.mobilock.nuovo.sdk.internal.models;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores a list of strings in one TEXT column as a JSON array; null stays null.
 */
public final class Converters {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String listToString(List<String> list) {
        return list == null ? null : GSON.toJson(list);
    }

    @TypeConverter
    public static List<String> stringToList(String value) {
        return value == null ? null : GSON.fromJson(value, new TypeToken<List<String>>() {}.getType());
    }
}
