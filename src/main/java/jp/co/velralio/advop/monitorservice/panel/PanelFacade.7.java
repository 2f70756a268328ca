package jp.co.velralio.advop.monitorservice.panel;

import android.os.Handler;
import android.util.Log;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import jp.co.velralio.advop.cats.resources.NfsMountInfo;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.prefs.HddInfoHolder;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelFacade implements
		PanelServerClient,
		LedServer,
		DispServer,
		HddServer,
		HddClient,
		PowerFacade.PowerStateListener,
		PowerModeListener,
		PanelManagerListener,
		PanelStateServerClient,
		PanelStateListener,
		NetworkFacade.NetworkStateListener,
		AuthServerClient {
	private static final String TAG = MonitorUtils.getTag("PanelF");

	enum CanMountHddState {
		TRY_MOUNT_HDD,
		CAN_MOUNT_HDD,
		CAN_NOT_MOUNT_HDD;
	}
	private CanMountHddState mCanMountHddState = CanMountHddState.TRY_MOUNT_HDD;

	private static final int MAX_HDD_MOUNT_RETRY_COUNT = 30;
	private static final int MaxEtcHddUnmountRetryCount = 5;
	private int mRetryCountHddMount = 0;

    private Set<String> mNowRetrieveRemoveApplicationData = new HashSet<String>();
	private Set<EventTryHddUnmount.TryHddUnmountClient> mTryHddUnmountClientSet = new HashSet<EventTryHddUnmount.TryHddUnmountClient>();
	private ControllerManager mControllerManager;
	BlockingQueue<MonitorServiceEvent> mQueue;
	Handler mHandler;
	private HddInfoHolder mHddInfoHolder;



	/**
	 * Mount readiness is read from the HDD or the RAM disk part of the info, depending on the
	 * current mount target; any target other than RAMDISK uses the HDD part, and a missing part is
	 * ignored.
	 */
	@Override
	public void recvNfsMountInfo(NfsMountInfo info) {
		ControllerManager.MountTarget target = getMountTarget();
		Log.i(TAG, "recvNfsMountInfo: " + target);
		switch(target) {
		case HDD:
		default:
			NfsMountInfo.HddInfo hddInfo = info.getHddInfo();
			if (hddInfo != null) {
				recvNfsMountInfoHdd(hddInfo);
			}
			break;
		case RAMDISK:
			NfsMountInfo.RamDiskInfo ramInfo = info.getRamDiskInfo();
			if (ramInfo != null) {
				recvNfsMountInfoRamdisk(ramInfo);
			}
			break;
		}
	}

	private void recvNfsMountInfoHdd(NfsMountInfo.HddInfo info) {
		// Only a value of 1 starts a mount; any other value is ignored.
		switch(info.getMountReady()) {
		case 1:
			recvHddMount(new EventTryHddMount(EventTryHddMount.Reason.NFS_MOUNT_READY, null));
			break;
		default:
			break;
		}
	}

	private void recvNfsMountInfoRamdisk(NfsMountInfo.RamDiskInfo info) {
		switch(info.getMountReady()) {
		case 1:
			recvHddMount(new EventTryHddMount(EventTryHddMount.Reason.NFS_MOUNT_READY, null));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean recvHddMount(EventTryHddMount event) {
		this.addTryHddMountClient(event.getReason(), event.getClient());
		EventTryHddMount.Reason reason = event.getReason();
		Log.i(TAG, "recvHddMount Reason[" + reason
				+ "], isCanAccessHdd[" + isCanAccessHdd()
				+ "], mHddMountState[" + getHddMountState()
				+ "], mCanMountHddState[" + mCanMountHddState + "]");
		// wait mount list
		if ( mWaitMountList.containsKey(reason) ) {
			mWaitMountList.put(reason, true);
		}
		// A package update forces HDD access on so that the mount can go ahead even when access
		// was off.
		if (EventTryHddMount.Reason.PACKAGE_UPDATE.equals(event.getReason())) {
			// packege update
			setNowPackageUpdating(true);
			setCanAccessHdd(true);
		}
		if (isCanAccessHdd() == false) {
			// cannot access hdd
			recvHddMountCantAccessHdd(event);
		} else {
			// can access hdd
			recvHddMountCanAccessHdd(event);
		}
		return true;
	}

	private boolean recvHddMountCantAccessHdd(EventTryHddMount event) {
		HddMountState preState = getHddMountState();
		switch(preState) {
		case MOUNT_REQUESTING:
			setHddMountState(HddMountState.UNMOUNT);
			break;
		case UNMOUNT:
		case UNMOUNT_GIVEUP:
		case MOUNT:
			Log.i(TAG, "IE recvHddMountCantAccessHdd in State[" + preState + "]");
			break;
		case MOUNT_REQUESTING_WAITING_UNMOUNT:
			setHddMountState(HddMountState.UNMOUNT);
			break;
		case UNMOUNT_REQUESTING:
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
			Log.i(TAG, "IE recvHddMountCantAccessHdd in State[" + preState + "]");
			break;
		default:
			Log.e(TAG, "recvHddMountCantAccessHdd mHddMountState is unknown[" + preState + "]");
			break;
		}
		recvHddMountResult(false);
		// A mount that was cancelled by a pending unmount also completes that unmount, since the
		// disk was never mounted.
		if (HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT.equals(preState)) {
			recvHddUnmountResult(true);
		}
		return false;

	}

	private boolean recvHddMountCanAccessHdd(EventTryHddMount event) {
		EventTryHddMount.Reason reason = event.getReason();
		switch(reason) {
		case NFS_MOUNT_READY:
		case NFS_SWFEJECT:
		case CTRL_HDD_ENABLE:
		case PACKAGE_UPDATE:
		case PANEL_RECOVERY:
			recvHddMountStart(event);
			break;
		case HDD_MOUNT_RETRY:
			recvHddMountHddMountRetry(event);
			break;
		default:
			Log.e(TAG, "recvHddMount:Reason is unknown["+ reason + "]");
			break;
		}
		return false;
	}

	private boolean recvHddMountStart( EventTryHddMount event) {
		HddMountState preState = getHddMountState();
		switch(preState) {
		case UNMOUNT:
		case UNMOUNT_GIVEUP:
			// Once mounting has failed for good, further start requests fail at once until an
			// unmount reason resets the state to TRY_MOUNT_HDD.
			if (mCanMountHddState.equals(CanMountHddState.CAN_NOT_MOUNT_HDD)) {
				Log.i(TAG, "HDD Mount is Alread failure in booting");
				recvHddMountResult(false);
				break;
			}
			// A package update bypasses the wait list and mounts even if other sources are not
			// ready.
			if (EventTryHddMount.Reason.PACKAGE_UPDATE.equals(event.getReason()) == false){
				// case of not PACKAGE_UPDATE
				if ( mWaitMountList.containsValue(false)) {
					Log.i(TAG, "HDD Mount is not Ready : " + mWaitMountList);
					recvHddMountResult(false);
					break;
				}
			}
			setHddMountState(HddMountState.MOUNT_REQUESTING);
			// Moving to MOUNT_REQUESTING first is what lets this nested HDD_MOUNT_RETRY reach
			// doMount(); with the state left at UNMOUNT the retry would report failure instead.
			recvHddMount(new EventTryHddMount(EventTryHddMount.Reason.HDD_MOUNT_RETRY, null));
			break;
		case MOUNT:
			Log.i(TAG, "IE recvHddMountConnectedToController in State[" + preState + "]");
			recvHddMountResult(true);
			break;
		case UNMOUNT_REQUESTING:
			// The mount is deferred; the unmount callback turns it into a new mount once the
			// unmount ends.
			setHddMountState(HddMountState.UNMOUNT_REQUESTING_WAITING_MOUNT);
			break;
		case MOUNT_REQUESTING_WAITING_UNMOUNT:
			// A new mount request cancels the pending unmount, so the unmount waiters get false
			// and the current mount attempt carries on.
			setHddMountState(HddMountState.MOUNT_REQUESTING);
			recvHddUnmountResult(false);
			break;
		case MOUNT_REQUESTING:
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
			Log.i(TAG, "IE recvHddMountConnectedToController in State[" + preState + "]");
			break;
		default:
			Log.e(TAG, "recvHddMountConnectedToController mHddMountState is unknown[" + preState + "]");
			recvHddMountResult(false);
			break;
		}
		return false;
	}

	private boolean recvHddMountHddMountRetry(EventTryHddMount event) {
		HddMountState preState = getHddMountState();
		switch(preState) {
		case MOUNT:
			Log.e(TAG, "CH recvHddMountHddMountRetry in State[" + preState + "]");
			recvHddMountResult(true);
			break;
		case MOUNT_REQUESTING:
			doMount();
			break;
		case UNMOUNT:
		case UNMOUNT_GIVEUP:
		case UNMOUNT_REQUESTING:
			Log.e(TAG, "IE recvHddMountHddMountRetry in State[" + preState + "]");
			recvHddMountResult(false);
			break;
		case MOUNT_REQUESTING_WAITING_UNMOUNT:
			setHddMountState(HddMountState.UNMOUNT);
			recvHddMountResult(false);
			recvHddUnmountResult(true);
			break;
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
			Log.e(TAG, "IE recvHddMountHddMountRetry in State[" + preState + "]");
			break;

		default:
			Log.e(TAG, "recvHddMountHddMountRetry mHddMountState is unknown[" + preState + "]");
			recvHddMountResult(false);
			break;
		}
		return false;
	}

	/**
	 * The callback runs mountSuccess or mountFail, which drive the state machine and any further
	 * retries.
	 */
	private void doMount() {
		EventTryHddMount.TryHddMountClient client = new EventTryHddMount.TryHddMountClient() {
			@Override
			public void recvTryHddMountResult(boolean result) {
				if (result) {
					mountSuccess();
				} else {
					mountFail();
				}
			}
		};
		EventTryHddMount event = new EventTryHddMount(EventTryHddMount.Reason.HDD_MOUNT_RETRY, client);
		mControllerManager.recvHddMount(event, getMountTarget());
	}

	private void mountSuccess() {
		Log.i(TAG, "Mount is Success");
		HddMountState preState = setHddMountState(HddMountState.MOUNT);
		if ( mCanMountHddState.equals(CanMountHddState.TRY_MOUNT_HDD) ){
			setNextCanMountHddState(CanMountHddState.CAN_MOUNT_HDD);
		}
		if (mHddInfoHolder.isEnabelControllerHdd() == false ) {
			Log.i(TAG, "mEnableControllerHdd is changed");
			mHddInfoHolder.setEnableControllerHdd();
		}

		// When application data still has to be removed from the HDD, the mount result is held
		// back here and is not reported to the waiting clients at this point.
		boolean doRetrieve = retrieveRemoveAplicationDataFromHdd();
		if (doRetrieve == false) {
			recvHddMountResult(true);
		} else {
			Log.w(TAG, "Delay sendCtlHddAvailability");
		}

		// A sleep or shutdown that arrived while the mount was in flight parked the state in
		// MOUNT_REQUESTING_WAITING_UNMOUNT, so after a successful mount the pending unmount is
		// started straight away.
		if (preState == HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT) {
			setHddMountState(HddMountState.UNMOUNT_REQUESTING);
			putHddUnmountTaskNow();
		}
	}

	private void mountFail() {
		mRetryCountHddMount++;
		Log.i(TAG, "Mount is Fail[" + mRetryCountHddMount + "]");
		// A pending unmount wins over retrying: the mount is dropped, mount waiters get false and
		// unmount waiters get true, because the disk is now unmounted.
		if (getHddMountState() == HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT) {
			setHddMountState(HddMountState.UNMOUNT);
			recvHddMountResult(false);
			recvHddUnmountResult(true);
		} else if (mRetryCountHddMount < MAX_HDD_MOUNT_RETRY_COUNT) {
			putNextHddMountTask();
		} else {
			setHddMountState(HddMountState.UNMOUNT);
			// Only the first outcome after a reset to TRY_MOUNT_HDD is recorded; later failures
			// leave an earlier CAN_MOUNT_HDD untouched.
			if ( mCanMountHddState.equals(CanMountHddState.TRY_MOUNT_HDD) ){
				setNextCanMountHddState(CanMountHddState.CAN_NOT_MOUNT_HDD);
			}
			recvHddMountResult(false);
		}
	}

	/**
	 * Every registered mount client is notified and then the map is cleared, so each client hears
	 * exactly one result per request.
	 */
	private void recvHddMountResult(boolean result) {
		Map<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> map = getTryHddMountClientMap();
		for(Map.Entry<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> e: map.entrySet()) {
			EventTryHddMount.TryHddMountClient c = e.getValue();
			c.recvTryHddMountResult(result);
		}
		boolean isUserCanUseHdd = false;
		// The user gets the disk only on success, outside a package update, and while HDD access
		// is allowed; any other case turns user access off.
		if (result && !isNowPackageUpdating()){
			isUserCanUseHdd = isCanAccessHdd();
		}
		setUserCanUseDisk(isUserCanUseHdd);
		clearTryHddMountClientMap();
	}

	/**
	 * Every package is recorded in mNowRetrieveRemoveApplicationData before any removal starts, so
	 * completions that arrive early still find their entry. Returns true when at least one removal
	 * was started.
	 */
	private boolean retrieveRemoveAplicationDataFromHdd() {
		Set<String> packageNameList = mHddInfoHolder.getAllRetrieveRemoveAplicationDataFromHdd();
		for(String packageName: packageNameList) {
			mNowRetrieveRemoveApplicationData.add(packageName);
		}
		for(String packageName: packageNameList) {
			Log.w(TAG, "retrieveRemoveAplicationDataFromHdd : packageName[" + packageName + "]");
			removeApplicationDataFromHdd(this, packageName);
		}
		return !packageNameList.isEmpty();
	}

	private void putNextHddMountTask() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EventTryHddMount event = new EventTryHddMount(EventTryHddMount.Reason.HDD_MOUNT_RETRY, null);
				MonitorServiceEvent _event = new MonitorServiceEvent();
				_event.setName(EventTryHddMount.getResourceName());
				_event.setObject(event);
				try {
					mQueue.put(_event);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	private void putHddMountTaskNow() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EventTryHddMount event = new EventTryHddMount(EventTryHddMount.Reason.HDD_MOUNT_RETRY, null);
				MonitorServiceEvent _event = new MonitorServiceEvent();
				_event.setName(EventTryHddMount.getResourceName());
				_event.setObject(event);
				try {
					mQueue.put(_event);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void addTryHddUnmountClient(EventTryHddUnmount.TryHddUnmountClient client) {
		if (client != null) {
			mTryHddUnmountClientSet.add(client);
		}
	}

	private Set<EventTryHddUnmount.TryHddUnmountClient> getTryHddUnmountClientSet() {
		return mTryHddUnmountClientSet;
	}

	private void clearTryHddUnmountClientSet() {
		mTryHddUnmountClientSet.clear();
	}

	@Override
	public boolean recvHddUnmount(EventTryHddUnmount event) {
		this.addTryHddUnmountClient(event.getClient());
		EventTryHddUnmount.Reason reason = event.getReason();
		Log.i(TAG, "recvHddUnmount Reason[" + reason + "], mHddMountState[" + getHddMountState() + "], mCanMountHddState[" + mCanMountHddState + "]");
		if (EventTryHddUnmount.Reason.PACKAGE_UPDATE.equals(event.getReason())) {
			// packege update
			setNowPackageUpdating(false);
			setCanAccessHdd(false);
		}
		// Sleep and KUNSHO_UNMOUNT re-arm the boot-time mount check by resetting it to
		// TRY_MOUNT_HDD; shutdown and package update keep the current verdict.
		switch(reason) {
		case PANEL_SLEEP:
		case KUNSHO_UNMOUNT:
			setNextCanMountHddState(CanMountHddState.TRY_MOUNT_HDD);
			// falls through
		case PANEL_SHUTDOWN:
		case PACKAGE_UPDATE:
			recvHddUnmountPanelSleep(event);
			break;
		case HDD_UNMOUNT_RETRY:
			recvHddUnmountHddUnmountRetry(event);
			break;
		default:
			Log.e(TAG, "recvHddMount:Reason is unknown["+ reason + "]");
			break;
		}
		return false;
	}

	private boolean recvHddUnmountPanelSleep(EventTryHddUnmount event) {
		// User access to the disk is turned off before the state is examined, in every case.
		setUserCanUseDisk(false);
		HddMountState preState = getHddMountState();
		switch(preState) {
		case UNMOUNT:
		case UNMOUNT_GIVEUP:
			Log.i(TAG, "IE recvHddUumountPanelSleep in State[" + getHddMountState() + "]");
			recvHddUnmountResult(true);
			break;
		case MOUNT_REQUESTING:
			// The unmount is parked until the mount attempt in flight reports its result.
			setHddMountState(HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT);
			break;
		case MOUNT:
			// When the unmount has already been given up, no new attempt is made and the state
			// goes straight to UNMOUNT_GIVEUP.
			if ( isNeedHddUnmountGiveup() == false ) {
				setHddMountState(HddMountState.UNMOUNT_REQUESTING);
				EventTryHddUnmount _event = new EventTryHddUnmount(EventTryHddUnmount.Reason.HDD_UNMOUNT_RETRY, null);
				recvHddUnmount(_event);
			} else {
				Log.w(TAG, "Unmount is Already GiveUp");
				recvHddUnmountResult(false);
				setHddMountState(HddMountState.UNMOUNT_GIVEUP);
			}
			break;
		case UNMOUNT_REQUESTING:
		case MOUNT_REQUESTING_WAITING_UNMOUNT:
			Log.i(TAG, "IE recvHddUumountPanelSleep in State[" + preState + "]");
			break;
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
			// A pending mount is dropped in favour of the unmount, and its waiters get false.
			setHddMountState(HddMountState.UNMOUNT_REQUESTING);
			recvHddMountResult(false);
			break;
		default :
			Log.e(TAG, "recvHddUumountPanelSleep mHddMountState is unknown[" + preState + "]");
			recvHddUnmountResult(false);
			break;
		}
		return false;
	}

	private boolean recvHddUnmountHddUnmountRetry(EventTryHddUnmount event) {
		HddMountState preState = getHddMountState();
		switch(preState) {
		case UNMOUNT:
		case UNMOUNT_GIVEUP:
			Log.e(TAG, "CH recvHddUnmountHddUnmountRetry in State[" + preState + "]");
			recvHddUnmountResult(true);
			break;
		case MOUNT_REQUESTING:
			Log.e(TAG, "IE recvHddUnmountHddUnmountRetry in State[" + preState + "]");
			recvHddUnmountResult(false);
			break;
		case MOUNT:
			Log.e(TAG, "IE recvHddUnmountHddUnmountRetry in State[" + preState + "]");
			recvHddUnmountResult(false);
			break;
		case UNMOUNT_REQUESTING:
			doUnmount();
			break;
		case MOUNT_REQUESTING_WAITING_UNMOUNT:
			Log.e(TAG, "IE recvHddUnmountHddUnmountRetry in State[" + preState + "]");
			break;
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
			// A mount arrived while the unmount was being requested, so the unmount is abandoned
			// and the disk is treated as mounted.
			setHddMountState(HddMountState.MOUNT);
			recvHddUnmountResult(false);
			recvHddMountResult(true);
			break;
		default:
			Log.e(TAG, "recvHddUnmountHddUnmountRetry mHddMountState is unknown[" + preState + "]");
			recvHddUnmountResult(false);
			break;
		}
		return false;
	}

	private void doUnmount() {
		EventTryHddUnmount.TryHddUnmountClient client = new EventTryHddUnmount.TryHddUnmountClient() {
			@Override
			public void recvTryHddUnmountResult(boolean result) {
				if (result) {
					unmountSuccess();
				} else {
					unmountFail();
				}
			}
		};
		EventTryHddUnmount event = new EventTryHddUnmount(EventTryHddUnmount.Reason.HDD_UNMOUNT_RETRY, client);
		mControllerManager.recvHddUnmount(event, getMountTarget());
	}

	private void unmountSuccess() {
		Log.i(TAG, "Unmount is Success");
		HddMountState preState = setHddMountState(HddMountState.UNMOUNT);
		recvHddUnmountResult(true);
		// The mount request queued while unmounting is replayed through the event queue rather
		// than called directly, after the unmount waiters have been told of success.
		if ( preState == HddMountState.UNMOUNT_REQUESTING_WAITING_MOUNT) {
			setHddMountState(HddMountState.MOUNT_REQUESTING);
			putHddMountTaskNow();
		}
	}

	private void unmountFail() {
		// The same counter as the mount retries is incremented here, so failed mounts already
		// count against MaxEtcHddUnmountRetryCount.
		mRetryCountHddMount++;
		Log.i(TAG, "Unmount is Fail[" + mRetryCountHddMount + "]");
		// A mount request that arrived during the unmount cancels it: the disk is still mounted,
		// so unmount waiters get false and mount waiters get true.
		if (getHddMountState() == HddMountState.UNMOUNT_REQUESTING_WAITING_MOUNT) {
			setHddMountState(HddMountState.MOUNT);
			recvHddUnmountResult(false);
			recvHddMountResult(true);
		} else if (isNeedHddUnmountGiveup()) {
			Log.w(TAG, "Unmount is GiveUp");
			setHddMountState(HddMountState.UNMOUNT_GIVEUP);
			recvHddUnmountResult(false);
		} else if (mRetryCountHddMount < MaxEtcHddUnmountRetryCount) {
			putNextHddUnmountTask();
		}else {
			Log.w(TAG, "Unmount is fail");
			setHddMountState(HddMountState.UNMOUNT_GIVEUP);
			recvHddUnmountResult(false);
		}
	}
}
