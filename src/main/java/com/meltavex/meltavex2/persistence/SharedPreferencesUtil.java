/*
 * Stores app settings and sync and progress state in one private SharedPreferences file named
 * after the application package. Each typed protected setter opens a fresh editor, writes one key
 * and commits, and the matching getter reads that key or returns the caller's default.
 * Serializable values go through Java object serialization and Base64 so they fit in a string
 * entry. The public methods at the end fix each setting's key name and default, so a setter and
 * its getter must keep using the same key string.
 */
package com.meltavex.meltavex2.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedPreferencesUtil {

	private Context context;

	/**
	 * The preferences file name; it is protected, so a subclass can point every method here at
	 * another file by overriding it.
	 */
	protected String getName() {
		return context.getPackageName();
	}
	
	public SharedPreferencesUtil(final Context context) {
		// Keeping the application context instead of the caller's lets a long-lived instance avoid
		// holding an Activity or Service.
		this.context = context.getApplicationContext();
	}

	/**
	 * A new editor per call means each setter commits its own key and never batches with another
	 * setter.
	 */
	private Editor getEditor() {
		return context.getSharedPreferences(getName(), Context.MODE_PRIVATE).edit();
	}
	
	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
	}	

	protected void setString(final String key, final String value) {
		Editor editor = this.getEditor();
		editor.putString(key, value);
		// commit() writes the file synchronously on the calling thread before returning.
		editor.commit();
	}

	protected String getString(final String key, final String defValue) {
		return this.getSharedPreferences().getString(key, defValue);
	}
	
	protected void setInt(final String key, final Integer value) {
		Editor editor = this.getEditor();
		editor.putInt(key, value);
		editor.commit();
	}

	protected Integer getInt(final String key, final Integer defValue) {
		return this.getSharedPreferences().getInt(key, defValue);
	}

	protected void setLong(final String key, final long value) {
		Editor editor = this.getEditor();
		editor.putLong(key, value);
		editor.commit();
	}

	protected Long getLong(final String key, final long defValue) {
		return this.getSharedPreferences().getLong(key, defValue);
	}

	protected void setBoolean(final String key, final boolean value) {
		Editor editor = this.getEditor();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected Boolean getBoolean(final String key, final boolean defValue) {
		return this.getSharedPreferences().getBoolean(key, defValue);
	}
	
	protected void setFloat(final String key, final float value) {
		Editor editor = this.getEditor();
		editor.putFloat(key, value);
		editor.commit();
	}

	protected Float getFloat(final String key, final float defValue) {
		return this.getSharedPreferences().getFloat(key, defValue);
	}

	protected void setSerializable(final String key, final Serializable value) {
		Editor editor = this.getEditor();
		try {
			// this.toString(value) resolves to the static toString(Serializable) below, not
			// Object.toString(), because the argument is typed Serializable.
			editor.putString(key, this.toString(value));
		}
		catch (IOException ex) {
			// The exception is thrown before commit runs, so the value already stored under the
			// key stays unchanged.
			throw new RuntimeException(ex);
		}
		editor.commit();
	}

	protected Serializable getSerializable(final String key, final Serializable defValue) {
		// A missing key reads as null and yields defValue; a present string must decode as Base64
		// and deserialize, and if it doesn't, the checked exceptions come out wrapped in
		// RuntimeException.
		String encoded = this.getSharedPreferences().getString(key, null);
		if (encoded == null) {
			return defValue;
		}
		else {
			try {
				return (Serializable)this.fromString(encoded);
			}
			catch (ClassNotFoundException ex) {
				throw new RuntimeException(ex);
			}
			catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	public void clear() {
		Editor editor = this.getEditor();
		editor.clear();
		editor.commit();
	}
	
	public void remove(final String key) {
		Editor editor = this.getEditor();
		editor.remove(key);
		editor.commit();		
	}

	/**
	 * Reads the object from the given Base64 encoded String.
	 * 
	 * @param s the string to get the object from
	 * @return the object represented by the given state
	 * @throws IOException if an I/O error occurs while reading the stream
	 * @throws ClassNotFoundException if an object read cannot be resolved
	 */
	private static Object fromString(String s) throws IOException, ClassNotFoundException {
		// Uses the same DEFAULT flag as toString, so strings written by setSerializable decode
		// back to the original bytes.
		byte[] data = Base64.decode(s, Base64.DEFAULT);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		Object o = ois.readObject();
		ois.close();
		return o;
	}

	/**
	 * Writes the given object as Base64 encoded string.
	 * 
	 * @param object the object to be serialized
	 * @return the Base64 encoded String representation of the object
	 * @throws IOException if an I/O error occurs while writing the stream
	 */
	private static String toString(final Serializable object) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.close();
		// Base64 output is ASCII, so reading it as UTF-8 yields exactly those characters.
		return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT), "UTF-8");
	}
	
	
	/////////////////
	// global vars //
	/////////////////

    public void setAnonymousLogin(boolean anonymousLogin) {
        setBoolean("anonymousLogin", anonymousLogin);
    }

    public boolean isAnonymousLogin() {
        return getBoolean("anonymousLogin", false);
    }

    public void setOverallProgress(int overallProgress) {
        setInt("overallProgress", overallProgress);
    }

    public int getOverallProgress() {
        return getInt("overallProgress", 0);
    }

    public void setOverallProgressMax(int overallProgressMax) {
        setInt("overallProgressMax", overallProgressMax);
    }

    public int getOverallProgressMax() {
        return getInt("overallProgressMax", 0);
    }

    public void setDetailProgress(int detailProgress) {
        setInt("detailProgress", detailProgress);
    }

    public int getDetailProgress() {
        return getInt("detailProgress", 0);
    }

    public void setDetailProgressMax(int detailProgressMax) {
        setInt("detailProgressMax", detailProgressMax);
    }

    public int getDetailProgressMax() {
        return getInt("detailProgressMax", 0);
    }

    public void setLastSyncTime(long lastSyncTime) {
        // The key string must match the one in getLastSyncTime; 0 is returned when nothing was
        // saved under it.
        setLong("lastSynyTime", lastSyncTime);
    }

    public long getLastSyncTime() {
        return getLong("lastSynyTime", 0);
    }
    
    /**
     * Reads the stored count and writes it back plus one; starting from 0, fifty calls leave it at
     * 50.
     */
    public void increaseChangedCounter() {
    	setInt("AUTOSYNC_COUNTER", getInt("AUTOSYNC_COUNTER", 0) + 1);
    }
    
    /**
     * Reaching 50 returns true and resets the count to 0, so with counts 49, then 50, then one
     * more check, the results are false, true, false until fifty further increments.
     */
    public boolean enoughChangesForAutosyncCounter() {
    	if (getInt("AUTOSYNC_COUNTER", 0) >= 50) {
            Log.d("enoughChangesForAutosyncCounter", "yess");
    		setInt("AUTOSYNC_COUNTER", 0);
    		return true;
    	}
    	Log.d("enoughChangesForAutosyncCounter", "no");
        return false;
    }

    public void setAutosyncWlanOnly(boolean autosyncWlanOnly) {
        setBoolean("autosync_wlan", autosyncWlanOnly);
    }

    public boolean isAutosyncWlanOnly() {
        return getBoolean("autosync_wlan", false);
    }
    
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        setBoolean("notifications_enabled", notificationsEnabled);
    }   
    
    public boolean isNotificationsEnabled() {
        // Notifications default to on at 09:00 until set; the time is a plain string with no
        // format check here.
        return getBoolean("notifications_enabled", true);
    }
    
    
    public void setNotificationsTime(String notificationsTime) {
        setString("notifications_time", notificationsTime);
    }

    public String getNotificationsTime() {
        return getString("notifications_time", "09:00");
    }

    ///////
    // backend
    ///////
    
    public String getAliveSignal() {
        // Returns null when no alive signal has been stored.
        return getString("aliveSignal", null);
    }

    public void setAliveSignal(String aliveSignal) {
        setString("aliveSignal", aliveSignal);
    }

}
