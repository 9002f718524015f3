/*
 * Adapts the SharedPreferences interface so preference screens can read and write settings kept in
 * the app database, the stored user record and SharedPreferencesUtil. Reads go through getBoolean,
 * getInt and getString, which send each known key to its store and turn stored integers into
 * localized display strings. The editor returned by edit() does the reverse: it writes inside each
 * put call, then notifies the listeners registered on the outer instance. Because writing happens
 * in the put methods, commit and apply have nothing left to do. Unsupported types only log an
 * error and return a fixed value, and the cookie accessors use the package-named SharedPreferences
 * file instead of the database.
 */
package com.meltavex.meltavex2.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.BYConfigActivity;
import com.meltavex.meltavex2.ui.BYProbabilityAdjuster;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Adapter to provide SharedPreferences by our internal BYDataManager
 * 
 * CAUTION: This is a hack, where not all functions of SharedPreferences are supported. Thus, do not use it for other
 * purposes than the displaying of SharedPreferences. Additionally, this class is a workaround to fulfill the needs of
 * the SharedPreferences-API via our BYDataManager
 */
@SuppressWarnings("deprecation")
public class BYSharedPreferences implements SharedPreferences
{
  /**
   * Key in the package-named SharedPreferences file, used only by setCookie and getCookie below.
   */
  public static final String COOKIE = "COOKIE";
  public final static String PRODUCT_SHARED = "productShared";
  public final static String FIRST_LAUNCH = "firstLaunch";
  public final static String INITIAL_SYNC_SUCCEEDED = "initialSyncSucceeded";
  public static final String IHK_TOUR_FIRST_TIME = "IHK_TOUR_FIRST_TIME";
  public final static String IHK_TOUR_DONE = "ihkTourDone";
  public final static String KEYBOARD_SIZE_PORTRAIT = "keyboardSizePortrait";
  public final static String KEYBOARD_SIZE_LANDSCAPE = "keyboardSizeLandscape";
  public static final String GAME_NICKNAME = "gameNickname";
  
  /**
   * Unlike the surrounding keys these are not final, so other code can reassign them at runtime.
   */
  public static String longTermMemoryMethodVariant = "longTermMemoryMethodVariant";
  public static String randomMethodVariant = "randomMethodVariant";
  
  public static final String INTRO_TOUR_RUNNING_START = "introTourRunningStart";
  public static final String INTRO_TOUR_RUNNING = "introTourRunning";
  public static final String INTRO_TOUR_LEARNSELECTION_RUNNING = "introTourLearnSelectionRunning";
  public final static String INTRO_TOUR_NEW_LEARN_BUTTON = "introTourNewLearnButton";
  public final static String FROM_NOTIFICATION_CALLED = "fromNotificationCalled";
  
  /**
   * Used to resolve string and integer resources and to schedule or cancel notifications.
   */
  private final Context context;
  /**
   * Serves every key found in BYConfigActivity.lmRandomBoxes, for both getInt and putInt; built
   * once in the constructor over the same dataManager.
   */
  private BYProbabilityAdjuster probabilityAdjuster;
  private BYDataManager dataManager;
  private SharedPreferencesUtil sharedPreferencesUtil;
  
  /**
   * Nothing is buffered: every put writes to its store at once. As an inner class it reaches the
   * outer context, stores and listener list directly.
   */
  private class HackedEditor implements Editor
  {
    
    /**
     * Inform all registered listeners what has changed within this SharedPreferences
     * 
     * @param key the database-key which has changed
     */
    private void broadcastChangedKey(String key)
    {
      for (final OnSharedPreferenceChangeListener l : listeners)
      {
        // Passes the outer instance, so listeners receive the same object they registered on.
        l.onSharedPreferenceChanged(BYSharedPreferences.this, key);
      }
    }
    
    @Override
    public Editor clear()
    {
      BYLogger.log(this.getClass().getName(),
          BYLogSettings.Module.UI,
          BYLogSettings.Level.e,
          "clear() is not supported in the SharedPreferences-Database-Hack");
      // Nothing is removed; the call only logs and returns the editor.
      return this;
    }
    
