package jp.co.velralio.advop.monitorservice.panel;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServer;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedController;
import jp.co.velralio.advop.monitorservice.panel.led.LedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.led.PatliteLedController;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedController;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.panel.prefs.HddInfoHolder;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.PowerServerClient;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.tools.SingleTimer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Manages the panel display, LEDs, media and HDD mounting, and power-related panel state.
 */
public class PanelFacade implements PanelServerClient, LedServer, DispServer
	, HddServer, HddClient, PowerFacade.PowerStateListener
	, PowerModeListener, PanelManagerListener
	, PanelStateServerClient, PanelStateListener
	, NetworkFacade.NetworkStateListener, AuthServerClient {

	private static final String LOCAL_TAG = "PanelF" ;
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	private ComponentName mDispOwner;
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
	private boolean mIsEnableSettingPrimacyAppliTimer = false;	/** [1]優先アプリ用タイマー使用可否設定値(機能設定値) */
	/**
	 * -1 marks the value as not yet read. It starts out disabled, together with the flag above.
	 */
	private int mSettingPrimacyAppliTimerSec = -1;	/** [2]優先アプリ用タイマー設定値(機能設定値) */

	private static final String PACKAGE_NAME = "jp.co.velralio.advop.monitorservice";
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
	public static final String REQUEST_ILLEGAL_APPLI_NAME = "NO_RESPONCE";
	public static final boolean SYSTEM_RESET_CHANGE_DISP_ILLEGAL_ANS = true;

	private String mSystemResetDispPackageName = PACKAGE_NAME_HOME;
	private String mSystemResetDispClassName = CLASS_NAME_HOME;

	/**
	 * The OCS illegal-answer counter is compared against this limit of 2.
	 */
	private static final int ALLOW_MAX_COUNT_OCS_ILLEGAL_ANS = 2;

	/**
	 * With a retry interval of 1000 ms, 30 mount retries span about 30 s. Unmount is retried at
	 * most 5 times.
	 */
	private static final int MAX_RETRY_COUNT_HDD_MOUNT = 30;
	private static final int MAX_RETRY_COUNT_HDD_UNMOUNT = 5;
	private static final int RETRY_TIME_HDD_MOUNT = 1000;
	private static final int RETRY_TIME_MARGIN_ADJUST_START_UP = 5000;
	private static final int RETRY_TIME_MARGIN_CHANGE_FONT_PRIORITY = 1000;
	private static final int RETRY_TIME_MARGIN_OCS_STATE_ASK = 30000;
	private static final int WAITING_MOUNT_TIMEUP = 20000;

	public final MediaControllerWrapper mMediaController;

	private AppliOfflineServer mAppliOfflineServer;

	LedController mFaxLed;
	TwinLedController mStateLed;
	PatliteLedController mPatliteLed;

	private final TouchPanelCalibrationCorrector mTouchPanelCalibrationCorrector;

	private PowerServerClient mPowerServerClient;

	private ControllerManager mControllerManager;
	private ApplicationManager mApplicationManager;
	private ResourceServer mResourceServer;

	BlockingQueue<MonitorServiceEvent> mQueue;
	Handler mHandler;

	private static final String FILE_NAME_HDD_IFNO = "RetrieveRemoveAplicationDataFromHdd";
	private static final String FILE_NAME_RAMDISK_IFNO = "RetrieveRemoveAplicationDataFromRamdisk";

	private enum MediaConnectState {INDEFINITE_STATE, NOT_CONNECT, CONNECT}

	/**
	 * Stays INDEFINITE_STATE until the first connect or disconnect is detected, so it can be told
	 * apart from a known NOT_CONNECT.
	 */
	private MediaConnectState mHddConnectState = MediaConnectState.INDEFINITE_STATE;
	private MediaConnectState mRamdiskConnectState = MediaConnectState.INDEFINITE_STATE;

	/**
	 * HDD is the default mount target until it is changed.
	 */
	private ControllerManager.MountTarget mMountTarget = ControllerManager.MountTarget.HDD;

	public final static int MEDIA_USED_BY_ILLEGAL_USED_BY = -1;

	/**
	 * Both stay null until first set, so null means the offset is not yet known rather than zero.
	 */
	private static Integer mTimeZoneOffset = null;
	private static Integer mDstOffset = null;

	public enum MediaMountFilterState {
		NORMAL,
		PRE_FILTER,
		FILTERED
	}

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
		UNMOUNTING_GW
	}

	/**
	 * These are static, so the SD and USB mount states are shared by every PanelFacade instance
	 * and outlive any single instance.
	 */
	private static MediaMountState mMountStateSD = MediaMountState.UNMOUNTED;
	private static MediaMountState mMountStateUSB = MediaMountState.UNMOUNTED;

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

	private static String mConflictControllerMediaPath = "";

	/**
	 * -1 means no OCS response has been recorded yet.
	 */
	private int mPastOcsResponce = -1;
	private int mOcsIllegalAnsCount = 0;

	/*制御フラグをテーブル形式で保持するHashmap*/
	private HashMap<String,LedCtrlFlag> mFaxLedReqList = new HashMap<String,LedCtrlFlag>();
	private HashMap<String,TwinLedCtrlFlag> mStateLedReqList = new HashMap<String,TwinLedCtrlFlag>();
	private HashMap<String,TwinLedCtrlFlag> mPatliteLedReqList = new HashMap<String,TwinLedCtrlFlag>();

	/**
	 * 60 * 1000 = 60000 ms, which is one minute.
	 */
	private static final int WAITING_WIRELESS_INTERFACE_DISABLE_TIMEUP
	= 60 * 1000;

	/**
	 * The string value of each of these two keys equals its constant name.
	 */
	private static final String DISCONNECTED_ON_FIRST_TIME
	= "DISCONNECTED_ON_FIRST_TIME";
	private static final String DISCONNECTED_RETRY_OVER
	= "DISCONNECTED_RETRY_OVER";

	/**
	 * The HDD starts out accessible, while use by the user starts out disallowed.
	 */
	private boolean mCanAccessHdd = true;
	private boolean mUserCanUseHdd = false;

	/** mCanMountHddState
	 * HDD, RAMDISK Mount を許可させるか否かの状態
	 */
	private CanMountHddState mCanMountHddState = CanMountHddState.TRY_MOUNT_HDD;
	/**
	 * HDD starts unmounted. The separate can-mount state starts at TRY_MOUNT_HDD, so mounting is
	 * tried before it is known whether it is allowed.
	 */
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
		// The anonymous HashMap subclass fills itself in its instance initializer, so every reason
		// starts as not yet satisfied (false) when the facade is built.
		private static final long serialVersionUID = 1L;
		{
			put(EventTryHddMount.Reason.NFS_MOUNT_READY, false);
			put(EventTryHddMount.Reason.TOP_MFPICON_REGISTED , false);
			put(EventTryHddMount.Reason.CONNECTED_TO_CONTROLLER, false);

	}};

	private static final int GET_DEBUG_LOG_NETWORK_DISCONNECTED_ON_FIRST_MARGINE
	= 10000;

	//LCDパネルの状態
	private PowerPanelServer.PanelState mNowPanelState = PowerPanelServer.PanelState.LCD_ON;
	private PanelStateServer mPanelStateServer;	

	/**
	 * Starts false, so original panel management is disabled until enabled.
	 */
	private boolean mIsEnableOriginalPanelManagement = false;
	//PanelListener
	private List<PanelListener> mPanelListenerList = new LinkedList<PanelListener>();
	//PanelListener用の表示変更無効リスト
	private Set<String> mDisableDispChangeList = new HashSet<String>();

	/**
	 * Starts false until the top MFP icon is registered.
	 */
	private boolean mIsTopMfpIconRegisted = false;

	private String mCerStateReason = null;

	/**
	 * マウント待ちタイムアップ監視タスク
	 */
	private class TimeupWaitingMountTask implements Runnable {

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
			// When this fires, the slot is forced to UNMOUNTED no matter how far mounting got. The
			// media-used-by value is only logged here.
			Log.i(TAG, "TimeupWaitingMountTask path:" + mMediaPath + " mediaUsedBy:" + mMediaUsedByType);
			updateMediaMountState(mMediaPath, MediaMountState.UNMOUNTED);
		}
	}
	/**
	 * There is one task per slot, bound to that slot's fixed path, so the same Runnable instance
	 * can be used to post or remove its timeout.
	 */
	private TimeupWaitingMountTask mTimeupWaitingMountTaskSd = new TimeupWaitingMountTask(MediaControllerWrapper.Type.SD_CARD.getPath());
	private TimeupWaitingMountTask mTimeupWaitingMountTaskUsb = new TimeupWaitingMountTask(MediaControllerWrapper.Type.USB_MEMORY.getPath());

	/**
	 * Wireless Interface無効手順待ち
	 */
	enum WirelessInterfaceDisableState {
		NONE,
		DISABLE_WAITING,
		WAKEUP_WAITING_FOR_ENABLE,
	}

	/**
	 * Starts at NONE, meaning no wireless-interface disable procedure is in progress.
	 */
	private WirelessInterfaceDisableState mWirelessInterfaceDisableState = WirelessInterfaceDisableState.NONE;

	/**
	 * homeにwakeupした時blinkか否か判定用
	 */
	boolean isFaxLEDWakeBlink = false;
	boolean isStateLEDWakeBlink = false;
	//保存用変数
	TwinLedCtrlFlag patliteLEDSleepState = null;

	private int mRetryChangeFontPriorityCount = 0;
	private Map<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient> mTryHddMountClientMap
		= new HashMap<EventTryHddMount.Reason, EventTryHddMount.TryHddMountClient>();
	/**
	 * A HashSet of strings, so each entry is held only once.
	 */
	private Set<String> mNowRetrieveRemoveApplicationData = new HashSet<String>();
	/**
	 * A HashSet, so a client registered twice is held once.
	 */
	private Set<EventTryHddUnmount.TryHddUnmountClient> mTryHddUnmountClientSet
		= new HashSet<EventTryHddUnmount.TryHddUnmountClient>();
	private boolean mNeedHddUnmountGiveup = false;
	private boolean mNowPackageUpdating = false;
	/**
	 * Starts true, so the first Cheetah panel operation is notified. Notifications are spaced by
	 * the 1000 ms mask time above.
	 */
	private boolean mNeedNotifyCheetahPanelOperation = true;
	/**
	 * Stays null until a power mode has been notified, so the first mode is never treated as a
	 * repeat.
	 */
	private PowerModeListener.ControllerPowerMode mLatestNotifiedPowerMode = null;
	/**
	 * Stays null while no Runnable is pending.
	 */
	private Runnable mGetDebugLogNetworkDisconnectedOnFrist = null;

	private List<OverlayRegistrant> overlayRegistrantList;
	private OverlayRegistrant currentOverlayRegistrant;
	private UserDisplay mUserDisplay;
	private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;

	private final VoldStateChecker mVoldStateChecker;
	
	private final DeviceIdManager mDeviceIdManager;

	private final MediaViewStateManager mMediaViewStateManager;

	private final MediaSlotSetting mMediaSlotSetting;

	private SingleTimer mOriginalSystemResetTimer;
	
	private final SCErrorManager mSCErrorManager;

	/**
	 * 既知のUSBデバイス（パス、ID、クラス構成）
	 */
	private static final List<UsbDevice> mSupportedUsbDeviceList = new ArrayList<UsbDevice>() {
		private static final long serialVersionUID = 1L;
		{
			// Each entry holds a device path, two numeric ids and an int array, in the order the
			// constructor takes them.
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
			// The same path appears here and on the next line with a different second id, so the
			// path alone does not identify an entry.
			add(new UsbDevice("/dev/bus/usb/002/004", 9195, 4097, new int[]{2, 10, 2}));
			add(new UsbDevice("/dev/bus/usb/002/004", 9195, 4099, new int[]{2, 10, 2}));
			add(new UsbDevice("/dev/bus/usb/002/003", 1254, 20769, new int[]{255, 0}));
			add(new UsbDevice("/dev/bus/usb/002/005", 1228, 9523, new int[]{255, 0}));
		}
	};

	/**
	 * Built from the class's simple name, so the value is "PanelFacade:SuppressSleep". Renaming
	 * the class changes this key.
	 */
	private static final String SLEEP_REJECT_SUPPRESS_SLEEP = PanelFacade.class.getSimpleName() + ":SuppressSleep";

	//抑止状態の保持
	private boolean mSuppressSleep = false;

	/**
	 * A HashSet, so the same reason added twice is held once.
	 */
	private HashSet<DimSettingForceOffReason> mDimSettingForceOffReasonSet
		= new HashSet<DimSettingForceOffReason>();
	/**
	 * Starts false, meaning no forced dim-setting off has been requested yet.
	 */
	private boolean mIsDimSettingForceOffRequested = false;

	public enum DimSettingForceOffReason {
		/**
		 * Appli起動中
		 */
		APLI_FACTORY_START,		
		STATE_LED_RED_ON,
	}

	/*****************************************************************************
	 * Inner Class
	 ****************************************************************************/

	enum CanMountHddState {TRY_MOUNT_HDD, CAN_MOUNT_HDD, CAN_NOT_MOUNT_HDD};

	private HddInfoHolder mHddInfoHolder;

	enum PrepareSleep {
		HDD_MOUNT,
	}

	enum PreviousSleep {
		WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT,
		SD_UNMOUNT,
		USB_UNMOUNT,
	}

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


		/**
		 * Equality looks at id alone, so two registrants with the same id but a different type or
		 * level count as the same entry. A registrant whose id is null never equals anything, not
		 * even itself.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof OverlayRegistrant) {
				OverlayRegistrant tmp = (OverlayRegistrant) obj;
				String tmpId = tmp.getId();
				if (tmpId != null && tmpId.equals(this.id)) return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Matches equals(), which compares only the id. A null id hashes to 0.
			int result = 0;
			if (id != null) result = id.hashCode();
			return result;
		}
	}

	private static final long SET_TIME_DIFFERENCE = 2000; // 2000ms

}
