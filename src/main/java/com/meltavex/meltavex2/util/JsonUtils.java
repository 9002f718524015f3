package com.meltavex.meltavex2.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Reads the JSON payloads of the game server's messages into objects with Jackson. A payload that
 * doesn't fit the requested type throws an unchecked exception.
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T parseJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read JSON as " + type.getSimpleName(), e);
        }
    }

    public static <T> T parseJson(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read JSON as " + type.getType(), e);
        }
    }
}
