package com.meltavex.meltavex2.cloud.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meltavex.meltavex2.model.BYChoice;

/**
 * The one Gson instance the server client reads and writes JSON with. The model objects go over
 * the wire with their field names; a choice leaves out its parent card, which holds the choice
 * itself.
 */
public final class BYGsonParser {

    private static Gson gson;

    private BYGsonParser() {
    }

    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .addSerializationExclusionStrategy(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return f.getDeclaringClass() == BYChoice.class && f.getName().equals("filecard");
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    })
                    .create();
        }
        return gson;
    }
}
