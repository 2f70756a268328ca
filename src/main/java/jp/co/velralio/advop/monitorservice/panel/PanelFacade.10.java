package jp.co.velralio.advop.monitorservice.panel;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.cats.resources.ApliRegistInfo;
import jp.co.velralio.advop.cats.resources.ApliRegistInfoDetail;
import jp.co.velralio.advop.cats.resources.BootState;
import jp.co.velralio.advop.cats.resources.UgendevIdInfo;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventNotifyConnectError;
import jp.co.velralio.advop.monitorservice.event.EventSetDisableDispChange;
import jp.co.velralio.advop.monitorservice.event.EventTemporarilyWirelessSettingsEnable;
import jp.co.velralio.advop.monitorservice.event.EventUnsupportedUsbDeviceInfo;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.tools.HandlerTimerTask;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelFacade
		implements PanelServerClient
		, LedServer, DispServer, HddServer, HddClient, PowerFacade.PowerStateListener, PowerModeListener, PanelManagerListener, PanelStateServerClient, PanelStateListener
		, NetworkFacade.NetworkStateListener
		, AuthServerClient
		{
	private static final String TAG = MonitorUtils.getTag("PanelF");

	/**
	 * UsbDevice
	 */
	public static class UsbDevice{
		private String mName;
		private int mVenderID;
		private int mProductID;
		private int[] mClassIDList;
		public UsbDevice(String name, int venderID, int productID, int[] classIDList) {
			mName = name;
			mVenderID = venderID;
			mProductID = productID;
			mClassIDList = classIDList;
		}
		public String getName() { return mName; }
		public int getVenderID() { return mVenderID; }
		public int getProductID() { return mProductID; }
		public int[] getClassIDList() { return mClassIDList; }
		@Override
		public String toString() {
			StringBuilder sbClassIDList = null;
			if(mClassIDList != null){
				sbClassIDList = new StringBuilder();
				for(int classID : mClassIDList){
					sbClassIDList.append(String.valueOf(classID) + ",");
				}
			}
			// Each class ID is followed by a comma, for example {8,6} prints as "8,6,". A null
			// list prints as "null".
			return sbClassIDList != null ? ("UsbDevice[mName=" + mName + ", mVenderID=" + mVenderID + ", mProductID=" + mProductID + ", mClassIDList[" + sbClassIDList.toString() + "]")
				: ("UsbDevice[mName=" + mName + ", mVenderID=" + mVenderID + ", mProductID=" + mProductID + ", mClassIDList[null]" );
		}
	}

	private List<PanelListener> mPanelListenerList = new LinkedList<PanelListener>();
	private Set<String> mDisableDispChangeList = new HashSet<String>();
	Handler mHandler;
	private boolean mIsTopMfpIconRegisted = false;
	private WirelessInterfaceDisableState mWirelessInterfaceDisableState = WirelessInterfaceDisableState.NONE;
	private HashSet<DimSettingForceOffReason> mDimSettingForceOffReasonSet = new HashSet<DimSettingForceOffReason>();
	private boolean mIsDimSettingForceOffRequested = false;
	private ApplicationManager mApplicationManager;
	private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;
	private UserDisplay mUserDisplay;
	private final DeviceIdManager mDeviceIdManager;
	private final SCErrorManager mSCErrorManager;

	public static enum DimSettingForceOffReason{
		APLI_FACTORY_START,
		STATE_LED_RED_ON
	}

	/**
	 * A device counts as supported when vendor ID, product ID and the whole class ID list match
	 * one entry in order, or, failing that, when the device ID manager has its vendor/product pair
	 * registered. Class lists of different length never match, so {8} does not match {8,6}.
	 */
	@Override
	public void recvUnsupportedUsbDeviceInfo(EventUnsupportedUsbDeviceInfo ev) {
		UsbDevice usbDevice = ev.getUsbDevice();
		boolean isSupported = false;
		for(UsbDevice supportedUsbDevice : mSupportedUsbDeviceList){
			boolean isMatchVenderID = supportedUsbDevice.getVenderID() == usbDevice.getVenderID();
			boolean isMatchProductID = supportedUsbDevice.getProductID() == usbDevice.getProductID();
			boolean isMatchClassIDList = true;
			if(supportedUsbDevice.getClassIDList().length == usbDevice.getClassIDList().length){
				for(int i = 0; i < supportedUsbDevice.getClassIDList().length; i++){
					if(supportedUsbDevice.getClassIDList()[i]!=usbDevice.getClassIDList()[i]){
						isMatchClassIDList = false;
						break;
					}
				}
			}else{
				isMatchClassIDList = false;
			}
			isSupported = isMatchVenderID && isMatchProductID && isMatchClassIDList;
			if(isSupported){
				break;
			}
		}
		// The registered-ID lookup runs only after the built-in list gives no match, so either
		// source alone is enough to report the device as supported.
		if(!isSupported){
			isSupported = mDeviceIdManager.isDeviceRegisted(usbDevice.getVenderID(), usbDevice.getProductID());
		}
		mApplicationManager.notifyIsSupportedUsbDevice(usbDevice.getName(), isSupported);
	}

	@Override
	public void recvUsbDeviceError(EventUsbDeviceError ev) {
		for(PanelListener panelListener : mPanelListenerList) {
			panelListener.onUsbDeviceError(ev);
		}
	}

	@Override
	public void onUsbDeviceError(EventUsbDeviceError ev) {
	}

	@Override
	public void recvLocaleChanged() {
		for(PanelListener panelListener : mPanelListenerList) {
			panelListener.onLocaleChanged();
		}
	}

	@Override
	public void onLocaleChanged() {
		// The vold state is pushed again on a locale change only when it is false. A true state is
		// not re-sent.
		if (getVoldState() == false) {
			mApplicationManager.notifyVoldState(getVoldState());
		}
	}

	public void recvNotifyEnableShoeUsbUnsupport(boolean isEnableShowUsbUnsupport){
		mUserDisplay.recvNotifyEnableShowUsbUnsupport(isEnableShowUsbUnsupport);
	}

	public void recvScRebootSetting(BootState bootState) {
		int scRebootSetting = bootState.getScRebootSetting();
		// -1 marks an invalid setting and is not passed on. Only 0 maps to true, and every other
		// value maps to false.
		if(scRebootSetting == -1) {
			// if setting is invalid, don't notify change
			Log.d(TAG, "not notify ScRebootSetting");
			return;
		}
		mSCErrorManager.notifyScRebootSetting(scRebootSetting == 0);
	}

	/**
	 * The set holds one entry per app name, so a repeated disable from the same app counts once
	 * and a single enable clears it. The display-change lock is on while any app is in the set.
	 */
	@Override
	public void recvSetDisableDispChange(EventSetDisableDispChange ev) {
		boolean isDisableDispChange = isDisableDispChange();
		String appName = ev.getAppName();
		if(ev.isDisable()){
			mDisableDispChangeList.add(appName);
		} else {
			mDisableDispChangeList.remove(appName);
		}
		boolean isDisableDispChangeNew = isDisableDispChange();
		showDisableDispChange();
		// Apps and the home key are told only when the set moves between empty and non-empty. For
		// example, a second app disabling while one already holds the lock changes nothing outside
		// this class.
		if(isDisableDispChange != isDisableDispChangeNew){
			mApplicationManager.notifyDisableDispChange(isDisableDispChangeNew);
			AndroidFW.setHomeKeyEnable(!isDisableDispChangeNew);
		}else{
			Log.i(TAG, "State is not changed");
		}
	}

	@Override
	public boolean recvGetDisableDispChange() {
		showDisableDispChange();
		return isDisableDispChange();
	}

	private boolean isDisableDispChange() {
		if(mDisableDispChangeList.isEmpty()){
			return false;
		}else{
			return true;
		}
	}

	private void showDisableDispChange() {
		StringBuilder sb = new StringBuilder();
		if(mDisableDispChangeList.isEmpty()){
			sb.append("isEmpty");
		}else{
			for(String appName : mDisableDispChangeList){
				sb.append(appName + ",");
			}
		}
		Log.i(TAG, "showDisableDispChange : " + sb);
	}
	
	@Override
	public void recvApliRegistInfo(ApliRegistInfo apliRegistInfo) {
		List<ApliRegistInfoDetail> listRegistInfo = apliRegistInfo.getApliRegistInfo().getArray();
		for(ApliRegistInfoDetail apliRegInfo : listRegistInfo) {
			int apliId = apliRegInfo.getApliId();
			// Only app ID 2 is handled here, and its regist value 1 sets the factory dim-off
			// reason while 0 clears it. Any other regist value leaves the reason unchanged.
			if(apliId == 2) {
				int regist = apliRegInfo.getRegist();
				Log.i(TAG, "APLI_ID_FACTORY regist=" + regist);
				if(regist == 1) {
					setDimSettingForceOff(DimSettingForceOffReason.APLI_FACTORY_START, true);
				} else if(regist == 0) {
					setDimSettingForceOff(DimSettingForceOffReason.APLI_FACTORY_START, false);
				}
			}
		}
	}

	@Override
	public void recvNotifyConnectError(EventNotifyConnectError ev) {
		mSCErrorManager.notifySCError(ev);
	}

	/**
	 * Forced dim-off stays requested while at least one reason is in the set. Clearing one reason
	 * while the other is still set keeps it requested.
	 */
	private void setDimSettingForceOff(DimSettingForceOffReason reason, boolean isSet) {
		if(isSet){
			mDimSettingForceOffReasonSet.add(reason);
		}else{
			mDimSettingForceOffReasonSet.remove(reason);
		}
		Log.d(TAG, "DimReq: reason=" + reason + ", isSet=" + isSet+ ", list=" + mDimSettingForceOffReasonSet);
		requestDimEnabledSettingForcedOff(!mDimSettingForceOffReasonSet.isEmpty());
	}

	/**
	 * A request equal to the last one that succeeded is dropped. The stored flag changes only when
	 * the remote call returns without error, so a failed call is retried on the next change.
	 */
	private void requestDimEnabledSettingForcedOff(boolean isForcedOff) {
		if(isForcedOff == mIsDimSettingForceOffRequested){
			Log.d(TAG, "ignore DimOffReq:" + isForcedOff);
			return;
		}
		Log.i(TAG, "ForcedScreenDim OFF:" + isForcedOff);
		IPowerManager powerIntf = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
		if(powerIntf != null){
			try {
				powerIntf.setForcedScreenDimEnabledSettingUntilReboot(isForcedOff, false);
				mIsDimSettingForceOffRequested = isForcedOff;
			} catch (RemoteException e) {
				MonitorUtils.printThrowable(TAG, e);
			}
			// The bright wake lock is taken and released at once, which wakes the screen so the
			// new dim setting shows right away. This only happens when the power service interface
			// was found, even if the remote call failed.
			PowerManager powerManager = (PowerManager) ServerManagerHolder.getContext().getSystemService("power");
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PanelF");
			wakelock.acquire();
			wakelock.release();
			Log.d(TAG, "Wakelock. temp get.");
		}
	}

	/**
	 * Once the icon is registered, the mount-wait timers are re-evaluated for every media type
	 * against its current mount state.
	 */
	@Override
	public void recvTopMfpiconRegisted() {
		mIsTopMfpIconRegisted = true;
		for(MediaControllerWrapper.Type type : MediaControllerWrapper.Type.values()) {
			changeTimeupWaitingMountTask(type.getPath(), getMountState(type));
		}
	}

	public void recvUgendevIdInfo(UgendevIdInfo ugendevIdInfo) {
		mDeviceIdManager.recvUgendevIdInfo(ugendevIdInfo);
	}
	
	enum WirelessInterfaceDisableState{
		NONE,
		DISABLE_WAITING,
		WAKEUP_WAITING_FOR_ENABLE
	}
	private void setWirelessInterfaceDisableState(WirelessInterfaceDisableState state){
		Log.i(TAG, "setWirelessInterfaceDisableState:[" + mWirelessInterfaceDisableState + "]->[" + state + "]");
		mWirelessInterfaceDisableState = state;
	}

	/**
	 * Quick boot holds the previous-sleep step until wireless is reported disabled. If no disable
	 * event arrives, the step is released after 60 * 1000 = 60000 ms. Either path moves the state
	 * to WAKEUP_WAITING_FOR_ENABLE, so wireless is turned back on at wakeup.
	 */
	@Override
	public void doQuickBootPrepare() {
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT, false);
		mApplicationManager.sendSetTemporarilyWirelessSettingsEnable(false);
		setWirelessInterfaceDisableState(WirelessInterfaceDisableState.DISABLE_WAITING);
		int taskTimeout = 60 * 1000;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The state check keeps the timeout from releasing the step a second time once the
				// disable event has already done it.
				if(mWirelessInterfaceDisableState == WirelessInterfaceDisableState.DISABLE_WAITING){
					Log.e(TAG, "Time out WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT");
					mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT, true);
					setWirelessInterfaceDisableState(WirelessInterfaceDisableState.WAKEUP_WAITING_FOR_ENABLE);
				}
			}
		}, taskTimeout);
	}
	@Override
	public void recvTemporarilyWirelessSettingsEnable(EventTemporarilyWirelessSettingsEnable ev) {
		Log.i(TAG, ev.toString());
		// Only a disable event that arrives while waiting advances the state. Enable events, and
		// disable events in any other state, only get logged.
		if(ev.isEnable() == false){
			if(mWirelessInterfaceDisableState == WirelessInterfaceDisableState.DISABLE_WAITING){
				mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT, true);
				setWirelessInterfaceDisableState(WirelessInterfaceDisableState.WAKEUP_WAITING_FOR_ENABLE);
			}
		}
	}
	/**
	 * Wireless is re-enabled only after a quick-boot disable has finished or timed out, and then
	 * the state goes back to NONE so this happens once per cycle.
	 */
	private void checkWirelessInterfaceForWakeup(){
		if(mWirelessInterfaceDisableState == WirelessInterfaceDisableState.WAKEUP_WAITING_FOR_ENABLE){
			mApplicationManager.sendSetTemporarilyWirelessSettingsEnable(true);
			setWirelessInterfaceDisableState(WirelessInterfaceDisableState.NONE);
		}
	}


	private class OriginalSystemResetTimerTask extends HandlerTimerTask {
		public OriginalSystemResetTimerTask(String tag, Handler handler) {
			super(tag, handler);
		}
		@Override
		public Runnable createRunnable() {
			return new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "Time up SystemReset");
					doOriginalSystemReset(false);
				}
			};
		}
	};

	enum MachineDestination {
		DOM,
		NA,
		EU,
		CHINA,
		TAIWAN,
		ASIA,
		KOREA,
		;
		/**
		 * Maps by enum ordinal: 0 is DOM, 1 is NA, and so on up to 6 for KOREA. Any other value is
		 * logged and returns null, so callers must handle null.
		 */
		public static MachineDestination convIntToEnum(int destination) {
			MachineDestination machineDestination = null;
			for(MachineDestination keyDestination : values()) {
				if(keyDestination.ordinal() == destination) {
					machineDestination = keyDestination;
					break;
				}
			}
			if(machineDestination == null) {
				Log.e(TAG, "unknown destination["+destination+"]");
			}
			
			return machineDestination;
		}
	}

	private class OverlayRegistrant {
		private final OverlayType type;
		private final String id;
		private final int level;

		public OverlayRegistrant(OverlayType type, String id, int level) {
			this.type = type;
			this.id = id;
			this.level = level;
		}
		public OverlayType getType() {
			return type;
		}
		public String getId() {
			return id;
		}
		public int getLevel() {
			return level;
		}
		/**
		 * Identity is the id alone, so type and level are ignored, and a registrant with a null id
		 * equals nothing, not even itself. hashCode uses the same id, or 0 when it is null.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if(obj instanceof OverlayRegistrant) {
				OverlayRegistrant registant = (OverlayRegistrant) obj;
				String targetId = registant.getId();
				if(targetId != null && targetId.equals(this.id)) {
					result = true;
				}
			}
			return result;
		}
		@Override
		public int hashCode() {
			int hash = 0;
			if(id != null) {
				hash = id.hashCode();
			}
			return hash;
		}
	}

	private enum MediaConnectState {
		INDEFINITE_STATE,
		NOT_CONNECT,
		CONNECT
	}

	public static enum MediaMountState {
		UNMOUNTED,
		ATTACHED,
		MOUNTING_CHEETAH,
		MOUNTED_CHEETAH,
		MOUNTING_GW,
		MOUNTED_GW,
		CHANGING_CHEETAH,
		CHANGING_GW,
		NG_MOUNTED_CHEETAH,
		UNMOUNTING_CHEETAH,
		UNMOUNTING_GW;
	}

	public static enum MediaMountFilterState {
		NORMAL,
		PRE_FILTER,
		FILTERED;
	}

	enum CanMountHddState {
		TRY_MOUNT_HDD,
		CAN_MOUNT_HDD,
		CAN_NOT_MOUNT_HDD
	}

	enum MediaMountWaitingState {
		NONE,
		WAITING_MOUNT,
		WAITING_UNMOUNT
	}

	/**
	 * When this fires, the media at its path is forced to UNMOUNTED. The used-by type is only
	 * logged.
	 */
	private class TimeupWaitingMountTask implements Runnable {
		private final String mMediaPath;
		private MediaUsedByType mMediaUsedByType;
		public TimeupWaitingMountTask(String mediaPath) {
			mMediaPath = mediaPath;
		}
		public String getMediaPath() { return mMediaPath; }
		public void setMediaUsedByType(MediaUsedByType mediaUsedByType) {
			mMediaUsedByType = mediaUsedByType;
		}
		@Override
		public void run() {
			Log.i(TAG, "TimeupWaitingMountTask path:" + mMediaPath + " mediaUsedBy:" + mMediaUsedByType);
			updateMediaMountState(mMediaPath, MediaMountState.UNMOUNTED);
		}
	};

	enum RequestMediaMountResult {
		OK,
		NG,
		WAIT
	}

	enum PreviousSleep{
		WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT,
		SD_UNMOUNT,
		USB_UNMOUNT
	}

	enum PrepareSleep{
		HDD_MOUNT
	}

}
