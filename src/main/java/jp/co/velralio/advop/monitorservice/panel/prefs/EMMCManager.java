/*
 * Stores boolean flags keyed by package name in private SharedPreferences files, one file per
 * PrefKind key. setContext must run before any other method, since each one opens preferences
 * through mContext. Writes are committed synchronously and then every entry of that file is
 * logged.
 */
package jp.co.velralio.advop.monitorservice.panel.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class EMMCManager {

	private static final String LOCAL_TAG = "eMMCMngr";
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
	/**
	 * Null until setContext is called; every accessor dereferences it.
	 */
	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public void setPreferensBoolean(PrefKind kind,String packageName,boolean flag) {
		SharedPreferences preferences = mContext.getSharedPreferences(kind.getKey(), Activity.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean(packageName,flag);
		// commit writes before showPreferens reads back, so the log includes the new value.
		edit.commit();
		showPreferens(preferences);
	}

	public boolean getPreferensBoolean(PrefKind kind,String packageName) {
		SharedPreferences preferences = mContext.getSharedPreferences(kind.getKey(), Activity.MODE_PRIVATE);
		// A key never written reads as false.
		return preferences.getBoolean(packageName, false);
	}

	public Map<String, Object> getAllPreferens(PrefKind kind) {
		SharedPreferences preferences = mContext.getSharedPreferences(kind.getKey(), Activity.MODE_PRIVATE);
		// Unchecked cast of getAll's result; entries written by this class hold Boolean values.
		return (Map<String, Object>) preferences.getAll();
	}

	public void delPreferens(PrefKind kind,String packageName) {
		SharedPreferences preferences = mContext.getSharedPreferences(kind.getKey(), Activity.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.remove(packageName);
		edit.commit();
		// Removing a key that is absent leaves the file unchanged but still logs its contents.
		showPreferens(preferences);
	}

	private void showPreferens(SharedPreferences preferences) {
		Log.d(TAG, "showPreferens");
		Map<String, ?> all = preferences.getAll();
		Set<? extends Entry<String, ?>> entrySet = all.entrySet();
		for (Entry<String, ?> entry : entrySet) {
			Log.i(TAG,entry.getKey()+ ":" + entry.getValue());
		}
	}


	/**
	 * Each constant's key names the SharedPreferences file used for that kind.
	 */
	public enum PrefKind {
		MACHINE_SETTING("MACHINE_SETTING"),
		RETRIEVE_REMOVE_APLICATION_DATA_FROM_HDD("RETRIEVE_REMOVE_APLICATION_DATA_FROM_HDD"),
		;
		private final String mKey;

		public static final String MACHINE_SETTING_ENABLE_CONTROLLER_HDD = "ENABLE_CONTROLLER_HDD";
		private PrefKind(String key) {
			mKey = key;
		}
		public String getKey(){
			return mKey;
		}
	}






}
