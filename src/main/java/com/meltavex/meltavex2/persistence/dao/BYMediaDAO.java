/*
 * Stores and reads media records in the by_media table of an SQLCipher database and manages their
 * encrypted binaries, each kept in MeltaVex2.fileSystemDirectory as filename plus an extension.
 * Reads share one column list, SQL_SELECT_MEDIA, mapped by BYMediaRowMapper. Inserts reuse one
 * statement compiled in the constructor. Deletion is mostly soft: rows get deleted and changed set
 * and a new last_modified, which the upload queries later pick up. The sync methods write
 * cloudID/lastModified pairs into a caller's stream. Every method that locates a binary on disk
 * builds its path with the same getExtensionFromMedia rule, so that rule must stay the same for
 * files already written.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.crypto.CryptoManager;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.media.BYMediaManager;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.dao.mapper.BYMediaRowMapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Relies on the inherited database field and on loadEntity, loadEntities, updateEntity, executeSql
 * and writeFieldsForSyncToOutputStream from BYDAOAbstract.
 */
public class BYMediaDAO extends BYDAOAbstract {

    public BYMediaDAO(SQLiteDatabase database) {
        super(database);
        // The insert names no columns, so BYMediaRowMapper.bindDataToStatement must bind all
        // eleven values in the table's own column order.
        insertStatementMedia = database.compileStatement("INSERT INTO by_media VALUES (?,?,?,?,?,?,?,?,?,?,?)");
    }

    /**
     * The type column holds the enum constant's name, which is why loadFonts binds MediaType.FONT
     * + "", the string "FONT".
     */
    public static enum MediaType {IMAGE, VIDEO, AUDIO, FONT}

    /**
     * Every appended WHERE clause starts with a space, and the trailing alias m lets the pieces
     * join without further spacing.
     */
    private static final String SQL_SELECT_MEDIA = "SELECT media_id, fk_filecard_id,fk_lesson_id, media_cloud_id, filename, type, original_name, last_modified, changed, deleted, lobby_id" + " FROM by_media m ";

    /**
     * Returns all {@code BYMedia} objects that belong to the given {@code BYFilecard}.
     */
    public List<BYMedia> loadMedias(BYFilecard filecard) {
        // rawQuery arguments are strings, so the numeric id is concatenated into one. Rows flagged
        // deleted are left out.
        return loadEntities(SQL_SELECT_MEDIA + " WHERE fk_filecard_id=? AND deleted = 0", new String[]{filecard.getFilecardId() + ""}, new BYMediaRowMapper());
    }

    /**
     * Returns ONE {@code BYMedia} objects that belong to the given {@code BYLesson}.
     */
    public BYMedia loadMedia(BYLesson lesson) {
        return loadEntity(SQL_SELECT_MEDIA + " WHERE fk_lesson_id=? AND deleted = 0", new String[]{lesson.getLessonId() + ""}, new BYMediaRowMapper());
    }

    /**
     * Return an arrayList with font files
     *
     * @param lessonId
     */
    public List<BYMedia> loadFonts(long lessonId) {
        // Filters on the lesson and on the type name "FONT", so only font rows of that lesson come
        // back.
        return loadEntities(SQL_SELECT_MEDIA + " WHERE fk_lesson_id=? AND type = ? AND deleted = 0", new String[]{lessonId + "", MediaType.FONT + ""}, new BYMediaRowMapper());
    }

    public List<BYMedia> loadMedias() {
        // Has no WHERE clause, so soft-deleted rows are returned as well.
        return loadEntities(SQL_SELECT_MEDIA, null, new BYMediaRowMapper());
    }

    public List<BYMedia> loadMediasForUpload() {
        // Changed but not deleted rows are the ones still to upload. Deleted changes are fetched
        // separately by loadDeletedMediasForUpload.
        return loadEntities(SQL_SELECT_MEDIA + " WHERE changed = 1 AND deleted = 0", null, new BYMediaRowMapper());
    }

    /**
     * Rows that are both deleted and changed are deletions not yet reported. Only their cloud id
     * and timestamp are needed.
     */
    private final static String SQL_SELECT_MEDIA_TO_DELETE = "SELECT media_cloud_id, last_modified FROM by_media WHERE changed = 1 AND deleted = 1";

