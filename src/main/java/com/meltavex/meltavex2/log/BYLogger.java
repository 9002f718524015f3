/*
 * Sends log messages to Android's logcat and to a private app file, filtered first by the
 * per-module switches and then by the per-level switches in BYLogSettings. init must run first: it
 * stores the context and opens an output stream and an input stream on the same file, and later
 * writes, reads and trims all reuse them as shared static state. Before an accepted entry is
 * appended as a prefixed, timestamped UTF-8 line, a size check may cut the file down to its second
 * half. getLog returns the file's contents, and crashlyticsLog forwards exceptions to Crashlytics.
 */
package com.meltavex.meltavex2.log;

import android.content.Context;
import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Logger Helper Klasse
 *
 */
public class BYLogger {


    private static Context applicationContext;
    /**
     * Checked before each entry is written, so the file can pass this size by up to one entry
     * before it is trimmed.
     */
    private static long maxFileSize = 15000000; // ~15MB
    private static String FILENAME = "MeltavexLog.log";
    private static FileInputStream fis;
    private static FileOutputStream fos;


    /**
     * Opening with MODE_PRIVATE and no append flag empties any log from an earlier run, so each
     * init starts a fresh file. Logging before init still reaches logcat, but file writes fail on
     * the null streams and are only printed as stack traces.
     */
    public static void init(Context context){
        applicationContext = context;
        initFileStreams();
    }

    private static void resizeLogFile(){
        try {
            if(fis.getChannel().size() > maxFileSize){
                final String chunk = getLog();
                // The channel gives the file size whatever the stream position is. Example: a
                // 15,000,002 byte file becomes as many chars, and the substring from index
                // 7,500,001 keeps the last 7,500,001 bytes, which may begin in the middle of an
                // entry.
                String newChunk = chunk.substring(chunk.length()/2, chunk.length());

                deleteLogFile();
                // The reopened output stream starts with an empty file, so only the kept half is
                // written back, and later entries go after it through the new fos.
                initFileStreams();
                // getLog made one char of each byte, so ISO-8859-1 writes the same bytes back.
                fos.write(newChunk.getBytes(Charset.forName("ISO-8859-1")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteLogFile(){
        closeFileStreams();

        try {
            (new File(FILENAME)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void closeFileStreams(){
        try {
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The output stream is opened first so that the file exists when openFileInput opens it.
     */
    private static void initFileStreams(){
        try {
            fos = applicationContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fis = applicationContext.openFileInput(FILENAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The input stream is closed and reopened so that each call reads from the start of the file,
     * not from where an earlier read stopped. The new stream also replaces the one whose size
     * resizeLogFile checks. If reading fails partway, the text read so far is returned, which may
     * be an empty string.
     */
    public static String getLog(){
        StringBuffer fileContent = new StringBuffer("");
        try {
            if (fis != null) {
                fis.close();
            }
            fis = applicationContext.openFileInput(FILENAME);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            int c;
            while( (c = fis.read()) != -1){
                fileContent.append((char)c);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return fileContent.toString();
    }

    /**
     * erstellt einen neuen Log eintrag.
     * @param tag Der Tag
     * @param modul das modul nach dem geloggt wird
     * @param level der loglevel
     * @param logText Der Text der in dem Log erscheinen soll.
     */
    public static void log(String tag, BYLogSettings.Module modul, BYLogSettings.Level level,final String logText){
        // A null text is still written at the given level, but the module's own switch is not
        // checked.
        if (logText == null){
            // Wir haben kein logText
            writeLog(tag,level, "Log Text must not be null: Module="+modul.toString());

        }
        else{
            // Each module has its own flag in BYLogSettings, and writeLog then checks the level
            // flag, so an entry is written only when both are on.
            switch (modul){
                case CHECK: if (BYLogSettings.logLicencing ) { writeLog(tag,level, logText); }
                    break;
                case JSONMapper:  if (BYLogSettings.logJSONMapper ) { writeLog(tag,level, logText); }
                    break;
                case SYNC:  if (BYLogSettings.logSync ) { writeLog(tag,level, logText); }
                    break;
                case UTIL:  if (BYLogSettings.logUTIL ) { writeLog(tag,level, logText); }
                    break;
                case CLOUD:  if (BYLogSettings.logCLOUD ) { writeLog(tag,level, logText); }
                    break;
                case CRYPTO:  if (BYLogSettings.logCRYPTO ) { writeLog(tag,level, logText); }
                    break;
                case LEARNMETHOD:  if (BYLogSettings.logLEARNMETHOD ) { writeLog(tag,level, logText); }
                    break;
                case DAO:  if (BYLogSettings.logDAO ) { writeLog(tag,level, logText); }
                    break;
                case DB:  if (BYLogSettings.logDB ) { writeLog(tag,level, logText); }
                    break;
                case UI:  if (BYLogSettings.logUI ) { writeLog(tag,level, logText); }
                    break;
                case MEDIA:  if (BYLogSettings.logMEDIA ) { writeLog(tag,level, logText); }
                    break;
                case EPUB:  if (BYLogSettings.logEPUB ) { writeLog(tag,level, logText); }
                    break;
                case IAP:  if (BYLogSettings.logIAP ) { writeLog(tag,level, logText); }
                    break;
            }
        }
    }

    /**
     * diese methode fuehrt tatsaechlich ein log aus.
     * @param tag der Tag des LogEintrages
     * @param logLevel der level der uebergeben wurde
     * @param logText Der Text der in der Logdatei stehen soll
     */
    private static void writeLog(String tag, BYLogSettings.Level logLevel, final String logText){
        // With the default settings, debug entries are dropped from both logcat and the file,
        // while error, info and warning entries pass.
        switch (logLevel){
            case d : {
                if (BYLogSettings.logDebug ) {
                    Log.d(tag,logText);
                    writeOutput("[DEBUG:] ", logText);
                }
            }
                break;
            case e : {
                if (BYLogSettings.logError ) {
                    Log.e(tag,logText);
                    writeOutput("[ERROR:] ", logText);
                }
            }
                break;
            case i : {
                if (BYLogSettings.logInfo ) {
                    Log.i(tag,logText);
                    writeOutput("[INFO:] ", logText);
                }
            }
                break;
            case w : {
                if (BYLogSettings.logWarning ) {
                    Log.w(tag,logText);
                    writeOutput("[WARNING:] ", logText);
                }
            }
                break;
        }
    }

    private static void writeOutput(String prefix, final String logText){
        // The file is trimmed before the new entry is written, so the entry lands in the shortened
        // file.
        resizeLogFile();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
        try {
            // Each entry is written as prefix, then the current date and time in FULL date and
            // MEDIUM time style, then " -- ", the text and the line separator, all encoded as
            // UTF-8.
            fos.write(prefix.getBytes(Charset.forName("UTF-8")));
            fos.write(df.format(Calendar.getInstance().getTime()).getBytes(Charset.forName("UTF-8")));
            fos.write(" -- ".getBytes(Charset.forName("UTF-8")));
            fos.write(logText.getBytes(Charset.forName("UTF-8")));
            fos.write(System.getProperty("line.separator").getBytes(Charset.forName("UTF-8")));

            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * log eine exception bei crashlytics
     * @param e die exception
     */
    public static void crashlyticsLog(Exception e) {
        // Exceptions are only reported when MeltaVex2.ENABLE_CRASHLYTICS is true. Otherwise this
        // does nothing.
        if (MeltaVex2.ENABLE_CRASHLYTICS) {
            Crashlytics.logException(e);
        }
    }
}
