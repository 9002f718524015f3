package com.meltavex.meltavex2.log;

/**
 * klasse zum setzen der log einstellungen.<br>
 * Es wird geschaut wonach gefiltert wird.<br>
 * Level bestimmt den Loglevel.<br>
 * Module bestimmt das Modul, nach dem gefiltert wird.
 */
public class BYLogSettings {
    /**
     * Logger Level.<br>
     * d fuer Debugging<br>
     * e fuer error Level<br>
     * i fuer Infos<br>
     * w fuer Warnungen<br>
     */
    public enum Level {
        /**
         * The order of these constants is not used. writeLog handles each one by name and checks
         * its own flag in BYLogSettings.
         */
        d,e,i,w
    }

    /**
     * Logger Modul.<br>
     * CHECK fuer Lizensierung<br>
     * JSONMapper fuer JSON Mapping eines Objektes.<br>
     * SYNC fuer die Synchronisierung<br>
     * UTIL fuer Utils<br>
     * CLOUD fuer Cloud Nutzung<br>
     * CRYPTO fuer verschluesselung <br>
     *  LEARNMETHOD fuer Lernmethod Start und Evaluierung<br>
     *  DAO fuer Datenbankzugriff<br>
     *  DB fuer Datenbankergebnisse<br>
     *  UI fuer Benutzeroberflaeche<br>
     *  MEDIA fuer Media zugriffe<br>
     */
    public enum Module{
        /**
         * BYLogger.log decides per module whether to write, so a new constant needs its own case
         * and flag there.
         */
        CHECK, JSONMapper, SYNC, UTIL, CLOUD, CRYPTO, LEARNMETHOD, DAO, DB, UI, MEDIA, EPUB,IAP
    }

    /*
     * Standard Einstellungen
     */
    public static boolean logInfo = true;
    /**
     * Debug output is off by default. Calls at level d reach neither logcat nor the file until
     * this is set to true.
     */
    public static boolean logDebug = false;
    public static boolean logError = true;
    public static boolean logWarning = true;
    public static boolean logJSONMapper =true;
    /**
     * This flag gates the CHECK module. The name differs from the enum constant, unlike the other
     * module flags.
     */
    public static boolean logLicencing=true;
    public static boolean logSync = true;
    public static boolean logUI = true;
    public static boolean logMEDIA = true;
    public static boolean logCLOUD = true;
    public static boolean logDB = true;
    public static boolean logUTIL = true;
    public static boolean logDAO = true;
    public static boolean logLEARNMETHOD = true;
    public static boolean logCRYPTO = true;
    public static boolean logEPUB = true;
    public static boolean logIAP = true;

}
