/*
 * Connects controller and application-manager events to the local operation panel. It tracks SD
 * and USB media through a per-slot mount state machine and drives the FAX, state and Patlite LEDs
 * from per-app request tables. It mounts and unmounts the controller HDD or RAM disk through a
 * second state machine whose retries are posted on mHandler and re-enter as MonitorServiceEvents
 * through mQueue. It also runs the panel system-reset timer from the panel state and power mode,
 * syncs the clock and time zone, stacks overlays by level and checks USB devices against a known
 * list. Readiness flags kept in mIPanelStateClient tell the panel-state server whether sleep may
 * proceed, and the sleep hooks here set and clear those flags.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.resources.ApliRegistInfo;
import jp.co.velralio.advop.cats.resources.ApliRegistInfoDetail;
import jp.co.velralio.advop.cats.resources.BootState;
import jp.co.velralio.advop.cats.resources.NfsMountInfo;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.SystemTime;
import jp.co.velralio.advop.cats.resources.TimeZoneSettings;
import jp.co.velralio.advop.cats.resources.UgendevIdInfo;
import jp.co.velralio.advop.cats.resources.command.SystemResetInfo;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.cats.utils.SuppressMode;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventApplicationInstalled;
import jp.co.velralio.advop.monitorservice.event.EventApplicationUninstalled;
import jp.co.velralio.advop.monitorservice.event.EventCerState;
import jp.co.velralio.advop.monitorservice.event.EventChangeFontPriority;
import jp.co.velralio.advop.monitorservice.event.EventDispCheetahHome;
import jp.co.velralio.advop.monitorservice.event.EventEngineOffTop;
import jp.co.velralio.advop.monitorservice.event.EventGetSuppressSleepAns;
import jp.co.velralio.advop.monitorservice.event.EventLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventLogoutAsk;
import jp.co.velralio.advop.monitorservice.event.EventLogoutResult;
import jp.co.velralio.advop.monitorservice.event.EventMediaAction;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAsk;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUsedByAns;
import jp.co.velralio.advop.monitorservice.event.EventNotifyConnectError;
import jp.co.velralio.advop.monitorservice.event.EventNotifyLogoutStart;
import jp.co.velralio.advop.monitorservice.event.EventNotifyMediaSlotInfo;
import jp.co.velralio.advop.monitorservice.event.EventNotifySuppressSleep;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAns;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventOverlayRegister;
import jp.co.velralio.advop.monitorservice.event.EventOverlayUnregister;
import jp.co.velralio.advop.monitorservice.event.EventPanelTouch;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventResetOriginalPanelOffTimer;
import jp.co.velralio.advop.monitorservice.event.EventSaveDebugLog;
import jp.co.velralio.advop.monitorservice.event.EventSetDisableDispChange;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetChangeDispAns;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetInfo;
import jp.co.velralio.advop.monitorservice.event.EventTemporarilyWirelessSettingsEnable;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.EventTwinLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventUnsupportedUsbDeviceInfo;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServer;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedController;
import jp.co.velralio.advop.monitorservice.panel.led.LedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.LedNo;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.led.PatliteLedController;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedController.TwinColorOn;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedController;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedNo;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper.Type;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.panel.prefs.FileHddInfoHolder;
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
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.tools.HandlerTimerTask;
import jp.co.velralio.advop.monitorservice.tools.SingleTimer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Manages the panel display, LEDs, media and HDD mounting, and power-related panel state.
 * <p>
 * One object serves as listener and server for panel, LED, display, HDD, power, network and auth
 * events, so a callback from any of these lands in this class.
 * <p>
 * Several interfaces are implemented by this one object, so the constructor registers it with
 * several managers and with itself as both panel-state server and client.
 */
