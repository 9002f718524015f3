package com.meltavex.meltavex2.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches the legal texts (terms and conditions, withdrawal instructions) into the app's file
 * directory under the names businessTermsUrl and withDrawalUrl, where the terms screens open
 * them. They are fetched again when a file is missing or the server has a newer version; on a
 * failure the files stay as they were.
 */
public class BYAgbBackgroundLoader extends AsyncTask<Void, Void, Void> {

    private static final String LEGAL_TEXTS_VERSION = "legalTextsVersion";

    private final Context context;

    public BYAgbBackgroundLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        BYRESTConnector connector = BYRESTConnector.getInstance(context);
        SharedPreferences preferences = context.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        File terms = new File(MeltaVex2.fileSystemDirectory, context.getString(R.string.businessTermsUrl));
        File withdrawal = new File(MeltaVex2.fileSystemDirectory, context.getString(R.string.withDrawalUrl));
        try {
            JsonObject answer = (JsonObject) connector.requestResource("/Legal/version", JsonObject.class, null, false);
            int version = answer.get("version").getAsInt();
            if (version > preferences.getInt(LEGAL_TEXTS_VERSION, 0) || !terms.exists() || !withdrawal.exists()) {
                fetch(connector, "/Legal/terms", terms);
                fetch(connector, "/Legal/withdrawal", withdrawal);
                preferences.edit().putInt(LEGAL_TEXTS_VERSION, version).apply();
            }
        } catch (Exception e) {
            BYLogger.log(getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e,
                    "Couldn't load the legal texts " + ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Downloads into a temporary file first, so a broken download leaves the old text in place.
     */
    private static void fetch(BYRESTConnector connector, String path, File file) throws Exception {
        File temporary = new File(file.getPath() + ".part");
        connector.download(path, new FileOutputStream(temporary));
        if (!temporary.renameTo(file)) {
            temporary.delete();
            throw new IllegalStateException("Couldn't store " + file);
        }
    }
}
