package com.meltavex.meltavex2.ui.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYHomePieChartActivity;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

/**
 * Woken by the daily alarm of BYNotificationCenter. Posts the long-term memory reminder when the
 * reminder is switched on and a user is stored; a tap opens the pie-chart home screen, which shows
 * the same text in its reminder dialog.
 */
public class BYNotificationReceiver extends BroadcastReceiver {

    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new SharedPreferencesUtil(context).isNotificationsEnabled()) {
            return;
        }
        // Nobody to remind after a logout.
        if (MeltaVex2.dataManager().getUserDAO().loadUser() == null) {
            return;
        }
        BYNotificationCenter.createNotificationChannel(context);

        CharSequence text = context.getText(R.string.notification_content_text);
        Intent openHome = new Intent(context, BYHomePieChartActivity.class);
        openHome.putExtra(BYSharedPreferences.FROM_NOTIFICATION_CALLED, new BYNotificationMessage(text));
        openHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openHome,
                BYNotificationCenter.pendingIntentFlags());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BYNotificationCenter.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.notification_content_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
