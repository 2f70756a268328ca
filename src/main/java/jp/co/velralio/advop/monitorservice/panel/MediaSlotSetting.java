/*
 * Tracks whether the SD card and USB memory slots are enabled, keyed by each type's path. A slot
 * starts UNKNOWN, and asking isEnable in that state sends a media-slot info request through
 * ApplicationManager and returns false. This repeats until onNotifyMediaSlotInfo records ON or
 * OFF. Every recorded change is reported to PanelFacade with the slot's path and its new value.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.util.Log;

import java.util.HashMap;

import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAsk;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;

public class MediaSlotSetting {
    private static final String TAG = "MdSlStg";
    
    private final PanelFacade mPanelFacade;
    private final ApplicationManager mApplicationManager;
    
    /**
     * Holds only the two paths added in the constructor; lookups for any other path find nothing.
     */
    private final HashMap<String, MediaSlotInfo> mMediaSlotInfo = new HashMap<String, MediaSlotInfo>();
    
    private class MediaSlotInfo {
    	private final String mPath;
    	private MediaSlotState mState;
    	
    	public MediaSlotInfo(String path) {
    		mPath = path;
    		mState = MediaSlotState.UNKNOWN;
    	}
    	
    	/**
    	 * Returns true only for ON. While the state is UNKNOWN, every call sends another request
    	 * and returns false.
    	 */
    	public boolean isEnable() {
    		boolean result = false;
    		switch(mState) {
    		case ON:
    			result = true;
    			break;
    		case OFF:
    			break;
    		case UNKNOWN:
    			// 状態が未確定なので問い合わせる
    			EventMediaSlotInfoAsk e = new EventMediaSlotInfoAsk();
    			e.setMediaPath(mPath);
    			mApplicationManager.recvMediaSlotInfoAsk(e);
    			break;
    		default:
    			Log.e(TAG, "illegal state " + mState);
    		}
    		return result;
    	}
    	
    	public void setEnable(boolean isEnable) {
    	    // An answer in UNKNOWN is always recorded; isEnable() is not asked there, since it
    	    // would send another request.
    	    if(mState == MediaSlotState.UNKNOWN || isEnable() != isEnable) {
    	        MediaSlotState pastState = mState;
    	        if(isEnable) {
    	            mState = MediaSlotState.ON;
    	        } else {
    	            mState = MediaSlotState.OFF;
    	        }
    	        Log.i(TAG, "setEnable path:" + mPath + " state:" + pastState + "->" + mState);
    	        // Here isEnable() reads the state just set, so it equals the argument and sends no
    	        // request.
    	        mPanelFacade.onMediaSlotInfoChanged(mPath, isEnable());
    	    }
    	}
    }
	
    public MediaSlotSetting(PanelFacade panelFacade,
    		ApplicationManager applicationManager) {
    	mPanelFacade = panelFacade;
    	mApplicationManager = applicationManager;
    	
    	mMediaSlotInfo.put(MediaControllerWrapper.Type.SD_CARD.getPath(),
    			new MediaSlotInfo(MediaControllerWrapper.Type.SD_CARD.getPath()));
    	mMediaSlotInfo.put(MediaControllerWrapper.Type.USB_MEMORY.getPath(),
    			new MediaSlotInfo(MediaControllerWrapper.Type.USB_MEMORY.getPath()));
    }
    
    // ElementSettingsをMediaSlotSettingとしてstateを保持
    public void onNotifyMediaSlotInfo(String mediaPath,
    		boolean isEnable) {
		// Notices for paths other than the two slots are dropped without logging.
		MediaSlotInfo msi = mMediaSlotInfo.get(mediaPath);
		if(msi != null) {
			msi.setEnable(isEnable);
		}
    }
    
    /** メディアスロットが使用不能ならfalseを返す。
     */
    public boolean isEnable(String mediaPath) {
    	// An unknown path logs an error and reads as disabled.
    	boolean result = false;
    	MediaSlotInfo msi = mMediaSlotInfo.get(mediaPath);
		if(msi != null) {
			result = msi.isEnable();
		} else {
			Log.e(TAG, "getSetting illegal mediaPath:" + mediaPath);
		}
		return result;
    }
    
    enum MediaSlotState{
    	ON,
    	OFF,
    	UNKNOWN,
    }
}
