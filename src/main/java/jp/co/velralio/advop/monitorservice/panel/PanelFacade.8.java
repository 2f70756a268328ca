package jp.co.velralio.advop.monitorservice.panel;
import android.os.Handler;
import android.util.Log;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import jp.co.velralio.advop.cats.resources.command.SystemResetInfo;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventApplicationInstalled;
import jp.co.velralio.advop.monitorservice.event.EventApplicationUninstalled;
import jp.co.velralio.advop.monitorservice.event.EventPanelTouch;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventResetOriginalPanelOffTimer;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetInfo;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServer;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.prefs.HddInfoHolder;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.power.PowerServerClient;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.tools.HandlerTimerTask;
import jp.co.velralio.advop.monitorservice.tools.SingleTimer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelFacade implements PanelServerClient, LedServer, DispServer,
		HddServer, HddClient, PowerFacade.PowerStateListener,
		PowerModeListener, PanelManagerListener, PanelStateServerClient,
		PanelStateListener, NetworkFacade.NetworkStateListener, AuthServerClient {

	private static final String TAG = MonitorUtils.getTag("PanelF");

	public enum MediaMountState {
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
		UNMOUNTING_GW,
	}

	/* Setting Period for System Reset */
	private boolean mIsEnableSettingPrimacyAppliTimer = false;
	private int mSettingPrimacyAppliTimerSec= -1;

	private Map<String, Boolean> mWakeupMediaMountStateMap = new HashMap<>();

	/* HDD Mount State */
	private HddMountState mHddMountState = HddMountState.UNMOUNT;

	/* Current Panel State */
	private PowerPanelServer.PanelState mNowPanelState = PowerPanelServer.PanelState.LCD_ON;

	/* Original Panel Management */
	private boolean mIsEnableOriginalPanelManagement = false;

	/* Panel Event Listener */
	private List<PanelListener> mPanelListenerList = new LinkedList<PanelListener>();

	/* Status of ApplicationDataRetrieve by uninstalled Application */
	private Set<String> mNowRetrieveRemoveApplicationData = new HashSet<String>();

	/* Status of Controller PackageUpdate */
	private boolean mNowPackageUpdating = false;

    /* Interval to notify CheetahPanelOperation to Controller */
    private boolean mNeedNotifyCheetahPanelOperation = true;
    
    /* Components */
	private ControllerManager mControllerManager;
	private AppliOfflineServer mAppliOfflineServer;
	private PanelStateServer mPanelStateServer;
	BlockingQueue<MonitorServiceEvent> mQueue;
	Handler mHandler;
	private HddInfoHolder mHddInfoHolder;
	private PowerServerClient mPowerServerClient;

	private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;

	private final TouchPanelCalibrationCorrector mTouchPanelCalibrationCorrector;

	private final MediaViewStateManager mMediaViewStateManager;


	enum PrepareSleep {
		HDD_MOUNT
	};

	/**
	 * Retries the HDD unmount one second later by queueing an event; an interrupt while queueing
	 * only prints the stack trace and that retry is lost.
	 */
	private void putNextHddUnmountTask() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EventTryHddUnmount tryHddUnmount = new EventTryHddUnmount(
						EventTryHddUnmount.Reason.HDD_UNMOUNT_RETRY, null);
				MonitorServiceEvent event = new MonitorServiceEvent();
				event.setName(EventTryHddUnmount.getResourceName());
				event.setObject(tryHddUnmount);
				try {
					mQueue.put(event);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}, 1000);

	}
	
	/**
	 * Same retry event as putNextHddUnmountTask, but posted to the handler without delay.
	 */
	private void putHddUnmountTaskNow() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EventTryHddUnmount tryHddUnmount = new EventTryHddUnmount(
						EventTryHddUnmount.Reason.HDD_UNMOUNT_RETRY, null);
				MonitorServiceEvent event = new MonitorServiceEvent();
				event.setName(EventTryHddUnmount.getResourceName());
				event.setObject(tryHddUnmount);
				try {
					mQueue.put(event);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/* NeedHddUnmountGiveup */
	private boolean mNeedHddUnmountGiveup = false;
	public boolean isNeedHddUnmountGiveup() {
		return mNeedHddUnmountGiveup;
	}
	public void setNeedHddUnmountGiveup(boolean isSet) {
		if (isSet != mNeedHddUnmountGiveup) {
			mNeedHddUnmountGiveup = isSet;
			Log.i(TAG, "setNeedHddUnmountGiveup : [" + mNeedHddUnmountGiveup + "]");
		}
	}

	/**
	 * Every waiting client gets the same result, then the set is cleared so a later unmount
	 * attempt starts with no listeners.
	 */
	private void recvHddUnmountResult(boolean result) {

		for (EventTryHddUnmount.TryHddUnmountClient client : getTryHddUnmountClientSet()) {
			client.recvTryHddUnmountResult(result);
		}

		clearTryHddUnmountClientSet();

	}

	public boolean isNowPackageUpdating() {
		return mNowPackageUpdating;
	}

	public void setNowPackageUpdating(boolean mNowPackageUpdating) {
		this.mNowPackageUpdating = mNowPackageUpdating;
	}

	@Override
	public boolean getCtlRamdiskAvailability() {
		return getCtlDiskAvailability(ControllerManager.MountTarget.RAM_DISK);
	}

	@Override
	public boolean getCtlHddAvailability() {
		return getCtlDiskAvailability(ControllerManager.MountTarget.HDD);
	}

	private boolean getCtlDiskAvailability(ControllerManager.MountTarget mountTarget) {
		Log.i(TAG, "getCtlDiskAvailability : mDiskMountState["
				+ getHddMountState() + "], mNowRetrieveRemoveApplicationData["
				+ mNowRetrieveRemoveApplicationData + "], mNowPackageUpdating["
				+ isNowPackageUpdating() + "]mountTarget[" + mountTarget + "]");
		// Disk access is reported only when mounted, no retrieve removal is pending, no package
		// update is running, and the current mount target matches the one asked for; RAM disk and
		// HDD are never both available at once.
		return (getHddMountState().equals(HddMountState.MOUNT)
				&& mNowRetrieveRemoveApplicationData.isEmpty()
				&& !isNowPackageUpdating()
				&& getMountTarget() ==mountTarget);
	}

	@Override
	public HddMountState getHddMountState() {
		return mHddMountState;
	}

	public void recvApplicationInstalled(
			EventApplicationInstalled applicationInstalled) {
	}

	public void recvApplicationUninstalled(
			EventApplicationUninstalled applicationUninstalled) {

		if (!mHddInfoHolder.isEnabelControllerHdd()) {
			Log.i(TAG,
					"recvApplicationUninstalled : IE (Controller doesnt have func:Hdd mount)");
			return;
		}

		if (applicationUninstalled.isReplacing()) {
			Log.i(TAG,
					"recvApplicationUninstalled : IE (Application is Replacing)");
			return;
		}

		String packageName = applicationUninstalled.getPackageName();
		HddMountState hddMountState = getHddMountState();

		// Removal runs only while the HDD is mounted and accessible; otherwise the package name is
		// stored in the holder so the data can be removed later.
		if (HddMountState.MOUNT.equals(hddMountState) && isCanAccessHdd()) {
			removeApplicationDataFromHdd(this, packageName);
		} else {
			Log.w(TAG, "recvApplicationUninstalled : Hdd is not Mounted["
					+ hddMountState + "]");

			// 消す予定だったデータを保存
			mHddInfoHolder.addRetrieveRemoveAplicationDataFromHdd(packageName);

		}
	}

	@Override
	public void removeApplicationDataFromHdd(HddClient hddClient,
			String packageName) {

		// The power mode, suppress and AppliOffline rejections are raised before the controller
		// request and are lifted in removeApplicationDataFromHddResult, so each request must be
		// answered by one result or the rejections stay in place.
		setRejectRemoveApplicationDataFromHdd(packageName, true);
		mControllerManager.removeApplicationDataFromHdd(hddClient,
				packageName, getMountTarget());

	}

	@Override
	public void removeApplicationDataFromHddResult(String packageName,
			boolean removeResult) {

		boolean hasRetrieveInfo = mHddInfoHolder
				.isExistRetrieveRemoveAplicationDataFromHdd(packageName);

		if (removeResult) {

			// On success a stored retrieve entry is no longer needed; on failure the entry is
			// added once and never duplicated.
			if (!hasRetrieveInfo) {
				Log.i(TAG,
						"removeApplicationDataFromHddResult : Success");
			} else {
				Log.w(TAG,
						"removeApplicationDataFromHddResult : Delete retrieveData["
								+ packageName + "]");
				mHddInfoHolder
						.removeRetrieveRemoveAplicationDataFromHdd(packageName);
			}
		} else {

			if (!hasRetrieveInfo) {
				// 消すのに失敗したので覚えておく
				Log.e(TAG,
						"removeApplicationDataFromHddResult : Cant remove application data(Add retrieve to eMMC)");
				mHddInfoHolder
						.addRetrieveRemoveAplicationDataFromHdd(packageName);
			} else {
				// 昔も失敗して今も失敗 のパターン
				Log.e(TAG,
						"removeApplicationDataFromHddResult : Cant remove application data(Already exist retrieve in eMMC)");
			}

		}

		// Lifted after the retrieve bookkeeping whether the removal succeeded or failed, so a
		// failed removal does not keep CUT, STR or offline blocked.
		setRejectRemoveApplicationDataFromHdd(packageName, false);

		// Only forwarded while a retrieve batch is in progress; a plain uninstall removal leaves
		// the set empty and stops here.
		if (!mNowRetrieveRemoveApplicationData.isEmpty()) {
			retrieveRemoveApplicationDataResult(packageName, removeResult);
		}

	}

	private void retrieveRemoveApplicationDataResult(String packageName,
			boolean removeResult) {

		mNowRetrieveRemoveApplicationData.remove(packageName);

		if (mNowRetrieveRemoveApplicationData.isEmpty()) {
			recvHddMountResult(HddMountState.MOUNT.equals(getHddMountState()));
		}
	}

	/**
	 * Each rejection is keyed by package name, so removals for different packages hold separate
	 * entries and one result releases only its own package.
	 */
	private synchronized void setRejectRemoveApplicationDataFromHdd(
			String packageName, boolean reject) {

		// PowerModeのCUT & STRを変えさせないようにする
		Set<PowerMode> targetPowerModeList = new HashSet<PowerMode>();
		targetPowerModeList.add(PowerMode.CUT);
		targetPowerModeList.add(PowerMode.STR);
		mPowerServerClient.setRejectPowerMode(
				PowerServer.RejectPowerModeReason.CONTROLLER_HDD_ACCESS, packageName,
				reject, targetPowerModeList);

		// Suppressを返却させないようにする
		mPowerServerClient.setRejectSuppress(
				PowerServer.RejectSuppressReason.CONTROLLER_HDD_ACCESS, packageName,
				reject);

		// AppliOfflineに落とさせないようにする
		Set<AppliOfflineMode.AdvopAppliOfflineMode> targetAppliOfflineModeList = new HashSet<AppliOfflineMode.AdvopAppliOfflineMode>();
		targetAppliOfflineModeList
				.add(AppliOfflineMode.AdvopAppliOfflineMode.OFFLINE);
		targetAppliOfflineModeList
				.add(AppliOfflineMode.AdvopAppliOfflineMode.COND_OFFLINE);
		targetAppliOfflineModeList
				.add(AppliOfflineMode.AdvopAppliOfflineMode.REBOOT_OFFLINE);

		mAppliOfflineServer.setRejectAppliOffline(
				AppliOfflineServer.RejectAppliOfflineModeReason.CONTROLLER_HDD_ACCESS,
				packageName, reject, targetAppliOfflineModeList);

	}

	@Override
	public void notifyPanelWakeupInfo(
			EventPanelWakeupInfo.State state) {
		// Wakeup clears the package-update and unmount-giveup flags so states left over from
		// before sleep do not block HDD access or unmount after waking.
		setNowPackageUpdating(false);

		setNeedHddUnmountGiveup(false);

		/* Connect for Interface */
		checkWirelessInterfaceForWakeup();

		refreshLedForWakeup();
	}

	@Override
	public void notifyPanelState(PowerPanelServer.PanelState panelState) {
		// Only a real state change resets the system reset timer and starts or pauses calibration;
		// repeated notifications of the same state do nothing.
		if (!panelState.equals(getPanelState())) {
			setPanelState(panelState);

			/* Reset PrimacyAppliTimer */
			onChangedOriginalSystemResetCondition();

			if (panelState == PowerPanelServer.PanelState.LCD_ON) {
				mTouchPanelCalibrationCorrector.start();
			} else {
				mTouchPanelCalibrationCorrector.pause();
			}
		}
	}

	@Override
	public void onOriginalPanelManagement(boolean isEnable) {
		setEnableOriginalPanelManagement(isEnable);
	}

	private void setPanelState(PowerPanelServer.PanelState panelState) {
		PowerPanelServer.PanelState pastState = mNowPanelState;
		mNowPanelState = panelState;
		Log.i(TAG, "PanelState is changed : " + pastState + " -> " + mNowPanelState);
	}

	private PowerPanelServer.PanelState getPanelState() {
		return mNowPanelState;
	}

	private void setEnableOriginalPanelManagement(boolean isEnable) {
		if (mIsEnableOriginalPanelManagement != isEnable) {
			mIsEnableOriginalPanelManagement = isEnable;
			Log.i(TAG, "OriginalPanelManagement is changed : " + mIsEnableOriginalPanelManagement);

			/* Reset PrimacyAppliTimer */
			onChangedOriginalSystemResetCondition();
		}
	}

	private boolean isEnableOriginalPanelManagement() {
		return mIsEnableOriginalPanelManagement;
	}

	private SingleTimer mOriginalSystemResetTimer;
	private class OriginalSystemResetTimerTask extends HandlerTimerTask {
		public OriginalSystemResetTimerTask(String logTag, Handler handler) {
			super(logTag, handler);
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
	}

	/**
	 * The timer uses mSettingPrimacyAppliTimerSec as both its first delay and its period, so it
	 * fires again each period until the condition becomes false.
	 */
	private void onChangedOriginalSystemResetCondition() {
		if (isNeedOriginalSystemReset()) {
			mOriginalSystemResetTimer.start(
					new OriginalSystemResetTimerTask(TAG, mHandler),
					mSettingPrimacyAppliTimerSec,
					mSettingPrimacyAppliTimerSec);

		} else {
			mOriginalSystemResetTimer.stop();
		}
	}

	/**
	 * True only with the setting enabled, original panel management on, LCD on, and the controller
	 * in night, engine-off or STR mode; any other mode stops the timer.
	 */
	private boolean isNeedOriginalSystemReset() {
		PowerPanelServer.PanelState panelState = getPanelState();

		ControllerPowerMode nowPowerMode = mPowerServerClient
				.getNowPowerMode();

		boolean isNeedPowerMode;
		if ((ControllerPowerMode.NIGHT__OR__NIGHT_PRINT.equals(nowPowerMode))
				|| ControllerPowerMode.ENGINE_OFF.equals(nowPowerMode)
				|| ControllerPowerMode.STR.equals(nowPowerMode)) {
			isNeedPowerMode = true;
		} else {
			isNeedPowerMode = false;
		}

		boolean isNeed;
		isNeed = (
				mIsEnableSettingPrimacyAppliTimer
				&& isEnableOriginalPanelManagement()
				&& PowerPanelServer.PanelState.LCD_ON.equals(panelState)
				&& isNeedPowerMode);
		Log.i(TAG, "NeedOrigSysRst[" + isNeed
				+ "] : PrimacyAppliTimer[" + mIsEnableSettingPrimacyAppliTimer
				+ "], OrigPanelManage[" + isEnableOriginalPanelManagement()
				+ "], PanelState[" + panelState
				+ "], PowerMode[" + nowPowerMode
				+ "]");

		return isNeed;
	}

	/**
	 * A TIME_UP notice is always sent; its owner is CONTROLLER when called for a real system reset
	 * and MONITOR_SERVICE on timer expiry, and only a real reset sends a following SYSTEM_RESET.
	 */
	private void doOriginalSystemReset(boolean isSystemReset) {

		Log.i(TAG, "doOriginalSystemReset : isSystemReset[" + isSystemReset + "]");

		/* SendInfo(TimeUp) */
		SystemResetInfo systemResetInfoTimeOut = new SystemResetInfo();
		systemResetInfoTimeOut.setModeRaw(SystemResetInfo.Mode.TIME_UP.getId());
		systemResetInfoTimeOut.setInterrupt(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());
		recvSystemResetInfo(new EventSystemResetInfo(systemResetInfoTimeOut,
				isSystemReset ? EventSystemResetInfo.Owner.CONTROLLER : EventSystemResetInfo.Owner.MONITOR_SERVICE));

		if (isSystemReset) {
			/* SendInfo(SystemReset) */
			SystemResetInfo systemResetInfoSystemReset = new SystemResetInfo();
			systemResetInfoSystemReset.setModeRaw(SystemResetInfo.Mode.SYSTEM_RESET.getId());
			systemResetInfoSystemReset.setInterrupt(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());
			recvSystemResetInfo(new EventSystemResetInfo(systemResetInfoSystemReset, EventSystemResetInfo.Owner.MONITOR_SERVICE));
		}

	}

	@Override
	public void registPanelListener(PanelListener lister) {
		mPanelListenerList.add(lister);
	}

	@Override
	public void onPanelTouch(EventPanelTouch panelTouch) {
		/* Reset PrimacyAppliTimer */
		if (isNeedOriginalSystemReset()
				&& EventPanelTouch.State.DOWN.equals(panelTouch.getState())) {
			mOriginalSystemResetTimer.reset(new OriginalSystemResetTimerTask(TAG, mHandler));
		}

		/* Notify to client listener */
		for (PanelListener listener : mPanelListenerList) {
			listener.onPanelTouch(panelTouch);
		}

		/* Notify CheetahPanelOperation to Controller */
		if (mNeedNotifyCheetahPanelOperation) {
			mControllerManager.notifyCheetahPanelOperation();

			mNeedNotifyCheetahPanelOperation = false;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mNeedNotifyCheetahPanelOperation = true;
				}
			}, 1000);
		}
	}

	@Override
	public void onResetOriginalPanelOffTimer(EventResetOriginalPanelOffTimer resetOriginalPanelOffTimer) {
		for (PanelListener listener : mPanelListenerList) {
			listener.onResetOriginalPanelOffTimer(resetOriginalPanelOffTimer);
		}
	}

	@Override
	public void registPanelStateClient(PanelStateClient client) {
	}

	@Override
	public void registPanelStateServer(PanelStateServer panelStateServer) {
		mPanelStateServer = panelStateServer;
	}

	@Override
	public void askPanelState(PowerPanelServer.PanelState state, PanelStateClient.PanelStateChangeReason reason, List<String> ngList) {
		String msg = judgeSuppressSleep(state);
		if (msg != null) {
			ngList.add(msg);
		}

	}

	@Override
	public void onLcdOffCompleted(PanelStateClient.PanelStateChangeReason reason, List<String> needWaitAppNameList) {

		ControllerPowerMode nowPowerMode = mPowerServerClient.getNowPowerMode();

		Log.i(TAG, "onLcdOffCompleted : Now PowerMode["
				+ nowPowerMode + "]");


		// After the LCD goes off in the same modes that arm the timer, a full system reset is
		// issued right away.
		switch (nowPowerMode) {
		case NIGHT__OR__NIGHT_PRINT:
		case ENGINE_OFF:
		case STR:
			doOriginalSystemReset(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isLcdOffCompleted() {
		return mPanelStateServer.isLcdOffCompleted();
	}

	@Override
	public void onStartSleep(PanelStateClient.PanelStateChangeReason reason) {
	}

	@Override
	public void onLcdOffCompletedAns(String appName) {
		mPanelStateServer.onLcdOffCompletedAns(appName);
	}

	@Override
	public void onPrepareSleep(PanelStateClient.PanelStateChangeReason reason, List<String> needWaitAppNameList) {
		Log.i(TAG, "onPrepareSleep");

		// The panel state client is notified before HDD access is cut so its ready list reflects
		// this sleep request.
		mIPanelStateClient.onPrepareSleep(reason, needWaitAppNameList);

		// Hddの停止待ち
		setCanAccessHdd(false);

		// If the HDD mount step is not yet ready for sleep, an unmount is started now for the
		// POWER_MODE reason.
		if (!mIPanelStateClient.getReadyToPrepareSleepList().get(
				PrepareSleep.HDD_MOUNT)) {
			recvHddUnmount(new EventTryHddUnmount(EventTryHddUnmount.Reason.POWER_MODE, null));
		}

		mMediaViewStateManager.abortDialog();
		// Each mounted or mounting medium is asked to unmount and recorded in
		// mWakeupMediaMountStateMap; media already unmounted or unmounting are skipped.
		for (MediaControllerWrapper.Type mediaType : MediaControllerWrapper.Type.values()) {
			String mediaPath = mediaType.getPath();
			MediaMountState mediaState = getMediaMountState(mediaPath);
			if (mediaState!=MediaMountState.UNMOUNTED
					&& mediaState!=MediaMountState.UNMOUNTING_CHEETAH
					&& mediaState!=MediaMountState.UNMOUNTING_GW) {
				mMediaViewStateManager.requestUnmounting(mediaPath);
				mWakeupMediaMountStateMap.put(mediaPath, new Boolean(true));
			}
		}

		// Reset reasons clear the flag for the CONNECTED_TO_CONTROLLER mount request, and the
		// reset-all reasons also clear NFS_MOUNT_READY, so those mount requests are made again
		// after the reset.
		switch (reason) {
		case CONTROLLER_RESET_REASON:
		case QC_RESET_REASON:
		case Dissolve_RESET_REASON:
		case CONTROLLER_THREAD_RESET_REASON:
			mWaitMountList.put(
					EventTryHddMount.Reason.CONNECTED_TO_CONTROLLER, Boolean.valueOf(false));
			break;
		case ADV_RESETALL_SETTINGITEMANDFILE_REASON:
		case ADV_RESETALL_CHECKPT_REASON:
			// Mount要求済のFlagをリセット
			mWaitMountList.put(
					EventTryHddMount.Reason.NFS_MOUNT_READY, Boolean.valueOf(false));
			mWaitMountList.put(
					EventTryHddMount.Reason.CONNECTED_TO_CONTROLLER, Boolean.valueOf(false));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepareSleepAns(String appName) {
		mPanelStateServer.onPrepareSleepAns(appName);
	}

}
