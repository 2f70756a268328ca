/*
 * Runs as a sticky Android service that builds the controller, application, power, network, panel
 * and resource components, wires them to each other, and funnels their events through one queue.
 * Producers put MonitorServiceEvent objects, each a name plus a payload, into mQueue. A worker
 * thread running run() takes each event, drops any with a null name or payload, and posts it to
 * mHandler. handleMessage then tries powerHandler, networkHandler, panelHandler and
 * resoureceHandler in turn until one claims the name. Intents arriving at onStartCommand either go
 * to a receiver looked up by action in mBroadcastReceiverList or, for a few actions, become queued
 * events or direct ApplicationManager calls.
 */
package jp.co.velralio.advop.monitorservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.velralio.advop.cats.resources.ApliRegistInfo;
import jp.co.velralio.advop.cats.resources.BootState;
import jp.co.velralio.advop.cats.resources.CheetahNetworkCloseResult;
import jp.co.velralio.advop.cats.resources.CheetahRebootReq;
import jp.co.velralio.advop.cats.resources.NfsMountInfo;
import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.cats.resources.SystemTime;
import jp.co.velralio.advop.cats.resources.TimeZoneSettings;
import jp.co.velralio.advop.cats.resources.UgendevIdInfo;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAsk;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineResult;
import jp.co.velralio.advop.cats.resources.command.IntModeStat;
import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.resources.command.IntShiftReq;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.resources.command.PowerModeResult;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressInfo;
import jp.co.velralio.advop.cats.resources.command.SystemResetInfo;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.app.handler.AndroidEventReceiver;
import jp.co.velralio.advop.monitorservice.app.handler.RebootInfoReceiver;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventAdvopOwnerForceTransition;
import jp.co.velralio.advop.monitorservice.event.EventApplicationInstalled;
import jp.co.velralio.advop.monitorservice.event.EventApplicationUninstalled;
import jp.co.velralio.advop.monitorservice.event.EventCancelAdvopOwnerForceTransition;
import jp.co.velralio.advop.monitorservice.event.EventCerState;
import jp.co.velralio.advop.monitorservice.event.EventChangeFontPriority;
import jp.co.velralio.advop.monitorservice.event.EventConnectedController;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest;
import jp.co.velralio.advop.monitorservice.event.EventDisconnectedController;
import jp.co.velralio.advop.monitorservice.event.EventDispCheetahHome;
import jp.co.velralio.advop.monitorservice.event.EventEngineOffTop;
import jp.co.velralio.advop.monitorservice.event.EventGetSuppressSleepAns;
import jp.co.velralio.advop.monitorservice.event.EventGoToSleep;
import jp.co.velralio.advop.monitorservice.event.EventIntShiftAsk;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyAcceptAns;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyPressed;
import jp.co.velralio.advop.monitorservice.event.EventLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventLocaleChanged;
import jp.co.velralio.advop.monitorservice.event.EventLogoutAsk;
import jp.co.velralio.advop.monitorservice.event.EventLogoutResult;
import jp.co.velralio.advop.monitorservice.event.EventLogtraceControl;
import jp.co.velralio.advop.monitorservice.event.EventMediaAction;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUsedByAns;
import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirmAns;
import jp.co.velralio.advop.monitorservice.event.EventNotifyConnectError;
import jp.co.velralio.advop.monitorservice.event.EventNotifyLogoutStart;
import jp.co.velralio.advop.monitorservice.event.EventNotifyMediaSlotInfo;
import jp.co.velralio.advop.monitorservice.event.EventNotifySuppressSleep;
import jp.co.velralio.advop.monitorservice.event.EventNotifyWaitingControllerReboot;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAns;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventOcsSuppressInfo;
import jp.co.velralio.advop.monitorservice.event.EventOverlayRegister;
import jp.co.velralio.advop.monitorservice.event.EventOverlayUnregister;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateReady;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResult;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResultAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelTouch;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventPowerOnHdd;
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnectAns;
import jp.co.velralio.advop.monitorservice.event.EventPressedMediaButton;
import jp.co.velralio.advop.monitorservice.event.EventQuickBootReady;
import jp.co.velralio.advop.monitorservice.event.EventRebootInfo;
import jp.co.velralio.advop.monitorservice.event.EventResetOriginalPanelOffTimer;
import jp.co.velralio.advop.monitorservice.event.EventSaveDebugLog;
import jp.co.velralio.advop.monitorservice.event.EventSetDisableDispChange;
import jp.co.velralio.advop.monitorservice.event.EventSetPanelStateOnAck;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAns;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAsk;
import jp.co.velralio.advop.monitorservice.event.EventShutdownWindowDisplayed;
import jp.co.velralio.advop.monitorservice.event.EventSystemPowermodeState;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetChangeDispAns;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetInfo;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequest;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventTemporarilyWirelessSettingsEnable;
import jp.co.velralio.advop.monitorservice.event.EventTopMfpiconRegisted;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;
import jp.co.velralio.advop.monitorservice.event.EventTryConnectController;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.EventTwinLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventUnitBootShutdownRequest;
import jp.co.velralio.advop.monitorservice.event.EventUnsupportedUsbDeviceInfo;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEventHandler;
import jp.co.velralio.advop.monitorservice.jni.JniReceiver;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.PanelFacade;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.resource.ResourceFacade;
import jp.co.velralio.advop.monitorservice.utils.MonitorDebug;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;
import jp.co.velralio.advop.monitorservice.utils.TestBroadcastReceiver;

/**
 * 各サービス間の仲介を行うサービス. アプリ間の情報を取りまとめる。
 */
public class MonitorService extends Service implements Runnable {
	/**
	 * Each of the tag variants below is built from this short name by a different MonitorUtils
	 * helper. Boot, queueing and handler logs can then be told apart.
	 */
	private static final String LOCAL_TAG = "MoniServ";
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
	private static final String TAG_BOOT = MonitorUtils.getBootTag(LOCAL_TAG);
	private static final String TAG_QUEUEING = MonitorUtils.getQueueingTag(LOCAL_TAG);
	private static final String TAG_HANDLE = MonitorUtils.getHandlerTag(LOCAL_TAG);

	/**
	 * Delay in milliseconds between connection checks in initTaskChangeFontPriority. With 1000, a
	 * connection made 2.5 s after startup is first seen on the third check, at about 3 s.
	 */
	private static final long CHANGE_FONT_PRIORITY_TIMER = 1000;

	/**
	 * This field is static, so it outlives a single service instance within the process. Once the
	 * first unmapped intent has passed through onStartCommand, the early-boot actions are skipped
	 * by every later instance as well.
	 */
	private static boolean mCanGetDynamicBroadcast = false;

