/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.meltavex.meltavex2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.meltavex.meltavex2";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: debug
  public static final boolean CONFIGSHOWVIDEO = true;
  public static final boolean EMPTY_CHOOSELOGIN_ACTIONBAR = false;
  public static final boolean ENABLE_CREATE_CONTENT = true;
  public static final boolean ENABLE_EXCLUSIVE_SSO = false;
  public static final boolean ENABLE_IN_APP_PURCHASE = true;
  public static final boolean ENABLE_LICENCE_KEY = true;
  public static final boolean ENABLE_LONG_TERM_NOTIFICATIONS = true;
  public static final boolean ENABLE_LONG_TERM_PREDICTION = true;
  public static final boolean ENABLE_SERVER_CONFIG = true;
  public static final boolean ENABLE_SESSION_VOTING = true;
  public static final boolean ENABLE_TWIST_CARDS = true;
  public static final boolean FILECARD_CUSTOM_CSS = false;
  public static final boolean JUMP_INTO_COMMERCIALCATEGORIE = false;
  public static final boolean JUMP_INTO_LESSON = false;
  public static final int MINIMUM_LEARNSELECTION_LEVEL = 0;
  public static final boolean PIE_CHART_HOME_SCREEN = true;
  public static final boolean SHOWLONGTERM = true;
  public static final boolean SHOW_ANONYMOUS_LOGIN_BUTTON = true;
  public static final boolean SHOW_HELP = true;
  public static final boolean SHOW_IHK_TOUR = false;
  public static final boolean SHOW_INTRO_TOUR = true;
  public static final boolean SHOW_LOGIN_BUTTON = true;
  public static final boolean SHOW_REGISTER_BUTTON = true;
  public static final boolean SHOW_SEND_BUGREPORT = true;
}
