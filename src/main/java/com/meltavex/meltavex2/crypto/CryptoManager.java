package com.meltavex.meltavex2.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.meltavex.meltavex2.MeltaVex2;

import org.apache.commons.io.IOUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the media files on disk with AES in CTR mode. The key is made at random on first use
 * and kept in a private preferences file. Every encrypted stream starts with its own random
 * 16-byte IV, which the decrypting stream reads back before the data.
 */
public final class CryptoManager {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    private static final String PREFERENCES_NAME = "media_crypto";
    private static final String KEY_MEDIA_KEY = "mediaKey";
    private static final int IV_LENGTH = 16;

    private static CryptoManager instance;

    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    private CryptoManager(SecretKey key) {
        this.key = key;
    }

    public static synchronized CryptoManager getInstance() {
        if (instance == null) {
            instance = new CryptoManager(loadOrCreateKey(MeltaVex2.applicationContext));
        }
        return instance;
    }

    /**
     * Returns a stream that encrypts what is written to it into the given stream. The IV goes
     * first, on the first write, flush or close.
     */
    public OutputStream createEncryptOutputStream(OutputStream outputStream) {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        return new CipherOutputStream(new IvFirstOutputStream(outputStream, iv), createCipher(Cipher.ENCRYPT_MODE, iv));
    }

    /**
     * Returns a stream that decrypts the given stream, which must have been written through
     * createEncryptOutputStream. The IV is read on the first read.
     */
    public InputStream createDecryptInputStream(InputStream inputStream) {
        return new DecryptInputStream(inputStream);
    }

    private Cipher createCipher(int mode, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES/CTR is not available", e);
        }
    }

    private static SecretKey loadOrCreateKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_MEDIA_KEY, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.DEFAULT), "AES");
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            preferences.edit().putString(KEY_MEDIA_KEY, Base64.encodeToString(key.getEncoded(), Base64.DEFAULT)).commit();
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    /**
     * Writes the IV before anything else reaches the wrapped stream.
     */
    private static class IvFirstOutputStream extends FilterOutputStream {

        private byte[] iv;

        IvFirstOutputStream(OutputStream out, byte[] iv) {
            super(out);
            this.iv = iv;
        }

        private void writeIv() throws IOException {
            if (iv != null) {
                out.write(iv);
                iv = null;
            }
        }

        @Override
        public void write(int b) throws IOException {
            writeIv();
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            writeIv();
            out.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            writeIv();
            out.flush();
        }
    }

    /**
     * Reads the IV from the wrapped stream on first use and decrypts the rest.
     */
    private class DecryptInputStream extends InputStream {

        private final InputStream source;
        private InputStream plain;

        DecryptInputStream(InputStream source) {
            this.source = source;
        }

        private InputStream plain() throws IOException {
            if (plain == null) {
                byte[] iv = new byte[IV_LENGTH];
                // An encrypted stream that ends before its IV gives an EOFException.
                IOUtils.readFully(source, iv);
                plain = new CipherInputStream(source, createCipher(Cipher.DECRYPT_MODE, iv));
            }
            return plain;
        }

        @Override
        public int read() throws IOException {
            return plain().read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return plain().read(b, off, len);
        }

        @Override
        public int available() throws IOException {
            return plain == null ? 0 : plain.available();
        }

        @Override
        public void close() throws IOException {
            if (plain != null) {
                plain.close();
            } else {
                source.close();
            }
        }
    }
}