    @Override
    public boolean commit()
    {
      // Each put has already written its value, so there is nothing to flush and success is
      // reported unconditionally.
      return true;
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void apply()
    {
      
    }
    
    /**
     * Only three keys are acted on; any other boolean key is dropped without being stored.
     */
    @Override
    public Editor putBoolean(String key, boolean value)
    {
      // The infinite flag has no storage of its own: it is encoded in filecards_per_day_longterm,
      // with -1 meaning infinite, and getBoolean decodes it the same way. Turning it off writes
      // the resource default rather than any earlier count, and listeners learn of the change
      // through putInt's broadcast of the integer key.
      if (key.equals("filecards_per_day_infinite"))
      {
        if (!value)
        {
          putInt("filecards_per_day_longterm",
              context.getResources().getInteger(R.integer.default_learnmethod_longterm_memory_filecards_per_day));
          
        }
        else
        {
          putInt("filecards_per_day_longterm", -1);
        }
      }
      if (key.equals("autosync_wlan"))
      {
        // Kept in SharedPreferencesUtil rather than the database, matching where getBoolean reads
        // it.
        sharedPreferencesUtil.setAutosyncWlanOnly(value);
      }
      if (key.equals("notifications_enabled"))
      {
        sharedPreferencesUtil.setNotificationsEnabled(value);
        if(value)
        {
          // getString returns SharedPreferencesUtil's stored time for this key, so the default
          // argument here is not used by it. A value such as "07:30" splits into hour 7 and minute
          // 30.
          String time = getString("notifications_time", context.getResources().getString(R.string.default_notification_time));
          BYNotificationCenter.setNotificationTime(Integer.valueOf(time.split(":")[0]), Integer.valueOf(time.split(":")[1]), context);
        }
        else
        {
          BYNotificationCenter.cancelNotification(context);
        }
      }
      
      return this;
      
    }
    
    @Override
    public Editor putFloat(String key, float value)
    {
      BYLogger.log(this.getClass().getName(),
          BYLogSettings.Module.UI,
          BYLogSettings.Level.e,
          "putFloat() is not supported in the SharedPreferences-Database-Hack");
      return this;
    }
    
    @Override
    public Editor putInt(String key, int value)
    {
      // These keys are handled by the probability adjuster instead of the settings table. Every
      // key in the map is then broadcast, not just the one written, so listeners reread the whole
      // group.
      if (BYConfigActivity.lmRandomBoxes.containsKey(key))
      {
        probabilityAdjuster.changeProbability(key, value);
        for (String s : BYConfigActivity.lmRandomBoxes.keySet())
        {
          broadcastChangedKey(s);
        }
      }
      else
      {
        // Stored as an integer under the same key, which getInt reads back through
        // loadIntegerValue.
        dataManager.getSettingsDAO().saveValue(value, key);
        broadcastChangedKey(key);
      }
      
      return this;
    }
    
    @Override
    public Editor putLong(String key, long value)
    {
      BYLogger.log(this.getClass().getName(),
          BYLogSettings.Module.UI,
          BYLogSettings.Level.e,
          "putLong() is not supported in the SharedPreferences-Database-Hack");
      return this;
    }
    
    @Override
    public Editor putString(String key, String value)
    {
      // Each block below turns a localized display string into the integer stored in the database,
      // and must stay the inverse of the matching block in getString. A value that matches no
      // resource string keeps 0; for example, the exam method string stores 2.
      if (key.equals("current_learnengine"))
      {
        String s = "";
        int engine = 0;
        s = context.getResources().getString(R.string.learnmethod_random);
        if (value.equals(s))
          engine = 0;
        s = context.getResources().getString(R.string.learnmethod_longtermmemory);
        if (value.equals(s))
          engine = 1;
        s = context.getResources().getString(R.string.learnmethod_exam);
        if (value.equals(s))
          engine = 2;
        putInt(key, engine);
        broadcastChangedKey(key);
      }
      
      // Here activated maps to 0 and deactivated to 1, the reverse of always_show_crib below.
      if (key.equals("twist_question_answer"))
      {
        String s = "";
        int twist = 0;
        s = context.getResources().getString(R.string.activated);
        if (value.equals(s))
          twist = 0;
        s = context.getResources().getString(R.string.deactivated);
        if (value.equals(s))
          twist = 1;
        putInt(key, twist);
        broadcastChangedKey(key);
      }
      
      // Activated is stored as 1 and deactivated as 0.
      if (key.equals("always_show_crib"))
      {
        String s = "";
        int crib = 0;
        s = context.getResources().getString(R.string.activated);
        if (value.equals(s))
          crib = 1;
        s = context.getResources().getString(R.string.deactivated);
        if (value.equals(s))
          crib = 0;
        putInt(key, crib);
        broadcastChangedKey(key);
      }
      
      // Low, medium and high are stored as 0, 1 and 2.
      if (key.equals("video_quality"))
      {
        String s = "";
        int quality = 0;
        s = context.getResources().getString(R.string.videoquality_low);
        if (value.equals(s))
          quality = 0;
        s = context.getResources().getString(R.string.videoquality_medium);
        if (value.equals(s))
          quality = 1;
        s = context.getResources().getString(R.string.videoquality_high);
        if (value.equals(s))
          quality = 2;
        putInt(key, quality);
        broadcastChangedKey(key);
      }
      
      // Random is stored as 1 and ordered as 0; getString treats any value below 1 as ordered.
      if (key.equals("random_order_sequence"))
      {
        String s = "";
        int order = 0;
        s = context.getResources().getString(R.string.learnmethod_order_random);
        if (value.equals(s))
          order = 1;
        s = context.getResources().getString(R.string.learnmethod_order_ordered);
        if (value.equals(s))
          order = 0;
        putInt(key, order);
        broadcastChangedKey(key);
      }
      
      if (key.equals("username") || (key.equals("password")))
      {
        // The user is loaded, changed in one field, then written back whole; without a user row
        // there is nothing to change, as getString shows the default then. Failures of
        // updateUser are only logged, and listeners are notified either way.
        BYUser user = dataManager.getUserDAO().loadUser();
        if (user == null)
        {
          return this;
        }
        if (key.equals("username"))
        {
          user.setUsername(value);
        }
        if (key.equals("password"))
        {
          user.setPassword(value);
        }
        try
        {
          dataManager.getUserDAO().updateUser(user);
        }
        catch (Exception e)
        {
          BYLogger.log("BYSharedpreferences putString",
              BYLogSettings.Module.UI,
              BYLogSettings.Level.e,
              ExceptionUtils.getStackTrace(e));
        }
        broadcastChangedKey(key);
      }
      // Only the text is stored here; the alarm is rescheduled from putBoolean when notifications
      // are enabled, or by the time picker preference.
      if(key.equals("notifications_time"))
      {
        sharedPreferencesUtil.setNotificationsTime(value);
        
        broadcastChangedKey(key);
      }

      // Keys that match none of the blocks above are ignored and nothing is written.
      return this;
    }
    
    @Override
    public Editor remove(String key)
    {
      // The stored value stays; the call only logs an error.
      BYLogger.log(this.getClass().getName(),
          BYLogSettings.Module.UI,
          BYLogSettings.Level.e,
          "remove() is not supported in the SharedPreferences-Database-Hack");
      return this;
    }
    
    @Override
    public Editor putStringSet(String key, Set<String> values)
    {
      BYLogger.log(this.getClass().getName(),
          BYLogSettings.Module.UI,
          BYLogSettings.Level.e,
          "putStringSet() is not supported in the SharedPreferences-Database-Hack");
      // Logs an error and stores nothing.
      return null;
    }
    
  }
  
