package com.meltavex.meltavex2.cloud.util;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helper: reads a stream into a UTF-8 string. It doesn't close the stream it is given.
 */
public final class BYIOUtil {

    private static final BYIOUtil INSTANCE = new BYIOUtil();

    private BYIOUtil() {
    }

    public static BYIOUtil getInstance() {
        return INSTANCE;
    }

    public String toString(InputStream inputStream) throws IOException {
        return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    }
}
