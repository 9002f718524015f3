package com.meltavex.meltavex2.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Small static helpers shared across the app: day arithmetic in UTC, a snackbar that leads to the
 * app's system settings, and appending styled text.
 */
public class BYUtility {

    public static final long ONE_DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * Midnight of the current day in UTC.
     */
    public static Date getCurrentUTCMidnightDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A long snackbar on the given view whose button opens this app's page in the system settings,
     * e.g. to grant a missing permission. The caller shows it.
     */
    public static Snackbar getSnackbarWithSystemSettingsButton(final View view, String message, String buttonText) {
        return Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", view.getContext().getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Appends the text to the builder with the span covering just that text.
     */
    public static void appendStyled(SpannableStringBuilder builder, String text, Object span) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