    /**
     * Each map holds the keys cloudID and lastModified. On an error the failure is logged and the
     * list built up to that point is returned, so callers cannot tell a partial result from a full
     * one.
     */
    public List<Map<String, Long>> loadDeletedMediasForUpload() {
        List<Map<String, Long>> deletedMedias = new ArrayList<Map<String, Long>>();
        try {
            Cursor cursor = database.rawQuery(SQL_SELECT_MEDIA_TO_DELETE, null);
            while (cursor.moveToNext()) {
                Map<String, Long> deletedMedia = new HashMap<String, Long>();
                deletedMedia.put("cloudID", cursor.getLong(cursor.getColumnIndex("media_cloud_id")));
                deletedMedia.put("lastModified", cursor.getLong(cursor.getColumnIndex("last_modified")));
                deletedMedias.add(deletedMedia);
            }
            cursor.close();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, SQL_SELECT_MEDIA_TO_DELETE + " " + ExceptionUtils.getStackTrace(e));
        }
        return deletedMedias;
    }

    /**
     * Schreibt cloudID und lastModified aller {@code BYMedia}s in den Stream.
     *
     * @param outputStream
     * @throws Exception
     */
    public void sendMediaForSync(OutputStream outputStream) throws Exception {
        // Covers every row, deleted ones included. The string array passes the label media, then
        // cloudID and lastModified in the order of the two selected columns.
        writeFieldsForSyncToOutputStream(outputStream,
                "SELECT media_cloud_id, last_modified" + " FROM by_media m",
                new String[]{"media", "cloudID", "lastModified"}
        );
    }

    /**
     * Schreibt cloudID und lastModified der nicht gelöschten {@code BYMedia}s in den Stream, für die es lokale
     * Binaries gibt.
     *
     * @param outputStream
     * @throws Exception
     */
    public void sendMediaBinariesForSync(OutputStream outputStream) throws Exception {
        // The builder starts with a space so that dropping its last character always works. With
        // files "a.png" and "b'c" it becomes " 'a','b''c'," and the substring yields "
        // 'a','b''c'". With no files only the space is dropped, leaving an empty IN list.
        StringBuilder idString = new StringBuilder(" ");
        File[] files = MeltaVex2.fileSystemDirectory.listFiles();
        for (File file : files) {
            String name = file.getName();

            // strip the file extension
            if (name.contains(".")) {
                // Cuts at the last dot, so "x.y.png" becomes "x.y". This matches the filename
                // column, because binaries are stored as filename plus extension.
                name = name.substring(0, name.lastIndexOf('.'));
            }
            // Doubling single quotes keeps a file name with a quote inside a valid SQL string
            // literal.
            idString.append("'" + name.replace("'", "''") + "',");
        }

        writeFieldsForSyncToOutputStream(outputStream,
                "SELECT  media_cloud_id, last_modified" + " FROM by_media WHERE filename in (" + idString.substring(0, idString.length() - 1) + ") AND deleted = 0",
                new String[]{"media", "cloudID", "lastModified"}
        );
    }

    /**
     * Builds the same list of local file names as sendMediaBinariesForSync but selects the
     * opposite set: rows of the given lobby whose filename has no local file. Deleted rows are not
     * excluded here.
     */
    public void sendMediaBinariesForLobbyId(OutputStream outputStream, final String lobbyId) throws Exception {
        StringBuilder idString = new StringBuilder(" ");
        File[] files = MeltaVex2.fileSystemDirectory.listFiles();
        for (File file : files) {
            String name = file.getName();
            if (name.contains(".")) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            idString.append("'" + name.replace("'", "''") + "',");
        }

        // sqlEscapeString wraps the lobby id in quotes and doubles any quotes inside it. A null
        // lobby id is written as the literal null.
        writeFieldsForSyncToOutputStream(outputStream,
                "SELECT media_cloud_id, last_modified" + " FROM by_media WHERE filename NOT IN (" + idString.substring(0, idString.length() - 1) + ") AND lobby_id=" + (lobbyId != null ? DatabaseUtils.sqlEscapeString(lobbyId) : "null"),
                new String[]{"media", "cloudID", "lastModified"}
        );
    }

    public BYMedia loadMediaForCloudId(long cloudId) {
        // No deleted filter, so getOutputStreamToDiskForMedia also finds soft-deleted media.
        return loadEntity(SQL_SELECT_MEDIA + " WHERE media_cloud_id=?", new String[]{cloudId + ""}, new BYMediaRowMapper());
    }

    public boolean isTableEmpty() throws Exception {
        try {
            String sql = "SELECT count(*) as number FROM by_media";
            Cursor cursor = this.database.rawQuery(sql, null);
            // count(*) always returns exactly one row, so this move needs no check. Errors are
            // logged and rethrown to the caller.
            cursor.moveToNext();
            long count = cursor.getLong(cursor.getColumnIndex("number"));
            cursor.close();
            return (count == 0);
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "SELECT count(*) as number FROM by_media" + " " + ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Loads the fonts that are connected to the filecard and prepares them to add them to the webview.
     *
     * @param filecard from which the lesson is determined whose fonts are loaded.
     * @return string with possible style html tag.
     */
    public String loadsFontForWebview(BYFilecard filecard) {
        // The style element is always opened and closed, so when there are no fonts or an error
        // occurs the result is an empty style element rather than an empty string.
        String style = "<style type='text/css'>";
        // Placeholders are filled per font. For original name "Serif.ttf" and URL "/cache/f1" the
        // entry reads @font-face {font-family:'Serif.ttf';src:url('/cache/f1');...}.
        final String styleFormat = "@font-face {" + "font-family:'#FONTFAMILY';" + "src:url('#FONTURL');" + "font-weight:normal;" + "font-style:normal;" + "} ";
        try {
            // Fonts are chosen by the card's lesson id, so every card of a lesson gets the same
            // fonts.
            List<BYMedia> fonts = loadFonts(filecard.getLessonId());
            for (int i = 0; i < fonts.size(); i++) {
                BYMedia font = fonts.get(i);
                BYMediaManager manager = BYMediaManager.getInstance();
                // Decrypts the binary into the cache and uses the returned string as the CSS URL.
                // An exception stops the loop, but fonts already appended stay in the result.
                String fileURL = manager.generateDecryptedMediaToCache(font.getFilename());
                String streamlinedStyleFormat = styleFormat.replace("#FONTFAMILY", font.getOriginalName());
                streamlinedStyleFormat = streamlinedStyleFormat.replace("#FONTURL", fileURL);
                style += streamlinedStyleFormat;
            }
        } catch (Exception e) {
            BYLogger.log("BYMediaDao loadsFontForWebview", BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Could not load font due to: " + ExceptionUtils.getStackTrace(e));
        }
        style += "</style>";
        return style;
    }

    /**
     * Entschlüsselt alle {@code BYMedia}s zu einem bestimmten {@code BYFilecard} in den Cache.
     *
     * @param filecard
     */
    public void loadDecryptedImagesForFilecard(BYFilecard filecard) {
        long filecardId = filecard.getFilecardId();

        // Selects every non-deleted media of the card regardless of type, fonts and audio
        // included.
        Cursor cursor = database.rawQuery("SELECT filename FROM by_media WHERE deleted=0 AND fk_filecard_id = ?", new String[]{String.valueOf(filecardId)});
        try {
            while (cursor.moveToNext()) {
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                BYMediaManager mediaManager = new BYMediaManager();
                // Only the side effect of writing the decrypted copy to the cache is wanted; the
                // returned value is ignored.
                mediaManager.generateDecryptedMediaToCache(filename);
            }
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e) + " could not loadDecryptedImagesForFilecard");
        } finally {
            // The cursor is opened before the try, so the finally block can close it even when
            // decryption fails.
            cursor.close();
        }
    }

    /**
     * Loads all media that belongs to a specific filecardId to the sd card without name change, so it's util for users.
     *
     * @param filecard filecard whose medias should be extracted to the sd card
     */
    public void loadAllMediasToSDcard(BYFilecard filecard) {
        // Each row costs one more query in getExtensionFromMedia to find the extension of its
        // stored file.
        Cursor cursor = this.database.rawQuery("SELECT filename FROM by_media WHERE fk_filecard_id = ? AND deleted = 0", new String[]{String.valueOf(filecard.getFilecardId())});
        FileOutputStream fos = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            while (cursor.moveToNext()) {
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                String ext = getExtensionFromMedia(filename);
                String fullFileName = filename + ext;
                File encryptedFile = new File(MeltaVex2.fileSystemDirectory + "/" + fullFileName);
                // Rows without a local binary are skipped silently.
                if (encryptedFile.exists()) {
                    fis = new FileInputStream(encryptedFile);
                    bis = new BufferedInputStream(fis);
                    // The decrypted copy is named by filename alone, without the extension used
                    // for the encrypted file.
                    File decryptedFile = new File(MeltaVex2.mediaDirectory.getAbsoluteFile(), filename);
                    fos = new FileOutputStream(decryptedFile);
                    // The decrypting stream reads through the buffered file stream, and
                    // IOUtils.copy writes the plain bytes to the output file.
                    InputStream is = CryptoManager.getInstance().createDecryptInputStream(bis);
                    IOUtils.copy(is, fos);
                    is.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole loop, so the remaining media of the card are not copied.
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e) + " could not loadDecryptedImagesForFilecard");
        } finally {
            // The stream variables still hold the last opened file, so the finally block closes
            // those, each in its own try so that one failure does not skip the others.
            cursor.close();
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException exception) {
                    Log.d("loadAllMediasToSDcard", exception.getLocalizedMessage());
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException exception) {
                    Log.d("loadAllMediasToSDcard", exception.getLocalizedMessage());
                }
            }
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException exception) {
                    Log.d("loadAllMediasToSDcard", exception.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Ruft {@code BYMedia} anhand des BYMediaNamens ab
     *
     * @param filename
     */
    public BYMedia loadMediaByFilename(String filename) {
        // Without a filecard id, a filename used by several non-deleted rows yields whichever row
        // loadEntity returns.
        return loadEntity(SQL_SELECT_MEDIA + " WHERE filename = ? AND deleted = 0", new String[]{filename}, new BYMediaRowMapper());
    }

    public BYMedia loadMediaByFilename(String filename, long filecardId) {
        return loadEntity(SQL_SELECT_MEDIA + " WHERE filename = ? AND fk_filecard_id = ? AND deleted = 0", new String[]{filename, String.valueOf(filecardId)}, new BYMediaRowMapper());
    }

    public void deleteDataFromFileSystem(BYMedia media) {
        try {
            // Rebuilds the stored path as directory + "/" + filename + extension, the same rule
            // used when the binary was written.
            File file = new File(MeltaVex2.fileSystemDirectory + "/" + media.getFilename() + getExtensionFromMedia(media));
            if (file.exists()) {
                // The boolean result of delete is ignored, so a file that cannot be removed goes
                // unreported.
                file.delete();
            }
        } catch (Exception e) {
            BYLogger.log("BYMediaDAO", BYLogSettings.Module.DAO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e) + " Could not delete binary of mediaID: " + media.getMediaId());
        }
    }

    /**
     * Liefert einen verschlüsselnden OutputStream, in den das binary eines Media geschrieben wird, oder null, wenn
     * das Media fehlt oder die Datei schon existiert.
     *
     * @param cloudId
     * @throws Exception
     */
    public OutputStream getOutputStreamToDiskForMedia(long cloudId) throws Exception {
        // Returns null both when no row has this cloud id and when the binary already exists, so
        // an existing file is never overwritten. Callers must check for null.
        BYMedia media = loadMediaForCloudId(cloudId);
        if (media == null) {
            return null;
        }
        String ext = getExtensionFromMedia(media);
        File file = new File(MeltaVex2.fileSystemDirectory + "/" + media.getFilename() + ext);
        if (file.exists()) {
            return null;
        } else {
            // Bytes pass through the buffer and are encrypted before reaching the file. The caller
            // must close the stream to flush the buffer.
            return new BufferedOutputStream(CryptoManager.getInstance().createEncryptOutputStream(new FileOutputStream(file)));
        }
    }

    public String getExtensionFromMedia(String filename) {
        // Returns "" when no non-deleted row has this filename.
        BYMedia media = loadMediaByFilename(filename);
        return getExtensionFromMedia(media);
    }

    public String getExtensionFromMedia(String filename, long filecardId) {
        BYMedia media = loadMediaByFilename(filename, filecardId);
        return getExtensionFromMedia(media);
    }

    public String getExtensionFromMedia(BYMedia media) {
        if (null != media) {
            return getExtensionFromMedia(media.getFilename(), media.getOriginalName());

        } else {
            return "";
        }
    }

    /**
     * The original name takes priority, and the result includes the dot. Original "photo.JPG" with
     * filename "a1b2" gives ".JPG"; original "notes" with filename "x.pdf" gives ".pdf"; if
     * neither name has a dot the result is "".
     */
    public static String getExtensionFromMedia(String filename, String orignalName) {
        String ext = "";
        if (null != orignalName && orignalName.contains(".")) {
            ext = orignalName.substring(orignalName.lastIndexOf('.'));

        } else if (null != filename && filename.contains(".")) {
            ext = filename.substring(filename.lastIndexOf('.'));
        }

        return ext;
    }

    private static final String SQL_SELECT_MEDIA_WITH_FILECARDID = "SELECT media_id, fk_filecard_id,fk_lesson_id, media_cloud_id, filename, type, original_name, last_modified, changed, deleted, lobby_id" + " FROM by_media m " + " WHERE fk_filecard_id=? AND deleted = 0";

    /**
     * Compiled once per DAO and rebound for every row that saveMedias inserts.
     */
    private final SQLiteStatement insertStatementMedia;


    private static final String SQL_SELECT_MEDIA_WITH_LESSONID = "SELECT media_id, fk_filecard_id,fk_lesson_id, media_cloud_id, filename, type, original_name, last_modified, changed, deleted, lobby_id" + " FROM by_media m " + " WHERE fk_lesson_id=? AND deleted = 0";
    private static final String SQL_SELECT_MEDIA_WITH_LESSONID_AND_TYPE = "SELECT media_id, fk_filecard_id,fk_lesson_id, media_cloud_id, filename, type, original_name, last_modified, changed, deleted, lobby_id" + " FROM by_media m WHERE fk_lesson_id=? AND type = ? AND deleted = 0";
    private static final String SQL_SELECT_MEDIA_FOR_SYNC = "SELECT media_cloud_id, last_modified FROM by_media m";

    /**
     * Wraps the single media in a list so that it goes through the same transactional path as
     * batch saves.
     */
    public void saveMedia(BYMedia media) throws Throwable {
        List<BYMedia> medias = new ArrayList<BYMedia>();
        medias.add(media);
        saveMedias(medias);
    }

    public void saveMedias(List<BYMedia> medias) throws Exception {
        BYMediaRowMapper rowMapper = new BYMediaRowMapper();
        // All inserts run in one transaction. If any row fails, the exception is logged and
        // rethrown, and endTransaction without a success mark rolls back every insert of the
        // batch.
        database.beginTransaction();
        try {
            for (BYMedia media : medias) {
                rowMapper.bindDataToStatement(media, insertStatementMedia);
                // executeInsert returns -1 on failure, so only a positive row id is copied into
                // the media object.
                Long id = insertStatementMedia.executeInsert();
                if (null != id && id > 0) {
                    media.setMediaId(id);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't save medias " + ExceptionUtils.getStackTrace(e));
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    public void updateMedia(BYMedia media) {
        List<BYMedia> medias = new ArrayList<BYMedia>();
        medias.add(media);
        updateMedias(medias);
    }

    public Long getCloudIdFromMedia(String filename) {
        // Returns 0 when no non-deleted row has this filename, so 0 stands for no cloud id.
        Long cloudId = Long.valueOf(0);
        BYMedia media = loadMediaByFilename(filename);
        if (null != media) {
            cloudId = media.getCloudId();
        }

        return cloudId;
    }

    public void resetMedia(String filename){
        database.beginTransaction();

        try {
            // If the filename lookup returns null, the resulting exception is caught below and
            // logged, and the transaction ends without change.
            String sqlDeleteLesson = "UPDATE by_media SET last_modified = 0 WHERE media_id=" + loadMediaByFilename(filename).getMediaId();
            database.execSQL(sqlDeleteLesson);
            database.setTransactionSuccessful();
        } catch (Throwable throwable) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e, "Couldn't update medias " + ExceptionUtils.getStackTrace(throwable));
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Updates each row by its media_id inside one transaction. A failure is logged rather than
     * rethrown, and the rollback undoes every update of the batch.
     */
    public void updateMedias(List<BYMedia> medias) {
        BYMediaRowMapper rowMapper = new BYMediaRowMapper();
        database.beginTransaction();
        try {
            for (BYMedia media : medias) {
                super.updateEntity("by_media", media, rowMapper, "media_id = ?", new String[]{media.getMediaId() + ""});
            }
            database.setTransactionSuccessful();
        } catch (Throwable throwable) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "Couldn't update medias " + ExceptionUtils.getStackTrace(throwable));
        } finally {
            database.endTransaction();
        }
    }

    public void removeChangedFlags() {
        this.removeChangedFlags("by_media");
    }

    public void removeDeletedChangedFlags() {
        this.removeChangedFlagsByDeleted("by_media");
    }

    /**
     * Performs a soft delete: changed and deleted are set so that loadDeletedMediasForUpload
     * reports it, and last_modified gets the current time. A null media is ignored.
     */
    public void setMediaOnDeleted(BYMedia media) {
        if (media == null) {
            return;
        }

        database.beginTransaction();

        try {
            media.setChanged(true);
            media.setLastModified(System.currentTimeMillis());
            media.setDeleted(true);
            // The binary is removed from disk before the row update, and a rollback of the
            // database change does not bring the file back.
            this.deleteDataFromFileSystem(media);
            this.updateMedia(media);

            database.setTransactionSuccessful();
        } catch (Throwable throwable) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "Couldn't delete(update) filecards" + ExceptionUtils.getStackTrace(throwable));
        } finally {
            // Ends the transaction only while the database is open and this thread holds its lock.
            if (database.isOpen() && database.isDbLockedByCurrentThread()) {
                database.endTransaction();
            }
        }

    }

    /**
     * Hard-deletes every row that has a lobby id, with no soft-delete flags involved.
     */
    private void deleteMediasWithLobbyId() {
        database.beginTransaction();
        try {
            String sql = "DELETE FROM by_media WHERE lobby_id IS NOT NULL";
            executeSql(sql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.DAO, BYLogSettings.Level.e,
                    "Couldn't delete Media from Database: " + ExceptionUtils.getStackTrace(e));
        } finally {
            if (database.isOpen() && database.isDbLockedByCurrentThread()) {
                database.endTransaction();
            }
        }
    }

    public void deleteMediaAndFileFromGame() {
        // Selects lobby media whose cloud id is not also used by a row without a lobby, so
        // binaries shared with regular media stay on disk. In SQLite, lobby_id NOT NULL is the
        // same test as IS NOT NULL.
        String sql = "SELECT media_id, fk_filecard_id,fk_lesson_id, media_cloud_id, filename, type, original_name, last_modified, changed, deleted, lobby_id" +
                " FROM by_media m WHERE lobby_id NOT NULL AND media_cloud_id NOT IN " +
                "(SELECT media_cloud_id FROM by_media WHERE lobby_id IS NULL)";
        List<BYMedia> medias = loadEntities(sql, null, new BYMediaRowMapper());
        for (BYMedia media : medias) {
            this.deleteDataFromFileSystem(media);
        }
        // The rows are removed only after their files, because the file paths come from the rows
        // loaded above.
        this.deleteMediasWithLobbyId();
    }

    public List<BYMedia> loadMediasByLobbyId(long lobbyId) {
        // The numeric lobby id is passed as a string argument, and only non-deleted rows are
        // returned.
        return loadEntities(SQL_SELECT_MEDIA + " WHERE lobby_id=? AND deleted = 0", new String[]{lobbyId + ""}, new BYMediaRowMapper());
    }
}
