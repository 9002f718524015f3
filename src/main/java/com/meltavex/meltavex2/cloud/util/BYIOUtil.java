package com.meltavex.meltavex2.cloud.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: read a stream into a UTF-8 string or copy it into another stream. Neither
 * closes the streams it is given.
 */
public final class BYIOUtil {

    private static final BYIOUtil INSTANCE = new BYIOUtil();

    private BYIOUtil() {
    }

    public static BYIOUtil getInstance() {
        return INSTANCE;
    }

    public String toString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        copy(inputStream, buffer);
        return buffer.toString("UTF-8");
    }

    public long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            total += read;
        }
        return total;
    }
}
