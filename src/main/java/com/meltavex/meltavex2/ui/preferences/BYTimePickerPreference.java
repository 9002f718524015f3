/*
 * A dialog preference that lets the user pick the notification time on a TimePicker and persists
 * it as an "hour:minute" string. When the dialog is built, the picker is preset from the persisted
 * value or the resource default. The picker's changes are tracked in hour and minute. When the
 * dialog closes positively, the time is persisted and passed to change listeners, and the
 * notification is rescheduled if the app's package-named preferences have notifications enabled.
 */
package com.meltavex.meltavex2.ui.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;

public class BYTimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener
{
  private TimePicker timePicker;
  private int        hour;
  private int        minute;
  /**
   * Field initializers run after the superclass constructor, so getContext() is already available
   * here.
   */
  private String defaultValue = this.getContext().getString(R.string.default_notification_time);

  public BYTimePickerPreference(Context context, AttributeSet attributes)
  {
    super(context, attributes);
    hour = 0;
    minute = 0;
    this.initialize();
  }

  public BYTimePickerPreference(Context context, AttributeSet attributes, int defaultStyle)
  {
    super(context, attributes, defaultStyle);
    hour = 0;
    minute = 0;
    this.initialize();
  }

  private void initialize()
  {
    // Must be persistent: onDialogClosed saves only when isPersistent() is true, and getHour and
    // getMinute read the persisted string.
    this.setPersistent(true); 
  }

  @Override public void onTimeChanged(TimePicker timePicker, int hour, int minute)
  {
    this.hour = hour;
    this.minute = minute;
  }

  @SuppressLint("NewApi")
  @Override protected View onCreateDialogView()
  {
    this.timePicker = new TimePicker(this.getContext());

    this.timePicker.setIs24HourView(DateFormat.is24HourFormat(timePicker.getContext()));
    this.timePicker.setOnTimeChangedListener(this);

    int hour = this.getHour();
    int minute = this.getMinute();
    // A -1 from getHour or getMinute, meaning no stored string, leaves the picker at its own
    // current time.
    if (hour >= 0 && minute >= 0)
    {
      // setHour and setMinute exist only from API 23; older devices use the deprecated
      // setCurrentHour and setCurrentMinute.
      if (Build.VERSION.SDK_INT >= 23)
      {
        this.timePicker.setHour(hour);
        this.timePicker.setMinute(minute);
      }
      else
      {
        this.timePicker.setCurrentHour(hour);
        this.timePicker.setCurrentMinute(minute);
      }
    }

    return this.timePicker;
  }

  @SuppressLint("NewApi")
  @Override public void onDialogClosed(boolean valid)
  {
    if (valid && this.isPersistent())
    {
      if (Build.VERSION.SDK_INT >= 23)
      {
        hour = timePicker.getHour();
        minute = timePicker.getMinute();
      }
      else
      {
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();
      }

      // Neither part is zero-padded, so 7:05 becomes "7:5"; getHour and getMinute still read it
      // back as 7 and 5.
      String time = hour + ":" + minute;
      this.persistString(time);
      this.callChangeListener(time);
      
      SharedPreferences prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Activity.MODE_PRIVATE);   
      // The flag is read from the package-named preferences with true as default, so a missing
      // entry counts as enabled.
      boolean notificationsEnabled = prefs.getBoolean("notifications_enabled",
          true);
      if(notificationsEnabled)
      {
        BYNotificationCenter.setNotificationTime(hour, minute, this.getContext());
      }
    }
  }

  private int getHour()
  {
    // getPersistedString returns defaultValue when nothing is persisted; for "7:30" the part
    // before the colon gives 7.
    String time = this.getPersistedString(defaultValue);
    if (time == null)
    {
      return -1;
    }
    else
    {
      return Integer.valueOf(time.split(":")[0]);
    }
  }

  private int getMinute()
  {
    String time = this.getPersistedString(defaultValue);
    if (time == null)
    {
      return -1;
    }
    else
    {
      // The part after the colon is the minute, e.g. 30 for "7:30".
      return Integer.valueOf(time.split(":")[1]);
    }
  }
}
