/*
 * Wraps an Android StorageManager and calls its volume methods by name through reflection, passing
 * a mount path string. Covered calls are mount, unmount, USB mass storage query and toggles, and
 * volume state. Any exception from looking up or invoking a method is printed and reported to the
 * DispServer through notifyVoldException with the path involved, and the method then returns its
 * default. getVoldMountState instead runs a getprop shell command through CommandWrapper. Type
 * ties two fixed mount paths to constants, and getMediaType maps a path back to its constant.
 */
package jp.co.velralio.advop.monitorservice.panel.media;

import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.panel.DispServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class MediaControllerWrapper {

	private static final String LOCAL_TAG = "MediaController";
	private static final String COMMAND_GETPROP			= "getprop ";
	private static final String METHOD_MOUNT_VOLUME		= "mountVolume";
	private static final String METHOD_UNMOUNT_VOLUME		= "unmountVolume";
	private static final String METHOD_IS_USB_MASS_STORAGE_ENABLED	= "isUsbMassStorageEnabled";
	private static final String METHOD_ENABLE_USB_MASS_STORAGE		= "enableUsbMassStorage";
	private static final String METHOD_DISABLE_USB_MASS_STORAGE		= "disableUsbMassStorage";
	/**
	 * Returned by getVoldMountState when the property read yields no text.
	 */
	private static final String VOLD_STATE_IDLE							= "idle";

	private final StorageManager mStorageManager;
	/**
	 * Receives notifyVoldException with the affected path whenever a reflective call here fails.
	 */
	private final DispServer mVoldStateListener;

	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	/**
	 * Each constant holds its mount path: getExternalStorageState passes it to StorageManager, and
	 * getMediaType matches against it.
	 */
	public enum Type {
		SD_CARD		("/mnt/extsd"),
		USB_MEMORY	("/mnt/udisk"),
		;
		private String mPath;
		Type(String path){
			mPath = path;
		}

		public String getPath(){
			return mPath;
		}
	}

	public MediaControllerWrapper(final StorageManager storageManager,final DispServer voldStateListener) {
		mStorageManager = storageManager;
		mVoldStateListener = voldStateListener;
	}

	public boolean mountVolume(final String mediaPath) {
		try {
			Method method = mStorageManager.getClass().getMethod(METHOD_MOUNT_VOLUME, String.class);
			final int ret = (Integer) method.invoke(mStorageManager, mediaPath);
			// Only a return of 0 counts as success; a null return fails on unboxing, is caught
			// below, and gives false plus a notification.
			return (ret == 0) ? true : false ;
		} catch (Exception e) {
			e.printStackTrace();
			mVoldStateListener.notifyVoldException(mediaPath);
			return false ;
		}
	}

	public void unmountVolume(final String mediaPath) {
		try {
			// Mass storage is switched off before unmounting when the query reports it on; the
			// query returns false on failure, so the unmount is still attempted.
			final boolean isUsb = isUsbMassStorageEnabled(mediaPath);
			if (isUsb) {
				disableUsbMassStorage(mediaPath);
			}
			Method method = mStorageManager.getClass().getMethod(METHOD_UNMOUNT_VOLUME, String.class);
			method.invoke(mStorageManager, mediaPath);
		} catch (Exception e) {
			e.printStackTrace();
			mVoldStateListener.notifyVoldException(mediaPath);
		}
	}

	public boolean isUsbMassStorageEnabled(final String mediaPath) {
		boolean ret = false ;
		try {
			Method method = mStorageManager.getClass().getMethod(METHOD_IS_USB_MASS_STORAGE_ENABLED, String.class);
			// A null result throws on unboxing, which is caught, so ret stays false.
			ret = (Boolean) method.invoke(mStorageManager, mediaPath);
		} catch (Exception e) {
			e.printStackTrace();
			mVoldStateListener.notifyVoldException(mediaPath);
		}
		return ret;
	}

	public void enableUsbMassStorage(final String mediaPath) {
		try {
			Method method = mStorageManager.getClass().getMethod(METHOD_ENABLE_USB_MASS_STORAGE, String.class);
			System.out.println("!! new enableUsbMassStorageMethod !!");
			method.invoke(mStorageManager, mediaPath);
		} catch (Exception e) {
			e.printStackTrace();
			mVoldStateListener.notifyVoldException(mediaPath);
		}
	}

	public void disableUsbMassStorage(final String mediaPath) {
		try {
			Method method = mStorageManager.getClass().getMethod(METHOD_DISABLE_USB_MASS_STORAGE, String.class);
			method.invoke(mStorageManager, mediaPath);
		} catch (Exception e) {
			e.printStackTrace();
			mVoldStateListener.notifyVoldException(mediaPath);
		}
	}


	public String getVoldMountState(final String property) {
		String mountStatus = null;
		final List<String> commandList = new ArrayList<String>();
		// Forms one command, e.g. property "x" gives "getprop x".
		commandList.add(new StringBuilder(COMMAND_GETPROP).append(property).toString());;
		final CommandWrapper.CommandResult result = CommandWrapper.doCommand(commandList);
		if ( result != null ) {
			// Only the first output line is used as the state.
			mountStatus = (String) result.getResult().get(0);
		}
		// Both null (no command result) and an empty string fall back to "idle".
		if( TextUtils.isEmpty(mountStatus) ) {
			return VOLD_STATE_IDLE;
		}
		return mountStatus;
	}

	public String getExternalStorageState(final Type type) {
		String ret = null ;
		// A null type is logged and null is returned without touching StorageManager.
		if( type == null ) {
			Log.e(TAG,"type == null");
		} else {
			try {
				final Method getVolumeState = mStorageManager.getClass().getMethod("getVolumeState",String.class);
				ret = (String) getVolumeState.invoke(mStorageManager,type.getPath());
			} catch (Exception e) {
				Log.e(TAG,type.toString());
				e.printStackTrace();
				mVoldStateListener.notifyVoldException(type.getPath());
			}
		}
		return ret;
	}

	public Type getMediaType(final String path) {
		Type result = null;
		for( Type type : Type.values() ) {
			// Exact string match, so an unknown or null path leaves result null.
			if( type.getPath().equals(path) ) {
				result = type;
				break;
			}
		}
		return result;
	}
}
