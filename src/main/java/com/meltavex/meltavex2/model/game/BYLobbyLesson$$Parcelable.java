package com.meltavex.meltavex2.model.game;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * The Parcelable of BYLobbyLesson in the form Parceler generates for an @Parcel class (no
 * annotation processor runs in this build): Parcels.wrap finds it by its name.
 */
public class BYLobbyLesson$$Parcelable implements Parcelable, ParcelWrapper<BYLobbyLesson> {

    private BYLobbyLesson bYLobbyLesson$$0;

    public BYLobbyLesson$$Parcelable(BYLobbyLesson bYLobbyLesson$$2) {
        bYLobbyLesson$$0 = bYLobbyLesson$$2;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(bYLobbyLesson$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(BYLobbyLesson bYLobbyLesson$$1, android.os.Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(bYLobbyLesson$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(bYLobbyLesson$$1));
            parcel$$1.writeLong(bYLobbyLesson$$1.lessonID);
            parcel$$1.writeString(bYLobbyLesson$$1.lessonTitle);
            parcel$$1.writeInt(bYLobbyLesson$$1.cardCount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BYLobbyLesson getParcel() {
        return bYLobbyLesson$$0;
    }

    public static BYLobbyLesson read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected while reading a BYLobbyLesson.");
            }
            return identityMap$$1.get(identity$$1);
        } else {
            BYLobbyLesson bYLobbyLesson$$4;
            int reservation$$0 = identityMap$$1.reserve();
            bYLobbyLesson$$4 = new BYLobbyLesson();
            identityMap$$1.put(reservation$$0, bYLobbyLesson$$4);
            bYLobbyLesson$$4.lessonID = parcel$$3.readLong();
            bYLobbyLesson$$4.lessonTitle = parcel$$3.readString();
            bYLobbyLesson$$4.cardCount = parcel$$3.readInt();
            BYLobbyLesson bYLobbyLesson$$3 = bYLobbyLesson$$4;
            identityMap$$1.put(identity$$1, bYLobbyLesson$$3);
            return bYLobbyLesson$$3;
        }
    }

    public final static Creator<BYLobbyLesson$$Parcelable> CREATOR = new Creator<BYLobbyLesson$$Parcelable>() {

        @Override
        public BYLobbyLesson$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new BYLobbyLesson$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public BYLobbyLesson$$Parcelable[] newArray(int size) {
            return new BYLobbyLesson$$Parcelable[size];
        }
    };
}