  /**
   * The same adjuster instance that getInt and putInt use for the lmRandomBoxes keys.
   */
  public BYProbabilityAdjuster getProbabilityAdjuster()
  {
    return probabilityAdjuster;
  }
  
  public BYSharedPreferences(Context context)
  {
    this.context = context;
    // Every instance shares the application-wide data manager, so values written here are visible
    // to the rest of the app.
    dataManager = MeltaVex2.dataManager();
    probabilityAdjuster = new BYProbabilityAdjuster(dataManager);
    sharedPreferencesUtil = new SharedPreferencesUtil(context);
  }
  
  /**
   * declare here any keys newly added to the database as booleans to enable read support in any settings sub-activities
   */
  public boolean getBoolean(String key, boolean defaultValue)
  {
    // Only three keys are understood; any other key returns defaultValue.
    boolean value = defaultValue;
    if ((key.equals("filecards_per_day_infinite")))
    {
      Integer i = dataManager.getSettingsDAO().loadIntegerValue("filecards_per_day_longterm");
      // A missing value keeps the default.
      if (i == null)
      {
        value = defaultValue;
      }
      else if (i == -1)
      {
        // -1 is the encoding written by putBoolean for infinite; any other stored count, e.g. 20,
        // reads as false.
        value = true;
      }
      else
      {
        value = false;
      }
    }
    if ((key.equals("autosync_wlan")))
    {
      // These two keys ignore defaultValue and always report what SharedPreferencesUtil holds.
      value = sharedPreferencesUtil.isAutosyncWlanOnly();
    }
    if ((key.equals("notifications_enabled")))
    {
      value = sharedPreferencesUtil.isNotificationsEnabled();
    } 
    return value;
  }
  
