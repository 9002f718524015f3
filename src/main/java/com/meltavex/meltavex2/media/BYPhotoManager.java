package com.meltavex.meltavex2.media;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.meltavex.meltavex2.MeltaVex2;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One picture for the card editor: the camera writes it into the app's picture album (shared with
 * the camera through the FileProvider, see res/xml/catalogue_file_paths.xml), or it is read from
 * a gallery; either way it is copied into MeltaVex2.mediaDirectory under a new file name, from
 * where the editor shows it and the card's media is made when the card is saved.
 */
public class BYPhotoManager {

    /** Width, in CSS pixels, a picture is shown with at most on a card. */
    private static final int MAX_CSS_WIDTH = 280;

    private final Context context;
    private final String photoFileName;
    private File publicAlbumImageFile;

    public BYPhotoManager(Context context) {
        this.context = context;
        // No extension, like the names of synchronized media: the stored, encrypted and decrypted
        // files all carry the same name the card's img element names.
        this.photoFileName = "IMG_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Creates the empty file in the picture album that the camera writes to.
     */
    public void createImageFile() throws IOException {
        File album = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (album == null) {
            album = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!album.exists() && !album.mkdirs()) {
            throw new IOException("The picture album " + album + " can't be created");
        }
        publicAlbumImageFile = new File(album, photoFileName);
        if (!publicAlbumImageFile.exists() && !publicAlbumImageFile.createNewFile()) {
            throw new IOException("The picture " + publicAlbumImageFile + " can't be created");
        }
    }

    public File getPublicAlbumImageFile() {
        return publicAlbumImageFile;
    }

    /**
     * Copies the picture the camera took into the media directory; false if it can't be read.
     */
    public boolean generateFromCamera() {
        try (InputStream in = new FileInputStream(publicAlbumImageFile)) {
            return copyToMediaDirectory(in);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Copies the picture chosen in a gallery into the media directory; false if it can't be read.
     */
    public boolean generateFromGallery(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && copyToMediaDirectory(in);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    private boolean copyToMediaDirectory(InputStream in) throws IOException {
        File target = getMeltavexMediaDirImageFile();
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            IOUtils.copy(in, out);
        }
        return target.length() > 0;
    }

    /**
     * Width and height the picture is shown with: its own size, scaled down to at most
     * MAX_CSS_WIDTH wide.
     */
    public int[] getScaledCSSDimensions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getMeltavexMediaDirImageFile().getAbsolutePath(), options);
        int width = options.outWidth > 0 ? options.outWidth : MAX_CSS_WIDTH;
        int height = options.outHeight > 0 ? options.outHeight : MAX_CSS_WIDTH;
        if (width > MAX_CSS_WIDTH) {
            height = Math.round(height * (float) MAX_CSS_WIDTH / width);
            width = MAX_CSS_WIDTH;
        }
        return new int[]{width, height};
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public File getMeltavexMediaDirImageFile() {
        return new File(MeltaVex2.mediaDirectory, photoFileName);
    }
}