@SuppressWarnings({
    "unused", "deprecation"
})
public class PanelFacade implements PanelServerClient, LedServer, DispServer
	, HddServer, HddClient, PowerFacade.PowerStateListener
	, PowerModeListener, PanelManagerListener
	, PanelStateServerClient, PanelStateListener
	, NetworkFacade.NetworkStateListener, AuthServerClient {



	// Short tag passed to MonitorUtils.getTag to build TAG; the same literal also names the
	// panel-state client built in the constructor and the wake lock taken in
	// requestDimEnabledSettingForcedOff.
	private static final String LOCAL_TAG = "PanelF" ;
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	// Written only by setStartActivityInfo and returned unchanged by getStartActivityInfo, so it
	// stays null until the first call.
	private ComponentName mDispOwner;
	// Set true by a logout start notice or a logout ask and set false only by a logout result;
	// isNowLogouting reports it.
	private boolean mIsNowLogouting;

	/**
	 * 固定文言メッセージリスト
	 */
	private Set<AnnounceDispType> mAnnouceDispList = new LinkedHashSet<AnnounceDispType>();

	/**
	 * 状態メッセージリスト
	 */
	private Set<StateInfoDispType> mStateInfoDispList = new LinkedHashSet<StateInfoDispType>();

	private static final int NOTIFY_CHEETAH_PANEL_OPERATION_MASK_TIME = 1000;
	// Written only by setPrimacyAplTimer together with mSettingPrimacyAppliTimerSec;
	// isNeedOriginalSystemReset needs it true before the system-reset timer can run.
	private boolean mIsEnableSettingPrimacyAppliTimer = false;	/** [1]優先アプリ用タイマー使用可否設定値(機能設定値) */
	// Starts at -1 before any setting arrives; setPrimacyAplTimer never stores zero or a negative
	// value while the timer is enabled, but a disabled setting may store any number.
	private int mSettingPrimacyAppliTimerSec = -1;	/** [2]優先アプリ用タイマー設定値(機能設定値) */

	private static final String PACKAGE_NAME = "jp.co.velralio.advop.monitorservice";
	// Same directory literal that the constructor and setFileInfoHoler pass inline when they build
	// a FileHddInfoHolder.
	private static final String PATH_MONITOR_SERVICE_SETTING = "/data/ricoh/monitorservice/";
	/**
	 * パッケージ名（ホームのPackageName）
	 */
	public static final String PACKAGE_NAME_HOME = Intent.ACTION_MAIN;
	/**
	 * クラス名（ホームのClassName）
	 */
	public static final String CLASS_NAME_HOME = Intent.ACTION_MAIN;
	/**
	 * LegacyApi用(C)：クラス名
	 */
	public static final String CLASS_NAME_LEGACY = "jp.co.velralio.advop.legacy.act.LCDActivity";
	// Same literal that getForegroundAppName returns when no running task is reported and that
	// recvMediaUsedByAns treats as "nobody answered", which forces a CHEETAH mount.
	public static final String REQUEST_ILLEGAL_APPLI_NAME = "NO_RESPONCE";
	public static final boolean SYSTEM_RESET_CHANGE_DISP_ILLEGAL_ANS = true;

	// Screen target for system-reset screen changes; recvAdvopOwnerForceTransition switches both
	// fields to the legacy activity, resetAdvopOwnerForceTransition puts back ACTION_MAIN, and
	// recvSystemResetChangeDisp checks the package to skip the ask.
	private String mSystemResetDispPackageName = PACKAGE_NAME_HOME;
	private String mSystemResetDispClassName = CLASS_NAME_HOME;

	// Holds the same limit as the literal 2 in recvOcsStateAns, where a second illegal or repeated
	// answer in a row stops the periodic ask.
	private static final int ALLOW_MAX_COUNT_OCS_ILLEGAL_ANS = 2;

	// Same value as MAX_HDD_MOUNT_RETRY_COUNT, which mountFail compares against.
	private static final int MAX_RETRY_COUNT_HDD_MOUNT = 30;
	// Same value as MaxEtcHddUnmountRetryCount, which unmountFail compares against.
	private static final int MAX_RETRY_COUNT_HDD_UNMOUNT = 5;
	private static final int RETRY_TIME_HDD_MOUNT = 1000;
	private static final int RETRY_TIME_MARGIN_ADJUST_START_UP = 5000;
	private static final int RETRY_TIME_MARGIN_CHANGE_FONT_PRIORITY = 1000;
	private static final int RETRY_TIME_MARGIN_OCS_STATE_ASK = 30000;
	// Same value as the 20000 ms delay that setTimeupWaitingMountTask posts for a slot stuck in
	// MOUNTING_GW.
	private static final int WAITING_MOUNT_TIMEUP = 20000;

	// Wraps the StorageManager for mount, unmount and USB mass-storage calls on a media path; it
	// gets this object as its callback target.
	public final MediaControllerWrapper mMediaController;

	// Stays null until setAppliOfflineServer is called; setRejectRemoveApplicationDataFromHdd
	// calls it, so it must be set before any application data is removed from the disk.
	private AppliOfflineServer mAppliOfflineServer;

	// The three LED drivers are built in the constructor, each on its own sysfs LED directory, and
	// are only changed through the refresh methods below.
	LedController mFaxLed;
	TwinLedController mStateLed;
	PatliteLedController mPatliteLed;

	private final TouchPanelCalibrationCorrector mTouchPanelCalibrationCorrector;

	// Not set by the constructor; setPowerClient must run before any path that asks for the power
	// mode or sets power rejections, such as recvControllerSystemResetInfo or
	// isNeedOriginalSystemReset.
	private PowerServerClient mPowerServerClient;

	private ControllerManager mControllerManager;
	private ApplicationManager mApplicationManager;
	private ResourceServer mResourceServer;

	// Delayed retries and periodic asks (OCS state, font priority, HDD mount and unmount) wrap
	// their events in a MonitorServiceEvent and put them here rather than calling the handlers
	// directly.
	BlockingQueue<MonitorServiceEvent> mQueue;
	// Every delay here runs on this handler: the start-up poll, retry posts, the media mount
	// timeouts, the panel-touch mask and the quick-boot timeout.
	Handler mHandler;

	// Name of the pending-removal file used while the mount target is HDD; the RAM-disk target
	// uses the next name.
	private static final String FILE_NAME_HDD_IFNO = "RetrieveRemoveAplicationDataFromHdd";
	private static final String FILE_NAME_RAMDISK_IFNO = "RetrieveRemoveAplicationDataFromRamdisk";

    /** MEDIAのコネクト状態 */
    private static enum MediaConnectState {
    	/** 不明の状態 */
    	INDEFINITE_STATE,
    	/** コネクトされていない状態 */
    	NOT_CONNECT,
    	/** コネクトされている状態 */
    	CONNECT;
    }

	// Both connect states begin INDEFINITE_STATE and are set only from Sysconfig in
	// notifySystemConfiguration; setDiskMountTarget reads them.
	private MediaConnectState mHddConnectState = MediaConnectState.INDEFINITE_STATE;
	private MediaConnectState mRamdiskConnectState = MediaConnectState.INDEFINITE_STATE;

	// Defaults to HDD and changes only through setDiskMountTarget; it picks the disk that mount,
	// unmount and data removal act on and which availability message is sent.
	private ControllerManager.MountTarget mMountTarget = ControllerManager.MountTarget.HDD;

	// Same value as the -1 that isMediaUsedByAnsCorrectArg accepts without converting it to a
	// MediaUsedByType.
	public final static int MEDIA_USED_BY_ILLEGAL_USED_BY = -1;

	// Minute offsets stored by recvTimeZoneSettings; both are static and null until that first
	// call, and recvSystemTime only touches the time zone once both are set.
	private static Integer mTimeZoneOffset = null;
	private static Integer mDstOffset = null;

    /**
     * Media-mount filter state on wakeup
     */
    public static enum MediaMountFilterState {
        /**
         * Not be waking up
         */
        NORMAL,
        /**
         * Immediately after a wakeup
         */
        PRE_FILTER,
        /**
         * Filtered response
         */
        FILTERED
    }


    /**
     * Media-mount state
     */
    public static enum MediaMountState {
        /**
         * Unmounted state.<br>
         */
        UNMOUNTED,
        /**
         * The media is attached.<br>
         */
        ATTACHED,
        /**
         * The Cheetah mount is in progress.<br>
         */
        MOUNTING_CHEETAH,
        /**
         * It is mounted with the mount by Cheetah.<br>
         */
        MOUNTED_CHEETAH,
        /**
         * The GW mount is in progress.<br>
         */
        MOUNTING_GW,
        /**
         * It is mounted with the mount by GW.<br>
         */
        MOUNTED_GW,
        /**
         * It is changing from the mount by GW to the mount by Cheetah.<br>
         */
        CHANGING_CHEETAH,
        /**
         * It is changing from the mount by Cheetah to the mount by GW.<br>
         */
        CHANGING_GW,
        /**
         * The NG format state in the mount by Cheetah.<br>
         */
        NG_MOUNTED_CHEETAH,
        /**
         * The Cheetah mount is unmounting.<br>
         */
        UNMOUNTING_CHEETAH,
        /**
         * The GW mount is unmounting.<br>
         */
        UNMOUNTING_GW
    }

	// Static state per slot, so every PanelFacade instance in the process shares the SD and USB
	// mount state; each is changed only through updateMediaMountState.
	private static MediaMountState mMountStateSD = MediaMountState.UNMOUNTED;
	private static MediaMountState mMountStateUSB = MediaMountState.UNMOUNTED;

	// A slot setting that changes while its media is in a transitional state is recorded here, and
	// checkMediaSlotWaiting replays it once the slot settles.
	enum MediaMountWaitingState {
		NONE,
		WAITING_MOUNT,
		WAITING_UNMOUNT
	}

	/**
	 * SDカードのマウント待ち状態
	 */
	private MediaMountWaitingState mMountWaitingStateSD = MediaMountWaitingState.NONE;

	/**
	 * USBメモリのマウント待ち状態
	 */
	private MediaMountWaitingState mMountWaitingStateUSB = MediaMountWaitingState.NONE;

	/**
	 * スリープ中のMedia検出状態
	 */
	private Map<String, Boolean> mWakeupMediaMountStateMap = new HashMap<String, Boolean>();

	/**
	 * スリープ中のMediaフィルタリング状態
	 */
	private Map<String, MediaMountFilterState> mWakeupMountFilterMap = new HashMap<String, MediaMountFilterState>();

	// Path that enableMediaController mounted for CHEETAH because the other slot already held GW;
	// it is cleared back to "" whenever the conflict announcement is withdrawn.
	private static String mConflictControllerMediaPath = "";

	// Last legal OCS answer, -1 until one arrives; an answer equal to it counts as illegal in
	// recvOcsStateAns.
	private int mPastOcsResponce = -1;
	// Count of illegal or repeated OCS answers in a row; a changed legal answer resets it to 0.
	private int mOcsIllegalAnsCount = 0;

	/*制御フラグをテーブル形式で保持するHashmap*/
	private HashMap<String,LedCtrlFlag> mFaxLedReqList = new HashMap<String,LedCtrlFlag>();
	// The three LED tables map requesting app name to its latest non-OFF flag, so each app holds
	// at most one entry per LED and an OFF request deletes that entry.
	private HashMap<String,TwinLedCtrlFlag> mStateLedReqList = new HashMap<String,TwinLedCtrlFlag>();
	private HashMap<String,TwinLedCtrlFlag> mPatliteLedReqList = new HashMap<String,TwinLedCtrlFlag>();

	// Same 60-second value as the timeout doQuickBootPrepare posts.
	private static final int WAITING_WIRELESS_INTERFACE_DISABLE_TIMEUP
	= 60 * 1000;

	// The two reason strings passed to EventSaveDebugLog by the network disconnect callbacks.
	private static final String DISCONNECTED_ON_FIRST_TIME
	= "DISCONNECTED_ON_FIRST_TIME";
	private static final String DISCONNECTED_RETRY_OVER
	= "DISCONNECTED_RETRY_OVER";

	// Cleared by onPrepareSleep and by a PACKAGE_UPDATE unmount and set by a PACKAGE_UPDATE mount;
	// when false, recvHddMount answers every mount request with false.
	private boolean mCanAccessHdd = true;
	// Last availability value sent to the application manager; setUserCanUseDisk sends a message
	// only when this value changes.
	private boolean mUserCanUseHdd = false;

	/** mCanMountHddState
	 * HDD, RAMDISK Mount を許可させるか否かの状態
	 */
	private CanMountHddState mCanMountHddState = CanMountHddState.TRY_MOUNT_HDD;
	// Current state of the HDD/RAM-disk mount state machine; setHddMountState changes it, resets
	// the retry count and updates the HDD_MOUNT sleep readiness.
	private HddServer.HddMountState mHddMountState = HddServer.HddMountState.UNMOUNT;
	/** mRetryCountHddMount
	 * HDD Mount のリトライ回数
	 */
	private int mRetryCountHddMount = 0;
	/** mWaitMountList
	 * HDD Mount 前に待つ要因ごとの状態
	 */
	private HashMap<EventTryHddMount.Reason, Boolean> mWaitMountList
	= new HashMap<EventTryHddMount.Reason, Boolean>() {
		// Version id for the anonymous HashMap subclass used to fill the map in an initializer
		// block.
		private static final long serialVersionUID = 1L;
		{
			// All three gating reasons start false; recvHddMount sets the matching one true, and
			// recvHddMountStart refuses a mount (except for PACKAGE_UPDATE) until none is false.
			put(EventTryHddMount.Reason.NFS_MOUNT_READY, false);
			put(EventTryHddMount.Reason.TOP_MFPICON_REGISTED , false);
			put(EventTryHddMount.Reason.CONNECTED_TO_CONTROLLER, false);

	}};

	// Same 10000 ms delay that onNetworkDisconnectedOnFirst uses before it saves a debug log.
	private static final int GET_DEBUG_LOG_NETWORK_DISCONNECTED_ON_FIRST_MARGINE
	= 10000;

	//LCDパネルの状態
	private PowerPanelServer.PanelState mNowPanelState = PowerPanelServer.PanelState.LCD_ON;
	// Set once by registPanelStateServer in the constructor; the LCD-off and sleep answers from
	// apps are forwarded to it.
	private PanelStateServer mPanelStateServer;	

	// Changed only through setEnableOriginalPanelManagement; it is one of the four conditions that
	// isNeedOriginalSystemReset needs.
	private boolean mIsEnableOriginalPanelManagement = false;
	//PanelListener
	private List<PanelListener> mPanelListenerList = new LinkedList<PanelListener>();
	//PanelListener用の表示変更無効リスト
	private Set<String> mDisableDispChangeList = new HashSet<String>();

	// Once set true by recvTopMfpiconRegisted it never goes back to false; until then
	// changeTimeupWaitingMountTask arms and cancels no mount timeouts.
	private boolean mIsTopMfpIconRegisted = false;

	// Last non-null certificate state reason; recvCerState compares new reasons against it.
	private String mCerStateReason = null;

	/**
	 * マウント待ちタイムアップ監視タスク
	 */
	private class TimeupWaitingMountTask implements Runnable {

		/**
		 * Recorded by setMediaUsedByType and used only in the log line of run.
		 */
		private MediaUsedByType mMediaUsedByType;
		private final String mMediaPath;
		public TimeupWaitingMountTask(String mediaPath) {
			mMediaPath = mediaPath;
		}

		public String getMediaPath() {
			return mMediaPath;
		}

		public void setMediaUsedByType(MediaUsedByType mediaUsedByType) {
			mMediaUsedByType = mediaUsedByType;
		}

		@Override
		public void run() {
			Log.i(TAG, "TimeupWaitingMountTask path:" + mMediaPath + " mediaUsedBy:" + mMediaUsedByType);
			updateMediaMountState(mMediaPath, MediaMountState.UNMOUNTED);
		}
	}
	// Each slot has one reusable task object, so removeCallbacks can cancel the pending post by
	// identity before it is posted again.
	private TimeupWaitingMountTask mTimeupWaitingMountTaskSd = new TimeupWaitingMountTask(MediaControllerWrapper.Type.SD_CARD.getPath());
	private TimeupWaitingMountTask mTimeupWaitingMountTaskUsb = new TimeupWaitingMountTask(MediaControllerWrapper.Type.USB_MEMORY.getPath());

	/**
	 * Wireless Interface無効手順待ち
	 */
	enum WirelessInterfaceDisableState {
		/**
		 * No quick-boot wireless step in progress.
		 */
		NONE,
		/**
		 * Wireless disable has been asked for and sleep readiness is held false until the disable
		 * is confirmed or 60 s pass.
		 */
		DISABLE_WAITING,
		/**
		 * Wireless was disabled for quick boot, so checkWirelessInterfaceForWakeup must enable it
		 * again on the next wakeup.
		 */
		WAKEUP_WAITING_FOR_ENABLE,
	}

	private WirelessInterfaceDisableState mWirelessInterfaceDisableState = WirelessInterfaceDisableState.NONE;

	/**
	 * homeにwakeupした時blinkか否か判定用
	 */
	boolean isFaxLEDWakeBlink = false;
	// Set by refreshLedForSleep only when the state LED was held steady yellow in place of
	// blinking, so refreshLedForWakeup knows to re-apply the request table.
	boolean isStateLEDWakeBlink = false;
	//保存用変数
	TwinLedCtrlFlag patliteLEDSleepState = null;

	// Counts every time the machine destination is still unknown and is never reset; only the log
	// cadence in recvChangeFontPriority uses it.
	private int mRetryChangeFontPriorityCount = 0;
	// One mount-result client per reason: a second request with the same reason replaces the first
	// client, and recvHddMountResult clears the whole map after answering.
	private Map<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> mTryHddMountClientMap
		= new HashMap<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient>();
	// Package names whose pending data removal was started by retrieveRemoveAplicationDataFromHdd;
	// while the set is non-empty the disk reports unavailable and the mount result is held back.
	private Set<String> mNowRetrieveRemoveApplicationData = new HashSet<String>();
	// Every client that asked for an unmount since the last result; recvHddUnmountResult answers
	// all of them and then clears the set.
	private Set<EventTryHddUnmount.TryHddUnmountClient> mTryHddUnmountClientSet
		= new HashSet<EventTryHddUnmount.TryHddUnmountClient>();
	// Set by notifyWillWakeupNextTime and cleared on wakeup; while set, a mounted disk is marked
	// UNMOUNT_GIVEUP and no unmount is tried.
	private boolean mNeedHddUnmountGiveup = false;
	private boolean mNowPackageUpdating = false;
	// Cleared for 1000 ms after each controller notification in onPanelTouch, so touches inside
	// that window are not reported.
	private boolean mNeedNotifyCheetahPanelOperation = true;
	// Last mode accepted by notifyPowerMode; null until the first one, and a repeat of the same
	// mode is ignored.
	private PowerModeListener.ControllerPowerMode mLatestNotifiedPowerMode = null;
	// Pending delayed debug-log save set by onNetworkDisconnectedOnFirst; kept so it can be
	// cancelled, and null when nothing is pending.
	private Runnable mGetDebugLogNetworkDisconnectedOnFrist = null;

	// Registrants ordered from highest to lowest level; entry 0 is the one shown, and
	// currentOverlayRegistrant tracks it.
	private List<OverlayRegistrant> overlayRegistrantList;
	private OverlayRegistrant currentOverlayRegistrant;
	private UserDisplay mUserDisplay;
	// Holds the readiness flags for the PrepareSleep and PreviousSleep items; setting a flag false
	// holds back that sleep stage until it is set true again.
	private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;

	// Receives the media controller and this object; notifyVoldState is its callback here, and the
	// checker is paused before sleep and started again once the network connects.
	private final VoldStateChecker mVoldStateChecker;
	
	private final DeviceIdManager mDeviceIdManager;

	private final MediaViewStateManager mMediaViewStateManager;

	private final MediaSlotSetting mMediaSlotSetting;

	// Runs OriginalSystemResetTimerTask; started, reset and stopped from
	// onChangedOriginalSystemResetCondition and onPanelTouch.
	private SingleTimer mOriginalSystemResetTimer;
	
	private final SCErrorManager mSCErrorManager;

	/**
	 * 既知のUSBデバイス（パス、ID、クラス構成）
	 */
	private static final List<UsbDevice> mSupportedUsbDeviceList = new ArrayList<UsbDevice>() {
		private static final long serialVersionUID = 1L;
		{
			// An incoming device counts as known only when vendor ID, product ID and the full
			// ordered class list all match an entry; the device path in the first argument is
			// never compared.
			add(new UsbDevice("/dev/bus/usb/002/015", 1133, 2115,
					new int[]{14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 1, 1, 1, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/016", 1133, 2093,
					new int[]{14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 1, 1, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/024", 1133, 2092,
					new int[]{1, 1, 1, 1, 1, 1, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 239}));
			add(new UsbDevice("/dev/bus/usb/002/023", 1133, 2086,
					new int[]{1, 1, 1, 1, 1, 1, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 239}));
			add(new UsbDevice("/dev/bus/usb/002/021", 1133, 2075,
					new int[]{14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 1, 1, 1, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/019", 1133, 2085,
					new int[]{14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 1, 1, 1, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/020", 1118, 1913,
					new int[]{14, 14, 14, 14, 14, 14, 14, 14, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/018", 1423, 14401, new int[]{14, 14, 14, 14, 14, 14, 1, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/022", 1390, 28686, new int[]{14, 14, 14, 14, 14, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/017", 3034, 22704,
					new int[]{14, 14, 14, 14, 14, 14, 14, 14, 14, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 239}));
			add(new UsbDevice("/dev/bus/usb/002/004", 9195, 4097, new int[]{2, 10, 2}));
			add(new UsbDevice("/dev/bus/usb/002/004", 9195, 4099, new int[]{2, 10, 2}));
			add(new UsbDevice("/dev/bus/usb/002/003", 1254, 20769, new int[]{255, 0}));
			add(new UsbDevice("/dev/bus/usb/002/005", 1228, 9523, new int[]{255, 0}));
		}
	};

	// Rejection text that askPanelState adds to the NG list when sleep is suppressed; it reads
	// "PanelFacade:SuppressSleep".
	private static final String SLEEP_REJECT_SUPPRESS_SLEEP = PanelFacade.class.getSimpleName() + ":SuppressSleep";

	//抑止状態の保持
	private boolean mSuppressSleep = false;

	// Screen dimming is forced off while any reason is in this set; setDimSettingForceOff
	// recomputes the request after each add or remove.
	private HashSet<DimSettingForceOffReason> mDimSettingForceOffReasonSet
		= new HashSet<DimSettingForceOffReason>();
	// Last forced-off value the power service accepted; requestDimEnabledSettingForcedOff skips
	// the call when the new value matches it.
	private boolean mIsDimSettingForceOffRequested = false;

	public enum DimSettingForceOffReason {
		/**
		 * Appli起動中
		 */
		APLI_FACTORY_START,		
		/**
		 * Added while the state LED shows red and removed when it changes to yellow blink or off.
		 */
		STATE_LED_RED_ON,
	}

	/*****************************************************************************
	 * Inner Class
	 ****************************************************************************/

	enum CanMountHddState {TRY_MOUNT_HDD, CAN_MOUNT_HDD, CAN_NOT_MOUNT_HDD};

	// Persists the package names whose disk data still has to be removed and the "controller HDD
	// enabled" flag; setFileInfoHoler swaps it when the mount target changes.
	private HddInfoHolder mHddInfoHolder;

	enum PrepareSleep {
		/**
		 * Ready only while the mount state is UNMOUNT or UNMOUNT_GIVEUP; setHddMountState keeps
		 * this flag in step.
		 */
		HDD_MOUNT,
	}

	// Items that must be ready before the previous-sleep stage: the quick-boot wireless disable
	// and each media slot reaching UNMOUNTED.
	enum PreviousSleep {
		WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT,
		SD_UNMOUNT,
		USB_UNMOUNT,
	}

	// One overlay request; equality and hash use only the id, so type and level play no part in
	// duplicate checks or removal.
	private class OverlayRegistrant {
		private final OverlayType type;
		private final String id;
		private final int level;

		public OverlayRegistrant(OverlayType type, String id, int level) {
			this.type  = type;
			this.id    = id;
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


		@Override
		public boolean equals(Object obj) {
			// A registrant with a null id never equals anything, itself included, so contains and
			// remove never match it.
			if (obj instanceof OverlayRegistrant) {
				OverlayRegistrant tmp = (OverlayRegistrant) obj;
				String tmpId = tmp.getId();
				if (tmpId != null && tmpId.equals(this.id)) return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Hashes on the id alone to stay consistent with equals; a null id hashes to 0.
			int result = 0;
			if (id != null) result = id.hashCode();
			return result;
		}
	}

	// Same 2000 ms tolerance as the literal recvSystemTime uses when it decides whether to set the
	// clock.
	private static final long SET_TIME_DIFFERENCE = 2000; // 2000ms



	/**
	 * マシン仕向定義
	 */
	enum MachineDestination {
		/** 国内仕向 */
		DOM,
		/** NA仕向 */
		NA,
		/** 欧州仕向 */
		EU,
		/** 中国仕向 */
		CHINA,
		/** 台湾仕向 */
		TAIWAN,
		/** アジア仕向 */
		ASIA,
		/** 韓国仕向 */
		KOREA;

		/**
		 * コンフィグで定義された仕向の値をDESTINATION定義LISTに変換する。
		 *
		 * @param value コンフィグで定義された仕向
		 * @return DESTINATION定義LIST
		 */
		public static MachineDestination convIntToEnum(int value) {
			// Matches on declaration order: 0 is DOM, 3 is CHINA and 4 is TAIWAN, while a value
			// such as 7 or -1 matches nothing, logs an error and returns null.
			for (MachineDestination dest : MachineDestination.values()) {
				if (dest.ordinal() == value) {
					return dest;
				}
			}
			Log.e(TAG, "unknown destination[" + value + "]");
			return null;
		}
	}



















    // Wires the object into every manager it listens to; mApplicationManager, mResourceServer,
    // mQueue and mHandler are set before any registration, because later calls use them.
    public PanelFacade(ControllerManager controllerManager,
                       ApplicationManager applicationManager,
                       ResourceServer resourceServer,
                       StorageManager storageManager,
                       BlockingQueue<MonitorServiceEvent> queue,
                       Handler handler) {

        // Resets the display lists, timer setting, reset target, connect states and mount target
        // to the same defaults their field declarations give.
        mAnnouceDispList = new LinkedHashSet<DispServer.AnnounceDispType>();
        mStateInfoDispList = new LinkedHashSet<DispServer.StateInfoDispType>();

        mIsEnableSettingPrimacyAppliTimer = false;
        mSettingPrimacyAppliTimerSec = -1;

        mSystemResetDispPackageName = Intent.ACTION_MAIN;
        mSystemResetDispClassName = Intent.ACTION_MAIN;
        mHddConnectState = MediaConnectState.INDEFINITE_STATE;
        mRamdiskConnectState = MediaConnectState.INDEFINITE_STATE;
        mMountTarget = ControllerManager.MountTarget.HDD;

        // Only these four arguments are checked; controllerManager and storageManager are stored
        // or passed on as given.
        if(applicationManager == null
         || resourceServer == null
         || queue == null
         || handler == null){
            throw new NullPointerException("On PanelFacade");
        }

        mControllerManager = controllerManager;
        mApplicationManager = applicationManager;
        mResourceServer = resourceServer;
        mQueue = queue;
        mHandler = handler;

        // The wrapper gets this object as its callback target.
        mMediaController = new MediaControllerWrapper(storageManager, this);

        // Each LED driver writes to its own sysfs LED directory; the two string arguments are
        // passed to each driver as given.
        mFaxLed = new LedController("/sys/class/leds/led4/",
                                    "500",
                                    "500");
        mStateLed = new TwinLedController("/sys/class/leds/led3/",
                                          "500",
                                          "500");
        mPatliteLed = new PatliteLedController("/sys/class/leds/led5/",
                                               "500",
                                               "500");

        // Starts with the HDD pending-removal file; notifySystemConfiguration may replace it with
        // the RAM-disk file once the target is known.
        mHddInfoHolder = new FileHddInfoHolder("/data/ricoh/monitorservice/",
                "RetrieveRemoveAplicationDataFromHdd");

        // The list is seeded with a SYSTEM registrant with an empty id and level -1, which is also
        // the current one, so an application registrant with any level above -1 is placed ahead of
        // it.
        overlayRegistrantList = new ArrayList<OverlayRegistrant>();
        currentOverlayRegistrant = new OverlayRegistrant(OverlayType.SYSTEM, "", -1);
        overlayRegistrantList.add(currentOverlayRegistrant);

        mUserDisplay = new UserDisplay(mApplicationManager);

        // Registers with the process-wide panel-state server and keeps it, so later LCD-off and
        // sleep answers can be forwarded there.
        PanelStateServer panelStateServer = ServerManagerHolder.getPanelStateServer();
        panelStateServer.registPanelStateClient(this);
        registPanelStateServer(panelStateServer);

        // mIPanelStateClient holds the readiness flags; it is given this object as its server, so
        // its waits and answers come back through this class.
        mIPanelStateClient = new IPanelStateClient<Void, PrepareSleep, PreviousSleep>("PanelF", null, PrepareSleep.HDD_MOUNT, PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT);
        registPanelStateClient(mIPanelStateClient);
        mIPanelStateClient.registPanelStateServer(this);
        mVoldStateChecker = new VoldStateChecker(handler, mMediaController, this);
        mTouchPanelCalibrationCorrector = new TouchPanelCalibrationCorrector();
        mDeviceIdManager = new DeviceIdManager();

        mMediaViewStateManager = new MediaViewStateManager(this, mApplicationManager, mHandler);
        mMediaSlotSetting = new MediaSlotSetting(this, mApplicationManager);


        // Every readiness flag starts true, so an idle panel with nothing mounted never holds back
        // sleep; later steps set a flag false only while work is pending.
        mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.HDD_MOUNT, true);
        mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT, true);
        mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.SD_UNMOUNT, true);
        mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.USB_UNMOUNT, true);

        // From here on the managers may call back into this object, so all fields they use are
        // already set.
        ServerManagerHolder.getPanelStateManager().registPanelStateListener(this);

        ServerManagerHolder.getPowerStateManager().registPowerStateListener(this);
        ServerManagerHolder.getPowerModeManager().registPowerModeListener(this);

        ServerManagerHolder.setPanelManager(this);

        ServerManagerHolder.getNetworkStateManager().registNetworkStateListener(this);

        mOriginalSystemResetTimer = new SingleTimer(TAG);

        // Asks for the current suppress-sleep setting; the answer arrives later through
        // recvGetSuppressSleepAns.
        mApplicationManager.getSuppressSleepReq();

        mSCErrorManager = new SCErrorManager();

        // Starts the start-up poll last, after every registration.
        startAdjstStartUp();
    }

    // Rejects null because many power-mode checks call this client without a null check.
    public void setPowerClient(PowerServerClient powerServerClient) {
        if(powerServerClient == null){
            throw new NullPointerException("On setPowerClient");
        }
        mPowerServerClient = powerServerClient;
    }

    public void setAppliOfflineServer(AppliOfflineServer appliOfflineServer) {
        if(appliOfflineServer == null){
            throw new NullPointerException("On setAppliOfflineServer");
        }
        mAppliOfflineServer = appliOfflineServer;
    }

    // Only polling happens here: while the value stays on its first constant the method posts
    // itself again every 5 s, and once it moves on the chain of posts ends with nothing else done.
    private void startAdjstStartUp(){
        Log.i(TAG, "startAdjstStartUp");
        // 先頭の AdjustStartUp 値の間は5秒ごとに再確認する
        switch(AndroidFW.getAdjustStartUp().ordinal()){
            case 0:
                // 5秒待って起動
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAdjstStartUp();
                    }
                }, 5*1000);
                break;
            default:
                break;
        }
    }

    // Accessor pair for the component recorded as display owner; no other method reads it.
    @Override
    public void setStartActivityInfo(ComponentName compName) {
        mDispOwner = compName;
    }

    @Override
    public ComponentName getStartActivityInfo() {
        return mDispOwner;
    }

    // Passes the request on unchanged to the application manager.
    @Override
    public void recvDispCheetahHome(EventDispCheetahHome dispCheetahHome){
        Log.i(TAG, "send DispCheetahHome");
        mApplicationManager.sendDispCheetahHome(dispCheetahHome);
    }

    // Only ECO and WEEKLY_CLEAR count among announcements, while any state-info entry counts; for
    // example a set holding only MEDIA_CONFLICT with an empty state list gives false. Both sets
    // are logged first.
    @Override
    public synchronized boolean getSpecialtyDisp() {
        boolean result = false;

        Log.i(TAG,"Show AnnouceDispList");
        for (AnnounceDispType type : mAnnouceDispList) {
            Log.i(TAG,"type="+type);
        }
        Log.i(TAG,"Show StateInfoDispList");
        for (StateInfoDispType type : mStateInfoDispList) {
            Log.i(TAG,"type="+type);
        }

        boolean isAnnounceDisp = false;
        boolean isStateInfoDisp = false;

        if(mAnnouceDispList.contains(AnnounceDispType.ECO) ||
           mAnnouceDispList.contains(AnnounceDispType.WEEKLY_CLEAR)) {
            // ECO表示 or 週間消去のアナウンス表示
            isAnnounceDisp = true;
        }

        if(!mStateInfoDispList.isEmpty()) {
            // ステート情報の表示情報あり
            isStateInfoDisp = true;
        }

        if(isAnnounceDisp || isStateInfoDisp) {
            result = true;
        }

        return result;
    }

    // A LinkedHashSet, so adding a type that is already there does nothing and logging follows
    // first-insertion order; synchronized with the other display-list methods.
    @Override
    public synchronized void setAnnounceDisp(AnnounceDispType type, boolean on) {
        if(on) {
            mAnnouceDispList.add(type);
        } else {
            mAnnouceDispList.remove(type);
        }
        Log.i(TAG,"Show AnnouceDispList");
        for (AnnounceDispType t : mAnnouceDispList) {
            Log.i(TAG,"type="+t);
        }
    }

    // Returns the live internal set rather than a copy, so a caller sees later changes made
    // through setAnnounceDisp.
    @Override
    public synchronized Set<AnnounceDispType> getAnnounceDisp() {
        return mAnnouceDispList;
    }


    // Same add/remove pattern as setAnnounceDisp, for the state-info set that getSpecialtyDisp
    // checks for emptiness.
    @Override
    public synchronized void setStateInfoDisp(StateInfoDispType type, boolean on) {
        if(on) {
            mStateInfoDispList.add(type);
        } else {
            mStateInfoDispList.remove(type);
        }
        Log.i(TAG,"Show StateInfoDispList");
        for (StateInfoDispType t : mStateInfoDispList) {
            Log.i(TAG,"type="+t);
        }
    }

    // A setting of exactly 1.0 enables the timer and the seconds are truncated; for example 1.0
    // with 90.7 gives enabled with 90 s, while a null in either field leaves the old setting as it
    // is.
    @Override
    public void notifyPrimacyAplTimer(ParamSolPowerInfo paramSolPowerInfo) {
        Double settingRaw = paramSolPowerInfo.getPrimacyAplSetting();
        Double secRaw = paramSolPowerInfo.getPrimacyAplTimer();

        Log.i(TAG,"SystemReset Timer Setting");

        if(settingRaw == null || secRaw == null) {
            Log.e(TAG,"Param is null : settingRaw["+settingRaw+"], secRaw["+secRaw+"]");
            return;
        }

        boolean isEnable = (1 == settingRaw.doubleValue());
        int sec = (int)secRaw.doubleValue();
        Log.i(TAG,"Setting : isEnable["+isEnable+"], ["+sec+"]");

        setPrimacyAplTimer(isEnable, sec);
    }

    // 1 means CONNECT and any other non-null value NOT_CONNECT, while null leaves the prior state;
    // the target is chosen first because setFileInfoHoler reads it.
    @Override
    public void notifySystemConfiguration(Sysconfig sysconfig) {
        Integer hddState = sysconfig.getHddConnect();
        Integer ramdiskState = sysconfig.getRamDiskExist();

        Log.v(TAG,"notify Sysconfig: hdd["+hddState+"], ram["+ramdiskState+"]");
        if(hddState != null) {
            if (hddState == 1) {
                setHddConnectState(MediaConnectState.CONNECT);
            } else {
                setHddConnectState(MediaConnectState.NOT_CONNECT);
            }
        }
        if(ramdiskState != null) {
            if (ramdiskState == 1) {
                setRamdiskConnectState(MediaConnectState.CONNECT);
            } else {
                setRamdiskConnectState(MediaConnectState.NOT_CONNECT);
            }
        }
        Log.i(TAG,"Setting: mHddConnectState["+getHddConnectState()
                +"], mRamdiskConnectState["+getRamdiskConnectState()+"]");
        setDiskMountTarget();
        setFileInfoHoler();
    }

    // Plain private accessors for the mount target and the two connect states.
    private void setMountTarget(ControllerManager.MountTarget mountTarget) {
        this.mMountTarget = mountTarget;
    }

    private ControllerManager.MountTarget getMountTarget() {
        return mMountTarget;
    }

    private void setHddConnectState(MediaConnectState connectState) {
        mHddConnectState =connectState;
    }

    private MediaConnectState getHddConnectState() {
        return mHddConnectState;
    }

    private void setRamdiskConnectState(MediaConnectState connectState) {
        mRamdiskConnectState = connectState;
    }

    private MediaConnectState getRamdiskConnectState() {
        return mRamdiskConnectState;
    }

    // RAM_DISK is chosen only when the HDD reports NOT_CONNECT and the RAM disk reports CONNECT;
    // for example hdd 0 with ram 1 picks RAM_DISK, while any unknown HDD state keeps HDD.
    private void setDiskMountTarget() {
        switch(getHddConnectState()) {
        case INDEFINITE_STATE:
        case CONNECT:
            setMountTarget(ControllerManager.MountTarget.HDD);
            break;
        case NOT_CONNECT:
            switch (getRamdiskConnectState()) {
            case INDEFINITE_STATE:
            case NOT_CONNECT:
                setMountTarget(ControllerManager.MountTarget.HDD);
                break;
            case CONNECT:
                setMountTarget(ControllerManager.MountTarget.RAM_DISK);
                break;
            default:
                Log.w(TAG,"setDiskMountTarget: ramdiskConnectState unknown");
                setMountTarget(ControllerManager.MountTarget.HDD);
                break;
            }
            break;
        default:
            Log.w(TAG,"setDiskMountTarget: hddConnectState unknown");
            setMountTarget(ControllerManager.MountTarget.HDD);
            break;
        }
        Log.i(TAG,"Set:DiskMountTarget["+getMountTarget()+"]");
    }

    // Builds a new holder on each call so the pending-removal list follows the target: RAM_DISK
    // uses the RAM-disk file and every other target uses the HDD file.
    private void setFileInfoHoler() {
        ControllerManager.MountTarget mountTarget = getMountTarget();
        Log.i(TAG,"Set: FileDiskInfoHolder["+mountTarget+"]");
        switch (mountTarget) {
        case RAM_DISK:
            mHddInfoHolder = new FileHddInfoHolder("/data/ricoh/monitorservice/",
                    "RetrieveRemoveAplicationDataFromRamdisk");
            break;
        default:
            mHddInfoHolder = new FileHddInfoHolder("/data/ricoh/monitorservice/",
                    "RetrieveRemoveAplicationDataFromHdd");
            break;
        }
    }


    // An enabled setting with 0 or fewer seconds is dropped whole, so the previous values and
    // timer stay; a disabled setting is stored with any number and stops the timer.
    private void setPrimacyAplTimer(boolean isEnable, int sec) {
        // タイマー設定値は0以下の値を受け取らない
        if(isEnable && sec <= 0) {
            return;
        }

        mIsEnableSettingPrimacyAppliTimer = isEnable;
        mSettingPrimacyAppliTimerSec = sec;
        Log.v(TAG,"Change SystemResetTimerSetting : isEnable["+mIsEnableSettingPrimacyAppliTimer+"], Sec["+mSettingPrimacyAppliTimerSec+"]");
        onChangedOriginalSystemResetCondition();
    }


    // A SYSTEM_RESET_FAIL is forwarded in every power mode; other modes are handled only while the
    // controller power mode is one of its first three constants and are logged and dropped
    // otherwise.
    public void recvControllerSystemResetInfo(SystemResetInfo systemResetInfo) {
        SystemResetInfo.Mode mode = systemResetInfo.getMode();

        if(mode == SystemResetInfo.Mode.SYSTEM_RESET_FAIL){
            mApplicationManager.sendSystemResetFail(systemResetInfo.getInterruptRaw());
        }else{
            ControllerPowerMode nowPowerMode = mPowerServerClient.getNowPowerMode();
            // 先頭3つの電源モード(LCD点灯中)のみ受け付ける
            switch(nowPowerMode.ordinal()) {
                case 0:
                case 1:
                case 2:
                    recvSystemResetInfo(new EventSystemResetInfo(systemResetInfo, EventSystemResetInfo.Owner.CONTROLLER));
                    break;
                default:
                    Log.i(TAG,"Ignore SystemReset : PowerMode("+nowPowerMode+") is not Lcd on");
                    break;
            }
        }
    }

    // Requests from the application side skip the power-mode check that controller requests go
    // through.
    public void recvCheetahSystemResetInfo(EventSystemResetInfo systemReset) {
        recvSystemResetInfo(systemReset);
    }

    // Entry point for every reset request, whether from the controller, the application side or
    // the local timer.
    public void recvSystemResetInfo(EventSystemResetInfo systemResetInfo) {
        SystemResetInfo.Mode mode = systemResetInfo.getSystemResetInfo().getMode();

        if(mode == null) {
            Log.w(TAG,"SystemResetInfo : Unknown mode");
            return;
        }

        // 先頭のモードはタイムアップ、2番目は画面遷移
        switch(mode.ordinal()) {
            case 0:
                // A time-up tells the owner-tagged clients, runs a calibration pass at once and
                // closes any open media dialog.
                mApplicationManager.sendSystemResetTimeUp(systemResetInfo.getOwner(), systemResetInfo.getSystemResetInfo().getInterruptRaw());
                mTouchPanelCalibrationCorrector.correctNow();
                mMediaViewStateManager.abortDialog();
                break;
            case 1:
                recvSystemResetChangeDisp(systemResetInfo);
                break;
            default:
                Log.w(TAG,"SystemResetInfo : Cant happen");
                break;
        }
    }

    // チーターより画面遷移問い合わせ
    private void recvSystemResetChangeDisp(EventSystemResetInfo systemResetInfo){
        // When the reset target is the legacy package, or the request is an interrupt, the screen
        // changes at once; otherwise the apps are asked first and the answer arrives in
        // recvSystemResetChangeDispAns.
        if("jp.co.velralio.advop.legacy".equals(mSystemResetDispPackageName)) {
            Log.i(TAG,"recvSystemResetChangeDisp : Show LeagacyUI");
            doSystemResetChangeDisp(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());
        } else if (systemResetInfo.getSystemResetInfo().getInterruptRaw() != null &&
                systemResetInfo.getSystemResetInfo().getInterruptRaw().equals(SystemResetInfo.Interrupt.INTERRUPT.getId())){
            doSystemResetChangeDisp(SystemResetInfo.Interrupt.INTERRUPT.getId());
        }else {
            mApplicationManager.recvSystemResetChangeDispAsk();
        }
    }

    // A false answer leaves the screen unchanged; only true changes it with NOT_INTERRUPT.
    @Override
    public void recvSystemResetChangeDispAns(EventSystemResetChangeDispAns systemResetChangeDispAns) {
        boolean ans = systemResetChangeDispAns.getAns();
        Log.i(TAG,"EventSystemResetChangeDispAns : ans["+ans+"]");
        if(ans){
            doSystemResetChangeDisp(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());
        }
    }

    // Changes the screen at once, without asking the apps first.
    public void recvEngineOffTop(EventEngineOffTop eventEngineOffTop){
        Log.i(TAG,"EngineOffTop");
        doSystemResetChangeDisp(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());
    }

    // Switching screens also withdraws any media-conflict announcement.
    @Override
    public void doSystemResetChangeDisp(Integer interrupt) {
        mApplicationManager.sendSystemResetChangeDisp(mSystemResetDispPackageName, mSystemResetDispClassName, interrupt);
        sendAnnounceDispMediaConflict(false);
    }

    // Points later reset screen changes at the legacy activity until
    // resetAdvopOwnerForceTransition puts back ACTION_MAIN; the conflict announcement is withdrawn
    // at the same time.
    @Override
    public void recvAdvopOwnerForceTransition() {
        Log.i(TAG,"Set SystemResetDisp OCS");
        mSystemResetDispPackageName = "jp.co.velralio.advop.legacy";
        mSystemResetDispClassName = "jp.co.velralio.advop.legacy.act.LCDActivity";
        sendAnnounceDispMediaConflict(false);
    }














    // WAIT means the slot is in a transitional state; onMediaSlotInfoChanged records WAITING_MOUNT
    // so checkMediaSlotWaiting can try again once the slot settles.
    enum RequestMediaMountResult {
        OK,
        NG,
        WAIT
    }






    @Override
    public void resetAdvopOwnerForceTransition() {
        Log.i(TAG, "Set SystemResetDisp Home");
        mSystemResetDispPackageName = Intent.ACTION_MAIN;
        mSystemResetDispClassName = Intent.ACTION_MAIN;
    }


    /**
     * Get foreground application name.
     *
     * @return package name of application.
     */
    @Override
    public String getForegroundAppName() {
        // Reads the top activity of one running task; if the platform returns no task, the result
        // is "NO_RESPONCE".
        List<ActivityManager.RunningTaskInfo> lrti;
        ActivityManager activityManager = (ActivityManager)ServerManagerHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        lrti = activityManager.getRunningTasks(1);
        String appName = "NO_RESPONCE";
        for (ActivityManager.RunningTaskInfo rti : lrti) {
            appName = rti.topActivity.getPackageName();
        }

        return appName;
    }

    // RequiredFunction sets a first answer (true unless absent or containing limit_func_sys) and
    // ConstantUseControllerEngine overrides it when present; a missing package or empty metadata
    // gives false.
    @Override
    public boolean getForegroundAppConstantUseControllerEngine(String packageName) {
        boolean res = false;
        ApplicationInfo appInfo = null;

        try {
            Log.i(TAG, "getFgAppConstUseCTLEngine:name=" + packageName);
            appInfo = ServerManagerHolder.getContext().getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo == null) {
            Log.i(TAG, "appInfo is null");
        } else if (appInfo.metaData == null) {
            Log.i(TAG, "appInfo's metaData is null : " + appInfo);
        } else {
            Bundle metaData = appInfo.metaData;
            Log.i(TAG, "appInfo=" + appInfo);

            String reqfunc = metaData.getString("jp.co.velralio.advop.metadata.RequiredFunction");
            Log.i(TAG, "jp.co.velralio.advop.metadata.RequiredFunction=" + reqfunc);
            if (reqfunc != null) {
                // For example a value of "limit_func_sys,xyz" gives false and any value without
                // that text gives true.
                if (reqfunc.contains("limit_func_sys")) {
                    res = false;
                } else {
                    res = true;
                }
            } else {
                res = false;
            }

            // An explicit ConstantUseControllerEngine entry overrides the RequiredFunction result
            if (metaData.containsKey("jp.co.velralio.advop.metadata.ConstantUseControllerEngine")) {
                res = metaData.getBoolean("jp.co.velralio.advop.metadata.ConstantUseControllerEngine", false);
                Log.i(TAG, "jp.co.velralio.advop.metadata.ConstantUseControllerEngine=" + res);
            } else {
                Log.i(TAG, "jp.co.velralio.advop.metadata.ConstantUseControllerEngine is null");
            }
        }

        return res;
    }

    @Override
    public void recvNotifyMediaSlotInfo(EventNotifyMediaSlotInfo notifyMediaSlotInfo) {
        // Forwards to the slot setting, which calls back into onMediaSlotInfoChanged.
        mMediaSlotSetting.onNotifyMediaSlotInfo(notifyMediaSlotInfo.getMediaPath(),
                notifyMediaSlotInfo.getEnable());
    }

    // Applies a slot's enable or disable; a request the slot cannot take yet is stored as a
    // waiting state and replayed by checkMediaSlotWaiting, and the view manager is told in both
    // cases.
    public void onMediaSlotInfoChanged(String mediaPath, boolean isEnable) {

        MediaMountState state = getMediaMountState(mediaPath);
        if (state == null) {
            Log.e(TAG, "onMediaSlotInfoChanged illegal path:" + mediaPath);
        }

        Log.i(TAG, "onMediaSlotInfoChanged path:" + mediaPath + " state:" + state + " setting:"
                + isEnable);

        if (isEnable) {
            // Enabling an UNMOUNTED slot sends itself a MEDIA_ATTACH; NG leaves nothing waiting.
            RequestMediaMountResult result = requestMediaMounting(mediaPath);
            if (result == RequestMediaMountResult.WAIT) {
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.WAITING_MOUNT);
            }
            mMediaViewStateManager.notifyValidChanged(mediaPath, true);
        } else {
            // Unmounting an UNMOUNTED slot returns true, so only a transitional state leaves
            // WAITING_UNMOUNT behind.
            boolean isAccepted = requestMediaUnmounting(mediaPath);
            if (!isAccepted) {
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.WAITING_UNMOUNT);
            }
            mMediaViewStateManager.notifyValidChanged(mediaPath, false);
        }

    }

    @Override
    public void recvMediaAction(EventMediaAction mediaAction) {

        // Each OS media broadcast moves the slot's state machine only from the states listed for
        // it; in any other state the action is dropped.
        String action = mediaAction.getAction();
        String mediaPath = mediaAction.getMediaPath();

        if ("android.intent.action.MEDIA_ATTACH".equals(action)) {
            // A missing or NORMAL filter lets every attach through; PRE_FILTER lets the first one
            // through and then becomes FILTERED, which drops repeats until the slot settles and
            // updateMediaMountState puts back NORMAL.
            MediaMountFilterState filterState = mWakeupMountFilterMap.get(mediaPath);
            if (filterState == null || filterState == MediaMountFilterState.NORMAL
                    || filterState == MediaMountFilterState.PRE_FILTER) {
                recvMediaAttached(mediaPath);
                if (filterState == MediaMountFilterState.PRE_FILTER) {
                    mWakeupMountFilterMap.put(mediaPath, MediaMountFilterState.FILTERED);
                }
            } else if (filterState == MediaMountFilterState.FILTERED) {
                Log.i(TAG, "recvMediaAction filtered ATTACH");
            } else {
                Log.i(TAG, "recvMediaAction unknown filter in ATTACH");
            }
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // MOUNTED completes a CHEETAH mount only.
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.MOUNTING_CHEETAH) {
                notifyMounted(true, mediaPath, MediaUsedByType.CHEETAH);
                updateMediaMountState(mediaPath, MediaMountState.MOUNTED_CHEETAH);
            }

        } else if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
            // SHARED completes a GW mount, either a fresh one or a change from CHEETAH.
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.MOUNTING_GW
                    || mediaMountState == MediaMountState.CHANGING_GW) {
                notifyMounted(true, mediaPath, MediaUsedByType.GW);
                updateMediaMountState(mediaPath, MediaMountState.MOUNTED_GW);
            }

        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            // UNMOUNTED completes whichever step was waiting for the volume to leave the OS.
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.CHANGING_GW) {
                // During a change to GW, mass storage is enabled only if it is not already on;
                // otherwise the slot stays in CHANGING_GW.
                if (!mMediaController.isUsbMassStorageEnabled(mediaPath)) {
                    notifyMounted(false, mediaPath, MediaUsedByType.CHEETAH);
                    mMediaController.enableUsbMassStorage(mediaPath);
                    updateMediaMountState(mediaPath, MediaMountState.MOUNTING_GW);
                }
            } else if (mediaMountState == MediaMountState.MOUNTING_CHEETAH) {
                notifyMounted(true, mediaPath, MediaUsedByType.CHEETAH);
                updateMediaMountState(mediaPath, MediaMountState.NG_MOUNTED_CHEETAH);
            } else if (mediaMountState == MediaMountState.CHANGING_CHEETAH) {
                notifyMounted(false, mediaPath, MediaUsedByType.GW);
                mMediaController.mountVolume(mediaPath);
                updateMediaMountState(mediaPath, MediaMountState.MOUNTING_CHEETAH);
            } else if (mediaMountState == MediaMountState.UNMOUNTING_CHEETAH) {
                notifyMounted(false, mediaPath, MediaUsedByType.CHEETAH);
                updateMediaMountState(mediaPath, MediaMountState.UNMOUNTED);
            } else if (mediaMountState == MediaMountState.UNMOUNTING_GW) {
                notifyMounted(false, mediaPath, MediaUsedByType.GW);
                updateMediaMountState(mediaPath, MediaMountState.UNMOUNTED);
            }

        } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) ||
                Intent.ACTION_MEDIA_REMOVED.equals(action)) {
            // Removal reports the bad removal and tells the user that owned the mount; each
            // removal path ends in UNMOUNTED.
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.MOUNTED_CHEETAH
                    || mediaMountState == MediaMountState.CHANGING_GW
                    || mediaMountState == MediaMountState.NG_MOUNTED_CHEETAH
                    || mediaMountState == MediaMountState.UNMOUNTING_CHEETAH) {
                mMediaViewStateManager.notifyBadRemoval(mediaPath);
                notifyMounted(false, mediaPath, MediaUsedByType.CHEETAH);
            } else if (mediaMountState == MediaMountState.MOUNTED_GW
                    || mediaMountState == MediaMountState.CHANGING_CHEETAH
                    || mediaMountState == MediaMountState.UNMOUNTING_GW) {
                mMediaViewStateManager.notifyBadRemoval(mediaPath);
                notifyMounted(false, mediaPath, MediaUsedByType.GW);
            } else if (mediaMountState == MediaMountState.ATTACHED
                    || mediaMountState == MediaMountState.MOUNTING_CHEETAH
                    || mediaMountState == MediaMountState.MOUNTING_GW) {
                mMediaViewStateManager.notifyBadRemoval(mediaPath);
            } else if (mediaMountState == MediaMountState.UNMOUNTED) {
                mMediaViewStateManager.notifyRemovedOnUnmounted(mediaPath);
            }
            updateMediaMountState(mediaPath, MediaMountState.UNMOUNTED);
            // The conflict announcement is withdrawn only if the removed media is the one that
            // caused it and the announcement is still listed.
            if (mConflictControllerMediaPath.equals(mediaPath)
                    && mAnnouceDispList.contains(AnnounceDispType.MEDIA_CONFLICT)) {
                sendAnnounceDispMediaConflict(false);
            }

        } else if (Intent.ACTION_MEDIA_NOFS.equals(action)) {
            // A volume without a file system during a CHEETAH mount becomes NG_MOUNTED_CHEETAH, as
            // the unmounted case does.
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.MOUNTING_CHEETAH) {
                notifyMounted(true, mediaPath, MediaUsedByType.CHEETAH);
                updateMediaMountState(mediaPath, MediaMountState.NG_MOUNTED_CHEETAH);
            }

        }

    }

    // An unknown path only logs.
    public void removeTimeupWaitingMountTask(String mediaPath) {
        Log.e(TAG, "removeTimeupWaitingMountTask() mediaPath=" + mediaPath);
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            mHandler.removeCallbacks(mTimeupWaitingMountTaskSd);
        } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
            mHandler.removeCallbacks(mTimeupWaitingMountTaskUsb);
        } else {
            Log.e(TAG, "removeTimeupWaitingMountTask() invalid mediaPath");
        }
    }

    // Cancels any pending post first, so repeated calls keep a single timeout that restarts its
    // 20000 ms count.
    public void setTimeupWaitingMountTask(String mediaPath, MediaUsedByType mediaUsedByType) {
        removeTimeupWaitingMountTask(mediaPath);
        Log.e(TAG, "setTimeupWaitingMountTask() mediaPath=" + mediaPath);

        TimeupWaitingMountTask task;
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            task = mTimeupWaitingMountTaskSd;
        } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
            task = mTimeupWaitingMountTaskUsb;
        } else {
            Log.e(TAG, "setTimeupWaitingMountTask() invalid mediaPath=" + mediaPath);
            return;
        }

        task.setMediaUsedByType(mediaUsedByType);
        mHandler.postDelayed(task, 20000);
    }

    // Never returns null: any path other than the SD or USB path gives UNMOUNTED.
    public MediaMountState getMediaMountState(String mediaPath) {
        MediaMountState state;
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            state = mMountStateSD;
        } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
            state = mMountStateUSB;
        } else {
            Log.e(TAG, "getMediaMountState() invalid mediaPath=" + mediaPath);
            state = MediaMountState.UNMOUNTED;
        }
        return state;
    }

    // Every slot state change goes through here so that timeouts, wakeup filters, the view,
    // waiting requests and sleep readiness all follow the new state in this order.
    private void updateMediaMountState(String mediaPath, MediaMountState state) {

        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            Log.i(TAG, "updateMediaMountState() mMountStateSD:" + mMountStateSD + " to " + state);
            mMountStateSD = state;
        } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
            Log.i(TAG, "updateMediaMountState() mMountStateUSB:" + mMountStateUSB + " to " + state);
            mMountStateUSB = state;
        } else {
            Log.e(TAG, "updateMediaMountState() invalid mediaPath=" + mediaPath);
        }

        // Arms or cancels the 20 s timeout before anything else reacts to the new state.
        changeTimeupWaitingMountTask(mediaPath, state);

        // Settled states end any wakeup filtering for the slot.
        if (state == MediaMountState.MOUNTED_CHEETAH || state == MediaMountState.MOUNTED_GW
                || state == MediaMountState.NG_MOUNTED_CHEETAH
                || state == MediaMountState.UNMOUNTED) {
            mWakeupMountFilterMap.put(mediaPath, MediaMountFilterState.NORMAL);
        }

        mMediaViewStateManager.notifyMediaMountStateChanged(mediaPath, state);

        // May call requestMediaMounting or requestMediaUnmounting, which can call this method
        // again for the same path.
        checkMediaSlotWaiting(mediaPath);

        // UNMOUNTED lets the slot's previous-sleep item proceed; every other state holds sleep
        // back.
        if (state == MediaMountState.UNMOUNTED) {
            if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
                mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.SD_UNMOUNT, true);
            } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
                mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.USB_UNMOUNT, true);
            }
        } else {
            if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
                mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.SD_UNMOUNT, false);
            } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
                mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.USB_UNMOUNT, false);
            }
        }
    }

    // Only MOUNTING_GW arms a timeout; settled states cancel it and the other transitional states
    // leave it as it is.
    private void changeTimeupWaitingMountTask(String mediaPath, MediaMountState state) {
        Log.i(TAG, "changeTimeupWaitingMountTask mediaPath=" + mediaPath + " state=" + state);
        if (!mIsTopMfpIconRegisted) {
            // TopMFPアイコン登録されていない場合は何もしない
            return;
        }

        switch (state) {
        case UNMOUNTED:
        case MOUNTED_CHEETAH:
        case MOUNTED_GW:
        case NG_MOUNTED_CHEETAH:
            removeTimeupWaitingMountTask(mediaPath);
            break;
        case MOUNTING_GW:
            setTimeupWaitingMountTask(mediaPath, MediaUsedByType.GW);
            break;
        case ATTACHED:
        case MOUNTING_CHEETAH:
        case CHANGING_CHEETAH:
        case CHANGING_GW:
        case UNMOUNTING_CHEETAH:
        case UNMOUNTING_GW:
            break;
        default:
            Log.e(TAG, "illegal state " + state);
            break;
        }
    }

    // Unknown paths read as NONE.
    private MediaMountWaitingState getMediaMountWaitingState(String mediaPath) {
        MediaMountWaitingState waitingState;
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            waitingState = mMountWaitingStateSD;
        } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
            waitingState = mMountWaitingStateUSB;
        } else {
            Log.e(TAG, "getMediaMountWaitingState() invalid mediaPath=" + mediaPath);
            waitingState = MediaMountWaitingState.NONE;
        }
        return waitingState;
    }

    private void setMediaMountWaitingState(String mediaPath, MediaMountWaitingState waitingState) {
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            Log.i(TAG, "setWaitingState path:" + mediaPath + " state:"
                    + mMountWaitingStateSD + "->" + waitingState);
            mMountWaitingStateSD = waitingState;
        } else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
            Log.i(TAG, "setWaitingState path:" + mediaPath + " state:"
                    + mMountWaitingStateUSB + "->" + waitingState);
            mMountWaitingStateUSB = waitingState;
        } else {
            Log.e(TAG, "setMediaMountWaitingState() invalid mediaPath=" + mediaPath);
        }
    }













    // Replays a stored request once the slot settles: a mount wanted on UNMOUNTED is tried again,
    // an unmount wanted on a mounted state is sent, and a request already met is cleared.
    private void checkMediaSlotWaiting(String mediaPath) {
        MediaMountState state = getMediaMountState(mediaPath);
        MediaMountWaitingState waitingState = getMediaMountWaitingState(mediaPath);
        // getMediaMountState and getMediaMountWaitingState never return null, so this return is
        // not taken for the SD and USB paths.
        if (state == null || waitingState == null) {
            return;
        }

        switch (state) {

        case UNMOUNTED:
            switch (waitingState) {
            case WAITING_MOUNT:
                requestMediaMounting(mediaPath);
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.NONE);
                break;

            case WAITING_UNMOUNT:
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.NONE);
                break;
            default:
                break;
            }
            break;

        case ATTACHED:
        case MOUNTING_CHEETAH:
        case MOUNTING_GW:
        case CHANGING_CHEETAH:
        case CHANGING_GW:
        case UNMOUNTING_CHEETAH:
        case UNMOUNTING_GW:
            break;

        case MOUNTED_CHEETAH:
        case MOUNTED_GW:
        case NG_MOUNTED_CHEETAH:
            switch (waitingState) {
            case WAITING_MOUNT:
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.NONE);
                break;

            case WAITING_UNMOUNT:
                requestMediaUnmounting(mediaPath);
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.NONE);
                break;
            default:
                break;
            }
            break;

        default:
            Log.e(TAG, "illegal state " + state);
            break;
        }
    }

    // Maps the path to its media type for the application manager; an unknown path sends nothing.
    private void notifyMounted(boolean isMounted, String mediaPath, MediaUsedByType mountTarget) {
        final Type mediaType;
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            mediaType = MediaControllerWrapper.Type.SD_CARD;
            if (isMounted && mountTarget == MediaUsedByType.CHEETAH) {
            }
        } else if (MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
            mediaType = MediaControllerWrapper.Type.USB_MEMORY;
        } else {
            Log.e(TAG,  "notifyMounted() invalid mediaPath=" + mediaPath);
            return;
        }

        mApplicationManager.notifyMediaMounted(isMounted, mediaType, mountTarget);
    }

    /**
     * {@inheritDoc}
     * @param mediaSlotInfoAsk
     */
    @Override
    public void recvMediaSlotInfoAsk(EventMediaSlotInfoAsk mediaSlotInfoAsk) {
        // Passes the ask on unchanged to the application manager.
        mApplicationManager.recvMediaSlotInfoAsk(mediaSlotInfoAsk);
    }

    /**
     * {@inheritDoc}
     * @param mediaSlotInfoAns
     */
    @Override
    public void recvMediaSlotInfoAns(EventMediaSlotInfoAns mediaSlotInfoAns) {
        // The answer is handled as a slot setting change, the same way as recvNotifyMediaSlotInfo.
        mMediaSlotSetting.onNotifyMediaSlotInfo(
                mediaSlotInfoAns.getMediaPath(), mediaSlotInfoAns.getEnable());
    }

    /**
     * Handles an attached media
     *
     * @param mediaPath The path of media
     */
    public void recvMediaAttached(String mediaPath) {
        // A disabled slot ignores the attach and its state stays as it was.
        if (mediaPath == null) {
            Log.e(TAG, "recvMediaAttached media path is null.");
        } else if (mMediaSlotSetting.isEnable(mediaPath)) {// Judge whether the media slot is enabled or not
            // Marks the slot ATTACHED before asking who uses it, so its answer lands in a
            // non-UNMOUNTED state.
            updateMediaMountState(mediaPath, MediaMountState.ATTACHED);
            recvMediaUsedByAsk(mediaPath);
        } else {
            Log.i(TAG, "MediaSlot is Disabled.");
        }
    }

    /**
     * {@inheritDoc}
     * @param mediaPath
     *            The path of media
     */
    @Override
    public void recvMediaUsedByAsk(String mediaPath) {
        String foregroundAppName = getForegroundAppName();
        // With the legacy app in front, the media goes straight to the GW path without asking;
        // otherwise the answer arrives in recvMediaUsedByAns.
        if ("jp.co.velralio.advop.legacy".equals(foregroundAppName)) {
            enableMediaController(mediaPath);
        } else {
            Log.i(TAG, "Get ForegroundAppName[" + foregroundAppName + "]");
            mApplicationManager.recvMediaUsedByAsk(mediaPath);
        }
    }

    /**
     * {@inheritDoc}
     * @param mediaUsedByAns
     *            Medium use answer notification event
     */
    @Override
    public void recvMediaUsedByAns(EventMediaUsedByAns mediaUsedByAns) {
        // A badly formed answer, a "NO_RESPONCE" app name or a CHEETAH answer all mount for
        // CHEETAH; only a well-formed GW answer goes through enableMediaController.
        final String reqAppName = mediaUsedByAns.getAppName();
        final String mediaPath = mediaUsedByAns.getMediaPath();
        // The media may have been removed while the ask was pending; an UNMOUNTED slot drops the
        // answer.
        if (getMediaMountState(mediaPath) == MediaMountState.UNMOUNTED) {
            Log.i(TAG, "media[" + mediaPath + "] is already removed.");
            return;
        }

        boolean useCheetah = false;

        if (!isMediaUsedByAnsCorrectArg(mediaUsedByAns)) {
            useCheetah = true;
        }

        if ("NO_RESPONCE".equals(reqAppName)) {
            useCheetah = true;
        } else if (mediaUsedByAns.getUsedBy().equals(MediaUsedByType.CHEETAH)) {
            useCheetah = true;
        }

        if (useCheetah) {
            final String path = mediaUsedByAns.getMediaPath();
            mMediaController.mountVolume(path);
            updateMediaMountState(path, MediaMountState.MOUNTING_CHEETAH);
        } else {
            final String path = mediaUsedByAns.getMediaPath();
            enableMediaController(path);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void recvPressedMediaButton() {
        // Passed on unchanged to the media view manager.
        mMediaViewStateManager.recvPressedMediaButton();
    }

    /**
     * {@inheritDoc}
     * @param mediaUnmountAns
     *            Charge-top Unmount answer notification event
     */
    @Override
    public void recvMediaUnmountAns(EventMediaUnmountAns mediaUnmountAns) {
        // Passed on unchanged to the media view manager.
        mMediaViewStateManager.recvMediaUnmountAns(mediaUnmountAns);
    }


    /**
     * To mount the media
     *
     * @param mediaPath Path of the media to mount
     * @return Mount-request's result
     */
    public RequestMediaMountResult requestMediaMounting(String mediaPath) {
        // UNMOUNTED starts a new attach cycle when the OS sees a volume, transitional states give
        // WAIT and any mounted state gives OK with nothing done.
        MediaMountState state = getMediaMountState(mediaPath);
        Log.i(TAG, "requestMounting path[" + mediaPath + "] state[" + state + "]");

        final RequestMediaMountResult result;
        switch (state) {
        case UNMOUNTED:
            final String extState = mMediaController.getExternalStorageState(mMediaController
                    .getMediaType(mediaPath));

            if ("unmounted".equals(extState) || "nofs".equals(extState)) {
                // Only media the OS reports as unmounted or without a file system is attached.
                EventMediaAction event = new EventMediaAction();
                event.setAction("android.intent.action.MEDIA_ATTACH");
                event.setMediaPath(mediaPath);
                mApplicationManager.recvMediaAction(event);
                result = RequestMediaMountResult.OK;
            } else {
                Log.i(TAG, "Media is already removed. state:" + extState);
                result = RequestMediaMountResult.NG;
            }
            break;
        case ATTACHED:
        case MOUNTING_CHEETAH:
        case MOUNTING_GW:
        case CHANGING_CHEETAH:
        case CHANGING_GW:
        case UNMOUNTING_CHEETAH:
        case UNMOUNTING_GW:
            result = RequestMediaMountResult.WAIT;
            break;
        case MOUNTED_CHEETAH:
        case MOUNTED_GW:
        case NG_MOUNTED_CHEETAH:
            Log.i(TAG, "Media is already mounted.");
            result = RequestMediaMountResult.OK;
            break;
        default:
            Log.e(TAG, "illegal state " + state);
            result = RequestMediaMountResult.NG;
            break;
        }

        return result;
    }

    /**
     * To unmount the media
     *
     * @param mediaPath path of the media to unmount
     * @return If it was possible to unmount, it returns true
     */
    public boolean requestMediaUnmounting(String mediaPath) {
        // UNMOUNTED returns true with nothing done, transitional states return false, and each
        // mounted state starts the matching unmount.
        boolean ret = true;
        MediaMountState state = getMediaMountState(mediaPath);
        Log.i(TAG, "requestUnmounting path[" + mediaPath + "] state[" + state + "]");

        switch (state) {
        case UNMOUNTED:
            // Nop
            break;
        case ATTACHED:
        case MOUNTING_CHEETAH:
        case MOUNTING_GW:
        case CHANGING_CHEETAH:
        case CHANGING_GW:
        case UNMOUNTING_CHEETAH:
        case UNMOUNTING_GW:
            // Cannot execute.
            ret = false;
            break;
        case MOUNTED_CHEETAH:
            mMediaController.unmountVolume(mediaPath);
            updateMediaMountState(mediaPath, MediaMountState.UNMOUNTING_CHEETAH);
            break;
        case MOUNTED_GW:
            mMediaController.unmountVolume(mediaPath);
            updateMediaMountState(mediaPath, MediaMountState.UNMOUNTING_GW);
            break;
        // An NG mount has no mounted volume to remove, so the slot goes straight to UNMOUNTED
        // after clients are told.
        case NG_MOUNTED_CHEETAH:
            notifyMounted(false, mediaPath, MediaUsedByType.CHEETAH);
            updateMediaMountState(mediaPath, MediaMountState.UNMOUNTED);
            break;
        default:
            Log.e(TAG, "illegal state " + state);
            ret = false;
            break;
        }

        return ret;
    }

    // Checks id, appName and usedByRaw in that order and stops at the first null; -1 is accepted,
    // and any other raw value must convert without IllegalArgumentException.
    private boolean isMediaUsedByAnsCorrectArg(EventMediaUsedByAns mediaUsedByAns) {
        boolean correct = true;
        Integer id = mediaUsedByAns.getId();
        String appName = mediaUsedByAns.getAppName();
        Integer usedByRaw = mediaUsedByAns.getUsedByRaw();

        if (id == null) {
            Log.e(TAG, "ERR : MediaUsedByAns Id is null");
            correct = false;
        } else if (appName == null) {
            Log.e(TAG, "ERR : MediaUsedByAns appName is null");
            correct = false;
        } else if (usedByRaw == null) {
            Log.e(TAG, "ERR : MediaUsedByAns usedByRaw is null");
            correct = false;
        } else {
            try {
                if (usedByRaw.intValue() != -1) {
                    MediaUsedByType.convRawToEnum(usedByRaw);
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "ERR : MediaUsedByAns usedBy is illegal[" + usedByRaw + "]");
                e.printStackTrace();
                correct = false;
            }
        }
        return correct;
    }

    // Only one slot may be used by GW: for SD the USB slot is checked and for USB the SD slot is
    // checked, and a taken peer makes this media mount for CHEETAH with a conflict announcement.
    private void enableMediaController(String mediaPath) {
        {
        String usedByGwMedia = MediaControllerWrapper.Type.SD_CARD.getPath();
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            usedByGwMedia = MediaControllerWrapper.Type.USB_MEMORY.getPath();
        }
        final boolean isAlreadyUsed = mMediaController.isUsbMassStorageEnabled(usedByGwMedia);

        if (!isAlreadyUsed) {
            Log.i(TAG, "Media(" + mediaPath + ") is used by GW");
            mMediaController.enableUsbMassStorage(mediaPath);
            updateMediaMountState(mediaPath, MediaMountState.MOUNTING_GW);
        } else {
            Log.i(TAG, "Media(" + usedByGwMedia
                    + ") is already used by GW. Cannot use Media("
                    + mediaPath + ") by GW");
            sendAnnounceDispMediaConflict(true);
            mConflictControllerMediaPath = mediaPath;

            // Mounts to use by cheetah
            mMediaController.mountVolume(mediaPath);
            updateMediaMountState(mediaPath, MediaMountState.MOUNTING_CHEETAH);
        }
        }
    }

    // Showing only broadcasts; hiding also removes MEDIA_CONFLICT from the local list and clears
    // the conflict path.
    private void sendAnnounceDispMediaConflict(boolean isShow) {
        // Broadcast to GW
        mApplicationManager.sendAnnounceDispMediaConflict(isShow);
        // Send UI
        if (isShow == false) {
            setAnnounceDisp(DispServer.AnnounceDispType.MEDIA_CONFLICT, isShow);
            mConflictControllerMediaPath = "";
        }
    }

    // An unknown or null type reads as UNMOUNTED.
    @Override
    public MediaMountState getMountState(Type mediaType) {
        MediaMountState mediaMountState;

        if (mediaType == MediaControllerWrapper.Type.SD_CARD) {
            mediaMountState = mMountStateSD;
        } else if (mediaType == MediaControllerWrapper.Type.USB_MEMORY) {
            mediaMountState = mMountStateUSB;
        } else {
            Log.w(TAG, "getMountState() invalid mediaType=" + mediaType);
            return MediaMountState.UNMOUNTED;
        }

        Log.i(TAG,  "getMountState(" + mediaType + ") mediaMountState=" + mediaMountState);

        return mediaMountState;
    }

    // Only MOUNTED_GW gives GW; every other state, including UNMOUNTED and an unknown type, gives
    // CHEETAH.
    @Override
    public MediaUsedByType getMountTarget(Type mediaType) {
        MediaMountState mediaMountState;

        if (mediaType == MediaControllerWrapper.Type.SD_CARD) {
            mediaMountState = mMountStateSD;
        } else if (mediaType == MediaControllerWrapper.Type.USB_MEMORY) {
            mediaMountState = mMountStateUSB;
        } else {
            Log.w(TAG,  "getMountTarget() invalid mediaType=" + mediaType );
            return MediaUsedByType.CHEETAH;
        }

        return (mediaMountState == MediaMountState.MOUNTED_GW) ? MediaUsedByType.GW : MediaUsedByType.CHEETAH;
    }

    // Returns "" for an unknown type or while the slot is MOUNTED_GW; otherwise the slot's path,
    // even when nothing is mounted.
    @Override
    public String getMediaPath(Type mediaType) {
        MediaMountState mediaMountState;
        String mediaPath;

        if (mediaType == MediaControllerWrapper.Type.SD_CARD) {
            mediaMountState = mMountStateSD;
            mediaPath = MediaControllerWrapper.Type.SD_CARD.getPath();
        } else if (mediaType == MediaControllerWrapper.Type.USB_MEMORY) {
            mediaMountState = mMountStateUSB;
            mediaPath = MediaControllerWrapper.Type.USB_MEMORY.getPath();
        } else {
            Log.w(TAG, "getMediaPath() invalid mediaType=" + mediaType);
            return "";
        }

        if (mediaMountState == MediaMountState.MOUNTED_GW) {
            mediaPath = "";
        }

        return mediaPath;
    }

    @Override
    public String getStorageState(Type mediaType) {
        return mMediaController.getExternalStorageState(mediaType);
    }

    // Moves a mounted slot between CHEETAH and GW; the change finishes later through the UNMOUNTED
    // and SHARED broadcasts in recvMediaAction.
    @Override
    public boolean changeMountTarget(Type mediaType, MediaUsedByType mountTarget) {
        final boolean ret;

        final String mediaPath = mediaType.getPath();
         if (mountTarget == MediaUsedByType.GW) {
            final boolean canChange = canChangeGWMount(mediaType);
            if (!canChange) {
                // Nop.
                Log.i(TAG, "AnotherMedia is already used by GW. Cannot use Media("
                        + mediaPath + ") by GW");
                ret = false;
            } else {
                Log.i(TAG, "Media(" + mediaPath + ") is used by GW");
                MediaMountState state = getMediaMountState(mediaPath);
                // Only MOUNTED_CHEETAH and NG_MOUNTED_CHEETAH start a change; any other state is
                // logged, yet the call still returns true.
                if (state == MediaMountState.MOUNTED_CHEETAH) {
                    mMediaController.unmountVolume(mediaPath);
                    updateMediaMountState(mediaPath, MediaMountState.CHANGING_GW);
                } else if (state == MediaMountState.NG_MOUNTED_CHEETAH) {
                    // An NG mount has no volume to unmount, so mass storage is enabled directly,
                    // and only when it is not already on.
                    boolean isEnabled = mMediaController.isUsbMassStorageEnabled(mediaPath);
                    if (!isEnabled) {
                        notifyMounted(false, mediaPath, MediaUsedByType.CHEETAH);
                        mMediaController.enableUsbMassStorage(mediaPath);
                        updateMediaMountState(mediaPath, MediaMountState.MOUNTING_GW);
                    }
                } else {
                    Log.e(TAG, "changeMountState[" + mediaPath
                            + "] : illegal state[" + state + "]");
                }
                ret = true;
            }
        } else if (mountTarget == MediaUsedByType.CHEETAH) {
            Log.i(TAG, "Media(" + mediaPath + ") GW->Cheetah.");
            // The CHEETAH direction does not check the current state.
            mMediaController.disableUsbMassStorage(mediaPath);
            updateMediaMountState(mediaPath, MediaMountState.CHANGING_CHEETAH);
            ret = true;
        } else {
            Log.e(TAG, "changeMountTarget() invalid mountTarget="
                    + mountTarget);
            ret = false;
        }

        return ret;
    }

    // Blocks GW only while the other slot is MOUNTED_GW or CHANGING_GW.
    private boolean canChangeGWMount(Type mediaType) {
        final boolean ret;
        final Type anotherMeiaType;

        if (mediaType == MediaControllerWrapper.Type.SD_CARD) {
            anotherMeiaType = MediaControllerWrapper.Type.USB_MEMORY;
        } else {
            anotherMeiaType = MediaControllerWrapper.Type.SD_CARD;
        }
        MediaMountState mountState = getMountState(anotherMeiaType);
        switch (mountState) {
        case MOUNTED_GW:
        case CHANGING_GW:
            // Cannot mount other media, cause use by GW.
            ret = false;
            break;
        default:
            ret = true;
            break;
        }

        return ret;
    }

    /**
     * To mount the media on wakeup
     */
    private void mountMediaOnWakeup() {
        // Initialize wakeup-mount-filter
        mWakeupMountFilterMap.clear();

        // For each slot recorded as mounted by onPrepareSleep, either restores an NG mount
        // directly or sends a MEDIA_ATTACH to itself and sets PRE_FILTER so a second attach from
        // the OS is dropped.
        for (Type mediaType : Type.values()) {
            final String mediaPath = mediaType.getPath();
            Boolean ismounted = mWakeupMediaMountStateMap.get(mediaPath);
            if (ismounted != null && ismounted) {
                final String extState = mMediaController.getExternalStorageState(mediaType);
                if ("nofs".equals(extState)) {
                    notifyMounted(true, mediaPath, MediaUsedByType.CHEETAH);
                    updateMediaMountState(mediaPath, MediaMountState.NG_MOUNTED_CHEETAH);
                } else if ("unmounted".equals(extState)) {
                    // A self-attach is sent only if the slot's state is still UNMOUNTED; otherwise
                    // the slot is left to its current state.
                    if (MediaMountState.UNMOUNTED.equals(getMediaMountState(mediaPath))) {
                        Log.i(TAG, "mountMediaOnWakeup to ATTACH_SELF");
                        EventMediaAction event = new EventMediaAction();
                        event.setAction("android.intent.action.MEDIA_ATTACH");
                        event.setMediaPath(mediaPath);
                        mApplicationManager.recvMediaAction(event);

                        // Enable PRE FILTER
                        mWakeupMountFilterMap.put(mediaPath, MediaMountFilterState.PRE_FILTER);
                    } else {
                        Log.w(TAG, "mountMediaOnWakeup on MoniServState " + getMediaMountState(mediaPath));
                    }
                } else {
                    Log.i(TAG, "mountMediaOnWakeup on ExtState " + extState);
                }
            }
        }

        // Cleared so the next wakeup remounts only what was mounted before that sleep.
        mWakeupMediaMountStateMap.clear();
    }

    @Override
    public void notifyVoldState(boolean isIdle) {
        // Notify to GW.
        mApplicationManager.notifyVoldState(getVoldState());

        // A mountable vold turns this service's state-LED request off and any other result asks
        // for red; the request goes through the application manager rather than straight to
        // recvTwinLedWrite.
        EventTwinLedWrite event = new EventTwinLedWrite();
        event.setAppName("jp.co.velralio.advop.monitorservice");
        event.setLedNo(TwinLedNo.STATE);
        if (getVoldState()) {
            event.setCtrlFlag(TwinLedCtrlFlag.OFF);
        } else {
            event.setCtrlFlag(TwinLedCtrlFlag.RED_ON);
        }
        mApplicationManager.recvTwinLedWrite(event);

        mMediaViewStateManager.notifyVoldState(isIdle);
    }

    @Override
    public boolean getVoldState() {
        // Mountability is decided by the checker alone.
        return mVoldStateChecker.isVoldMountable();
    }

    @Override
    public void notifyVoldException(String mediaPath) {
        mVoldStateChecker.notifyException(mediaPath);
    }

    @Override
    public void recvOcsStateAsk(EventOcsStateAsk ocsStateAsk) {
        mApplicationManager.recvOcsStateAsk(ocsStateAsk);
    }

    @Override
    public void recvOcsStateAns(EventOcsStateAns ocsStateAns) {
        // A -1 answer or a repeat of the last answer counts as illegal; for example 3, 3, 3 gives
        // counts 1 then 2, and the ask stops, while a changed answer resets the count and asking
        // goes on.
        final int ans = ocsStateAns.getAns();

        if (ans == -1) {
            // Judgment ILLEGAL state
            mOcsIllegalAnsCount += 1;
            Log.i(TAG, "OCS State Ans is ILLEGAL : Set OcsIllegalAnsCount["
                    + mOcsIllegalAnsCount + "]");
        } else if (ans == mPastOcsResponce) {
            mOcsIllegalAnsCount += 1;
            Log.i(TAG, "OCS State Ans is equal to past[" + ans + "] : Set OcsIllegalAnsCount["
                    + mOcsIllegalAnsCount + "]");
        } else {
            // Clear counter and keep
            mOcsIllegalAnsCount = 0;
            mPastOcsResponce = ans;
        }

        // Stop asking once the answer has been illegal twice in a row.
        if (mOcsIllegalAnsCount < 2) {
            putNextOcsStateAsk();
        } else {
            Log.e(TAG, "************ LUI is ILLEGAL STATE ************");
        }
    }



	private static final int RETRY_CHANGE_FONT_PRIORITY = 1000;
	
	private static final int OCS_STATE_WAIT_TIME = 30000;
	


	
	
	

	
	
	
	

	// Posts one ask 30000 ms later; recvOcsStateAns decides whether to post the next, so asks form
	// a chain rather than a fixed timer.
	private void putNextOcsStateAsk() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EventOcsStateAsk eventOcsStateAsk = new EventOcsStateAsk();
				MonitorServiceEvent event = new MonitorServiceEvent();
				event.setName(EventOcsStateAsk.getResourceName());
				event.setObject(eventOcsStateAsk);
				try {
					// put may block until the queue has room.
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
		
		// Only the FAX LED has a single-color driver; any other number is logged.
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
		
		// The state and Patlite LEDs each keep their own request table and refresh rule.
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
		// The table is updated before the refresh so it reflects this request.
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
		// The Patlite driver is written only when the request that wins changes; for example a
		// second app asking RED_ON while RED_ON already wins writes nothing.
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
		// OFF deletes the app's entry; ON and BLINK both replace it.
		if (LedCtrlFlag.OFF.equals(ledCtrlFlag)) {
			mFaxLedReqList.remove(reqAppName);
		} else {
			mFaxLedReqList.put(reqAppName, ledCtrlFlag);
		}
	}

	// State LED's Current Setting
	private void setStateLedReqList(String reqAppName, TwinLedCtrlFlag ledCtrlFlag)
	{
		// Only RED_ON and YELLOW_BLINK are stored; any other flag is ignored and the app's earlier
		// entry stays.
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
		// Five flags are stored; YELLOW_ON and any other flag are ignored and leave the app's
		// earlier entry in place.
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
	
	private TwinLedCtrlFlag getNowPatliteLedReq()
	{
		// Priority runs RED_ON, RED_BLINK, YELLOW_BLINK, BLUE_BLINK, then BLUE_ON; for example A
		// with BLUE_ON and B with YELLOW_BLINK gives YELLOW_BLINK, and an empty table gives OFF.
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
		// Maps each flag to a steady or blinking color; anything else, OFF included, turns the LED
		// off.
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
		// A blinking fax LED is held steady on during sleep and the flag records that blinking
		// must come back at wakeup.
		if (mFaxLedReqList.containsValue(LedCtrlFlag.BLINK)) {
			isFaxLEDWakeBlink = true;
			mFaxLed.on();
		}

		
		/* State LED */
		isStateLEDWakeBlink = false;
		// The state LED is held steady yellow only when yellow blink is the winning request and
		// mStateLed.isMiconBlink() is false.
		if (!mStateLedReqList.containsValue(TwinLedCtrlFlag.RED_ON) &&
				mStateLedReqList.containsValue(TwinLedCtrlFlag.YELLOW_BLINK) &&
				mStateLed.isMiconBlink() == false) {
			isStateLEDWakeBlink = true;
			mStateLed.on(TwinColorOn.YELLOW);
		}
		
		/* Patlite LED's */
		patliteLEDSleepState = null;
		// Records the steady form of the winning Patlite request: blinks are turned on steady now,
		// while RED_ON and BLUE_ON already show steady and need no write.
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
		// The fax and state LEDs are refreshed from the current request tables, not from what was
		// shown before sleep, so requests that changed during sleep take effect.
		if (isFaxLEDWakeBlink) {
			refleshFaxLed();
		}

		if (isStateLEDWakeBlink) {
			refleshStateLed();
		}
		
		if (patliteLEDSleepState != null) {
			// Restore the Patlite LED only if the request changed from the sleep state
			TwinLedCtrlFlag nowTwinLedCtrlFlag = getNowPatliteLedReq();
			if (!patliteLEDSleepState.equals(nowTwinLedCtrlFlag)) {
				refleshPatliteLed(nowTwinLedCtrlFlag);
			}
		}
		
		// Cleared so a wakeup without a matching sleep restores nothing.
		isFaxLEDWakeBlink = false;
		isStateLEDWakeBlink = false;
		patliteLEDSleepState = null;
	}
	
	
	/************************************************************
	 * Font priority
	 ************************************************************/
	public void recvChangeFontPriority(EventChangeFontPriority changeFontPriority) {
		// -1 means the destination is not yet known, so the event is posted again 1000 ms later;
		// the count is logged at 1, 5, 10, 15 and so on.
		int md = mResourceServer.getMachineDestination();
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
		// The same event object is put back on the queue, so the retry comes back through
		// recvChangeFontPriority.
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
		// Five destinations make sure the gen file is in place, TAIWAN makes sure the twn file is,
		// and CHINA renames nothing; a reboot request follows whatever the rename result, and an
		// unknown value skips both.
		MachineDestination destination = MachineDestination.convIntToEnum(md);
		if (destination != null) {
			Log.i(TAG, "tryChangeFontPriority MachineDestination[" + destination + "]");
			switch (destination) {
			case DOM:
			case NA:
			case EU:
			case ASIA:
			case KOREA:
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
			mApplicationManager.sendRebootForChangeFontPriority(false);
		}
	}
	
	// Renames oldName to newName in path unless newName already exists; for example with gen
	// present nothing happens and the result is false, which is also what a missing source or a
	// failed rename gives.
	private boolean renameFile(String path, String newName, String oldName) {
		boolean isSuccess = false;
		String genPath = path + newName;

		File file = new File(path + oldName);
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
		
	// Returns the state before the change so callers can tell what they came from.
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
		// Every state change passes through here, so the retry count and the HDD_MOUNT sleep
		// readiness always follow the current state.
		HddMountState preState = mHddMountState;
		mHddMountState = nextState;
		Log.i(TAG, "setHddMountState : " + preState + " -> " + mHddMountState);
		
		// Reset the mount retry count on every state change
		mRetryCountHddMount = 0;
		
		// Only UNMOUNT and UNMOUNT_GIVEUP let sleep proceed; every mount or unmount still in
		// progress, and MOUNT itself, hold it back.
		switch (mHddMountState) {
		case UNMOUNT:
		case UNMOUNT_GIVEUP:
			mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.HDD_MOUNT, true);
			break;
		case MOUNT_REQUESTING:
		case MOUNT:
		case UNMOUNT_REQUESTING:
		case MOUNT_REQUESTING_WAITING_UNMOUNT:
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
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
	
	// The message goes out only on a change and names the disk the current target points at:
	// RAM_DISK reports RAM-disk availability and any other target HDD availability.
	private void setUserCanUseDisk(boolean canUse) {
		if (mUserCanUseHdd != canUse) {
			Log.i(TAG, "setCanUserUseDisk : " + mUserCanUseHdd + " -> " + canUse);
			mUserCanUseHdd = canUse;
			// Notify availability of the current mount target
			switch (mMountTarget) {
			case RAM_DISK:
				mApplicationManager.sendCtlRamdiskAvailability(mUserCanUseHdd);
				break;
			case HDD:
			default:
				mApplicationManager.sendCtlHddAvailability(mUserCanUseHdd); 
				break;
			}

		}
	}
	
	// A null reason or client is not stored, so requests such as internal retries with a null
	// client get no callback.
	private void addTryHddMountClient(EventTryHddMount.Reason reason, EventTryHddMount.TryHddMountClient client) {
		if (reason != null && client != null) {
			mTryHddMountClientMap.put(reason, client);
		}
	}
	
	private Map<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> getTryHddMountClientMap() {
		return mTryHddMountClientMap;
	}
	
	private void clearTryHddMountClientMap() {
		mTryHddMountClientMap.clear();
	}




	// With 1000 ms between attempts, a mount is tried up to 30 times: the failure that raises the
	// count to 30 gives up and marks CAN_NOT_MOUNT_HDD if no verdict existed yet.
	private static final int MAX_HDD_MOUNT_RETRY_COUNT = 30;
	// Shares mRetryCountHddMount with mounting, which setHddMountState resets on every state
	// change, so an unmount is tried up to 5 times before UNMOUNT_GIVEUP.
	private static final int MaxEtcHddUnmountRetryCount = 5;




	@Override
	public void recvNfsMountInfo(NfsMountInfo info) {
		// Reads only the info block for the current target; any target other than RAM_DISK reads
		// the HDD block.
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
		case RAM_DISK:
			NfsMountInfo.RamDiskInfo ramInfo = info.getRamDiskInfo();
			if (ramInfo != null) {
				recvNfsMountInfoRamdisk(ramInfo);
			}
			break;
		}
	}

	private void recvNfsMountInfoHdd(NfsMountInfo.HddInfo info) {
		// Only a ready value of 1 starts a mount attempt; any other value does nothing.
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
		// The client is stored before anything else so every outcome path below can answer it
		// through recvHddMountResult.
		this.addTryHddMountClient(event.getReason(), event.getClient());
		EventTryHddMount.Reason reason = event.getReason();
		Log.i(TAG, "recvHddMount Reason[" + reason
				+ "], isCanAccessHdd[" + isCanAccessHdd()
				+ "], mHddMountState[" + getHddMountState()
				+ "], mCanMountHddState[" + mCanMountHddState + "]");
		// wait mount list
		if ( mWaitMountList.containsKey(reason) ) {
			// Only the three gating reasons are tracked; retries and other reasons leave the list
			// untouched.
			mWaitMountList.put(reason, true);
		}
		// A package update overrides a sleep-time block and allows disk access for the update.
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
		// Always returns true; the real outcome reaches the client later through its callback.
		return true;
	}

	private boolean recvHddMountCantAccessHdd(EventTryHddMount event) {
		HddMountState preState = getHddMountState();
		// A pending mount is dropped back to UNMOUNT, a mount waiting to be undone also ends
		// unmounted, and every other state is only logged; waiting clients always hear false.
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
		if (HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT.equals(preState)) {
			// A mount that was waiting to be undone is reported to unmount clients as finished.
			recvHddUnmountResult(true);
		}
		return false;

	}

	private boolean recvHddMountCanAccessHdd(EventTryHddMount event) {
		EventTryHddMount.Reason reason = event.getReason();
		// Gating and start reasons go through the start logic; HDD_MOUNT_RETRY is the internal
		// step that actually runs a mount.
		switch(reason) {
		case NFS_MOUNT_READY:
		case CONNECTED_TO_CONTROLLER:
		case TOP_MFPICON_REGISTED:
		case PACKAGE_UPDATE:
		case APPLI_OFFLINE_SYS_FLASE:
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
			// Once mounting failed at boot, no new attempt starts until a sleep or offline unmount
			// sets TRY_MOUNT_HDD again.
			if (mCanMountHddState.equals(CanMountHddState.CAN_NOT_MOUNT_HDD)) {
				Log.i(TAG, "HDD Mount is Alread failure in booting");
				recvHddMountResult(false);
				break;
			}
			if (EventTryHddMount.Reason.PACKAGE_UPDATE.equals(event.getReason()) == false){
				// case of not PACKAGE_UPDATE
				if ( mWaitMountList.containsValue(false)) {
					// For example NFS ready and icon registered with no controller connection yet
					// gives false, and the client is answered at once.
					Log.i(TAG, "HDD Mount is not Ready : " + mWaitMountList);
					recvHddMountResult(false);
					break;
				}
			}
			// Enters MOUNT_REQUESTING and re-enters recvHddMount synchronously with a retry
			// reason, which leads to doMount.
			setHddMountState(HddMountState.MOUNT_REQUESTING);
			recvHddMount(new EventTryHddMount(EventTryHddMount.Reason.HDD_MOUNT_RETRY, null));
			break;
		case MOUNT:
			Log.i(TAG, "IE recvHddMountConnectedToController in State[" + preState + "]");
			recvHddMountResult(true);
			break;
		// A mount asked for during an unmount is remembered and started by unmountSuccess once the
		// disk is free.
		case UNMOUNT_REQUESTING:
			setHddMountState(HddMountState.UNMOUNT_REQUESTING_WAITING_MOUNT);
			break;
		// A mount asked for while a mount was waiting to be undone cancels the undo, so unmount
		// clients hear false.
		case MOUNT_REQUESTING_WAITING_UNMOUNT:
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
		// Only MOUNT_REQUESTING calls the controller; a waiting undo ends unmounted, and other
		// states answer at once.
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

	private void doMount() {
		// The controller reports asynchronously; the callback runs mountSuccess or mountFail,
		// which move the state machine on.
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
		// The returned previous state tells whether an unmount was asked for while this mount was
		// running.
		HddMountState preState = setHddMountState(HddMountState.MOUNT);
		if ( mCanMountHddState.equals(CanMountHddState.TRY_MOUNT_HDD) ){
			setNextCanMountHddState(CanMountHddState.CAN_MOUNT_HDD);
		}
		// The stored flag makes later uninstalls remove their data from this disk.
		if (mHddInfoHolder.isEnabelControllerHdd() == false ) {
			Log.i(TAG, "mEnableControllerHdd is changed");
			mHddInfoHolder.setEnableControllerHdd();
		}

		// When pending removals were started, the mount result waits until the last one answers in
		// retrieveRemoveApplicationDataResult.
		boolean doRetrieve = retrieveRemoveAplicationDataFromHdd();
		if (doRetrieve == false) {
			recvHddMountResult(true);
		} else {
			Log.w(TAG, "Delay sendCtlHddAvailability");
		}

		// An unmount asked for during the mount is started right away on the handler.
		if (preState == HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT) {
			setHddMountState(HddMountState.UNMOUNT_REQUESTING);
			putHddUnmountTaskNow();
		}
	}

	private void mountFail() {
		// Counted before the checks, so the first failure gives 1.
		mRetryCountHddMount++;
		Log.i(TAG, "Mount is Fail[" + mRetryCountHddMount + "]");
		if (getHddMountState() == HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT) {
			setHddMountState(HddMountState.UNMOUNT);
			recvHddMountResult(false);
			recvHddUnmountResult(true);
		} else if (mRetryCountHddMount < MAX_HDD_MOUNT_RETRY_COUNT) {
			putNextHddMountTask();
		} else {
			setHddMountState(HddMountState.UNMOUNT);
			if ( mCanMountHddState.equals(CanMountHddState.TRY_MOUNT_HDD) ){
				setNextCanMountHddState(CanMountHddState.CAN_NOT_MOUNT_HDD);
			}
			recvHddMountResult(false);
		}
	}

	private void recvHddMountResult(boolean result) {
		Map<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> map = getTryHddMountClientMap();
		// Every stored client hears the result and the map is then cleared, so each client is
		// answered at most once per result.
		for(Map.Entry<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> e: map.entrySet()) {
			EventTryHddMount.TryHddMountClient c = e.getValue();
			c.recvTryHddMountResult(result);
		}
		boolean isUserCanUseHdd = false;
		// The disk counts as usable only after a successful mount, outside a package update and
		// with access allowed.
		if (result && !isNowPackageUpdating()){
			isUserCanUseHdd = isCanAccessHdd();
		}
		setUserCanUseDisk(isUserCanUseHdd);
		clearTryHddMountClientMap();
	}

	private boolean retrieveRemoveAplicationDataFromHdd() {
		Set<String> packageNameList = mHddInfoHolder.getAllRetrieveRemoveAplicationDataFromHdd();
		for(String packageName: packageNameList) {
			// Every name is added before any removal starts, so the set can only empty after each
			// listed package has answered, even if an answer arrives during the loop.
			mNowRetrieveRemoveApplicationData.add(packageName);
		}
		for(String packageName: packageNameList) {
			Log.w(TAG, "retrieveRemoveAplicationDataFromHdd : packageName[" + packageName + "]");
			removeApplicationDataFromHdd(this, packageName);
		}
		// True tells mountSuccess to hold back the mount result.
		return !packageNameList.isEmpty();
	}

	// Posts the next retry 1000 ms later through the queue rather than calling doMount directly.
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
		// Posted instead of called inline so the retry runs after the current callback returns.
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

	// Always returns false; clients hear the outcome through recvHddUnmountResult.
	@Override
	public boolean recvHddUnmount(EventTryHddUnmount event) {
		this.addTryHddUnmountClient(event.getClient());
		EventTryHddUnmount.Reason reason = event.getReason();
		Log.i(TAG, "recvHddUnmount Reason[" + reason + "], mHddMountState[" + getHddMountState() + "], mCanMountHddState[" + mCanMountHddState + "]");
		// Ending a package update withdraws disk access granted for it.
		if (EventTryHddUnmount.Reason.PACKAGE_UPDATE.equals(event.getReason())) {
			// packege update
			setNowPackageUpdating(false);
			setCanAccessHdd(false);
		}
		// Sleep (POWER_MODE) and APPLI_OFFLINE re-arm the boot-time mount check by resetting it to
		// TRY_MOUNT_HDD; shutdown and package update keep the current verdict.
		switch(reason) {
		case POWER_MODE:
		case APPLI_OFFLINE:
			setNextCanMountHddState(CanMountHddState.TRY_MOUNT_HDD);
			// falls through
		case SHUTDOWN:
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
		// Availability is withdrawn before the state machine moves, so no client sees the disk as
		// usable while it is being unmounted.
		setUserCanUseDisk(false);
		HddMountState preState = getHddMountState();
		switch(preState) {
		case UNMOUNT:
		case UNMOUNT_GIVEUP:
			Log.i(TAG, "IE recvHddUumountPanelSleep in State[" + getHddMountState() + "]");
			recvHddUnmountResult(true);
			break;
		case MOUNT_REQUESTING:
			setHddMountState(HddMountState.MOUNT_REQUESTING_WAITING_UNMOUNT);
			break;
		case MOUNT:
			// With a wakeup already scheduled, the unmount is not tried and the disk is marked
			// UNMOUNT_GIVEUP.
			if ( isNeedHddUnmountGiveup() == false ) {
				setHddMountState(HddMountState.UNMOUNT_REQUESTING);
				// Re-enters recvHddUnmount synchronously with the retry reason, which leads to
				// doUnmount.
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
		// A mount waiting on this unmount is dropped and its clients hear false.
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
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
		// Only UNMOUNT_REQUESTING calls the controller; other states answer or switch at once.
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
		// A mount asked for during the unmount wins: the disk stays mounted and both sides hear
		// the result.
		case UNMOUNT_REQUESTING_WAITING_MOUNT:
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
		// The controller reports asynchronously; the callback runs unmountSuccess or unmountFail.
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
		// A mount asked for during the unmount starts right away on the handler.
		if ( preState == HddMountState.UNMOUNT_REQUESTING_WAITING_MOUNT) {
			setHddMountState(HddMountState.MOUNT_REQUESTING);
			putHddMountTaskNow();
		}
	}

	private void unmountFail() {
		mRetryCountHddMount++;
		Log.i(TAG, "Unmount is Fail[" + mRetryCountHddMount + "]");
		// A mount asked for during the unmount wins, so the disk is treated as still mounted.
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













    






	// Posts the next unmount retry 1000 ms later through the queue.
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
	
	// Posted so the unmount retry runs after the current mount callback returns.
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
	
	public boolean isNeedHddUnmountGiveup() {
		return mNeedHddUnmountGiveup;
	}
	// Logs only when the value changes.
	public void setNeedHddUnmountGiveup(boolean isSet) {
		if (isSet != mNeedHddUnmountGiveup) {
			mNeedHddUnmountGiveup = isSet;
			Log.i(TAG, "setNeedHddUnmountGiveup : [" + mNeedHddUnmountGiveup + "]");
		}
	}

	// Every waiting client hears the result, then the set is cleared.
	private void recvHddUnmountResult(boolean result) {

		for (EventTryHddUnmount.TryHddUnmountClient client : getTryHddUnmountClientSet()) {
			client.recvTryHddUnmountResult(result);
		}

		clearTryHddUnmountClientSet();

	}

	public boolean isNowPackageUpdating() {
		return mNowPackageUpdating;
	}

	// Written by the PACKAGE_UPDATE mount and unmount and by wakeup; it blocks availability while
	// true.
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

	// True only when mounted, with no pending removals, outside a package update and with the
	// asked target current; for example a mounted HDD asked for RAM_DISK gives false.
	private boolean getCtlDiskAvailability(ControllerManager.MountTarget mountTarget) {
		Log.i(TAG, "getCtlDiskAvailability : mDiskMountState["
				+ getHddMountState() + "], mNowRetrieveRemoveApplicationData["
				+ mNowRetrieveRemoveApplicationData + "], mNowPackageUpdating["
				+ isNowPackageUpdating() + "]mountTarget[" + mountTarget + "]");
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

	// Data is removed now only if the controller disk is enabled, the package is not being
	// replaced, and the disk is mounted and accessible; otherwise the name is stored for the next
	// mount.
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

		// Power, suppress and offline changes are blocked before the request goes out and released
		// in removeApplicationDataFromHddResult.
		setRejectRemoveApplicationDataFromHdd(packageName, true);
		mControllerManager.removeApplicationDataFromHdd(hddClient,
				packageName, getMountTarget());

	}

	@Override
	public void removeApplicationDataFromHddResult(String packageName,
			boolean removeResult) {

		// A success clears any stored entry and a first failure stores one; a failure with an
		// entry already stored leaves it.
		boolean hasRetrieveInfo = mHddInfoHolder
				.isExistRetrieveRemoveAplicationDataFromHdd(packageName);

		if (removeResult) {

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

		// Releases the blocks set in removeApplicationDataFromHdd, whatever the result.
		setRejectRemoveApplicationDataFromHdd(packageName, false);

		// Only removals started by retrieveRemoveAplicationDataFromHdd are tracked here; an
		// ordinary uninstall leaves the set empty.
		if (!mNowRetrieveRemoveApplicationData.isEmpty()) {
			retrieveRemoveApplicationDataResult(packageName, removeResult);
		}

	}

	private void retrieveRemoveApplicationDataResult(String packageName,
			boolean removeResult) {

		mNowRetrieveRemoveApplicationData.remove(packageName);

		if (mNowRetrieveRemoveApplicationData.isEmpty()) {
			// The held-back mount result is sent once the last package answers, using the state at
			// that moment.
			recvHddMountResult(HddMountState.MOUNT.equals(getHddMountState()));
		}
	}

	private synchronized void setRejectRemoveApplicationDataFromHdd(
			String packageName, boolean reject) {

		// PowerModeのCUT & STRを変えさせないようにする
		Set<PowerMode> targetPowerModeList = new HashSet<PowerMode>();
		// Blocks the CUT and STR power modes, returning suppress and the three offline modes, each
		// keyed by reason and package name, so several packages can hold blocks at once.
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
		// Wakeup clears the package-update flag and the give-up flag, then finishes the wireless
		// and LED steps left from sleep.
		setNowPackageUpdating(false);

		setNeedHddUnmountGiveup(false);

		/* Connect for Interface */
		checkWirelessInterfaceForWakeup();

		refreshLedForWakeup();
	}

	@Override
	public void notifyPanelState(PowerPanelServer.PanelState panelState) {
		// A repeated state does nothing; a change re-checks the reset timer and starts calibration
		// only when the LCD turns on.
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
		// Passed on to setEnableOriginalPanelManagement, which acts only when the value changes.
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
		// Re-checks the reset timer only on a real change.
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

	// A timer task whose runnable triggers a non-reset time-up, tagged with MONITOR_SERVICE as
	// owner.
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

	private void onChangedOriginalSystemResetCondition() {
		// The setting in seconds is passed as both timing arguments of SingleTimer.start; when the
		// conditions no longer hold, the timer is stopped.
		if (isNeedOriginalSystemReset()) {
			mOriginalSystemResetTimer.start(
					new OriginalSystemResetTimerTask(TAG, mHandler),
					mSettingPrimacyAppliTimerSec,
					mSettingPrimacyAppliTimerSec);

		} else {
			mOriginalSystemResetTimer.stop();
		}
	}

	private boolean isNeedOriginalSystemReset() {
		PowerPanelServer.PanelState panelState = getPanelState();

		ControllerPowerMode nowPowerMode = mPowerServerClient
				.getNowPowerMode();

		boolean isNeedPowerMode;
		// Needs the timer setting on, original panel management on, the LCD on, and one of the
		// three low power modes; for example LCD_ON in STR with both settings on gives true, while
		// the same in STANBY gives false.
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

	private void doOriginalSystemReset(boolean isSystemReset) {

		// false sends one TIME_UP owned by MONITOR_SERVICE; true sends TIME_UP owned by CONTROLLER
		// followed by a SYSTEM_RESET-mode event, and recvSystemResetInfo dispatches each by its
		// mode's ordinal.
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
		// The listener is added without a duplicate check, so registering twice gives two calls
		// per touch.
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
		// Passes the event to each registered listener in order.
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


		// Reaching LCD off in one of the three low power modes runs a full system reset.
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
		// Asks the registered panel-state server.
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
		// Runs the readiness client first, then blocks disk access and starts an unmount if one is
		// needed, closes the media dialog and unmounts media, and last resets the mount gates for
		// reset reasons.
		Log.i(TAG, "onPrepareSleep");

		mIPanelStateClient.onPrepareSleep(reason, needWaitAppNameList);

		// Hddの停止待ち
		setCanAccessHdd(false);

		// A false HDD_MOUNT flag means the disk is not unmounted yet, so a POWER_MODE unmount is
		// started.
		if (!mIPanelStateClient.getReadyToPrepareSleepList().get(
				PrepareSleep.HDD_MOUNT)) {
			recvHddUnmount(new EventTryHddUnmount(EventTryHddUnmount.Reason.POWER_MODE, null));
		}

		mMediaViewStateManager.abortDialog();
		// Each slot not already unmounted or unmounting gets an unmount request, and is recorded
		// so mountMediaOnWakeup can mount it again.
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

		// Controller-type resets require a new controller connection before the next mount, and
		// the two reset-all reasons also require NFS ready again.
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
		// Forwarded unchanged to the panel-state server.
		mPanelStateServer.onPrepareSleepAns(appName);
	}












    @Override
    public void onPreviousSleep(PanelStateClient.PanelStateChangeReason reason, List<String> needWaitAppNameList) {
        // Holds blinking LEDs steady and pauses vold checking before the readiness client's
        // previous-sleep step can complete.
        mIPanelStateClient.onPreviousSleep(reason, needWaitAppNameList);

        refreshLedForSleep();
        mVoldStateChecker.pause();

        // Before sleeping for FORCE_REASON_SLEEPING, the NFS mount readiness is cleared so the
        // mount has to report ready again after wakeup.
        switch (reason) {
        case FORCE_REASON_SLEEPING:
            mWaitMountList.put(EventTryHddMount.Reason.NFS_MOUNT_READY, false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPreviousSleepAns(String appName) {
        // Forwarded unchanged to the panel-state server.
        mPanelStateServer.onPreviousSleepAns(appName);
    }

    @Override
    public void notifyWillWakeupNextTime() {
        // Makes any later unmount give up at once rather than retry, until wakeup clears the flag.
        setNeedHddUnmountGiveup(true);
    }

    @Override
    public void doSystemResetRebootSleep() {
        // Runs the full reset form, with the CONTROLLER-owned time-up.
        doOriginalSystemReset(true);
    }

    @Override
    public void onStartShutdownAsk() {
        // A shutdown ask withdraws the media conflict announcement.
        sendAnnounceDispMediaConflict(false);
    }

    @Override
    public void notifyPowerMode(PowerModeListener.ControllerPowerMode powerMode) {
        if (powerMode == null) {
            Log.e(TAG, "notifyPowerMode : powerMode is null");
            return;
        }
        // The first mode and each change are handled; a repeat is ignored.
        if ((mLatestNotifiedPowerMode == null) || (!powerMode.equals(mLatestNotifiedPowerMode))) {
            PowerModeListener.ControllerPowerMode pastPowerMode = mLatestNotifiedPowerMode;
            mLatestNotifiedPowerMode = powerMode;
            Log.i(TAG, "notifyPowerMode : " + pastPowerMode + " -> " + mLatestNotifiedPowerMode);
            switch (mLatestNotifiedPowerMode) {
            // Entering NIGHT__OR__NIGHT_PRINT from the first three modes runs the system reset only
            // once the LCD has already finished turning off.
            case NIGHT__OR__NIGHT_PRINT:

                // Moving into NIGHT__OR__NIGHT_PRINT from one of the first three modes runs a
                // system reset only if the LCD is already off; arriving from ENGINE_OFF or STR
                // only logs.
                if (pastPowerMode != null) {
                    switch (pastPowerMode) {
                    case STANBY:
                    case HEATER_OFF:
                    case LOW__OR__LOW_PRINT:
                        if (isLcdOffCompleted()) {
                            Log.i(TAG, "Now Lcd off : Do SystemReset");
                            doOriginalSystemReset(true);
                        }
                        break;
                    case NIGHT__OR__NIGHT_PRINT:
                        Log.e(TAG, "CH");
                        break;
                    case ENGINE_OFF:
                    case STR:
                        Log.i(TAG, "Ei");
                        break;
                    default:
                        break;
                    }
                }
                break;
            default:
                break;
            }

            // The modes fall into two groups, STANBY to LOW__OR__LOW_PRINT and
            // NIGHT__OR__NIGHT_PRINT to STR.
            // onChangedOriginalSystemResetCondition runs only when a transition crosses from one
            // group to the other, never on a move within a group.
            switch (mLatestNotifiedPowerMode) {
            case STANBY:
            case HEATER_OFF:
            case LOW__OR__LOW_PRINT:
                // For example STR to STANBY re-checks the timer, while STANBY to HEATER_OFF does
                // not.
                if (pastPowerMode != null) {
                    switch (pastPowerMode) {
                    case STANBY:
                    case HEATER_OFF:
                    case LOW__OR__LOW_PRINT:
                        break;
                    case NIGHT__OR__NIGHT_PRINT:
                    case ENGINE_OFF:
                    case STR:
                    	onChangedOriginalSystemResetCondition();
                        break;
                    default:
                        Log.e(TAG, "pastPowerMode is default.");
                        break;
                    }
                }
                break;
            case NIGHT__OR__NIGHT_PRINT:
            case ENGINE_OFF:
            case STR:
                if (pastPowerMode != null) {
                    switch (pastPowerMode) {
                    case STANBY:
                    case HEATER_OFF:
                    case LOW__OR__LOW_PRINT:
                    	onChangedOriginalSystemResetCondition();
                        break;
                    case NIGHT__OR__NIGHT_PRINT:
                    case ENGINE_OFF:
                    case STR:
                        break;
                    default:
                        Log.e(TAG, "pastPowerMode is default.");
                        break;
                    }
                }
                break;
            default:
                Log.e(TAG, "mLatestNotifiedPowerMode is default.");
                break;
            }
        }

    }

    @Override
    public void notifySuppressAns(SuppressMode mode) {
        // Any suppress answer closes the media dialog.
        mMediaViewStateManager.abortDialog();
    }



    @Override
    public void onCatsConnected() {
        // Connection clears the debug-log state and the pending disconnect log, mounts media again
        // from before sleep, then starts vold checking.
        resetAlreadyGetDebugInfo();
        cancelGetDebugLogNetworkDisconnectedOnFrist();
        mountMediaOnWakeup();
        mVoldStateChecker.start();
    }

    @Override
    public void onPrepareNetworkDisconnect() {
    }

    @Override
    public void onNetworkDisconnectConfirm() {
    }

    @Override
    public void onNetworkDisconnectConfirmAns() {
    }

    // Cancels and forgets the pending debug-log save, if there is one.
    private void cancelGetDebugLogNetworkDisconnectedOnFrist() {
        if (mGetDebugLogNetworkDisconnectedOnFrist != null) {
            Log.i(TAG, "cancelGetDebugLogNetworkDisconnectedOnFrist");
            mHandler.removeCallbacks(mGetDebugLogNetworkDisconnectedOnFrist);
            mGetDebugLogNetworkDisconnectedOnFrist = null;
        }

    }

    @Override
    public void onNetworkDisconnectedOnFirst() {
        // A new disconnect replaces any pending save, so only the last one within 10 s saves a
        // log, and a connection before then cancels it.
        cancelGetDebugLogNetworkDisconnectedOnFrist();
        Log.i(TAG, "onNetworkDisconnectedOnFirst : Set EventSaveDebugLog delay[10000]");

        mGetDebugLogNetworkDisconnectedOnFrist = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onNetworkDisconnectedOnFirst : Set EventSaveDebugLog");
                ServerManagerHolder.getMonitorServiceEventHandler()
                        .putEvent(new EventSaveDebugLog("DISCONNECTED_ON_FIRST_TIME"));
            }
        };
        mHandler.postDelayed(mGetDebugLogNetworkDisconnectedOnFrist, 10000L);
    }

    @Override
    public void onNetworkDisconnectedRetryOver() {
        // Saves a debug log at once, with no delay or cancel.
        ServerManagerHolder.getMonitorServiceEventHandler().putEvent(new EventSaveDebugLog("DISCONNECTED_RETRY_OVER"));
    }

    @Override
    public void onRecvAppliOfflineResult(AppliOfflineMode mode) {
        // Every offline result but ONLINE closes the media dialog and withdraws the media conflict
        // announcement.
        switch (mode) {
        case OFFLINE_SYS:
        case OFFLINE_APL:
        case OFFLINE_NW:
        case COND_OFFLINE_SYS:
        case COND_OFFLINE_APL:
        case REBOOT_OFFLINE_SYS:
        case REBOOT_OFFLINE_APL:
            sendAnnounceDispMediaConflict(false);
            mMediaViewStateManager.abortDialog();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean isNowLogouting() {
        return mIsNowLogouting;
    }

    private void setNowLogouting(boolean isNowLogouting) {
        // Logs only on a real change.
        if (mIsNowLogouting != isNowLogouting) {
            boolean past = mIsNowLogouting;
            mIsNowLogouting = isNowLogouting;
            Log.i(TAG, "Changed NowLogouting : " + past + " -> " + mIsNowLogouting);
        }
    }

    @Override
    public void recvNotifyLogoutStart(EventNotifyLogoutStart notifyLogoutStart) {
        setNowLogouting(true);
    }

    @Override
    public void recvLogoutAsk(EventLogoutAsk logoutAsk) {
        setNowLogouting(true);
    }

    @Override
    public void recvLogoutResult(EventLogoutResult logoutResult) {
        setNowLogouting(false);
    }

    @Override
    public void recvCerState(EventCerState cerState) {
        // A null reason is ignored; the first known reason is only stored, and later changes also
        // notify the media view, for example null to A stores only, then A to B notifies.
        if ((cerState.getReason() != null) && (!cerState.getReason().equals(getCerStateReason()))) {
            String pastReason = getCerStateReason();
            Log.i(TAG, "CerState changed [" + pastReason + "]->[" + cerState.getReason() + "]");
            setCerStateReason(cerState.getReason());
            if (pastReason != null) {
                mMediaViewStateManager.notifyCerStateChanged();
            }
        }
    }

    public String getCerStateReason() {
        return mCerStateReason;
    }

    public void setCerStateReason(String cerStateReason) {
        this.mCerStateReason = cerStateReason;
    }

    public boolean isSuppressSleep() {
        return mSuppressSleep;
    }

    // Stores and logs every value, including repeats.
    public void setSuppressSleep(boolean suppressSleep) {
        this.mSuppressSleep = suppressSleep;
        Log.i(TAG, "setSuppressSleep : " + mSuppressSleep);
    }

    @Override
    public void recvNotifySuppressSleep(EventNotifySuppressSleep notifySuppressSleep) {
        setSuppressSleep(notifySuppressSleep.getEnable());
    }

    @Override
    public void recvGetSuppressSleepAns(EventGetSuppressSleepAns getSuppressSleep) {
        setSuppressSleep(getSuppressSleep.getEnable());
    }

    /**
     * Sleep is refused with a reason only for panel state SLEEP while suppress sleep is on. A
     * null return means there is no objection.
     */
    private String judgeSuppressSleep(PowerPanelServer.PanelState state) {
        // Only SLEEP can be rejected; every other state gives null.
        String reason = null;
        switch (state) {
        case SLEEP:
            if (isSuppressSleep()) {
                reason = SLEEP_REJECT_SUPPRESS_SLEEP;
            }
            break;
        default:
            break;
        }
        return reason;
    }


    @Override
    public void recvOverlayRegister(EventOverlayRegister event) {
        // A null id is only logged, and an id already current or listed is ignored whatever its
        // level.
        if( event.getId() == null){
            Log.w(TAG, "id is null.");
        }else{
            OverlayRegistrant registrant = new OverlayRegistrant(event.getOverlayType(), event.getId(), event.getDisplayLevel());
            if( !registrant.equals(currentOverlayRegistrant) && !overlayRegistrantList.contains(registrant)){
                addOverlayRegistrantList(registrant);
                updateOverlayRegistrant();
            }
        }
    }

    @Override
    public void recvOverlayUnregister(EventOverlayUnregister event) {
        // Removal matches by id only; if the removed one was on top, the next highest is shown.
        if( currentOverlayRegistrant == null ){
            Log.w(TAG, "currentOverlayRegistrant is null.");
        }else{
            //level is unnecessary when remove()
            overlayRegistrantList.remove(new OverlayRegistrant(event.getOverlayType(), event.getId(), 0));
            updateOverlayRegistrant();
        }
    }

    private void addOverlayRegistrantList(OverlayRegistrant registrant) {
        // Keeps the list in descending level: the new entry goes before the first lower one, so
        // equal levels keep arrival order; for example levels 5 and -1 with a new 3 give 5, 3, -1.
        for (int i = 0; i < overlayRegistrantList.size(); i++) {
            if (registrant.getLevel() > overlayRegistrantList.get(i).getLevel()) {
                overlayRegistrantList.add(i, registrant);
                return;
            }
        }
        // lowest level so far: append at the end
        overlayRegistrantList.add(registrant);
    }

    private void updateOverlayRegistrant() {
        //1st
        OverlayRegistrant registrant = overlayRegistrantList.isEmpty() ? null : overlayRegistrantList.get(0);
        if( registrant == null || registrant.equals(currentOverlayRegistrant)){
            return;
        }

        //0.APP
        if( registrant.getType().equals(OverlayType.APPLICATION)){
            mApplicationManager.sendOverlayShow(registrant.getId());
        }

        //1.APP
        if( currentOverlayRegistrant != null && currentOverlayRegistrant.getType().equals(OverlayType.APPLICATION)){
            mApplicationManager.sendOverlayDelete(currentOverlayRegistrant.getId());
        }

        currentOverlayRegistrant = registrant;
    }


    @Override
    public PanelServer.EmmcErasedBlockCount getEmmcErasedBlockCount() {
        // All three fields start as "" and are filled only when the command output splits on
        // spaces into at least three parts; for example "12 340 56" gives minimum 12, maximum 340
        // and average 56.
        PanelServer.EmmcErasedBlockCount emmcErasedBlockCount = new PanelServer.EmmcErasedBlockCount();
        emmcErasedBlockCount.minimum = "";
        emmcErasedBlockCount.maximum = "";
        emmcErasedBlockCount.average = "";
        String rawValue = CommandWrapper.getEmmcEraseCount();
        if (rawValue != null) {
            String[] emmcValues = rawValue.split(" ");
            if (emmcValues != null) {
                if (emmcValues.length > 0) {
                    if (emmcValues.length > 1) {
                        if (emmcValues.length > 2) {
                            emmcErasedBlockCount.minimum = emmcValues[0];
                            emmcErasedBlockCount.maximum = emmcValues[1];
                            emmcErasedBlockCount.average = emmcValues[2];
                        }
                    }
                }
            }
        }
        return emmcErasedBlockCount;
    }


    @Override
    public boolean recvTimeZoneSettings(TimeZoneSettings timeZoneSettings) {
        // Both offsets are in minutes and stored statically; the call always returns true.
        int timeZoneOffset = timeZoneSettings.getTimeZoneOffset();
        int dstOffset = timeZoneSettings.getDstOffset();
        mTimeZoneOffset = timeZoneOffset;
        mDstOffset = dstOffset;

        return true;
    }

    @Override
    public boolean recvSystemTime(SystemTime systemTime) {
        Log.i(TAG, "SystemTime=" + systemTime);

        // The time text is read as year, month, day, hour and minute in 12 characters, plus
        // seconds only when exactly 14; shorter text returns false before any change.
        String localTime = systemTime.getlocalTime();
        String sYear = null;
        String sMonth = null;
        String sDay = null;
        String sHour = null;
        String sMinute = null;
        String sSecond = null;
        try {
            sYear = localTime.substring(0, 4);
            sMonth = localTime.substring(4, 6);
            sDay = localTime.substring(6, 8);
            sHour = localTime.substring(8, 10);
            sMinute = localTime.substring(10, 12);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Invalid localTime:" + localTime);
            return false;
        }
        if (localTime.length() == 14) {
            sSecond = localTime.substring(12, 14);
        }

        // DST flag
        boolean isDst = (systemTime.getIsDst() == 1);

        // update timezone
        String timeZoneId = null;
        // During DST the two offsets are added; for example 540 and 60 give 600 minutes.
        if (mTimeZoneOffset != null && mDstOffset != null) {
            int totalOffset;
            if (isDst) {
                totalOffset = (int) mTimeZoneOffset + (int) mDstOffset;
            } else {
                totalOffset = mTimeZoneOffset;
            }
            timeZoneId = setTimeZone(totalOffset);
        }

        // update clock
        int newYear = Integer.valueOf(sYear);
        int newMonth = Integer.valueOf(sMonth);
        int newDate = Integer.valueOf(sDay);
        int newHour = Integer.valueOf(sHour);
        int newMinute = Integer.valueOf(sMinute);
        int newSecond = 0;
        if (sSecond != null) {
            newSecond = Integer.valueOf(sSecond);
        }

        Calendar c;
        if (timeZoneId == null) {
            c = Calendar.getInstance();
        } else {
            c = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        }
        c.set(Calendar.YEAR, newYear);
        // Calendar months start at 0, so the one-based month is lowered by one.
        c.set(Calendar.MONTH, newMonth - 1);
        c.set(Calendar.DAY_OF_MONTH, newDate);
        c.set(Calendar.HOUR_OF_DAY, newHour);
        c.set(Calendar.MINUTE, newMinute);
        c.set(Calendar.SECOND, newSecond);

        long currentTime = System.currentTimeMillis();
        long newTime = c.getTimeInMillis();

        Log.i(TAG, "currentTime=" + currentTime + " newTime=" + newTime);

        boolean updated = false;
        // A difference under 2000 ms leaves the clock alone and returns false.
        if (Math.abs(currentTime - newTime) < 2000) {
            // newTimeが2000msより大きい場合のみ時刻更新する
        } else {
            Log.i(TAG, "update " + newYear + "/" + newMonth + "/" + newDate
                    + " " + newHour + ":" + newMinute + ":" + newSecond);
            // Times past the signed 32-bit seconds limit are refused.
            if ((newTime / 1000L) < Integer.MAX_VALUE) {
                AlarmManager alarm = (AlarmManager) ServerManagerHolder.getContext().getSystemService(
                        Context.ALARM_SERVICE);
                alarm.setTime(newTime);
                updated = true;
            } else {
                Log.e(TAG, "Cant update time:" + newTime);
            }
        }
        return updated;
    }

    private String setTimeZone(int totalOffset) {
        // update timezone
        Log.i(TAG, "setTimeZone offsetMinutes:" + totalOffset);
        // Takes the first zone at the offset that does not use daylight time, else builds a GMT
        // id; for example 330 gives "GMT+05:30" and -90 gives "GMT-01:30" when no such zone
        // exists.
        String[] tz = TimeZone.getAvailableIDs(totalOffset * 60 * 1000);
        String timeZoneId = null;
        boolean foundTz = false;
        for (int i = 0; i < tz.length; i++) {
            if (TimeZone.getTimeZone(tz[i]).useDaylightTime()) {
                // skip to find non DST zone
            } else {
                timeZoneId = tz[i];
                foundTz = true;
                Log.i(TAG, "Found tz[" + i + "]=" + timeZoneId);
                break;
            }
        }
        if (!foundTz) {
            // Not found
            String plusMinus;
            if (totalOffset >= 0) {
                plusMinus = "GMT+";
            } else {
                plusMinus = "GMT-";
                totalOffset = -totalOffset;
            }
            String hour = Integer.toString(totalOffset / 60);
            String minute = Integer.toString(totalOffset % 60);
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            timeZoneId = plusMinus + hour + ":" + minute;
        }

        // Returns null and sets nothing when the id matches the current default, so recvSystemTime
        // then uses the default calendar.
        if (timeZoneId.equals(TimeZone.getDefault().getID())) {
            // No update
            timeZoneId = null;
        } else {
            AlarmManager alarm = (AlarmManager) ServerManagerHolder.getContext().getSystemService(
                    Context.ALARM_SERVICE);
            Log.i(TAG, "update timeZone=" + timeZoneId);
            alarm.setTimeZone(timeZoneId);
        }
        return timeZoneId;
    }

    private void resetAlreadyGetDebugInfo() {
        // Called on connection so the next debug-log request is not blocked by an earlier one.
        mSCErrorManager.resetSaveDebugLogState();
    }

    @Override
    public void saveDebugLog(EventSaveDebugLog saveDebugLog) {
        Log.i(TAG, "Req[" + saveDebugLog.getReq() + "]");
        // Passed to the SC error manager, which decides what to save.
        mSCErrorManager.requestSaveDebugLog(saveDebugLog);
    }



	/**
	 * UsbDevice
	 */
	public static class UsbDevice{
		/**
		 * Plain holder matched by recvUnsupportedUsbDeviceInfo; the name is logged and reported
		 * but never compared.
		 */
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
		/**
		 * Class IDs print with a trailing comma each, and a null list prints as "null".
		 */
		@Override
		public String toString() {
			StringBuilder sbClassIDList = null;
			if(mClassIDList != null){
				sbClassIDList = new StringBuilder();
				for(int classID : mClassIDList){
					sbClassIDList.append(String.valueOf(classID) + ",");
				}
			}
			return sbClassIDList != null ? ("UsbDevice[mName=" + mName + ", mVenderID=" + mVenderID + ", mProductID=" + mProductID + ", mClassIDList[" + sbClassIDList.toString() + "]")
				: ("UsbDevice[mName=" + mName + ", mVenderID=" + mVenderID + ", mProductID=" + mProductID + ", mClassIDList[null]" );
		}
	}



	@Override
	public void recvUnsupportedUsbDeviceInfo(EventUnsupportedUsbDeviceInfo ev) {
		// Stops at the first matching entry; a device not in the list may still be supported if
		// DeviceIdManager has its vendor and product IDs, and the result is reported by device
		// name.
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
		if(!isSupported){
			isSupported = mDeviceIdManager.isDeviceRegisted(usbDevice.getVenderID(), usbDevice.getProductID());
		}
		mApplicationManager.notifyIsSupportedUsbDevice(usbDevice.getName(), isSupported);
	}

	@Override
	public void recvUsbDeviceError(EventUsbDeviceError ev) {
		// Passes the error to each registered listener.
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
		onLocaleChanged();
	}

	@Override
	public void onLocaleChanged() {
		// Re-sends the vold state only when it is not mountable.
		if (getVoldState() == false) {
			mApplicationManager.notifyVoldState(getVoldState());
		}
	}

	public void recvNotifyEnableShoeUsbUnsupport(boolean isEnableShowUsbUnsupport){
		// Forwarded unchanged to the user display.
		mUserDisplay.recvNotifyEnableShowUsbUnsupport(isEnableShowUsbUnsupport);
	}

	public void recvScRebootSetting(BootState bootState) {
		// -1 is skipped; 0 notifies true and any other value notifies false.
		int scRebootSetting = bootState.getScRebootSetting();
		if(scRebootSetting == -1) {
			// if setting is invalid, don't notify change
			Log.d(TAG, "not notify ScRebootSetting");
			return;
		}
		mSCErrorManager.notifyScRebootSetting(scRebootSetting == 0);
	}

	@Override
	public void recvSetDisableDispChange(EventSetDisableDispChange ev) {
		// State is compared before and after, so only a change between empty and non-empty is
		// announced and toggles the home key; for example a second app disabling adds a name
		// without a new notice.
		boolean isDisableDispChange = isDisableDispChange();
		String appName = ev.getAppName();
		if(ev.isDisable()){
			mDisableDispChangeList.add(appName);
		} else {
			mDisableDispChangeList.remove(appName);
		}
		boolean isDisableDispChangeNew = isDisableDispChange();
		showDisableDispChange();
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
		// True while at least one app name is stored.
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
		// Only apli ID 2 is read: regist 1 adds the factory reason, 0 removes it, and other values
		// are ignored.
		List<ApliRegistInfoDetail> listRegistInfo = apliRegistInfo.getApliRegistInfo().getArray();
		for(ApliRegistInfoDetail apliRegInfo : listRegistInfo) {
			int apliId = apliRegInfo.getApliId();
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
		// Passed on unchanged to the SC error manager.
		mSCErrorManager.notifySCError(ev);
	}

	private void setDimSettingForceOff(DimSettingForceOffReason reason, boolean isSet) {
		// Adding or removing a reason recomputes the request; the set decides, so one reason
		// removed while another stays keeps dimming forced off.
		if(isSet){
			mDimSettingForceOffReasonSet.add(reason);
		}else{
			mDimSettingForceOffReasonSet.remove(reason);
		}
		Log.d(TAG, "DimReq: reason=" + reason + ", isSet=" + isSet+ ", list=" + mDimSettingForceOffReasonSet);
		requestDimEnabledSettingForcedOff(!mDimSettingForceOffReasonSet.isEmpty());
	}

	private void requestDimEnabledSettingForcedOff(boolean isForcedOff) {
		// Skips a value equal to the last accepted one; the stored value changes only after the
		// reflective call succeeds, so a failed call is tried again next time.
		if(isForcedOff == mIsDimSettingForceOffRequested){
			Log.d(TAG, "ignore DimOffReq:" + isForcedOff);
			return;
		}
		Log.i(TAG, "ForcedScreenDim OFF:" + isForcedOff);
		IPowerManager powerIntf = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
		if(powerIntf != null){
			try {
				// A vendor method of the platform's power service, so it is called through reflection
				powerIntf.getClass().getMethod("setForcedScreenDimEnabledSettingUntilReboot", boolean.class,
						boolean.class).invoke(powerIntf, isForcedOff, false);
				mIsDimSettingForceOffRequested = isForcedOff;
			} catch (ReflectiveOperationException e) {
				MonitorUtils.printThrowable(TAG, e);
			}
			// A bright wake lock is acquired and released at once whenever the power service is
			// found, whether or not the call succeeded.
			PowerManager powerManager = (PowerManager) ServerManagerHolder.getContext().getSystemService("power");
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PanelF");
			wakelock.acquire();
			wakelock.release();
			Log.d(TAG, "Wakelock. temp get.");
		}
	}

	@Override
	public void recvTopMfpiconRegisted() {
		// Once registered, each slot's timeout is set from its current state, so a slot already in
		// MOUNTING_GW starts its 20 s count now.
		mIsTopMfpIconRegisted = true;
		for(MediaControllerWrapper.Type type : MediaControllerWrapper.Type.values()) {
			changeTimeupWaitingMountTask(type.getPath(), getMountState(type));
		}
	}

	public void recvUgendevIdInfo(UgendevIdInfo ugendevIdInfo) {
		// Forwarded unchanged to the device ID manager.
		mDeviceIdManager.recvUgendevIdInfo(ugendevIdInfo);
	}
	
	private void setWirelessInterfaceDisableState(WirelessInterfaceDisableState state){
		Log.i(TAG, "setWirelessInterfaceDisableState:[" + mWirelessInterfaceDisableState + "]->[" + state + "]");
		mWirelessInterfaceDisableState = state;
	}

	@Override
	public void doQuickBootPrepare() {
		// Holds sleep until wireless is confirmed off, then posts a 60 s timeout that lets sleep
		// proceed anyway and still marks wireless for re-enabling at wakeup.
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT, false);
		mApplicationManager.sendSetTemporarilyWirelessSettingsEnable(false);
		setWirelessInterfaceDisableState(WirelessInterfaceDisableState.DISABLE_WAITING);
		int taskTimeout = 60 * 1000;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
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
		// Only a disable confirmation while waiting counts; an enable, or a disable in any other
		// state, only logs.
		if(ev.isEnable() == false){
			if(mWirelessInterfaceDisableState == WirelessInterfaceDisableState.DISABLE_WAITING){
				mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT, true);
				setWirelessInterfaceDisableState(WirelessInterfaceDisableState.WAKEUP_WAITING_FOR_ENABLE);
			}
		}
	}
	private void checkWirelessInterfaceForWakeup(){
		// Re-enables wireless only if quick boot disabled it, then returns to NONE.
		if(mWirelessInterfaceDisableState == WirelessInterfaceDisableState.WAKEUP_WAITING_FOR_ENABLE){
			mApplicationManager.sendSetTemporarilyWirelessSettingsEnable(true);
			setWirelessInterfaceDisableState(WirelessInterfaceDisableState.NONE);
		}
	}

}
