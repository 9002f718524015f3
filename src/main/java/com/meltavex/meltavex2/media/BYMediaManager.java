package com.meltavex.meltavex2.media;

import android.net.Uri;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.crypto.CryptoManager;
import com.meltavex.meltavex2.exceptions.BYMediaPlayerException;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Moves media files between their encrypted form in MeltaVex2.fileSystemDirectory (named
 * filename plus extension) and decrypted copies in MeltaVex2.mediaDirectory: those the card pages
 * and the player read lie there under the bare filename, which is the src a card page names
 * relative to its base URL (BYWebViewActivity); new media of the editor come from there too.
 */
public class BYMediaManager {

    private static BYMediaManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized BYMediaManager getInstance() {
        if (instance == null) {
            instance = new BYMediaManager();
        }
        return instance;
    }

    /** Decrypts the stored media file into the media directory and returns its file URL. */
    public String generateDecryptedMediaToCache(String filename) throws Exception {
        String name = filename + MeltaVex2.dataManager().getMediaDAO().getExtensionFromMedia(filename);
        File decrypted = new File(MeltaVex2.mediaDirectory, filename);
        try (InputStream in = CryptoManager.getInstance().createDecryptInputStream(
                new FileInputStream(new File(MeltaVex2.fileSystemDirectory, name)));
             OutputStream out = new FileOutputStream(decrypted)) {
            IOUtils.copy(in, out);
        }
        return Uri.fromFile(decrypted).toString();
    }

    /**
     * The decrypted copy of a media file, decrypted in the background. A stored file that is
     * missing gives FileNotFoundException, one that can't be decrypted BYMediaPlayerException.
     */
    public Uri getURI(final String filename)
            throws InterruptedException, ExecutionException, FileNotFoundException, BYMediaPlayerException {
        String name = filename + MeltaVex2.dataManager().getMediaDAO().getExtensionFromMedia(filename);
        if (!new File(MeltaVex2.fileSystemDirectory, name).exists()) {
            throw new FileNotFoundException(name);
        }
        try {
            return Uri.parse(executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return generateDecryptedMediaToCache(filename);
                }
            }).get());
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw new BYMediaPlayerException((Exception) e.getCause());
            }
            throw e;
        }
    }

    /** Encrypts a new media file of the media directory into the file system directory. */
    public void generateEncryptedMedia(String filename) throws Exception {
        File target = new File(MeltaVex2.fileSystemDirectory,
                filename + BYMediaDAO.getExtensionFromMedia(filename, filename));
        try (InputStream in = new FileInputStream(new File(MeltaVex2.mediaDirectory, filename));
             OutputStream out = CryptoManager.getInstance().createEncryptOutputStream(new FileOutputStream(target))) {
            IOUtils.copy(in, out);
        }
    }

    /** Deletes the decrypted copy of a media file. */
    public void reset(String filename) {
        new File(MeltaVex2.mediaDirectory, filename).delete();
    }
}