	/**
	 * Created with the no-argument Handler constructor in startHandler, so it is bound to the
	 * looper of the thread running onCreate, which is the main thread for a service. Every
	 * dispatch in handleMessage therefore runs there, one message at a time.
	 */
	private Handler mHandler;
	/**
	 * Worker thread that executes run() and moves events from mQueue to mHandler. It is started at
	 * the end of startHandler.
	 */
	private Thread mLooper;
	/**
	 * Main-looper handler given to ApplicationManager and the facades for their own posted work.
	 * It is also used here to schedule the delayed retry in initTaskChangeFontPriority.
	 */
	private Handler mCaildHandler;
	/**
	 * An unbounded LinkedBlockingQueue shared by every producer: managers, facades, receivers and
	 * this class. put never waits for space, so its only failure is an interrupt, after which the
	 * event is lost and only a stack trace is printed.
	 */
	private BlockingQueue<MonitorServiceEvent> mQueue;

	/**
	 * These six collaborators are created in onCreate. Every dispatch method below dereferences
	 * them without a null check, so events must not be dispatched before onCreate has finished.
	 */
	private ControllerManager mControllerManager;
	private ApplicationManager mApplicationManager;
	private PowerFacade mPowerFacade;
	private ResourceFacade mResourceFacade;
	private NetworkFacade mNetworkFacade;
	private PanelFacade mPanelFacade;

	// ------------------------------------------------------------
	// Life cycle
	// ------------------------------------------------------------
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();

		ServerManagerHolder.setContext(this);
		ServerManagerHolder.showVersion();

		// Must come first: it creates mQueue, which the debug receiver, the event handler and
		// every component constructor below receive.
		startHandler();
		if (MonitorDebug.ENABLE_DEBUG_RECEIVER) {
			// Registered only when the debug flag is on. Because it is given mQueue, events it
			// produces follow the same dispatch path as all others.
			registerReceiver(new TestBroadcastReceiver(mQueue), new IntentFilter(TestBroadcastReceiver.INTENT_ACTION_DEBUG_ACTION));
		}

		// Created before any component, because ApplicationManager and all four facades take it in
		// their constructors.
		mCaildHandler = new Handler(getMainLooper());
		MonitorServiceEventHandler mse = new MonitorServiceEventHandler();
		mse.setQueue(mQueue);
		ServerManagerHolder.setMonitorServiceEventHandler(mse);

		// Construction order follows the constructor arguments. ControllerManager and
		// ApplicationManager come first, then ResourceFacade and NetworkFacade, which take both of
		// them. PanelFacade follows because it also takes ResourceFacade, and PowerFacade is last
		// because it takes NetworkFacade and PanelFacade. Reordering these blocks would hand null
		// references to a constructor.
		if (mControllerManager == null) {
			mControllerManager = new ControllerManager(this, mQueue);
		}
		if (mApplicationManager == null) {
			mApplicationManager = new ApplicationManager(this, mQueue, mCaildHandler);
		}
		if (mResourceFacade == null) {
			mResourceFacade = new ResourceFacade(mControllerManager, mApplicationManager, mQueue, mCaildHandler);
		}
		if (mNetworkFacade == null) {
			mNetworkFacade = new NetworkFacade(mControllerManager, mApplicationManager, mQueue, mCaildHandler);
		}
		if (mPanelFacade == null) {
			// PanelFacade is the only component given the StorageManager, and PowerFacade below is
			// the only one given the PowerManager.
			StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			mPanelFacade = new PanelFacade(mControllerManager, mApplicationManager, mResourceFacade, sm, mQueue,
					mCaildHandler);
		}
		if (mPowerFacade == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mPowerFacade = new PowerFacade(pm, mControllerManager, mApplicationManager, mNetworkFacade, mPanelFacade,
					mQueue, mCaildHandler);
		}

		// 依存関係解決
		mApplicationManager.setPowerServer(mPowerFacade);
		// Links that cannot be passed through constructors are set after every object exists.
		// PanelFacade fills the panel, display and HDD roles, and PowerFacade fills both power
		// roles. A change to either facade therefore affects several of ApplicationManager's
		// clients.
		mApplicationManager.setResourceServer(mResourceFacade);
		mApplicationManager.setPanelServer(mPanelFacade);
		mApplicationManager.setDispServer(mPanelFacade);
		mApplicationManager.setHddServer(mPanelFacade);
		mApplicationManager.setNetworkServer(mNetworkFacade);
		mApplicationManager.setPowerPanelServer(mPowerFacade);
		// init is called only after all seven servers have been set on ApplicationManager.
		mApplicationManager.init();

		// ControllerManager's constructor takes no handler, so it receives the main-looper handler
		// here.
		mControllerManager.setHander(mCaildHandler);

		// Facades that refer to each other in both directions, such as PanelFacade and
		// PowerFacade, can only be linked once both exist. That is why these setters come after
		// all constructors.
		mPowerFacade.setHddServer(mPanelFacade);
		mNetworkFacade.setHddServer(mPanelFacade);
		mNetworkFacade.setPowerServer(mPowerFacade);
		mPanelFacade.setPowerClient(mPowerFacade);
		mPanelFacade.setAppliOfflineServer(mNetworkFacade);
		mResourceFacade.setDispServer(mPanelFacade);
		mResourceFacade.setPowerServer(mPowerFacade);
		mResourceFacade.setPanelServer(mPanelFacade);
		mResourceFacade.setAuthServer(mPanelFacade);

		// Action とレシバの対応リスト
		mBroadcastReceiverList = new HashMap<String, BroadcastReceiver>() {
			private static final long serialVersionUID = 1L;
			{
				// One AndroidEventReceiver instance serves every media, package and locale action.
				// REBOOT_INFO gets its own RebootInfoReceiver. The LED, power mode, debug log, USB
				// and display-change actions all share ApplicationManager's receiver.
				BroadcastReceiver rec = new AndroidEventReceiver(mApplicationManager);
				put("jp.co.velralio.advop.monitorservice.REBOOT_INFO", new RebootInfoReceiver(mApplicationManager));
				// Media
				put("android.intent.action.MEDIA_ATTACH", rec);
				put(Intent.ACTION_MEDIA_MOUNTED, rec);
				put(Intent.ACTION_MEDIA_SHARED, rec);
				put(Intent.ACTION_MEDIA_UNMOUNTED, rec);
				put(Intent.ACTION_MEDIA_EJECT, rec);
				put(Intent.ACTION_MEDIA_REMOVED, rec);
				put(Intent.ACTION_MEDIA_BAD_REMOVAL, rec);
				put(Intent.ACTION_MEDIA_NOFS, rec);
				// Appli
				put(Intent.ACTION_PACKAGE_ADDED, rec);
				put(Intent.ACTION_PACKAGE_REMOVED, rec);
				put("jp.co.velralio.advop.monitorservice.LED_WRITE", mApplicationManager.getReceiver());
				put("jp.co.velralio.advop.monitorservice.TWIN_LED_WRITE", mApplicationManager.getReceiver());
				put("jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE", mApplicationManager.getReceiver());
				put("jp.co.velralio.advop.monitorservice.SAVE_DEBUG_LOG", mApplicationManager.getReceiver());
				put("com.android.usb.UNSUPPORTED_USB_DEVICE_INFO", mApplicationManager.getReceiver());
				put("com.android.usb.UNSUPPORTED_USB_DEVICE_CONNECTION", mApplicationManager.getReceiver());
				put("com.android.usb.FAILED_ENUMERATION_USB_DEVICE_CONNECTION", mApplicationManager.getReceiver());
				put("com.android.usb.SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION", mApplicationManager.getReceiver());
				put(Intent.ACTION_LOCALE_CHANGED, rec);
				put("jp.co.velralio.advop.monitorservice.SET_DISABLE_DISP_CHANGE", mApplicationManager.getReceiver());
			}
		};