  @Override
  public boolean contains(String key)
  {
    // Reports every key as present, whether or not any store holds a value for it.
    return true;
  }
  
  @Override
  public Editor edit()
  {
    // The editor holds no state of its own, so a fresh one per call behaves the same as a shared
    // one.
    return new HackedEditor();
  }
  
  @Override
  public Map<String, ?> getAll()
  {
    BYLogger.log(this.getClass().getName(),
        BYLogSettings.Module.UI,
        BYLogSettings.Level.e,
        "getAll() is not supported in the SharedPreferences-Database-Hack");
    // Logs an error and returns null instead of a map.
    return null;
  }
  
  @Override
  public float getFloat(String key, float defaultValue)
  {
    BYLogger.log(this.getClass().getName(),
        BYLogSettings.Module.UI,
        BYLogSettings.Level.e,
        "getFloat() is not supported in the SharedPreferences-Database-Hack");
    // Unsupported getters return -1 whatever default was passed.
    return -1;
  }
  
  @Override
  public int getInt(String key, int defaultValue)
  {
    // Keys in lmRandomBoxes come from the adjuster's cache, all others from the settings table. A
    // null from either source, e.g. no row for the key, yields defaultValue.
    Integer result = 0;
    if (BYConfigActivity.lmRandomBoxes.containsKey(key))
    {
      result = probabilityAdjuster.getCachedValue(key);
    }
    else
    {
      result = dataManager.getSettingsDAO().loadIntegerValue(key);
    }
    
    if (result == null)
      return defaultValue;
    else
      return result;
  }
  
  @Override
  public long getLong(String key, long defaultValue)
  {
    BYLogger.log(this.getClass().getName(),
        BYLogSettings.Module.UI,
        BYLogSettings.Level.e,
        "getLong() is not supported in the SharedPreferences-Database-Hack");
    return -1;
  }
  
