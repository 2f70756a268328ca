package jp.co.velralio.advop.monitorservice.panel;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventChangeFontPriority;
import jp.co.velralio.advop.monitorservice.event.EventLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTwinLedWrite;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedController;
import jp.co.velralio.advop.monitorservice.panel.led.LedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.LedNo;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.led.PatliteLedController;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedController;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedController.TwinColorOn;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedNo;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelFacade implements PanelServerClient, LedServer, DispServer, HddServer, HddClient, PowerFacade.PowerStateListener,
PowerModeListener, PanelManagerListener, PanelStateServerClient, PanelStateListener, NetworkFacade.NetworkStateListener, AuthServerClient 
{
	private static final String TAG = MonitorUtils.getTag("PanelF");

	private static final int RETRY_CHANGE_FONT_PRIORITY = 1000;
	
	private static final int OCS_STATE_WAIT_TIME = 30000;
	
	// Mount target
	private ControllerManager.MountTarget mMountTarget = ControllerManager.MountTarget.HDD;

	// FAX-LED - Request List
	private HashMap<String, LedCtrlFlag> mFaxLedReqList = new HashMap<String, LedCtrlFlag>();
	// 2Color-LED[STATE] - Request List
	private HashMap<String, TwinLedCtrlFlag> mStateLedReqList = new HashMap<String, TwinLedCtrlFlag>();
	// 2Color-LED[PATLITE] - Request List
	private HashMap<String, TwinLedCtrlFlag> mPatliteLedReqList = new HashMap<String, TwinLedCtrlFlag>();

	private boolean mCanAccessHdd = true;
	private boolean mUserCanUseHdd = false;
	
	// HDD mount state
	private CanMountHddState mCanMountHddState = CanMountHddState.TRY_MOUNT_HDD;
	private HddMountState mHddMountState = HddMountState.UNMOUNT;
	private int mRetryCountHddMount = 0;
	
	BlockingQueue<MonitorServiceEvent> mQueue;
	LedController mFaxLed;
	TwinLedController mStateLed;
	PatliteLedController mPatliteLed;
	private ApplicationManager mApplicationManager;
	private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;
	private ResourceServer mResourceServer;
	Handler mHandler;
	
	// LED states held while asleep, restored at wakeup
	boolean isFaxLEDWakeBlink = false;
	boolean isStateLEDWakeBlink = false;
	TwinLedCtrlFlag patliteLEDSleepState = null;

	private int mRetryChangeFontPriorityCount = 0;
	private Map<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> mTryHddMountClientMap = new HashMap<>();
	
	public enum DimSettingForceOffReason
	{
		APLI_FACTORY_START,
		STATE_LED_RED_ON,
	}
	
	enum PrepareSleep {
		HDD_MOUNT,
	}
	
	enum MachineDestination {
		DOM, NA, EU, CHINA, TAIWAN, ASIA, KOREA;

		/**
		 * Lookup is by ordinal, so the order of the constants must match the integer values from
		 * getMachineDestination. Any value outside 0..6 gives null.
		 */
		public static MachineDestination convIntToEnum(int intValue) {
			for (MachineDestination type : MachineDestination.values()) {
				if (type.ordinal() == intValue) {
					return type;
				}
			}
			Log.e(TAG, "unknown destination[" + intValue + "]");
			return null;
		}
	}
	
	enum CanMountHddState {
		TRY_MOUNT_HDD, 
		CAN_MOUNT_HDD,
		CAN_NOT_MOUNT_HDD;
	}

	private void putNextOcsStateAsk() {
		// Runs on mHandler's thread after OCS_STATE_WAIT_TIME ms (30 s) and re-enters the event
		// queue, so it is handled in order with other events. put blocks while the queue is full.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EventOcsStateAsk eventOcsStateAsk = new EventOcsStateAsk();
				MonitorServiceEvent event = new MonitorServiceEvent();
				event.setName(EventOcsStateAsk.getResourceName());
				event.setObject(eventOcsStateAsk);
				try {
					mQueue.put(event);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}, OCS_STATE_WAIT_TIME);
	}
	
	/************************************************************
	 * LED control
	 ************************************************************/
	@Override
	public void recvLedWrite(EventLedWrite ledWrite) {
		Log.i(TAG, "recvLedWrite");
		String reqAppName = ledWrite.getAppName();
		jp.co.velralio.advop.monitorservice.panel.led.LedNo ledNo = ledWrite.getLedNo();
		jp.co.velralio.advop.monitorservice.panel.led.LedCtrlFlag ledCtrlFlag = ledWrite.getCtrlFlag();
		
		switch (ledNo) {
		case FAX:
			recvLedWriteFax(reqAppName, ledCtrlFlag);
			break;
		default:
			Log.e(TAG, "ERR : Illegal ledNo[" + ledNo + "]");
			break;
		}
	}
	
	// 2Color-LED control
	@Override
	public void recvTwinLedWrite(EventTwinLedWrite twinLedWrite) {
		String reqAppName = twinLedWrite.getAppName();
		jp.co.velralio.advop.monitorservice.panel.led.TwinLedNo twinLedNo = twinLedWrite.getLedNo();
		jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag ledCtrlFlag = twinLedWrite.getCtrlFlag();
		
		switch (twinLedNo) {
		case STATE:
			recvTwinLedWriteState(reqAppName, ledCtrlFlag);
			break;
		case PATLITE:
			recvTwinLedWritePatlite(reqAppName, ledCtrlFlag);
			break;
		default:
			Log.e(TAG, "ERR : Illegal ledNo[" + twinLedNo + "]");
			break;
		}
	}
	
	// Fax LED's Control
	private void recvLedWriteFax(String reqAppName, LedCtrlFlag ledCtrlFlag) {
		// The request list is updated before the lamp is refreshed, so the lamp reflects the
		// combined requests of all apps.
		setFaxLedReqList(reqAppName, ledCtrlFlag);
		refleshFaxLed();
	}
	
	// State LED's Control
	private void recvTwinLedWriteState(String reqAppName, TwinLedCtrlFlag ledCtrlFlag)
	{
		setStateLedReqList(reqAppName, ledCtrlFlag);
		refleshStateLed();
	}
	
	// Patlite LED's Control
	private void recvTwinLedWritePatlite(String reqAppName, TwinLedCtrlFlag ledCtrlFlag)
	{
		// The Patlite LED is driven only when the winning request changes, so a repeated or
		// lower-priority request does not restart a blink in progress; getNowPatliteLedReq never
		// returns null, so the equals call is always valid.
		TwinLedCtrlFlag pastReq = getNowPatliteLedReq();
		setPatliteLedReqList(reqAppName, ledCtrlFlag);
		TwinLedCtrlFlag nowReq = getNowPatliteLedReq();
		
		if (!pastReq.equals(nowReq)) {
			Log.i(TAG, "Patlite past[" + pastReq + "], now[" + nowReq + "]");
			refleshPatliteLed(nowReq);
		}
	}
	
	// Fax LED's Current Setting
	private void setFaxLedReqList(String reqAppName, LedCtrlFlag ledCtrlFlag)
	{
		// Each app holds at most one request. OFF withdraws it, and a new value replaces the app's
		// earlier one.
		if (LedCtrlFlag.OFF.equals(ledCtrlFlag)) {
			mFaxLedReqList.remove(reqAppName);
		} else {
			mFaxLedReqList.put(reqAppName, ledCtrlFlag);
		}
	}

	// State LED's Current Setting
	private void setStateLedReqList(String reqAppName, TwinLedCtrlFlag ledCtrlFlag)
	{
		// Only RED_ON and YELLOW_BLINK are stored. Any other value is ignored, and the app's
		// previous request stays in force.
		if (TwinLedCtrlFlag.OFF.equals(ledCtrlFlag)) {
			mStateLedReqList.remove(reqAppName);
		} else if (TwinLedCtrlFlag.RED_ON.equals(ledCtrlFlag) || TwinLedCtrlFlag.YELLOW_BLINK.equals(ledCtrlFlag)) {
			mStateLedReqList.put(reqAppName, ledCtrlFlag);
		} else {
			Log.w(TAG, "Not support color");
		}
	}

	// Patlite LED's Current Setting
	private void setPatliteLedReqList(String reqAppName, TwinLedCtrlFlag ledCtrlFlag)
	{
		// Colours other than these five, for example YELLOW_ON, are ignored, and the app's
		// previous request stays in force.
		if (TwinLedCtrlFlag.OFF.equals(ledCtrlFlag)) {
			mPatliteLedReqList.remove(reqAppName);
		} else if (TwinLedCtrlFlag.RED_ON.equals(ledCtrlFlag)
				|| TwinLedCtrlFlag.RED_BLINK.equals(ledCtrlFlag)
				|| TwinLedCtrlFlag.YELLOW_BLINK.equals(ledCtrlFlag)
				|| TwinLedCtrlFlag.BLUE_BLINK.equals(ledCtrlFlag)
				|| TwinLedCtrlFlag.BLUE_ON.equals(ledCtrlFlag)) {
			mPatliteLedReqList.put(reqAppName, ledCtrlFlag);
		} else {
			Log.w(TAG, "Not support color");
		}
		// for debug
		Log.i(TAG, "Now ReqList(PatliteLED)");
		Set set = mPatliteLedReqList.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Log.i(TAG, entry.toString());
		}
	}
	
	private void refleshFaxLed()
	{
		// for debug
		Log.i(TAG, "Now ReqList(FaxLED)");
		Set set = mFaxLedReqList.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Log.i(TAG, "    " + entry.toString());
		}

		// Any blink request wins over on requests
		if (mFaxLedReqList.containsValue(LedCtrlFlag.BLINK)) {
			mFaxLed.blink();
		}
		else if (mFaxLedReqList.containsValue(LedCtrlFlag.ON)) {
			mFaxLed.on();
		}
		else {
			mFaxLed.off();
		}
	}
		
	private void refleshStateLed()
	{
		// for debug
		Log.i(TAG, "Now ReqList(StateLED)");
		Set set = mStateLedReqList.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Log.i(TAG, "    " + entry.toString());
		}

		// Red on has priority over yellow blink
		if (mStateLedReqList.containsValue(TwinLedCtrlFlag.RED_ON)) {
			mStateLed.on(TwinColorOn.RED);
			mApplicationManager.notifyTwinLedState(TwinLedNo.STATE, TwinLedCtrlFlag.RED_ON);
			setDimSettingForceOff(DimSettingForceOffReason.STATE_LED_RED_ON, true);
		}
		else if (mStateLedReqList.containsValue(TwinLedCtrlFlag.YELLOW_BLINK)) {
			mStateLed.blink(TwinColorOn.YELLOW);
			mApplicationManager.notifyTwinLedState(TwinLedNo.STATE, TwinLedCtrlFlag.YELLOW_BLINK);
			setDimSettingForceOff(DimSettingForceOffReason.STATE_LED_RED_ON, false);
		}
		else {
			mStateLed.off();
			mApplicationManager.notifyTwinLedState(TwinLedNo.STATE, TwinLedCtrlFlag.OFF);
			setDimSettingForceOff(DimSettingForceOffReason.STATE_LED_RED_ON, false);
		}
	}
	
	/**
	 * Fixed priority: RED_ON over RED_BLINK over YELLOW_BLINK over BLUE_BLINK over BLUE_ON, with
	 * OFF when no app has a request. Reordering these checks changes which app wins on the shared
	 * lamp.
	 */
	private TwinLedCtrlFlag getNowPatliteLedReq()
	{
		TwinLedCtrlFlag nowReq = TwinLedCtrlFlag.OFF;
		
		if (mPatliteLedReqList.containsValue(TwinLedCtrlFlag.RED_ON)) {
			nowReq = TwinLedCtrlFlag.RED_ON;
		} else if (mPatliteLedReqList.containsValue(TwinLedCtrlFlag.RED_BLINK)) {
			nowReq = TwinLedCtrlFlag.RED_BLINK;
		} else if (mPatliteLedReqList.containsValue(TwinLedCtrlFlag.YELLOW_BLINK)) {
			nowReq = TwinLedCtrlFlag.YELLOW_BLINK;
		} else if (mPatliteLedReqList.containsValue(TwinLedCtrlFlag.BLUE_BLINK)) {
			nowReq = TwinLedCtrlFlag.BLUE_BLINK;
		} else if (mPatliteLedReqList.containsValue(TwinLedCtrlFlag.BLUE_ON)) {
			nowReq = TwinLedCtrlFlag.BLUE_ON;
		}
		
		return nowReq;
	}
	
	private void refleshPatliteLed(TwinLedCtrlFlag twinLedCtrlFlag)
	{
		if (TwinLedCtrlFlag.RED_ON.equals(twinLedCtrlFlag)) {
			mPatliteLed.on(TwinColorOn.RED);
		}
		else if (TwinLedCtrlFlag.RED_BLINK.equals(twinLedCtrlFlag)) {
			mPatliteLed.blink(TwinColorOn.RED);
		}
		
		else if (TwinLedCtrlFlag.YELLOW_BLINK.equals(twinLedCtrlFlag)) {
			mPatliteLed.blink(TwinColorOn.YELLOW);
		}
		
		else if (TwinLedCtrlFlag.BLUE_BLINK.equals(twinLedCtrlFlag)) {
			mPatliteLed.blink(TwinColorOn.BLUE);
		}
		
		else if (TwinLedCtrlFlag.BLUE_ON.equals(twinLedCtrlFlag)) {
			mPatliteLed.on(TwinColorOn.BLUE);
		}
		else{
			mPatliteLed.off();
		}
	}
	
	// While asleep, blinking LEDs are held steady on; remember what to restore at wakeup
	private void refreshLedForSleep() {
		/* Fax LED */
		isFaxLEDWakeBlink = false;
		isStateLEDWakeBlink = false;
		if (mFaxLedReqList.containsValue(LedCtrlFlag.BLINK)) {
			isFaxLEDWakeBlink = true;
			mFaxLed.on();
		}

		
		/* State LED */
		isStateLEDWakeBlink = false;
		if (!mStateLedReqList.containsValue(TwinLedCtrlFlag.RED_ON) &&
				mStateLedReqList.containsValue(TwinLedCtrlFlag.YELLOW_BLINK) &&
				mStateLed.isMiconBlink() == false) {
			isStateLEDWakeBlink = true;
			mStateLed.on(TwinColorOn.YELLOW);
		}
		
		/* Patlite LED's */
		patliteLEDSleepState = null;
		TwinLedCtrlFlag twinLedCtrlFlag = getNowPatliteLedReq();
		
		if (TwinLedCtrlFlag.RED_ON.equals(twinLedCtrlFlag)) {
			patliteLEDSleepState = TwinLedCtrlFlag.RED_ON;
		} 
		else if (TwinLedCtrlFlag.RED_BLINK.equals(twinLedCtrlFlag)) {
			patliteLEDSleepState = TwinLedCtrlFlag.RED_ON;
			mPatliteLed.on(TwinColorOn.RED);
		}
		else if (TwinLedCtrlFlag.YELLOW_BLINK.equals(twinLedCtrlFlag)) {
			patliteLEDSleepState = TwinLedCtrlFlag.YELLOW_ON;
			mPatliteLed.on(TwinColorOn.YELLOW);
		}
		else if (TwinLedCtrlFlag.BLUE_BLINK.equals(twinLedCtrlFlag)) {
			patliteLEDSleepState = TwinLedCtrlFlag.BLUE_ON;
			mPatliteLed.on(TwinColorOn.BLUE);
		}
		else if (TwinLedCtrlFlag.BLUE_ON.equals(twinLedCtrlFlag)) {
			patliteLEDSleepState = TwinLedCtrlFlag.BLUE_ON;
		}
		else {
			patliteLEDSleepState = TwinLedCtrlFlag.OFF;
		}
		
	}
	
	private void refreshLedForWakeup() {
		if (isFaxLEDWakeBlink) {
			refleshFaxLed();
		}

		if (isStateLEDWakeBlink) {
			refleshStateLed();
		}
		
		// A null value means refreshLedForSleep did not run since the last wakeup, so the Patlite
		// LED is left alone.
		if (patliteLEDSleepState != null) {
			// Restore the Patlite LED only if the request changed from the sleep state
			TwinLedCtrlFlag nowTwinLedCtrlFlag = getNowPatliteLedReq();
			// If the request is still a steady colour equal to what was shown during sleep,
			// nothing is written to the lamp.
			if (!patliteLEDSleepState.equals(nowTwinLedCtrlFlag)) {
				refleshPatliteLed(nowTwinLedCtrlFlag);
			}
		}
		
		// All sleep markers are cleared, so a second wakeup without an intervening sleep changes
		// nothing.
		isFaxLEDWakeBlink = false;
		isStateLEDWakeBlink = false;
		patliteLEDSleepState = null;
	}
	
	
	/************************************************************
	 * Font priority
	 ************************************************************/
	public void recvChangeFontPriority(EventChangeFontPriority changeFontPriority) {
		int md = mResourceServer.getMachineDestination();
		// -1 means the destination is not yet known. The event is queued again after
		// RETRY_CHANGE_FONT_PRIORITY ms with no retry limit. Only the 1st, 5th, 10th and later
		// multiples of 5 attempts are logged, to keep the log short.
		if (md == -1) {
			mRetryChangeFontPriorityCount++;
			if ((mRetryChangeFontPriorityCount == 1) || ((mRetryChangeFontPriorityCount % 5) == 0)) {
				Log.i(TAG, "Retry ChangeFontPriority[" + mRetryChangeFontPriorityCount + "]");
			}
			setNextChangeFontPriorityTask(changeFontPriority);
		} else {
			tryChangeFontPriority(md);
		}
	}
	
	// Destination not yet known: retry later
	private void setNextChangeFontPriorityTask(final EventChangeFontPriority changeFontPriority) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MonitorServiceEvent event = new MonitorServiceEvent();
				event.setName(EventChangeFontPriority.getResourceName());
				event.setObject(changeFontPriority);
				try {
					mQueue.put(event);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}, RETRY_CHANGE_FONT_PRIORITY);
	}
	
	private void tryChangeFontPriority(int md) {
		// An unknown destination returns null, and then neither a rename nor a reboot request is
		// made.
		MachineDestination destination = MachineDestination.convIntToEnum(md);
		if (destination != null) {
			Log.i(TAG, "tryChangeFontPriority MachineDestination[" + destination + "]");
			switch (destination) {
			case DOM:
			case NA:
			case EU:
			case ASIA:
			case KOREA:
				// Arguments are (path, newName, oldName). Here "twn" is renamed to "gen"; for
				// TAIWAN the reverse is done.
				renameFile("/factory/misc/fontdst/", "gen", "twn");
				break;
			case TAIWAN:
				renameFile("/factory/misc/fontdst/", "twn", "gen");
				break;
			case CHINA:
				break;
			default:
				Log.e(TAG, "Unknown MachineDestination[" + destination + "]");
			}
			// The reboot request is sent for every known destination, including CHINA, and whether
			// or not the rename succeeded.
			mApplicationManager.sendRebootForChangeFontPriority(false);
		}
	}
	
	private boolean renameFile(String path, String newName, String oldName) {
		boolean isSuccess = false;
		String genPath = path + newName;

		File file = new File(path + oldName);
		// If the target name already exists, nothing is renamed and false is returned, so a
		// repeated call does nothing.
		if ((new File(genPath)).exists()) {
			Log.i(TAG, "Already file exist[" + genPath + "]");
		} else if (file.exists()) {
			Log.i(TAG, "File rename : path[" + path + "], old[" + oldName + "], new[" + newName + "]");
			isSuccess = file.renameTo(new File(path + newName));
			if (!isSuccess) {
				Log.e(TAG, "Cant rename file");
			}
		} else {
			Log.e(TAG, "Can't open file");
		}

		return isSuccess;
	}
		
	/**
	 * Returns the previous state so the caller can act on the transition.
	 */
	CanMountHddState setNextCanMountHddState(CanMountHddState nextState) {
		CanMountHddState preState = mCanMountHddState;
		mCanMountHddState = nextState;
		Log.i(TAG, "setNextCanMountHddState : " + preState + " -> " + mCanMountHddState);
		return preState;
	}
	
	/**
	 * Sets the HDD mount state.
	 * @param nextState new state
	 * @return previous state
	 */
	HddMountState setHddMountState(HddMountState nextState) {
		HddMountState preState = mHddMountState;
		mHddMountState = nextState;
		Log.i(TAG, "setHddMountState : " + preState + " -> " + mHddMountState);
		
		// Reset the mount retry count on every state change
		mRetryCountHddMount = 0;
		
		switch (mHddMountState) {
		case MOUNT_SUCCESS:
		case MOUNT_NOT_REQIRE:
			// Sleep preparation for HDD_MOUNT is reported ready only in these two states. Every
			// other state blocks it.
			mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.HDD_MOUNT, true);
			break;
		case UNMOUNT:
		case MOUNT_PREPARING:
		case MOUNT_FAIL:
		case UNMOUNT_PREPARING:
		case UNMOUNT_SUCCESS:
			mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.HDD_MOUNT, false);
			break;
		}
		
		return preState;
	}
	
	private boolean isCanAccessHdd() {
		return mCanAccessHdd;
	}
	
	@Override
	public void setCanAccessHdd(boolean canAccess) {
		Log.i(TAG, "setCanAccessHdd : " + mCanAccessHdd + " -> " + canAccess);
		mCanAccessHdd = canAccess;
	}
	
	private void setUserCanUseDisk(boolean canUse) {
		// Availability is sent only on an actual change. It is reported as RAMDISK or HDD
		// availability depending on mMountTarget, and any other target is treated as HDD.
		if (mUserCanUseHdd != canUse) {
			Log.i(TAG, "setCanUserUseDisk : " + mUserCanUseHdd + " -> " + canUse);
			mUserCanUseHdd = canUse;
			// Notify availability of the current mount target
			switch (mMountTarget) {
			case RAMDISK:
				mApplicationManager.sendCtlRamdiskAvailability(mUserCanUseHdd);
				break;
			case HDD:
			default:
				mApplicationManager.sendCtlHddAvailability(mUserCanUseHdd); 
				break;
			}

		}
	}
	
	private void addTryHddMountClient(EventTryHddMount.Reason reason, EventTryHddMount.TryHddMountClient client) {
		// Null arguments are ignored. One client is kept per reason, so a later client replaces
		// the earlier one.
		if (reason != null && client != null) {
			mTryHddMountClientMap.put(reason, client);
		}
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	private Map<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> getTryHddMountClientMap() {
		return mTryHddMountClientMap;
	}
	
	private void clearTryHddMountClientMap() {
		mTryHddMountClientMap.clear();
	}

}
