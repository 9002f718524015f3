package com.meltavex.meltavex2.ui.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

/**
 * The text of a long-term memory reminder. The notification hands it to the pie-chart home screen
 * as the extra "fromNotificationCalled", and the screen shows it in the reminder dialog.
 */
public class BYNotificationMessage implements Parcelable {

    private final CharSequence message;

    public BYNotificationMessage(CharSequence message) {
        this.message = message;
    }

    private BYNotificationMessage(Parcel in) {
        // Keeps the text's styling across the parcel.
        this.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    public SpannableString getMessage() {
        return new SpannableString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(message, dest, flags);
    }

    public static final Creator<BYNotificationMessage> CREATOR = new Creator<BYNotificationMessage>() {
        @Override
        public BYNotificationMessage createFromParcel(Parcel in) {
            return new BYNotificationMessage(in);
        }

        @Override
        public BYNotificationMessage[] newArray(int size) {
            return new BYNotificationMessage[size];
        }
    };
}