  public String getString(String key, String defaultValue)
  {
    // The stored user's fields are returned as they are; defaultValue applies only when no user
    // row exists.
    if (key.equals("username") || (key.equals("password")))
    {
      BYUser user = dataManager.getUserDAO().loadUser();
      if (user == null)
      {
        return defaultValue;
      }
      if (key.equals("username"))
        return user.getUsername();
      if (key.equals("password"))
        return user.getPassword();
    }
    
    // Inverse of the putString mapping; a stored integer outside 0 to 2 also falls back to
    // defaultValue.
    if (key.equals("current_learnengine"))
    {
      Integer i = dataManager.getSettingsDAO().loadIntegerValue("current_learnengine");
      if (i == null)
        return defaultValue;
      switch (i)
      {
      // TODO use constants instead of numbers
        case 0:
          return context.getResources().getString(R.string.learnmethod_random);
        case 1:
          return context.getResources().getString(R.string.learnmethod_longtermmemory);
        case 2:
          return context.getResources().getString(R.string.learnmethod_exam);
        default:
          return defaultValue;
      }
    }
    
    if (key.equals("twist_question_answer"))
    {
      Integer i = dataManager.getSettingsDAO().loadIntegerValue("twist_question_answer");
      if (i == null)
        return defaultValue;
      switch (i)
      {
        case 0:
          return context.getResources().getString(R.string.activated);
        case 1:
          return context.getResources().getString(R.string.deactivated);
        default:
          return defaultValue;
      }
    }
    
    // The mapping here is 0 to deactivated and 1 to activated, opposite to twist_question_answer.
    if (key.equals("always_show_crib"))
    {
      Integer i = dataManager.getSettingsDAO().loadIntegerValue("always_show_crib");
      if (i == null)
        return defaultValue;
      switch (i)
      {
        case 0:
          return context.getResources().getString(R.string.deactivated);
        case 1:
          return context.getResources().getString(R.string.activated);
        default:
          return defaultValue;
      }
    }
    
    if (key.equals("video_quality"))
    {
      Integer i = dataManager.getSettingsDAO().loadIntegerValue("video_quality");
      if (i == null)
        return defaultValue;
      switch (i)
      {
        case 0:
          return context.getResources().getString(R.string.videoquality_low);
        case 1:
          return context.getResources().getString(R.string.videoquality_medium);
        case 2:
          return context.getResources().getString(R.string.videoquality_high);
        default:
          return defaultValue;
      }
    }
    
    if (key.equals("random_order_sequence"))
    {
      Integer i = dataManager.getSettingsDAO().loadIntegerValue("random_order_sequence");
      if (i == null)
        return defaultValue;
      // Any value below 1, negatives included, shows as ordered; any value of 1 or more shows as
      // random.
      if (i < 1)
        return context.getResources().getString(R.string.learnmethod_order_ordered);
      else
        return context.getResources().getString(R.string.learnmethod_order_random);
    }
    
    if ((key.equals("notifications_time")))
    {
      // Returns SharedPreferencesUtil's stored time and ignores defaultValue.
      return sharedPreferencesUtil.getNotificationsTime();
    }
    
    // Unhandled keys yield null, not defaultValue.
    return null;
  }
  
  public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
  {
    // The listener then hears about writes made through any editor of this instance; registering
    // it twice makes it hear each change twice.
    listeners.add(listener);
  }
  
  /**
   * List of Listeners that should be notified when something changed in the database preferences
   */
  protected List<OnSharedPreferenceChangeListener> listeners = new LinkedList<OnSharedPreferenceChangeListener>();
  
  public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
  {
    // LinkedList.remove drops only the first occurrence, so a listener added twice stays
    // registered once.
    listeners.remove(listener);
    
  }
  
  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public Set<String> getStringSet(String key,
      Set<String> defValues)
  {
    BYLogger.log(this.getClass().getName(),
        BYLogSettings.Module.UI,
        BYLogSettings.Level.e,
        "getStringSet() is not supported in the SharedPreferences-Database-Hack");
    // Logs an error and returns null, not defValues.
    return null;
  }
  
  public static String getLanguage()
  {
    
    // Maps the device language code to an English language name; any unlisted code, e.g. "fr",
    // falls back to "German".
    String s = Locale.getDefault().getLanguage();
    switch (s)
    {
      case "en":
        return "English";
      case "de":
        return "German";
      case "pt":
        return "Portuguese";
      case "es":
        return "Spanish";
      default:
        return "German";
    }
  }
  
  public void setCookie(String cookies)
  {
    // Goes to the package-named SharedPreferences file, not the database; commit writes
    // synchronously before returning.
    MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
        .putString(COOKIE, cookies)
        .commit();
  }
  
  public String getCookie()
  {
    // Returns an empty string when no cookie has been stored.
    return MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getString(COOKIE, "");
  }

}