		// The JNI receiver is given mHandler itself, together with the power and network facades,
		// rather than mQueue.
		JniWrapper.getInstance().registerJniReceiver(new JniReceiver(mHandler, mPowerFacade, mNetworkFacade));
		// 初期処理
		initTask();
	}

	/**
	 * Queues the two startup requests. The OCS state request goes straight into the queue, while
	 * the font-priority one may be deferred until a connection exists.
	 */
	private void initTask() {
		initTaskChangeFontPriority();
		initTaskOcsStateAsk();
	}

	/**
	 * Enqueues EventChangeFontPriority once mNetworkFacade reports a connection. Until then it
	 * reposts itself on mCaildHandler every CHANGE_FONT_PRIORITY_TIMER ms, with no retry limit, so
	 * it keeps polling as long as no connection appears.
	 */
	private void initTaskChangeFontPriority() {
		if (mNetworkFacade.isConnect()) {
			Log.i(TAG, "initTaskChangeFontPriority : put Event");
			EventChangeFontPriority evt = new EventChangeFontPriority();
			MonitorServiceEvent event = new MonitorServiceEvent();
			event.setName(EventChangeFontPriority.getResourceName());
			event.setObject(evt);
			try {
				mQueue.put(event);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// controllerとの接続がまだなので、後で実行
			mCaildHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initTaskChangeFontPriority();
				}
			}, CHANGE_FONT_PRIORITY_TIMER);
		}
	}

	/**
	 * Queues EventOcsStateAsk at once. If put is interrupted, only a stack trace is printed and
	 * the request is not retried.
	 */
	private void initTaskOcsStateAsk() {
		// ネットワークの接続状態に関わらず実行
		EventOcsStateAsk evt = new EventOcsStateAsk();
		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(EventOcsStateAsk.getResourceName());
		event.setObject(evt);
		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates mQueue and mHandler and then starts the worker thread. The queue must exist before
	 * run() begins, because run() calls take on it straight away.
	 */
	private void startHandler() {
		mQueue = new LinkedBlockingQueue<MonitorServiceEvent>();
		mHandler = new Handler() {
			@Override
			public synchronized void handleMessage(Message msg) {
				// The cast and the two getters cannot see null here, because run() posts only
				// events whose name and object are both non-null.
				MonitorServiceEvent event = (MonitorServiceEvent) msg.obj;
				String name = event.getName();
				Object object = event.getObject();
				// logging for debug
                if (!EventConnectedController.getResourceName().equals(name)
                		&& !EventDisconnectedController.getResourceName().equals(name)
                		&& !EventTryConnectController.getResourceName().equals(name)
                		&& !EventOcsStateAsk.getResourceName().equals(name)
                		&& !EventOcsStateAns.getResourceName().equals(name)) {
					Log.i(TAG_HANDLE, "Name  [" + name + "]");
				}

				// The first handler that returns true ends the chain. powerHandler and
				// networkHandler return true only for names they know. panelHandler also returns
				// false for Sysparam and ApliRegistInfo, so those reach resoureceHandler as well.
				// resoureceHandler always returns true and passes any unknown name to
				// ResourceFacade, so every event is either handled or logged as unknown.
				if (powerHandler(name, object)) {
					// ignore
				} else if (networkHandler(name, object)) {
					// ignore
				} else if (panelHandler(name, object)) {
					// ignore
				} else if (resoureceHandler(name, object)) {
					// ignore
				}
			}
		};

		// The service itself is the Runnable, so this thread runs the take loop in run().
		mLooper = new Thread(this);
		if (mLooper != null) {
			mLooper.start();
		}

	}

	// -----------------------------------------------------------------
	// STARTUP
	// -----------------------------------------------------------------
	/**
	 * Action とレシーバの対応表.
	 */
	Map<String, BroadcastReceiver> mBroadcastReceiverList;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. Such a restart
		// can deliver a null intent, which is returned from at once.
		int result = START_STICKY;
		if (intent == null)
			return result;
		String action = intent.getAction();
		// RUN_SERVICES is left out of the boot log; every other action is logged before dispatch.
		if (!"jp.co.velralio.advop.monitorservice.RUN_SERVICES".equals(action)) {
			// RUN_SERVICES はログを出力しない。
			Log.i(TAG_BOOT, "Recv[" + action + "]");
		}

		// Relies on onCreate having filled the map, which Android guarantees by calling onCreate
		// before the first onStartCommand. A null action finds no entry and falls to the else
		// branch.
		BroadcastReceiver br = mBroadcastReceiverList.get(action);
		if (br != null) {
			// 対応表と action から取得してデリゲートする
			br.onReceive(this, intent);
		} else {
			// それ以外
			if ("jp.co.velralio.advop.legacy.NOTIFY_GOTOSLEEP_READY".equals(action)) {
				// GOTOSLEEP_READY is queued every time it arrives, not only before the flag is
				// set.
				onBootNotifyGotosleepReady();
			}

			// 初回のみ、然るべきメソッドを call する。
			if (!mCanGetDynamicBroadcast) {
				// ダイナミックロードが終了するまでの間に受け取った broadcast
				Log.i(TAG_BOOT, "Received");
				// This block runs for the first unmapped intent only, because the flag is set at
				// its end whatever the action was. For example, if RUN_SERVICES is the first
				// unmapped intent, a later DISP_ANNOUNCE never reaches these checks.
				if ("jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION".equals(action)) {
					onBootAdvopOwnerForceTransition();
				}
				if ("jp.co.velralio.advop.legacyappmanager.ACTION_DISPLAY_HOME".equals(action)) {
					onBootDispCheetahHome(intent);
				}
				if ("jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE".equals(action)) {
					// ignore
				}
				// The announce and both state-info actions update ApplicationManager directly on
				// the calling thread instead of going through mQueue.
				if ("jp.co.rioch.advop.announce.DISP_ANNOUNCE".equals(action)) {
					onBootDispAnnounce(intent);
				}
				if ("jp.co.rioch.advop.stateinfo.DISP_STATE_PRE_INFO".equals(action)) {
					// The pre-info and the info action are handled identically. Once they reach
					// ApplicationManager, they cannot be told apart.
					onBootDispStateInfo(intent);
				}
				if ("jp.co.rioch.advop.stateinfo.DISP_STATE_INFO".equals(action)) {
					onBootDispStateInfo(intent);
				}
				if ("jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON".equals(action)) {
					onBootTouchEnergySaveButton(intent);
				}

				// 終了したら要らないよね
				mCanGetDynamicBroadcast = true;
			}
		}

		return result;
	}

	// GOTOSLEEP_READY
	private void onBootNotifyGotosleepReady() {
		// Queues an EventQuickBootReady with no data, which powerHandler later passes to
		// PowerFacade.doQuickBootReady.
		Log.i(TAG_BOOT, "Entry QuickBootReady to MonitorService");
		EventQuickBootReady evt = new EventQuickBootReady();
		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(EventQuickBootReady.getResourceName());
		event.setObject(evt);
		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// ADVOP_OWNER_FORCE_TRANSITION
	private void onBootAdvopOwnerForceTransition() {
		// Once queued, panelHandler routes this event to
		// PanelFacade.recvAdvopOwnerForceTransition, which takes no argument, so the payload
		// carries no data.
		Log.i(TAG_BOOT, "Entry AdvopOwnerForceTransition to MonitorService");
		EventAdvopOwnerForceTransition evt = new EventAdvopOwnerForceTransition();
		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(EventAdvopOwnerForceTransition.getResourceName()); // オーナー強制遷移
		event.setObject(evt);
		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// DISPLAY_HOME
	private void onBootDispCheetahHome(Intent intent) {
		Log.i(TAG_BOOT, "Receive DispCheetahHome");

		// Every extra is copied as a string. getStringExtra returns null for values that are not
		// strings, so a non-string extra is kept under its key with a null value. With no extras
		// the map stays empty, but the event is still queued.
		Bundle bundle = intent.getExtras();
		Map<String, Object> extras = new HashMap<String, Object>();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				String val = intent.getStringExtra(key);
				Log.i(TAG_BOOT, "key[" + key + "] val[" + val + "]");
				extras.put(key, val);
			}
		}
		// panelHandler later passes this event to PanelFacade.recvDispCheetahHome.
		EventDispCheetahHome evt = new EventDispCheetahHome(extras);
		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(EventDispCheetahHome.getResourceName());
		event.setObject(evt);
		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void onBootDispAnnounce(Intent intent) {
		// A missing show extra counts as false, and kind is null when the extra is absent. Both
		// values are passed on as they are.
		String kind = intent.getStringExtra("kind");
		boolean show = intent.getBooleanExtra("show", false);
		Log.i(TAG_BOOT, "Receive DispAnnounce[kind=" + kind + ", show=" + show + "]");
		mApplicationManager.setAnnounceDisp(kind, show);
	}

	private void onBootDispStateInfo(Intent intent) {
		// Same handling as onBootDispAnnounce, except the values go to ApplicationManager's
		// state-info display setting.
		String kind = intent.getStringExtra("kind");
		boolean show = intent.getBooleanExtra("show", false);
		Log.i(TAG_BOOT, "Receive DispStateInfo[kind=" + kind + ", show=" + show + "]");
		mApplicationManager.setStateInfoDisp(kind, show);
	}

	private void onBootTouchEnergySaveButton(Intent intent) {
		// The intent's extras are not read; only the fact of the touch is queued. powerHandler
		// forwards the event to PowerFacade.
		Log.i(TAG_BOOT, "Entry TouchEnergySaveButton to MonitorService");
		EventTouchEnergySaveButton evt = new EventTouchEnergySaveButton();
		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(EventTouchEnergySaveButton.getResourceName());
		event.setObject(evt);
		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------
	// Runnable (Main Loop)
	// ------------------------------------------------------------
	@Override
	public void run() {
		// The loop has no exit condition, so the thread keeps blocking on take for as long as it
		// runs.
		while (true) {
			MonitorServiceEvent event = null;
			try {
				// Blocks until an event arrives. If the thread is interrupted, event stays null,
				// so the null check below logs a warning and the loop waits again.
				event = mQueue.take();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			if (event == null) {
				Log.w(TAG_QUEUEING, "Event is null");
				continue;
			}

			String name = event.getName();
			Object object = event.getObject();
			// Events with a null name or object are dropped here with a warning. This is what lets
			// every handler below cast the object without its own null check.
			if (name == null) {
				Log.w(TAG_QUEUEING, "Event Name is null");
				continue;
			}
			if (object == null) {
				Log.w(TAG_QUEUEING, "Event Object is null");
				continue;
			}

			// Sending through mHandler moves dispatch from this worker thread to the handler's
			// thread, so no two handlers run at the same time. Queue order is kept, because
			// messages are sent in the order they are taken.
			Message msg = Message.obtain();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind:");
		// Returns null, so clients cannot bind. The service is driven only by start intents and
		// the queue.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");

		mApplicationManager.end();
	}

	/**
	 * Returns true once a power-group name has been forwarded, and false otherwise so that
	 * networkHandler is tried next. The payload must be an instance of the class whose resource
	 * name it carries; otherwise the cast throws on the handler thread.
	 */
	private boolean powerHandler(String name, Object object) {
		if (BootState.getResourceName().equals(name)) {
			doBootState((BootState) object);
		} else if (EventTopMfpiconRegisted.getResourceName().equals(name)) {
			doTopMfpiconRegisted((EventTopMfpiconRegisted) object);
		} else if (EventTouchEnergySaveButton.getResourceName().equals(name)) {
			doTouchEnergySaveButton((EventTouchEnergySaveButton) object);
		} else if (EventPanelWakeupInfo.getResourceName().equals(name)) {
			doPanelWakeupInfo((EventPanelWakeupInfo) object);
		} else if (EventEngineOffTop.getResourceName().equals(name)) {
			// Although listed in the power group, this event is handled by PanelFacade (see
			// doEngineOffTop).
			doEngineOffTop((EventEngineOffTop) object);
		} else if (PowerModeAsk.getResourceName().equals(name)) {
			doPowerModeAsk((PowerModeAsk) object);
		} else if (PowerModeAns.getResourceName().equals(name)) {
			doPowerModeAns((PowerModeAns) object);
		} else if (PowerModeResult.getResourceName().equals(name)) {
			doPowerModeResult((PowerModeResult) object);
		} else if (PowerModeResultAns.getResourceName().equals(name)) {
			doPowerModeResultAns((PowerModeResultAns) object);
		} else if (EventControllerStateRequest.getResourceName().equals(name)) {
			doControllerStateRequest((EventControllerStateRequest) object);
		} else if (EventSystemStatusRequest.getResourceName().equals(name)) {
			doSystemStatusRequest((EventSystemStatusRequest) object);
		} else if (EventSystemStatusRequestAns.getResourceName().equals(name)) {
			doSystemStatusRequestAns((EventSystemStatusRequestAns) object);
		} else if (EventControllerLcdState.getResourceName().equals(name)) {
			doControllerLcdState((EventControllerLcdState) object);
		} else if (EventSystemPowermodeState.getResourceName().equals(name)) {
			doSystemPowermodeState((EventSystemPowermodeState) object);
		} else if (EventPanelStateAsk.getResourceName().equals(name)) {
			doPanelStateAsk((EventPanelStateAsk) object);
		} else if (EventPanelStateAns.getResourceName().equals(name)) {
			doPanelStateAns((EventPanelStateAns) object);
		} else if (EventPanelStateResult.getResourceName().equals(name)) {
			doPanelStateResult((EventPanelStateResult) object);
		} else if (EventPanelStateResultAns.getResourceName().equals(name)) {
			doPanelStateResultAns((EventPanelStateResultAns) object);
		} else if (EventPanelStateReady.getResourceName().equals(name)) {
			doPanelStateReady((EventPanelStateReady) object);
		} else if (EventOcsSuppressInfo.getResourceName().equals(name)) {
			doOcsSuppressInfo((EventOcsSuppressInfo) object);
		} else if (SuppressInfo.getResourceName().equals(name)) {
			doSuppressInfo((SuppressInfo) object);
		} else if (EventShutdownAsk.getResourceName().equals(name)) {
			doShutdownAsk((EventShutdownAsk) object);
		} else if (EventShutdownAns.getResourceName().equals(name)) {
			doShutdownAns((EventShutdownAns) object);
		} else if (EventShutdownWindowDisplayed.getResourceName().equals(name)) {
			doShutdownWindowDisplayed((EventShutdownWindowDisplayed) object);
		} else if (EventRebootInfo.getResourceName().equals(name)) {
			doRebootInfo((EventRebootInfo) object);
		} else if (EventQuickBootReady.getResourceName().equals(name)) {
			doQuickBootReady((EventQuickBootReady) object);
		} else if (EventGoToSleep.getResourceName().equals(name)) {
			doGoToSleep((EventGoToSleep) object);
		} else if (CheetahRebootReq.getResourceName().equals(name)) {
			doCheetahRebootReq((CheetahRebootReq) object);
		} else if (EventNotifyWaitingControllerReboot.getResourceName().equals(name)) {
			doNotifyWaitingControllerReboot((EventNotifyWaitingControllerReboot) object);
		} else if (EventSetPanelStateOnAck.getResourceName().equals(name)) {
			doNotifySetPanelStateOnAck((EventSetPanelStateOnAck) object);
		} else if (EventUnitBootShutdownRequest.getResourceName().equals(name)) {
			doUnitBootShutdownRequest((EventUnitBootShutdownRequest) object);
		} else {
			return false;
		}
		return true;
	}

	private void doBootState(BootState object) {
		// BootState is the one power event sent to two facades: PowerFacade first, then
		// PanelFacade's reboot-setting handler.
		mPowerFacade.recvBootState(object);
		mPanelFacade.recvScRebootSetting(object);
	}

	private void doTopMfpiconRegisted(EventTopMfpiconRegisted object) {
		mPowerFacade.recvTopMfpiconRegisted(object);
	}

	private void doTouchEnergySaveButton(EventTouchEnergySaveButton object) {
		mPowerFacade.recvTouchEnergySaveButton(object);
	}

	private void doPanelWakeupInfo(EventPanelWakeupInfo object) {
		mPowerFacade.recvPanelWakeupInfo(object);
	}

	/**
	 * The power mode ask, answer, result and result-answer arrive as four separate events. Each is
	 * forwarded unchanged to its own PowerFacade method.
	 */
	private void doPowerModeAsk(PowerModeAsk object) {
		mPowerFacade.recvPowerModeAsk(object);
	}

	private void doPowerModeAns(PowerModeAns object) {
		mPowerFacade.recvPowerModeAns(object);
	}

	private void doPowerModeResult(PowerModeResult object) {
		mPowerFacade.recvPowerModeResult(object);
	}

	private void doPowerModeResultAns(PowerModeResultAns object) {
		mPowerFacade.recvPowerModeResultAns(object);
	}

	private void doControllerStateRequest(EventControllerStateRequest object) {
		mPowerFacade.recvControllerStateRequest(object);
	}

	private void doSystemStatusRequest(EventSystemStatusRequest object) {
		mPowerFacade.recvSystemStatusRequest(object);
	}

	private void doSystemStatusRequestAns(EventSystemStatusRequestAns object) {
		mPowerFacade.recvSystemStatusRequestAns(object);
	}

	private void doControllerLcdState(EventControllerLcdState object) {
		mPowerFacade.recvControllerLcdState(object);
	}

	private void doSystemPowermodeState(EventSystemPowermodeState object) {
		mPowerFacade.recvSystemPowermodeState(object);
	}

	/**
	 * The panel state ask, answer, result and result-answer go to PowerFacade, not PanelFacade.
	 */
	private void doPanelStateAsk(EventPanelStateAsk object) {
		mPowerFacade.recvPanelStateAsk(object);
	}

	private void doPanelStateAns(EventPanelStateAns object) {
		mPowerFacade.recvPanelStateAns(object);
	}

	private void doPanelStateResult(EventPanelStateResult object) {
		mPowerFacade.recvPanelStateResult(object);
	}

	private void doPanelStateResultAns(EventPanelStateResultAns object) {
		mPowerFacade.recvPanelStateResultAns(object);
	}

	private void doPanelStateReady(EventPanelStateReady object) {
		mPowerFacade.recvPanelStateReady(object);
	}

	private void doOcsSuppressInfo(EventOcsSuppressInfo object) {
		mPowerFacade.recvOcsSuppressInfo(object);
	}

	private void doSuppressInfo(SuppressInfo object) {
		mPowerFacade.recvSuppressInfo(object);
	}

	private void doShutdownAsk(EventShutdownAsk object) {
		mPowerFacade.recvShutdownAsk(object);
	}

	private void doShutdownAns(EventShutdownAns object) {
		mPowerFacade.recvShutdownAns(object);
	}

	private void doShutdownWindowDisplayed(EventShutdownWindowDisplayed object) {
		mPowerFacade.recvShutdownWindowDisplayed(object);
	}

	private void doRebootInfo(EventRebootInfo object) {
		// Reboot info goes to PowerFacade.doRebootInfo, the same method used for the controller
		// reboot request below.
		mPowerFacade.doRebootInfo(object);
	}

	private void doEngineOffTop(EventEngineOffTop object) {
		mPanelFacade.recvEngineOffTop(object);
	}

	private void doQuickBootReady(EventQuickBootReady object) {
		mPowerFacade.doQuickBootReady(object);
	}

	private void doGoToSleep(EventGoToSleep object) {
		// The event object is not passed on, because onGoToSleep takes no arguments.
		mPowerFacade.onGoToSleep();
	}

	private void doCheetahRebootReq(CheetahRebootReq obj) {
		// The request's contents are ignored. It becomes an EventRebootInfo for "controller" with
		// REBOOT_REFRESH_STOP and follows the same doRebootInfo path as a queued EventRebootInfo.
		mPowerFacade.doRebootInfo(new EventRebootInfo("controller",
				PowerServer.RebootType.REBOOT_REFRESH_STOP));
	}

	private void doNotifyWaitingControllerReboot(EventNotifyWaitingControllerReboot obj) {
		mPowerFacade.recvNotifyWaitingControllerReboot(obj);
	}

	private void doNotifySetPanelStateOnAck(EventSetPanelStateOnAck event) {
		mPowerFacade.recvSetPanelStateOnAck(event);
	}

	private void doUnitBootShutdownRequest(EventUnitBootShutdownRequest event) {
		mPowerFacade.recvUnitBootShutdownRequest(event);
	}

	/**
	 * Handles controller connection, offline, disconnect and log-trace events, all forwarded to
	 * NetworkFacade. Any other name returns false so that panelHandler is tried next.
	 */
	private boolean networkHandler(String name, Object object) {
		if (EventConnectedController.getResourceName().equals(name)) {
			doConnectedController((EventConnectedController) object);
		} else if (EventDisconnectedController.getResourceName().equals(name)) {
			doDisconnectedController((EventDisconnectedController) object);
		} else if (EventTryConnectController.getResourceName().equals(name)) {
			doTryConnectController((EventTryConnectController) object);
		} else if (AppliOfflineAsk.getResourceName().equals(name)) {
			doAppliOfflineAsk((AppliOfflineAsk) object);
		} else if (AppliOfflineAns.getResourceName().equals(name)) {
			doAppliOfflineAns((AppliOfflineAns) object);
		} else if (AppliOfflineResult.getResourceName().equals(name)) {
			doAppliOfflineResult((AppliOfflineResult) object);
		} else if (EventPrepareNetworkDisconnectAns.getResourceName().equals(name)) {
			doPrepareNetworkDisconnectAns((EventPrepareNetworkDisconnectAns) object);
		} else if (EventNetworkDisconnectConfirmAns.getResourceName().equals(name)) {
			doNetworkDisconnectConfirmAns((EventNetworkDisconnectConfirmAns) object);
		} else if (CheetahNetworkCloseResult.getResourceName().equals(name)) {
			doCheetahNetworkCloseResult((CheetahNetworkCloseResult) object);
		} else if (EventLogtraceControl.getResourceName().equals(name)) {
			doLogtraceControl((EventLogtraceControl) object);
		} else {
			return false;
		}
		return true;
	}

	private void doConnectedController(EventConnectedController object) {
		// The connected, disconnected and try-connect events are among the five names left out of
		// the handler log in handleMessage.
		mNetworkFacade.recvConnectedController(object);
	}

	private void doDisconnectedController(EventDisconnectedController object) {
		mNetworkFacade.recvDisconnectedController(object);
	}

	private void doTryConnectController(EventTryConnectController object) {
		// Unlike its neighbours, this calls connectToController rather than a recv method.
		mNetworkFacade.connectToController(object);
	}

	private void doAppliOfflineAsk(AppliOfflineAsk object) {
		mNetworkFacade.recvAppliOfflineAsk(object);
	}

	private void doAppliOfflineAns(AppliOfflineAns object) {
		mNetworkFacade.recvAppliOfflineAns(object);
	}

	private void doAppliOfflineResult(AppliOfflineResult object) {
		mNetworkFacade.recvAppliOfflineResult(object);
	}

	private void doPrepareNetworkDisconnectAns(EventPrepareNetworkDisconnectAns object) {
		mNetworkFacade.prepareNetworkDisconnectAns(object);
	}

	private void doNetworkDisconnectConfirmAns(EventNetworkDisconnectConfirmAns object) {
		mNetworkFacade.networkDisconnectConfirmAns(object);
	}

	private void doCheetahNetworkCloseResult(CheetahNetworkCloseResult object) {
		mNetworkFacade.recvCheetahNetworkCloseResult(object);
	}

	private void doLogtraceControl(EventLogtraceControl object) {
		mNetworkFacade.recvLogtraceControl(object);
	}

	private boolean panelHandler(String name, Object object) {
		// handle starts true and is cleared in three cases: an unknown name, Sysparam and
		// ApliRegistInfo. The last two are processed here first and then reported as unclaimed so
		// that resoureceHandler processes them too.
		boolean handle = true;
		if (SystemResetInfo.getResourceName().equals(name)) {
			doControllerSystemResetInfo((SystemResetInfo) object);
		} else if (EventSystemResetInfo.getResourceName().equals(name)) {
			doCheetahSystemResetInfo((EventSystemResetInfo) object);
		} else if (EventSystemResetChangeDispAns.getResourceName().equals(name)) {
			doSystemResetChangeDispAns((EventSystemResetChangeDispAns) object);
		} else if (EventPanelTouch.getResourceName().equals(name)) {
			doPanelTouch((EventPanelTouch) object);
		} else if (EventResetOriginalPanelOffTimer.getResourceName().equals(name)) {
			doResetOriginalPanelOffTimer((EventResetOriginalPanelOffTimer) object);
		} else if (EventAdvopOwnerForceTransition.getResourceName().equals(name)) {
			doAdvopOwnerForceTransition((EventAdvopOwnerForceTransition) object);
		} else if (EventCancelAdvopOwnerForceTransition.getResourceName().equals(name)) {
			doCancelAdvopOwnerForceTransition((EventCancelAdvopOwnerForceTransition) object);
		} else if (EventDispCheetahHome.getResourceName().equals(name)) {
			doDispCheetahHome((EventDispCheetahHome) object);
		} else if (EventNotifyMediaSlotInfo.getResourceName().equals(name)) {
			doNotifyMediaSlotInfo((EventNotifyMediaSlotInfo) object);
		} else if (EventMediaAction.getResourceName().equals(name)) {
			doMediaAction((EventMediaAction) object);
		} else if (EventMediaSlotInfoAns.getResourceName().equals(name)) {
			doMediaSlotInfoAns((EventMediaSlotInfoAns) object);
		} else if (EventMediaUsedByAns.getResourceName().equals(name)) {
			doMediaUsedByAns((EventMediaUsedByAns) object);
		} else if (EventPressedMediaButton.getResourceName().equals(name)) {
			doPressedMediaButton((EventPressedMediaButton) object);
		} else if (EventMediaUnmountAns.getResourceName().equals(name)) {
			doMediaUnmountAns((EventMediaUnmountAns) object);
		} else if (EventOcsStateAsk.getResourceName().equals(name)) {
			doOcsStateAsk((EventOcsStateAsk) object);
		} else if (EventOcsStateAns.getResourceName().equals(name)) {
			doOcsStateAns((EventOcsStateAns) object);
		} else if (EventLedWrite.getResourceName().equals(name)) {
			doLedWrite((EventLedWrite) object);
		} else if (EventTwinLedWrite.getResourceName().equals(name)) {
			doTwinLedWrite((EventTwinLedWrite) object);
		} else if (EventChangeFontPriority.getResourceName().equals(name)) {
			doChangeFontPriority((EventChangeFontPriority) object);
		} else if (NfsMountInfo.getResourceName().equals(name)) {
			onNfsMountInfo((NfsMountInfo) object);
		} else if (EventTryHddMount.getResourceName().equals(name)) {
			onTryHddMount((EventTryHddMount) object);
		} else if (EventTryHddUnmount.getResourceName().equals(name)) {
			onTryHddUnmount((EventTryHddUnmount) object);
		} else if (EventApplicationInstalled.getResourceName().equals(name)) {
			onApplicationInstalled((EventApplicationInstalled) object);
		} else if (EventApplicationUninstalled.getResourceName().equals(name)) {
			onApplicationUninstalled((EventApplicationUninstalled) object);
		} else if (EventNotifyLogoutStart.getResourceName().equals(name)) {
			onNotifyLogoutStart((EventNotifyLogoutStart) object);
		} else if (EventLogoutAsk.getResourceName().equals(name)) {
			onLogoutAsk((EventLogoutAsk) object);
		} else if (EventLogoutResult.getResourceName().equals(name)) {
			onLogoutResult((EventLogoutResult) object);
		} else if (EventCerState.getResourceName().equals(name)) {
			onCerState((EventCerState) object);
		} else if (EventNotifySuppressSleep.getResourceName().equals(name)) {
			onNotifySuppressSleep((EventNotifySuppressSleep) object);
		} else if (EventGetSuppressSleepAns.getResourceName().equals(name)) {
			onGetSuppressSleepAns((EventGetSuppressSleepAns) object);
		} else if (EventOverlayRegister.getResourceName().equals(name)) {
			doOverlayRegister((EventOverlayRegister) object);
		} else if (EventOverlayUnregister.getResourceName().equals(name)) {
			doOverlayUnregister((EventOverlayUnregister) object);
		} else if (TimeZoneSettings.getResourceName().equals(name)) {
			doTimeZoneSettings((TimeZoneSettings) object);
		} else if (SystemTime.getResourceName().equals(name)) {
			doSystemTime((SystemTime) object);
		} else if (EventSaveDebugLog.getResourceName().equals(name)) {
			doSaveDebugLog((EventSaveDebugLog) object);
		} else if (EventUnsupportedUsbDeviceInfo.getResourceName().equals(name)) {
			doUnsupportedUsbDeviceInfo((EventUnsupportedUsbDeviceInfo) object);
		} else if (EventUsbDeviceError.getResourceName().equals(name)) {
			doUsbDeviceError((EventUsbDeviceError) object);
		} else if (Sysparam.getResourceName().equals(name)) {
			// Only the notify-USB-unsupport field of Sysparam is used here. Because handle is
			// cleared, the whole resource also reaches ResourceFacade.doDidChangeResource through
			// resoureceHandler's fallback.
			doNotifyUsbUnsupport(((Sysparam) object).getNotifyUsbUnsupport());
			// 後続の resoureceHandler でも処理させる
			handle = false;
		} else if (EventNotifyConnectError.getResourceName().equals(name)) {
			onNotifyConnectError((EventNotifyConnectError) object);
		} else if (EventLocaleChanged.getResourceName().equals(name)) {
			onLocaleChanged((EventLocaleChanged) object);
		} else if (EventSetDisableDispChange.getResourceName().equals(name)) {
			onSetDisableDispChange((EventSetDisableDispChange) object);
		} else if (ApliRegistInfo.getResourceName().equals(name)) {
			// After PanelFacade sees it, the same object also reaches ResourceFacade through
			// resoureceHandler's fallback branch.
			onApliRegistInfo((ApliRegistInfo) object);
			// 後続の resoureceHandler でも処理させる
			handle = false;
		} else if (UgendevIdInfo.getResourceName().equals(name)) {
			onUgendevIdInfo((UgendevIdInfo) object);
		} else if (EventTemporarilyWirelessSettingsEnable.getResourceName().equals(name)) {
			onTemporarilyWirelessSettingsEnable((EventTemporarilyWirelessSettingsEnable) object);
		} else {
			handle = false;
		}
		return handle;
	}

	private void doControllerSystemResetInfo(SystemResetInfo object) {
		mPanelFacade.recvControllerSystemResetInfo(object);
	}

	private void doCheetahSystemResetInfo(EventSystemResetInfo object) {
		mPanelFacade.recvCheetahSystemResetInfo(object);
	}

	private void doSystemResetChangeDispAns(EventSystemResetChangeDispAns object) {
		mPanelFacade.recvSystemResetChangeDispAns(object);
	}

	private void doPanelTouch(EventPanelTouch object) {
		mPanelFacade.onPanelTouch(object);
	}

	private void doResetOriginalPanelOffTimer(EventResetOriginalPanelOffTimer object) {
		mPanelFacade.onResetOriginalPanelOffTimer(object);
	}

	private void doAdvopOwnerForceTransition(EventAdvopOwnerForceTransition object) {
		// The event object is not passed on; the PanelFacade method takes no argument.
		mPanelFacade.recvAdvopOwnerForceTransition();
	}

	private void doCancelAdvopOwnerForceTransition(EventCancelAdvopOwnerForceTransition object) {
		mPanelFacade.resetAdvopOwnerForceTransition();
	}

	private void doDispCheetahHome(EventDispCheetahHome object) {
		mPanelFacade.recvDispCheetahHome(object);
	}

	private void doNotifyMediaSlotInfo(EventNotifyMediaSlotInfo object) {
		mPanelFacade.recvNotifyMediaSlotInfo(object);
	}

	private void doMediaAction(EventMediaAction object) {
		mPanelFacade.recvMediaAction(object);
	}

	private void doMediaSlotInfoAns(EventMediaSlotInfoAns object) {
		mPanelFacade.recvMediaSlotInfoAns(object);
	}

	private void doMediaUsedByAns(EventMediaUsedByAns object) {
		mPanelFacade.recvMediaUsedByAns(object);
	}

	private void doPressedMediaButton(EventPressedMediaButton object) {
		mPanelFacade.recvPressedMediaButton();
	}

	private void doMediaUnmountAns(EventMediaUnmountAns object) {
		mPanelFacade.recvMediaUnmountAns(object);
	}

	private void doOcsStateAsk(EventOcsStateAsk object) {
		// OCS state requests go to PanelFacade. The first one is queued by initTaskOcsStateAsk at
		// startup, whatever the connection state.
		mPanelFacade.recvOcsStateAsk(object);
	}

	private void doOcsStateAns(EventOcsStateAns object) {
		mPanelFacade.recvOcsStateAns(object);
	}

	private void doLedWrite(EventLedWrite object) {
		mPanelFacade.recvLedWrite(object);
	}

	private void doTwinLedWrite(EventTwinLedWrite object) {
		mPanelFacade.recvTwinLedWrite(object);
	}

	private void doChangeFontPriority(EventChangeFontPriority event) {
		// Reached through the EventChangeFontPriority that initTaskChangeFontPriority queues once
		// NetworkFacade reports a connection.
		mPanelFacade.recvChangeFontPriority(event);
	}

	private void onNfsMountInfo(NfsMountInfo object) {
		mPanelFacade.recvNfsMountInfo(object);
	}

	private void onTryHddMount(EventTryHddMount event) {
		// HDD mount and unmount requests go to PanelFacade. ApplicationManager, PowerFacade and
		// NetworkFacade also hold PanelFacade as their HDD server.
		mPanelFacade.recvHddMount(event);
	}

	private void onTryHddUnmount(EventTryHddUnmount event) {
		mPanelFacade.recvHddUnmount(event);
	}

	private void onApplicationInstalled(EventApplicationInstalled event) {
		mPanelFacade.recvApplicationInstalled(event);
	}

	private void onApplicationUninstalled(EventApplicationUninstalled event) {
		mPanelFacade.recvApplicationUninstalled(event);
	}

	private void onNotifyLogoutStart(EventNotifyLogoutStart event) {
		mPanelFacade.recvNotifyLogoutStart(event);
	}

	private void onLogoutAsk(EventLogoutAsk event) {
		mPanelFacade.recvLogoutAsk(event);
	}

	private void onLogoutResult(EventLogoutResult event) {
		mPanelFacade.recvLogoutResult(event);
	}

	private void onCerState(EventCerState event) {
		mPanelFacade.recvCerState(event);
	}

	private void onNotifySuppressSleep(EventNotifySuppressSleep event) {
		mPanelFacade.recvNotifySuppressSleep(event);
	}

	private void onGetSuppressSleepAns(EventGetSuppressSleepAns event) {
		mPanelFacade.recvGetSuppressSleepAns(event);
	}

	private void doOverlayRegister(EventOverlayRegister event) {
		mPanelFacade.recvOverlayRegister(event);
	}

	private void doOverlayUnregister(EventOverlayUnregister event) {
		mPanelFacade.recvOverlayUnregister(event);
	}

	private void doTimeZoneSettings(TimeZoneSettings event) {
		mPanelFacade.recvTimeZoneSettings(event);
	}

	private void doSystemTime(SystemTime event) {
		mPanelFacade.recvSystemTime(event);
	}

	private void doSaveDebugLog(EventSaveDebugLog object) {
		mPanelFacade.saveDebugLog(object);
	}

	private void doUnsupportedUsbDeviceInfo(EventUnsupportedUsbDeviceInfo object) {
		mPanelFacade.recvUnsupportedUsbDeviceInfo(object);
	}

	private void doUsbDeviceError(EventUsbDeviceError object) {
		mPanelFacade.recvUsbDeviceError(object);
	}

	private void doNotifyUsbUnsupport(Integer enableShowUsbUnsupport) {
		// A null value means the Sysparam carried no such field, and nothing is sent. Only 1
		// enables: 1 gives true, while 0 or 2 both give false.
		if (enableShowUsbUnsupport != null) {
			mPanelFacade.recvNotifyEnableShoeUsbUnsupport(1 == enableShowUsbUnsupport);
		}
	}

	private void onLocaleChanged(EventLocaleChanged event) {
		// The event carries nothing PanelFacade uses; recvLocaleChanged takes no arguments.
		mPanelFacade.recvLocaleChanged();
	}

	private void onSetDisableDispChange(EventSetDisableDispChange event) {
		mPanelFacade.recvSetDisableDispChange(event);
	}

	private void onApliRegistInfo(ApliRegistInfo obj) {
		mPanelFacade.recvApliRegistInfo(obj);
	}

	private void onNotifyConnectError(EventNotifyConnectError obj) {
		mPanelFacade.recvNotifyConnectError(obj);
	}

	private void onUgendevIdInfo(UgendevIdInfo obj) {
		mPanelFacade.recvUgendevIdInfo(obj);
	}

	private void onTemporarilyWirelessSettingsEnable(EventTemporarilyWirelessSettingsEnable event) {
		mPanelFacade.recvTemporarilyWirelessSettingsEnable(event);
	}

	/**
	 * Last in the chain, and it always returns true. Seven names get dedicated ResourceFacade
	 * methods. Any other name is treated as a Resource change and passed to doDidChangeResource. A
	 * payload that is not a Resource, or any exception thrown inside that call, is caught and
	 * logged as an unknown event rather than reaching the handler thread's looper.
	 */
	private boolean resoureceHandler(String name, Object object) {
		if (IntShiftReq.getResourceName().equals(name)) {
			doIntShiftReq((IntShiftReq) object);
		} else if (EventIntShiftAsk.getResourceName().equals(name)) {
			doIntShiftAsk((EventIntShiftAsk) object);
		} else if (IntShiftAns.getResourceName().equals(name)) {
			doIntShiftAns((IntShiftAns) object);
		} else if (IntModeStat.getResourceName().equals(name)) {
			doIntModeStat((IntModeStat) object);
		} else if (EventJobStopKeyPressed.getResourceName().equals(name)) {
			onJobStopKeyPressed((EventJobStopKeyPressed) object);
		} else if (EventJobStopKeyAcceptAns.getResourceName().equals(name)) {
			onJobStopKeyAcceptAns((EventJobStopKeyAcceptAns) object);
		} else if (EventPowerOnHdd.getResourceName().equals(name)) {
			onPowerOnHdd((EventPowerOnHdd) object);
		} else {
			try {
				mResourceFacade.doDidChangeResource(name, (Resource) object);
			} catch (Exception e) {
				Log.e(TAG, "Unknown Event");
				e.printStackTrace();
			}
		}
		return true;
	}

	private void doIntShiftReq(IntShiftReq object) {
		mResourceFacade.recvIntShiftReq(object);
	}

	private void doIntShiftAsk(EventIntShiftAsk object) {
		mResourceFacade.recvIntShiftAsk(object);
	}

	private void doIntShiftAns(IntShiftAns object) {
		mResourceFacade.recvIntShiftAns(object);
	}

	private void doIntModeStat(IntModeStat object) {
		mResourceFacade.recvIntModeStat(object);
	}

	private void onJobStopKeyPressed(EventJobStopKeyPressed object) {
		// Job stop key events go to ResourceFacade, not to PowerFacade or PanelFacade.
		mResourceFacade.recvJobStopKeyPressed(object);
	}

	private void onJobStopKeyAcceptAns(EventJobStopKeyAcceptAns object) {
		mResourceFacade.recvJobStopKeyAcceptAns(object);
	}

	private void onPowerOnHdd(EventPowerOnHdd object) {
		// EventPowerOnHdd is handled by ResourceFacade, even though HDD mount and unmount events
		// go to PanelFacade.
		mResourceFacade.recvPowerOnHdd(object);
	}
}
