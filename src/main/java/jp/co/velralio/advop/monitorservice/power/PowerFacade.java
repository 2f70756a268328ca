/*
 * Routes the monitor service's power events between the controller side, the applications, the
 * panel and the native layer, and owns the sleep, wakeup and shutdown bookkeeping that sits
 * between them. The constructor builds a PowerController and a PowerPanel, reads the native boot
 * condition to pick a polling mode and whether to connect to the controller, and then registers
 * itself with ServerManagerHolder. Power-mode asks are checked against a reject list and may run a
 * parallel panel-state ask, whose two answers are merged before one answer goes back to the
 * controller manager. Suppress and shutdown requests move mShutdownState from STANDBY to
 * APP_ASKING to SHUTDOWN_READY, with a shutdown ask re-queued on the handler until the
 * applications answer or a retry count runs out. A SleepStateHint chosen before sleep decides what
 * panel wakeup does, and wakeup resets it to NONE.
 */
package jp.co.velralio.advop.monitorservice.power;

import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.resources.BootState;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.resources.command.PowerModeResult;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressAns;
import jp.co.velralio.advop.cats.resources.command.SuppressInfo;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.cats.utils.PowerMode.AdvopPowerMode;
import jp.co.velralio.advop.cats.utils.SuppressMode;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager.QuickBootFlag;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager.ShutdownMode;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState.LcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventNotifyWaitingControllerReboot;
import jp.co.velralio.advop.monitorservice.event.EventOcsSuppressInfo;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateReady;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResult;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResultAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventQuickBootReady;
import jp.co.velralio.advop.monitorservice.event.EventRebootInfo;
import jp.co.velralio.advop.monitorservice.event.EventSetPanelStateOnAck;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAns;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAsk;
import jp.co.velralio.advop.monitorservice.event.EventShutdownWindowDisplayed;
import jp.co.velralio.advop.monitorservice.event.EventSystemPowermodeState;
import jp.co.velralio.advop.monitorservice.event.EventSystemPowermodeState.Status;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequest;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventTopMfpiconRegisted;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;
import jp.co.velralio.advop.monitorservice.event.EventTryConnectController;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.EventUnitBootShutdownRequest;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper.KernelShutdownMode;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper.WatchdogTimerType;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.network.NetworkServer;
import jp.co.velralio.advop.monitorservice.network.NetworkServer.MonitorConnectReason;
import jp.co.velralio.advop.monitorservice.panel.HddServer;
import jp.co.velralio.advop.monitorservice.panel.HddServer.HddMountState;
import jp.co.velralio.advop.monitorservice.panel.PanelServer;
import jp.co.velralio.advop.monitorservice.panel.SoundGenerator;
import jp.co.velralio.advop.monitorservice.power.PowerServer.RebootType;
import jp.co.velralio.advop.monitorservice.power.PowerServer.RejectPowerModeReason;
import jp.co.velralio.advop.monitorservice.power.PowerServer.RejectSuppressReason;
import jp.co.velralio.advop.monitorservice.power.controller.PowerController;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener.ControllerPowerMode;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanel;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer.ControllerPanelState;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer.PanelState;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer.PanelStateRequestResult;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServerClient;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PowerFacade implements PowerServerClient, PowerPanelServerClient,
		ServerManagerHolder.PowerStateManager, PowerModeListener,
		NetworkFacade.NetworkStateListener {
	private static final String LOCAL_TAG = "PowerF";

	/**
	 * Also used by the static nested SleepBypass, which has no facade reference for logging.
	 */
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	private HddServer mHddServer;
	private PowerController mPowerController;
	private PowerPanel mPowerPanel;
	/**
	 * Non-null only while an SC_REBOOT suppress waits for both the shutdown ask and the HDD
	 * unmount to finish; cleared when both are done or when the panel wakes up.
	 */
	private SuppressAnsToSCRebootState mSuppressAnsToSCRebootState;

	/**
	 * Built at field initialisation so setPowerPanel, called from the constructor, can hand it the
	 * panel before any power-mode result arrives.
	 */
	private PowerModeResultAnsWaiter mPowerModeResultAnsWaiter = new PowerModeResultAnsWaiter();
	/**
	 * Key is "reason:detailReason", value is the set of modes refused for that key. The seeded
	 * entry refuses STR from the start, and its key has no colon, so it can never equal a key
	 * built by setRejectPowerMode.
	 */
	private Map<String, Set<PowerMode>> mRejectPowerModeList = new HashMap<String, Set<PowerMode>>() {
		// Needed because the anonymous HashMap subclass inherits Serializable.
		private static final long serialVersionUID = 1L;

		{
			Set<PowerMode> set = new HashSet<>();

			set.add(PowerMode.STR);
			put("Default", set);
		}
	};
	private static final int DEFAULT_ID = 1;
	/**
	 * Milliseconds before the first controller connection attempt made from the constructor.
	 */
	private static final int DELAY_TIME_TRY_FLAIR_CONNECTING = 5000;
	/**
	 * Marks a panel-off timer as unset; getPanelOffTimer treats it as "no value" rather than as a
	 * number of seconds.
	 */
	private static final int ILLEGAL_TIMER_VALUE = -1;
	/**
	 * Milliseconds after a wakeup before the native watcher is started again.
	 */
	private int DELAY_TIME_NATIVE_WATCHER = 10000;

	/**
	 * Maximum retry times in ms; startShutdownAsk divides each by RETRY_TIME_MARGIN_SHUTDOWN_ASK,
	 * giving 120000/5000 = 24 sends for a normal ask, 5000/5000 = 1 for SC reboot and 15000/5000 =
	 * 3 for an operator reboot.
	 */
	private static final int RETRY_MAX_TIME_NORMAL_SHUTDOWN_ASK = 120000;
	private static final int RETRY_MAX_TIME_SC_REBOOT_SHUTDOWN_ASK = 5000;
	private static final int RETRY_MAX_TIME_OPE_REBOOT_SHUTDOWN_ASK = 15000;
	private static final int RETRY_COUNT_SHUTDOWN_ASK = 3;
	/**
	 * Both the delay between shutdown-ask retries and the divisor that turns a maximum time into a
	 * retry count.
	 */
	private static final int RETRY_TIME_MARGIN_SHUTDOWN_ASK = 5000;
	private static final int RETRY_TIME_MARGIN_CONTROLLER_STATE_ASK = 1000;

	/**
	 * Shutdown state machine; reset to STANDBY on every panel wakeup.
	 */
	private ShutdownState mShutdownState = ShutdownState.STANDBY;
	/**
	 * Set to DISPLAY when the applications report the shutdown window; sendShowShutdown uses it to
	 * avoid a second show, and wakeup resets it.
	 */
	private ShutdownWindowState mShutdownWindowState = ShutdownWindowState.NON_DISPLAY;

	/**
	 * Id echoed in the SuppressAns that recvShutdownAnsOk builds, so the answer matches the
	 * SuppressInfo that started the ask.
	 */
	private int mSuppressId = DEFAULT_ID;
	/**
	 * Number of sends of the current shutdown ask, retries included; 1 fires the listeners,
	 * reaching the maximum forces the ask, and it returns to 0 when retrying stops or the ask
	 * succeeds.
	 */
	private int mShutdownAskCount = 0;
	/**
	 * Overwritten by each startShutdownAsk; the initial 24 equals the normal-shutdown count.
	 */
	private int mRetryMaxCountShutdownAsk = 24;

	/**
	 * Keys that veto shutdown; while any key is present an application OK is turned into NG.
	 */
	private Set<String> mRejectSuppressList = new HashSet<>();

	/**
	 * Filler for missing SuppressInfo fields, so an answer can still be built and sent.
	 */
	private static final int UNKNOWN_VALUE = -1;

	private List<PowerStateListener> mPowerStateListenerList = new ArrayList<>();
	/**
	 * Set only by the constructor for boot condition 4; doQuickBootReady polls it until it is
	 * true.
	 */
	private boolean mIsQbootReady = false;

	/**
	 * Chosen before the panel sleeps and read by recvPanelWakeupInfo to pick the wakeup path;
	 * while QUICK_BOOT, system power-mode events are ignored.
	 */
	private SleepStateHint mSleepStateHint = SleepStateHint.NONE;

	/**
	 * Non-null while a power-mode ask and a panel-state ask are answered together;
	 * recvPowerModeResult clears it after a successful result.
	 */
	private ParallelAsk mParallelAsk = null;

	/**
	 * Seconds, or -1 when unset; together with mLowPowerTimerSec it feeds getPanelOffTimer.
	 */
	private int mAutoOffTimerSec = -1;
	private int mLowPowerTimerSec = -1;

	/**
	 * Set on each wakeup and consumed by the next boot state 0, which tells the applications
	 * whether the controller rebooted.
	 */
	private boolean isNextBootStateIsReboot = false;

	private final SleepBypass mSleepBypass = new SleepBypass();
	/**
	 * Last panel state seen by notifyPowerMode; null until the first notification, which is then
	 * only recorded.
	 */
	private PowerPanelServer.ControllerPanelState mNowPanelStateFromPowerMode = null;

	private PowerFacade() {

	}

	PowerManager mPowerManager;
	private ControllerManager mControllerManager;
	private ApplicationManager mApplicationManager;
	private NetworkServer mNetworkFacade;
	private PanelServer mPanelServer;
	BlockingQueue<MonitorServiceEvent> mQueue;
	Handler mHandler;

	/**
	 * The seven arguments are checked for null before any is stored. The PowerController must
	 * exist before the PowerPanel, because the panel takes it as its power-mode manager.
	 */
	public PowerFacade(PowerManager powerManager,
                       ControllerManager controllerRepresent,
					   ApplicationManager applicationManager,
                       NetworkServer networkServer,
					   PanelServer panelServer,
                       BlockingQueue<MonitorServiceEvent> queue,
					   Handler handler) {
		super();
		// Any null argument aborts construction, so no half-built facade is registered anywhere.
		if (powerManager == null
				|| controllerRepresent == null
				|| applicationManager == null
				|| networkServer == null
				|| panelServer == null
				|| queue == null
				|| handler == null) {
			throw new NullPointerException("On PowerFacade");
		}
		mPowerManager = powerManager;
		mControllerManager = controllerRepresent;
		mApplicationManager = applicationManager;
		mNetworkFacade = networkServer;
		mPanelServer = panelServer;
		mQueue = queue;
		mHandler = handler;

		// Controller State and Power Mode
		setPowerController(new PowerController(mApplicationManager, mControllerManager, queue, handler));

        // Panel State
		setPowerPanel(new PowerPanel(mControllerManager, mApplicationManager, mApplicationManager, mQueue, mHandler));
        // The panel asks this controller for power modes, which is why setPowerController runs
        // first.
        mPowerPanel.setPowerModeManager(mPowerController);

		Log.i("MoniServ", "### PowerFacade QbootCheck");
		// readIsRebootForQboot must run before getIsRebootForQboot is handed to the native layer,
		// or the stored flag would not be the one passed.
		QuickBootFlag qboot = mApplicationManager.createQuickBootFlag();
		qboot.readIsRebootForQboot();
		AndroidFW.PonopeStatus status = AndroidFW.getPonOpe();
		JniWrapper jni = JniWrapper.getInstance();
		int condition = jni.getBootCondition(qboot.getIsRebootForQboot());
		Log.i("MoniServ", "### condition " + condition);
		// For condition -1 the unit boot is always reported, but the condition is broadcast only
		// when PonOpe is LOW or an unknown value; HIGH and NONE leave it undecided and log
		// instead.
		if (condition == -1) {
			mApplicationManager.notifyUnitBoot();
			switch (status) {
				case LOW:
					mApplicationManager.sendNotifyBootConditionBroadCast(condition);
					break;
				case HIGH:
				case NONE:
					Log.v("MoniServ", "### BootCondition : Uncertain");
					break;
				default:
					Log.e(TAG, "PowerFacade : unknown PonOpe[" + status + "]");
					mApplicationManager.sendNotifyBootConditionBroadCast(condition);
					break;
			}
		} else {
			mApplicationManager.sendNotifyBootConditionBroadCast(condition);
		}
		// Started with the raw condition whatever branch was taken above.
		jni.startNativeWatcher(condition);

		// Boot condition as reported by the native layer
		boolean isNeedConnectToController = true;
		// Condition -1 with PonOpe HIGH or NONE starts uncertain polling; 0 and 2 start boot
		// polling; 4 marks a quick boot, sets the ready flag and skips the controller connection;
		// any other value changes nothing and still connects.
		switch (condition) {
			case -1:
				switch (status) {
					case LOW:
						break;
					case HIGH:
					case NONE:
						mPowerController.startUncertainBootPonopePolling();
						break;
					default:
						Log.e(TAG, "PowerFacade : unknown PonOpe[" + status + "]");
						break;
				}
				break;
			case 0:
				mPowerController.startBootPonopePolling();
				break;
			case 2:
				mPowerController.startBootPonopePolling();
				break;
			case 4:
				setSleepStateHint(SleepStateHint.QUICK_BOOT);
				isNeedConnectToController = false;
				mIsQbootReady = true;
				break;
			default:
				break;
		}

		// Only the quick-boot case clears this flag; its connection is made later by
		// recvPanelWakeupInfo with the quick-boot reason.
		if (isNeedConnectToController) {
			initConnectToController();
		}

		// Done after every field is set, so callbacks that reach this object through
		// ServerManagerHolder find the controller and panel in place.
		ServerManagerHolder.setPowerStateManager(this);
		ServerManagerHolder.getPowerModeManager().registPowerModeListener(this);
		ServerManagerHolder.getNetworkStateManager().registNetworkStateListener(this);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor, not to
	 * mHandler, and the connection is attempted 5000 ms later with reason CONTROLLER_BOOT.
	 */
	private void initConnectToController() {
		Log.i(TAG, "initConnectToController : Delay " + DELAY_TIME_TRY_FLAIR_CONNECTING + "msec");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "initConnectToController");
				mNetworkFacade.connectToController(new EventTryConnectController(MonitorConnectReason.CONTROLLER_BOOT));
			}
		}, DELAY_TIME_TRY_FLAIR_CONNECTING);
	}

	public void setSleepStateHint(SleepStateHint state) {
		mSleepStateHint = state;
		Log.i(TAG, "setSleepStateHint : " + mSleepStateHint);
	}

	public SleepStateHint getSleepStateHint() {
		return mSleepStateHint;
	}

	public void setHddServer(HddServer hddServer) {
		mHddServer = hddServer;
	}

	/**
	 * Links the controller and the panel state server both ways: the server gets the controller as
	 * a client, and the controller keeps the server it reports to.
	 */
	private void setPowerController(PowerController controller) {
		mPowerController = controller;

		PanelStateServer panelStateServer = ServerManagerHolder
				.getPanelStateServer();
		panelStateServer.registPanelStateClient(mPowerController);
		mPowerController.registPanelStateServer(panelStateServer);
	}

	/**
	 * Publishes the panel as both the panel state server and manager, and gives it to the
	 * result-ans waiter that watches panel changes.
	 */
	private void setPowerPanel(PowerPanel powerPanel) {
		mPowerPanel = powerPanel;
		ServerManagerHolder.setPanelStateServer(mPowerPanel);
		ServerManagerHolder.setPanelStateManager(mPowerPanel);

		mPowerModeResultAnsWaiter.setPowerPanel(powerPanel);
	}

	/**
	 * Only state 0 is acted on. The reboot flag is cleared after one use, so only the first boot
	 * state after a wakeup can report a controller reboot.
	 */
	@Override
	public void recvBootState(BootState state) {
		if (state.getState() == 0) {
			if (isNextBootStateIsReboot()) {
				mApplicationManager.notifyControllerRebooted();
			}
			resetNextBootStateIsReboot();

			mPowerController.recvBootState(state);
		}
	}

	/**
	 * Requires setHddServer to have been called first, because mHddServer is dereferenced here.
	 * The debug log copy runs after the HDD mount request and the panel notification.
	 */
	@Override
	public void recvTopMfpiconRegisted(EventTopMfpiconRegisted event) {
		this.mHddServer.recvHddMount(new EventTryHddMount(
				EventTryHddMount.Reason.TOP_MFPICON_REGISTED, null));
		this.mPanelServer.recvTopMfpiconRegisted();
		CommandWrapper.copyDebugLogToMoniserv(new CommandWrapper.DebugLogType[] {
				CommandWrapper.DebugLogType.BUGREPORT_NEC,
				CommandWrapper.DebugLogType.LAST_KMSG_NEC,
				CommandWrapper.DebugLogType.KMSG_NEC});
	}

	/**
	 * Example: a reason X with detail "copy" gives key "X:copy". Rejecting again with the same key
	 * replaces its set, releasing a key that is absent changes nothing, and a reject with a null
	 * list is logged and dropped without touching the map.
	 */
	@Override
	public void setRejectPowerMode(RejectPowerModeReason reason,
                                   String detailReason, boolean reject, Set<PowerMode> modeList) {
		Log.i(TAG, "setRejectPowerMode : reason[" + reason + "], "
				+ "detailReason[" + detailReason + "], "
				+ "reject[" + reject + "], "
				+ "mode[" + modeList + "]");
		String key = reason + ":" + detailReason;
		if (reject) {
			if (modeList == null) {
				Log.e(TAG, "modeList is null");
				return;
			} else {
				mRejectPowerModeList.put(key, modeList);
			}
		} else {
			mRejectPowerModeList.remove(key);
		}

		if (mRejectPowerModeList.isEmpty()) {
			Log.i(TAG, "mRejectPowerModeList is empty");
		} else {
            Log.i(TAG, "show mRejectPowerModeList");
            for (Map.Entry<String, Set<PowerMode>> list : mRejectPowerModeList.entrySet()) {
                Log.i(TAG, list.getKey() + " : " + list.getValue());
            }
        }
	}

	/**
	 * A malformed ask is only logged and gets no answer. A mode refused here gets a FALSE answer
	 * built locally and routed through recvPowerModeAns, so it never reaches the controller.
	 * Otherwise the ask goes to the applications, then the controller, and the panel transition is
	 * checked.
	 */
	@Override
	public void recvPowerModeAsk(PowerModeAsk powerModeAsk) {
		PowerMode powermode = powerModeAsk.getSaveMode();
		if (!isPowerModeAskCorrectArg(powerModeAsk)) {
			Log.w(TAG, "Illegal Param");
		} else if (isMyselfRejectPowerModeState(powermode)) {   // MonitorService reject power mode.
			Log.i(TAG, "Reject PowerModeAsk on MonitorService");
			PowerModeAns powerModeAns = new PowerModeAns(powerModeAsk);
			powerModeAns.setAnsRaw(AdvopBoolean.FALSE);
			recvPowerModeAns(powerModeAns);
		} else {
			// send EventPowerModeAsk to Controller.
			mApplicationManager.recvPowerModeAsk(powerModeAsk);
			mPowerController.recvPowerModeAsk(powerModeAsk);

			// Panel Control.
			ControllerPanelState nowPanelState = getNowPowerMode().getPanelState();
			PanelState askPanelState = getPanelStateFromPowerMode(powermode);
			Log.i(TAG, "recvPowerModeAsk : "
					+ "nowPanelState[" + nowPanelState + "], "
					+ "askPanelState[" + askPanelState + "]");

			// Only two transitions start panel handling: LCD_ON asked to go LCD_OFF, and LCD_OFF
			// asked to go SLEEP; from SLEEP or UNKNOWN nothing is done.
			switch (nowPanelState) {
				case LCD_ON:
					switch (askPanelState) {
						case LCD_OFF:
							recvPowerModeAskWithPanelStateChange(powerModeAsk);
							break;
						case LCD_ON:
						case SLEEP:
						default:
							break;
					}
					break;
				case LCD_OFF:
					switch (askPanelState) {
						case SLEEP:
							recvPowerModeAskWithPanelStateChange(powerModeAsk);
							break;
						case LCD_ON:
						case LCD_OFF:
						default:
							break;
					}
					break;
				case SLEEP:
					switch (askPanelState) {
						case LCD_ON:
						case LCD_OFF:
						case SLEEP:
						default:
							break;
					}
					break;
				case UNKNOWN:
					break;
				default:
					Log.e(TAG, "recvPowerModeAsk : unknown nowPanelState[" + nowPanelState + "]");
					break;
			}
		}
	}

	/**
	 * CUT and STR map to SLEEP, LOW and NIGHT to LCD_OFF, STBY and HEATER_OFF to LCD_ON; any other
	 * mode is logged and also treated as LCD_ON, so an unknown mode never causes a panel change.
	 */
	private PowerPanelServer.PanelState getPanelStateFromPowerMode(PowerMode powermode) {
		PowerPanelServer.PanelState res = PowerPanelServer.PanelState.LCD_ON;
		switch (powermode) {
			case CUT:
			case STR:
				res = PowerPanelServer.PanelState.SLEEP;
				break;
			case LOW:
			case NIGHT:
				res = PowerPanelServer.PanelState.LCD_OFF;
				break;
			case STBY:
			case HEATER_OFF:
				res = PowerPanelServer.PanelState.LCD_ON;
				break;
			default:
				Log.e(TAG, "getPanelStateFromPowerMode : CH unknown ");
				res = PowerPanelServer.PanelState.LCD_ON;
				break;
		}
		return res;
	}

	/**
	 * Does nothing unless isNeedParallelAsk is true. Of the asked panel states only LCD_OFF starts
	 * a parallel ask; SLEEP is logged as unsupported, so the LCD_OFF to SLEEP case from
	 * recvPowerModeAsk ends here without a panel ask.
	 */
	private void recvPowerModeAskWithPanelStateChange(PowerModeAsk powerModeAsk) {
		PowerMode powermode = powerModeAsk.getSaveMode();
		if (isNeedParallelAsk()) { // Parallel Ask
			PowerPanelServer.PanelState askPanelState = getPanelStateFromPowerMode(powermode);
			switch (askPanelState) {
				case LCD_OFF:
					Log.i(TAG, "need PanelStateAsk. So Asked Controller Lcd Off.");
					// Replaces any earlier parallel ask; its panel-state half comes from the panel
					// under the same id as the power-mode ask.
					mParallelAsk = new ParallelAsk();
					mParallelAsk.startParallelAsk(powerModeAsk);

					int id = powerModeAsk.getId();
					mParallelAsk.setPanelStateAsk(this.mPowerPanel.startParallelPanelStateAsk(id, askPanelState));

					break;
				case SLEEP:
					Log.i(TAG, "need PanelStateAsk. So Asked Controller Lcd Sleep. Not supported.");
					break;
				case LCD_ON:
					Log.i(TAG, "Dont need PanelStateAsk. So Controller Lcd On.");
					break;
				default:
					Log.e(TAG, "recvPowerModeAsk : CH unknown ");
					break;
			}
		}
	}

	/**
	 * Checks id, then raw mode, then that the raw mode converts to a PowerMode; the first failure
	 * is logged and gives false.
	 */
	private boolean isPowerModeAskCorrectArg(PowerModeAsk powerModeAsk) {
		boolean res = true;

		Integer id = powerModeAsk.getId();
		Integer modeRaw = powerModeAsk.getSaveModeRaw();
		if (id == null) {
			res = false;
			Log.e(TAG, "ERR : PowerModeAsk Id is null");
		} else if (modeRaw == null) {
			res = false;
			Log.e(TAG, "ERR : PowerModeAsk modeRaw is null");
		} else {
			try {
				PowerMode.convRawToEnum(modeRaw);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "ERR : PowerModeAsk mode is illegal[" + modeRaw + "]");
				e.printStackTrace();
				res = false;
			}
		}

		return res;
	}

	/**
	 * True when any entry's set holds the mode. Example: with only the seeded entry, STR gives
	 * true and LOW gives false.
	 */
	private boolean isMyselfRejectPowerModeState(PowerMode targetPowerMode) {
		boolean res = false;

		if (mRejectPowerModeList.isEmpty()) {
			Log.i(TAG, "isMyselfRejectPowerModeState is Empty");
		} else {
			Log.i(TAG, "isMyselfRejectPowerModeState search");
		}

		for (Map.Entry<String, Set<PowerMode>> entry: mRejectPowerModeList.entrySet()) {
			Set<PowerMode> modes = entry.getValue();
			Log.i(TAG, "show : reason[" + entry.getKey() + "], modeList[" + modes + "]");

			if (modes.contains(targetPowerMode)) {
				res = true;
				break;
			}

		}

		return res;
	}

	/**
	 * A parallel ask is needed when the foreground app has the fixed package name tested here, or
	 * when the panel server reports that app as constantly using the controller engine.
	 */
	private boolean isNeedParallelAsk() {
		String forgroundAppName = mPanelServer.getForegroundAppName();
		boolean isForegroundLui = "jp.co.velralio.advop.legacy".equals(forgroundAppName);
		boolean isForegroundAppConstantUseControllerEngine = mPanelServer.getForegroundAppConstantUseControllerEngine(forgroundAppName);
        boolean isG1CompatibilityMode = false;

        boolean isNeedParallelAsk;
		if (isForegroundLui || isForegroundAppConstantUseControllerEngine || isG1CompatibilityMode) {
			isNeedParallelAsk = true;
		} else {
			isNeedParallelAsk = false;
		}

		Log.i(TAG, "isPSAskWithPMAsk : "
				+ "isNeedParallelAsk[" + isNeedParallelAsk + "], "
				+ "ForeApp[" + forgroundAppName + "], "
				+ "isForeAppUseEngine[" + isForegroundAppConstantUseControllerEngine + "], "
                + "isG1[" + isG1CompatibilityMode + "]"
		);
		return isNeedParallelAsk;
	}

	/**
	 * With no parallel ask, or an answer that does not belong to it, the answer goes straight to
	 * the controller manager. A matching answer is held until the panel-state half has also
	 * arrived.
	 */
	@Override
	public void recvPowerModeAns(PowerModeAns powerModeAns) {
		if (mParallelAsk == null) {
			recvPowerModeAnsInNormal(powerModeAns);
		} else { //Parallel Ask
			if (mParallelAsk.isTargetPowerModeAns(powerModeAns)) {
				mParallelAsk.recvPowerModeAns(powerModeAns);
				// Once both halves are in, the combined result overwrites this answer's value
				// before it is forwarded; if the panel half finishes last, recvPanelStateAns sends
				// the answer instead.
				if (mParallelAsk.isAskEnd()) {
					powerModeAns.setAnsRaw(
							mParallelAsk.isResult() ? AdvopBoolean.TRUE : AdvopBoolean.FALSE);
					recvPowerModeAnsInNormal(powerModeAns);
				}
			} else {
				recvPowerModeAnsInNormal(powerModeAns);
			}
		}
	}

	private void recvPowerModeAnsInNormal(PowerModeAns powerModeAns) {
		mControllerManager.recvPowerModeAns(powerModeAns);
	}

	/**
	 * A malformed result is only logged. With a parallel ask pending and a successful result, the
	 * panel ask is answered from opPanel, 0 meaning false, and the parallel ask is cleared; a
	 * failed result leaves it pending. The applications and the controller are told last.
	 */
	@Override
	public void recvPowerModeResult(PowerModeResult powerModeResult) {
		if (!isPowerModeResultCorrectArg(powerModeResult)) {
			Log.w(TAG, "Illegal Param");
		} else {
			PowerMode mode = powerModeResult.getSaveMode();
			PowerMode.AdvopPowerMode resultAdvopPowerMode = mode.getAdvopPanelOffMode();
			boolean result = powerModeResult.getResult();

			Log.i(TAG, "recvPowerModeResult : mParallelAsk[" + mParallelAsk + "]");
			if (mParallelAsk != null) {
				EventPanelStateAsk panelStateAsk = mParallelAsk.getTargetPanelStateAsk();
				PanelState panelState = panelStateAsk.getState();
				int id = panelStateAsk.getId();

				if (result) {
					switch (panelState) {
						case LCD_OFF:
							// Only an LCD_OFF panel ask is answered here; other states just clear
							// the parallel ask.
							if (powerModeResult.getOpPanel() == 0) {
								mPowerPanel.recvParallelPanelStateAns(id, panelState, false);
							} else {
								mPowerPanel.recvParallelPanelStateAns(id, panelState, true);
							}
							break;
						default:
							// Nothing to do.
							break;
					}
					mParallelAsk = null;
				}
			}

			// A successful panel-sleep result starts watching the controller panel state under
			// this result's id, so recvPowerModeResultAns can tell whether it changed in between.
			if (AdvopPowerMode.PANEL_SLEEP.equals(resultAdvopPowerMode)) {
				if (result) {
					Log.i(TAG, "Reset AdvopOwnerForceTransition");
					mPanelServer.resetAdvopOwnerForceTransition();
					mPowerModeResultAnsWaiter.start(powerModeResult.getId());
				}
			}

			// send EventPowerModeResult to Controller.
			mApplicationManager.recvPowerModeResult(powerModeResult);
			mPowerController.recvPowerModeResult(powerModeResult);
		}
	}

	/**
	 * All seven fields must be present and the raw mode must convert; the first missing or bad
	 * field is logged and gives false.
	 */
	private boolean isPowerModeResultCorrectArg(PowerModeResult powerModeResult) {
		boolean res = true;
		String prefix = "ERR : PowerModeAsk ";
		String suffix = " is null";

		Integer id = powerModeResult.getId();
		Integer modeRaw = powerModeResult.getSaveModeRaw();
		Integer resultRaw = powerModeResult.getResultRaw();
		Integer opPanelRaw = powerModeResult.getOpPanel();
		Integer pltEngStatRaw = powerModeResult.getPltEngStat();
		Integer rapiCommStatRaw = powerModeResult.getRapiCommStat();
		Integer prohibitJobRaw = powerModeResult.getProhibitjob();

		if (id == null) {
			res = false;
			Log.e(TAG, prefix + "Id" + suffix);
		} else if (modeRaw == null) {
			res = false;
			Log.e(TAG, prefix + "modeRaw" + suffix);
		} else if (resultRaw == null) {
			res = false;
			Log.e(TAG, prefix + "resultRaw" + suffix);
		} else if (opPanelRaw == null) {
			res = false;
			Log.e(TAG, prefix + "opPanelRaw" + suffix);
		} else if (pltEngStatRaw == null) {
			res = false;
			Log.e(TAG, prefix + "pltEngStatRaw" + suffix);
		} else if (rapiCommStatRaw == null) {
			res = false;
			Log.e(TAG, prefix + "rapiCommStatRaw" + suffix);
		} else if (prohibitJobRaw == null) {
			res = false;
			Log.e(TAG, prefix + "prohibitJobRaw" + suffix);
		} else {
			try {
				PowerMode.convRawToEnum(modeRaw);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, prefix + "mode is illegal[" + modeRaw + "]");
				e.printStackTrace();
				res = false;
			}
		}

		return res;
	}

	/**
	 * The controller manager is told before anything else, so it still receives the answer if the
	 * mode lookup below throws. For a successful panel-sleep answer the applications are told
	 * panel sleep is ready, and engine-off reaches the panel only if the watched panel state did
	 * not change. Any IllegalArgumentException from the mode lookup is logged and dropped.
	 */
	@Override
	public void recvPowerModeResultAns(final PowerModeResultAns powerModeResultAns) {

		mControllerManager.recvPowerModeResultAns(powerModeResultAns);

		try {
			AdvopPowerMode resultPowerMode = powerModeResultAns.getSaveMode().getAdvopPanelOffMode();
			if (AdvopPowerMode.PANEL_SLEEP.equals(resultPowerMode)) {
				if (powerModeResultAns.getResult()) {
					mApplicationManager.sendPanelSleepReady();
					if (!mPowerModeResultAnsWaiter.end(powerModeResultAns.getId())) {
						notifyPowerModeResultAnsEngOff();
					} else {
						Log.i(TAG, "dont notify controller sleep. so controller state is changed");
					}
				}
			}
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "    Unknown PowerMode ");
			e.printStackTrace();
		}
	}

	@Override
	public ControllerPowerMode getNowPowerMode() {
		return mPowerController.getNowPowerMode();
	}

	/**
	 * Without a controller connection the press only plays the invalid sound. Otherwise the
	 * applications, the controller and the panel are told in that order, and the applications get
	 * the inverse of the panel's original-management flag.
	 */
	@Override
	public void recvTouchEnergySaveButton(
			EventTouchEnergySaveButton touchEnergySaveButton) {
		if (!mNetworkFacade.isConnect()) {
			SoundGenerator.soundInvalidity();
		} else {
			mApplicationManager.sendDoEnergySave(!mPowerPanel.isOriginalPanelManagement());
			mPowerController
					.recvTouchEnergySaveButton(touchEnergySaveButton);
			onTouchEnergySaveButton(touchEnergySaveButton);
		}
	}

	/**
	 * Both timers are reset to -1 first, so a value missing from this info clears an older
	 * setting. The low-power timer counts only when the low-power setting is 1, and doubles are
	 * cut to int. Example: auto-off 600 with low-power setting 1 and timer 300 sends 300; auto-off
	 * missing and setting 0 leaves -1 and sends nothing.
	 */
	@Override
	public void notifyParamSolPowerInfo(ParamSolPowerInfo paramSolPowerInfo) {
		mPowerController.notifyParamSolPowerInfo(paramSolPowerInfo);

		setAutoOffTimer(ILLEGAL_TIMER_VALUE);
		Double autoOffTimer = paramSolPowerInfo.getAutoOffTimer();
		if (autoOffTimer != null) {
			setAutoOffTimer((int) autoOffTimer.doubleValue());
		}

		setLowPowerTimerSec(ILLEGAL_TIMER_VALUE);
		Double lowPowerSetting = paramSolPowerInfo.getLowPowerSetting();
		if (lowPowerSetting != null && ((int) lowPowerSetting.doubleValue() == 1)) {
			Double lowPowerTimerSec = paramSolPowerInfo.getLowPowerTimer();
			if (lowPowerTimerSec != null) {
				setLowPowerTimerSec((int) lowPowerTimerSec.doubleValue());
			}
		}

		int panleOffTimer = getPanelOffTimer();
		if (panleOffTimer >= 0) {
			mPowerPanel.notifyPanelOffTimer(panleOffTimer);
		}
	}

	/**
	 * Takes a positive value or -1; zero and other negatives are ignored, and after the reset in
	 * notifyParamSolPowerInfo that leaves -1.
	 */
	private void setAutoOffTimer(int sec) {
		if (sec > 0 || ILLEGAL_TIMER_VALUE == sec) {
			mAutoOffTimerSec = sec;
			Log.i(TAG, "set mAutoOffTimerSec[" + mAutoOffTimerSec + "]");
		}
	}

	/**
	 * Same rule as setAutoOffTimer: only positive values or -1 are stored.
	 */
	private void setLowPowerTimerSec(int sec) {
		if (sec > 0 || ILLEGAL_TIMER_VALUE == sec) {
			mLowPowerTimerSec = sec;
			Log.i(TAG, "set mLowPowerTimer[" + mLowPowerTimerSec + "]");
		}
	}

	/**
	 * Returns the smaller of the two set timers, the one set timer, or -1 when neither is set.
	 * Example: auto-off 600 and low-power 300 give 300; auto-off 600 with low-power -1 gives 600.
	 */
	private int getPanelOffTimer() {
		int res = ILLEGAL_TIMER_VALUE;
		if (mAutoOffTimerSec == ILLEGAL_TIMER_VALUE
				&& mLowPowerTimerSec == ILLEGAL_TIMER_VALUE) {
			res = ILLEGAL_TIMER_VALUE;
		} else if (mAutoOffTimerSec == ILLEGAL_TIMER_VALUE) {
			res = mLowPowerTimerSec;
		} else if (mLowPowerTimerSec == ILLEGAL_TIMER_VALUE) {
			res = mAutoOffTimerSec;
		} else {
			if (mAutoOffTimerSec > mLowPowerTimerSec) {
				res = mLowPowerTimerSec;
			} else {
				res = mAutoOffTimerSec;
			}
		}

		return res;
	}

	/**
	 * The request methods down to recvControllerStateRequestAns pass straight to the power
	 * controller with no local state.
	 */
	@Override
	public void recvControllerStateRequest(EventControllerStateRequest controllerStateRequest) {
		mPowerController.recvControllerStateRequest(controllerStateRequest);
	}

	@Override
	public void recvSystemStatusRequest(EventSystemStatusRequest systemStatusRequest) {
		mPowerController.recvSystemStatusRequest(systemStatusRequest);
	}

	@Override
	public void recvSystemStatusRequestAns(EventSystemStatusRequestAns systemStatusRequestAns) {
		mPowerController.recvSystemStatusRequestAns(systemStatusRequestAns);
	}

	@Override
	public void recvControllerStateRequestAns(EventControllerStateRequestAns controllerStateRequestAns) {
		mPowerController.recvControllerStateRequestAns(controllerStateRequestAns);
	}

	/**
	 * The controller sees the LCD state first; ON and OFF are then mapped to panel states, and any
	 * other value is only logged.
	 */
	@Override
	public void recvControllerLcdState(EventControllerLcdState controllerLcdState) {
		mPowerController.recvControllerLcdState(controllerLcdState);

		LcdState lcdState = controllerLcdState.getLcdState();
		switch (lcdState) {
		case OFF:
			notifyControllerPanelState(ControllerPanelState.LCD_OFF);
			break;
		case ON:
			notifyControllerPanelState(ControllerPanelState.LCD_ON);
			break;
		default:
			Log.e(TAG, "Controller's lcd state is unknown(" + lcdState + ")");
			break;
		}
	}

	/**
	 * While the hint is QUICK_BOOT every status is dropped. SHUTDOWN and PREPARE_SHUTDOWN stop
	 * debug-log collection before the native call. For ENGINE_OFF the sleep bypass runs first,
	 * because it may switch the hint to CONTROLLER_REBOOT before the controller and panel see the
	 * event.
	 */
	@Override
	public void recvSystemPowermodeState(EventSystemPowermodeState systemPowermodeState) {

		if (this.getSleepStateHint() == SleepStateHint.QUICK_BOOT) {
			Log.i("MoniServ:Debug", "### GoToSleep: "
					+ systemPowermodeState.getStatus() + " ignored.");
		} else {
			switch (systemPowermodeState.getStatus()) {
			case SHUTDOWN:
				CommandWrapper.prohibitGetDebugLog();
				recvSystemShutdown();
				break;
			case ENGINE_OFF:
				mSleepBypass.notifyEngineOff(this);
				mPowerController.recvSystemPowermodeState(systemPowermodeState);
				mPowerPanel.notifyEngineOff();
				break;
			case PREPARE_SHUTDOWN:
				CommandWrapper.prohibitGetDebugLog();
				recvSystemPreShutdown();
				break;
			default:
				break;
			}
		}
	}

	private void recvSystemPreShutdown() {
		JniWrapper jni = JniWrapper.getInstance();
		jni.startShutdownSequence(); // for normal power-off sequence
	}

	private void recvSystemShutdown() {
		JniWrapper.getInstance().notifyShutdown(KernelShutdownMode.NORMAL_SHUTDOWN);
	}

	@Override
	public void notifyPanelOffTimer(int sec) {
		mPowerPanel.notifyPanelOffTimer(sec);
	}

	@Override
	public void onTouchEnergySaveButton(EventTouchEnergySaveButton touchEnergySaveButton) {
		mPowerPanel.onTouchEnergySaveButton(touchEnergySaveButton);
	}

	@Override
	public void notifyControllerPanelState(ControllerPanelState targetState) {
		mPowerPanel.notifyControllerPanelState(targetState);
	}

	private void notifyPowerModeResultAnsEngOff() {
		mPowerPanel.notifyPowerModeResultAnsEngOff();
	}

	@Override
	public void recvPanelStateAsk(EventPanelStateAsk panelStateAsk) {
		mPowerPanel.recvPanelStateAsk(panelStateAsk);
	}

	/**
	 * Mirrors recvPowerModeAns: a panel answer that belongs to the parallel ask is held, and once
	 * both halves are in, a combined power-mode answer goes to the controller manager.
	 * mParallelAsk is not cleared here.
	 */
	@Override
	public void recvPanelStateAns(EventPanelStateAns panelStateAns) {
		if (mParallelAsk == null) {
			recvPanelStateAnsInNorman(panelStateAns);
		} else { //Parallel Ask
			if (mParallelAsk.isTargetPanelStateAns(panelStateAns)) {
				mParallelAsk.recvPanelStateAns(panelStateAns);
				if (mParallelAsk.isAskEnd()) {
					PowerModeAns powerModeAns = mParallelAsk.createPowerModeAns(mParallelAsk.isResult());
					recvPowerModeAnsInNormal(powerModeAns);
				}
			} else {
				recvPanelStateAnsInNorman(panelStateAns);
			}
		}
	}

	void recvPanelStateAnsInNorman(EventPanelStateAns panelStateAns) {
		mPowerPanel.recvPanelStateAns(panelStateAns);
	}

	@Override
	public void recvPanelStateResult(EventPanelStateResult panelStateResult) {
		mPowerPanel.recvPanelStateResult(panelStateResult);
	}

	@Override
	public void recvPanelStateResultAns(EventPanelStateResultAns panelStateResultAns) {
		mPowerPanel.recvPanelStateResultAns(panelStateResultAns);
	}

	@Override
	public void recvPanelStateReady(EventPanelStateReady panelStateReady) {
		mPowerPanel.recvPanelStateReady(panelStateReady);
	}

	@Override
	public PanelStateRequestResult recvPanelStateRequest() {
		return mPowerPanel.recvPanelStateRequest();
	}

	@Override
	public PanelState recvGetPanelState() {
		return mPowerPanel.recvGetPanelState();
	}

	/**
	 * Shutdown state, HDD access and the SC-reboot tracker are reset first, so a later suppress
	 * starts again from STANDBY. The sleep hint then picks the wakeup path and the connection
	 * reason, sets the next-boot reboot flag, and is finally reset to NONE.
	 */
	@Override
	public void recvPanelWakeupInfo(final EventPanelWakeupInfo panelWakeupInfo) {

		mPowerPanel.recvPanelWakeupInfo(panelWakeupInfo);

		{
			this.mHddServer.setCanAccessHdd(true);
			this.mSuppressAnsToSCRebootState = null;

			this.mPanelServer.resetAdvopOwnerForceTransition();
			this.mShutdownState = ShutdownState.STANDBY;
			this.mShutdownWindowState = ShutdownWindowState.NON_DISPLAY;

			mApplicationManager.recvPanelWakeupInfo(panelWakeupInfo);
		}

		JniWrapper jni = JniWrapper.getInstance();
		MonitorConnectReason reason;
		SleepStateHint sleepStateHint = getSleepStateHint();
		Log.i(TAG, "recvPanelWakeupInfo : sleepStateHint[" + sleepStateHint + "]");
		switch (sleepStateHint) {
			case QUICK_BOOT:
				jni.setWatchdogTimer(WatchdogTimerType.TIMER1);
				// Counts as user activity at the current uptime so the device does not go back to
				// sleep straight after the quick-boot wakeup.
				mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
				delayStartNativeWatcher();
				mPowerController.startQuickBootPonopePolling();
				reason = MonitorConnectReason.CONTROLLER_BOOT_PANEL_QUICK;
				break;
			// CONTROLLER_REBOOT first reports reboot-ready as false, then falls through to the
			// special-shutdown steps.
			case CONTROLLER_REBOOT:
				mApplicationManager.sendControllerRebootReady(false);
				// fall through
			case SPECIAL_SHUTDOWN:
				jni.resetOnWakeup(0x02);
				delayStartNativeWatcher();
				Log.v(TAG, "### Dismiss Shutdown Dialog (15S JT327)");
				mApplicationManager.sendDismissShutdown();
				mPowerController.startBootPonopePolling();
				reason = MonitorConnectReason.CONTROLLER_BOOT_PANEL_WAKEUP;
				break;
			// An unknown hint is logged and handled as NONE through the fall-through.
			default:
				Log.e(TAG, "getSleepStateHint : unknown[" + sleepStateHint + "]");
				// fall through
			case NONE:
				mPowerController.startWakeupPonopePolling();
				reason = MonitorConnectReason.POWER_MODE;
				break;
		}
		mNetworkFacade.connectToController(new EventTryConnectController(reason));

		// Only a NONE or unknown hint marks the next boot state as a controller reboot; the other
		// hints already used a boot or quick-boot polling path above.
		switch (sleepStateHint) {
			default:
				Log.e(TAG, "getSleepStateHint : unknown[" + this.getSleepStateHint() + "]");
				// fall through
			case NONE:
				setNextBootStateIsReboot(true);
				break;
			case QUICK_BOOT:
			case SPECIAL_SHUTDOWN:
			case CONTROLLER_REBOOT:
				setNextBootStateIsReboot(false);
				break;

		}
		// Cleared last, because both switches above read the hint.
		setSleepStateHint(SleepStateHint.NONE);
	}

	/**
	 * Uses the injected mHandler, and starts the watcher without the boot condition the
	 * constructor passed.
	 */
	private void delayStartNativeWatcher() {
		Log.i(TAG, "delayStartNativeWatcher : " + DELAY_TIME_NATIVE_WATCHER + "msec");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				JniWrapper.getInstance().startNativeWatcher();
			}
		}, DELAY_TIME_NATIVE_WATCHER);
	}

	/**
	 * Read by recvBootState, which then clears the flag with resetNextBootStateIsReboot.
	 */
	public boolean isNextBootStateIsReboot() {
		Log.i(TAG, "isNextBootStateIsReboot : res[" + this.isNextBootStateIsReboot + "]");
		return this.isNextBootStateIsReboot;
	}

	public void setNextBootStateIsReboot(boolean isReboot) {
		this.isNextBootStateIsReboot = isReboot;
		Log.i(TAG, "setNextBootStateIsReboot : res[" + this.isNextBootStateIsReboot + "]");
	}

	public void resetNextBootStateIsReboot() {
		this.isNextBootStateIsReboot = false;
		Log.i(TAG, "resetNextBootStateIsReboot : res[" + this.isNextBootStateIsReboot + "]");
	}

	/**
	 *Ocs 専用処理
	 */

	@Override
	public void recvOcsSuppressInfo(EventOcsSuppressInfo ocsSuppressInfo) {
		// The info's content is not read; it is handled the same way as controller power-off info.
		Log.i(TAG, "OcsSuppressInfo");
		recvOtherSuppressInfo();
	}

	/**
	 * Only STANDBY starts a shutdown ask; in APP_ASKING or SHUTDOWN_READY a shutdown is already
	 * under way and the event is dropped.
	 */
	private void recvOtherSuppressInfo() {
		Log.i(TAG, "    Now state[" + this.mShutdownState + "]");
		switch (this.mShutdownState) {
			case STANDBY:
				recvOtherSuppressInfoStandby();
				break;
			case APP_ASKING:
				Log.i(TAG, "Ignore Event");
				break;
			case SHUTDOWN_READY:
				Log.i(TAG, "Ignore Event");// For OCS
				break;
			default:
				Log.e(TAG, "Unknown state");
				break;
		}
	}

	/**
	 * The next engine-off is marked as a reboot, then an internal ask is started with 120000 ms,
	 * which gives 24 sends.
	 */
	private void recvOtherSuppressInfoStandby() {
		mSleepBypass.setNextEngOffIsReboot();
		startShutdownAskInternalSettings(RETRY_MAX_TIME_NORMAL_SHUTDOWN_ASK);
	}

	/**
	 * Sets the hint before the panel is told sleep is OK, so the coming wakeup takes the
	 * controller-reboot path.
	 */
	public void sleepForControllerReboot() {
		setSleepStateHint(SleepStateHint.CONTROLLER_REBOOT);
		updateForceSuppressState();
		mPowerPanel.onRequestSleepOk();
	}

	/**
	 * An APP_ASKING shutdown is pushed to SHUTDOWN_READY, which stops the pending retry at its
	 * next check; STANDBY and SHUTDOWN_READY are left alone.
	 */
	private void updateForceSuppressState() {
		switch (this.mShutdownState) {
			case STANDBY:
			case SHUTDOWN_READY:
				break;
			case APP_ASKING:
				this.mShutdownState = ShutdownState.SHUTDOWN_READY;
				Log.w(TAG, "updateForceSuppressState : update[" + this.mShutdownState + "]");
				break;
			default:
				Log.e(TAG, "updateForceSuppressState : unknown state[" + this.mShutdownState + "]");
				break;
		}
	}

	/**
	 * A malformed SuppressInfo has its missing fields filled with -1 and is answered at once, and
	 * the state jumps to SHUTDOWN_READY. A valid one is dispatched on mode, and modes other than
	 * SC_REBOOT and ACT_STOP are ignored.
	 */
	@Override
	public void recvSuppressInfo(SuppressInfo suppressInfo) {
		Log.i(TAG, "SuppressInfo : mode[" + suppressInfo.getMode() + "]");
		Log.i(TAG, "    Now state[" + this.mShutdownState + "]");

		// Check CATS Protocol
		if (!isSuppressInfoCorrectArg(suppressInfo)) {
			if (suppressInfo.getId() == null) {
				suppressInfo.setId(UNKNOWN_VALUE);
			}
			if (suppressInfo.getModeRaw() == null) {
				suppressInfo.setModeRaw(UNKNOWN_VALUE);
			}
			if (suppressInfo.getDetailInfo() == null) {
				suppressInfo.setDetailInfo(UNKNOWN_VALUE);
			}
			SuppressAns suppressAns = new SuppressAns(suppressInfo);
			Log.e(TAG, "Responce Now");
			Log.e(TAG, "    suppressAns[" + suppressAns + "]");
			recvSuppressAns(suppressAns);

			mSuppressId = suppressInfo.getId();
			Log.e(TAG, "    Set mSuppressId[" + mSuppressId + "]");

			mShutdownState = ShutdownState.SHUTDOWN_READY;
			Log.e(TAG, "    Next state[" + mShutdownState + "]");

		} else {
			switch (suppressInfo.getMode()) {
				case SC_REBOOT:
					recvSuppressInfoSCReboot(suppressInfo);
					break;
				case ACT_STOP:
					recvSuppressInfoActStop(suppressInfo);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The id is stored even when the event is then ignored. In SHUTDOWN_READY the answer goes
	 * straight to the controller manager, skipping recvSuppressAns and so the native
	 * shutdown-ready call.
	 */
	private void recvSuppressInfoActStop(SuppressInfo suppressInfo) {
		mSuppressId = suppressInfo.getId();
		Log.i(TAG, "    Set mSuppressId[" + mSuppressId + "]");

		switch (this.mShutdownState) {
			case STANDBY:
				recvSuppressInfoStandby(suppressInfo);
				break;
			case APP_ASKING:
				Log.i(TAG, "    Ignore Event");
				break;
			case SHUTDOWN_READY:
				recvSuppressInfoShutdownReady(suppressInfo);
				break;
			default:
				Log.e(TAG, "Unknown state");
				break;
		}
	}

	/**
	 * In STANDBY an internal ask is started with 5000 ms, one send, and control falls through so
	 * that APP_ASKING and STANDBY both create the tracker. HDD access is then blocked, and the
	 * answer waits for the unmount; with a tracker it also waits for the shutdown ask.
	 */
	private void recvSuppressInfoSCReboot(SuppressInfo suppressInfo) {
		switch (mShutdownState) {
			case STANDBY:
				mSleepBypass.setNextEngOffIsReboot();
				startShutdownAskInternalSettings(RETRY_MAX_TIME_SC_REBOOT_SHUTDOWN_ASK);
			case APP_ASKING:
				mSuppressAnsToSCRebootState = new SuppressAnsToSCRebootState(suppressInfo);
				break;
			case SHUTDOWN_READY:
				break;
			default:
				Log.e(TAG, "recvSuppressInfoSCReboot : unknown state[" + this.mShutdownState + "]");
				break;
		}

		// HDD Unmount
		mHddServer.setCanAccessHdd(false);
		HddMountState hddMountState = mHddServer.getHddMountState();
		Log.i(TAG, "Mount state[" + hddMountState + "]");
		// Any mounted or in-between state needs an unmount first; otherwise the HDD step counts as
		// done at once.
		switch (hddMountState) {
			case MOUNT_REQUESTING:
			case MOUNT:
			case UNMOUNT_REQUESTING:
			case MOUNT_REQUESTING_WAITING_UNMOUNT:
			case UNMOUNT_REQUESTING_WAITING_MOUNT:
				Log.i(TAG, "Suppress HDD Unmount start");

				mHddServer.recvHddUnmount(new EventTryHddUnmount(
						EventTryHddUnmount.Reason.SHUTDOWN,
						new EventTryHddUnmount.TryHddUnmountClient() {
							@Override
							public void recvTryHddUnmountResult(boolean result) {
								Log.i(TAG, "Suppress HDD Unmount end");

								if (mSuppressAnsToSCRebootState == null) {
									SuppressAns suppressAns = new SuppressAns(
											suppressInfo);
									recvSuppressAns(suppressAns);
								} else {
									mSuppressAnsToSCRebootState.endHddUnmount();
								}
							}
						}));
				break;
			default:
				if (mSuppressAnsToSCRebootState == null) {
					SuppressAns suppressAns = new SuppressAns(
							suppressInfo);
					recvSuppressAns(suppressAns);
				} else {
					mSuppressAnsToSCRebootState.endHddUnmount();
				}
				break;
		}
	}

	/**
	 * Checks id, raw mode and detail info, then that the raw mode converts to a SuppressMode; the
	 * first failure is logged and gives false.
	 */
	private boolean isSuppressInfoCorrectArg(SuppressInfo suppressInfo) {
		boolean res = true;

		Integer id = suppressInfo.getId();
		Integer modeRaw = suppressInfo.getModeRaw();
		Integer detailInfo = suppressInfo.getDetailInfo();

		if (id == null) {
			res = false;
			Log.e(TAG, "ERR : SuppressInfo Id is null");
		} else if (modeRaw == null) {
			res = false;
			Log.e(TAG, "ERR : SuppressInfo modeRaw is null");
		} else if (detailInfo == null) {
			res = false;
			Log.e(TAG, "ERR : SuppressInfo detailInfo is null");
		} else {
			try {
				SuppressMode.convRawToEnum(modeRaw);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "ERR : SuppressInfo mode is illegal[" + modeRaw + "]");
				e.printStackTrace();
				res = false;
			}
		}

		return res;
	}

	/**
	 * The first send happens inside startShutdownAsk while the state is still STANDBY. The state
	 * is set right after, and the retry check runs from the handler 5000 ms later; it would stop
	 * retrying if it still saw STANDBY.
	 */
	private void recvSuppressInfoStandby(SuppressInfo suppressInfo) {
		Log.i(TAG, "recvSuppressInfoStandby");

		mSleepBypass.setNextEngOffIsReboot();

		// Redirect EventSuppressInfo to Application
		EventShutdownAsk shutdownAsk = new EventShutdownAsk(
				suppressInfo);

		Log.i(TAG, "Start ShutdownAsk");
		Log.i(TAG, "    ShutdownAsk[" + shutdownAsk + "]");
		startShutdownAsk(shutdownAsk, RETRY_MAX_TIME_NORMAL_SHUTDOWN_ASK);
		this.mShutdownState = ShutdownState.APP_ASKING;
		Log.i(TAG, "    Next state[" + mShutdownState + "]");
	}

	private void recvSuppressInfoShutdownReady(SuppressInfo suppressInfo) {
		Log.i(TAG, "recvSuppressInfoShutdownReady");
		SuppressAns suppressAns = new SuppressAns(
				suppressInfo);
		mControllerManager.recvSuppressAns(suppressAns);
	}

	/**
	 * Same key scheme as setRejectPowerMode, but a set: rejecting one key twice stores it once, so
	 * a single release clears it.
	 */
	@Override
	public void setRejectSuppress(RejectSuppressReason reason,
			String detailReason, boolean reject) {
		Log.i(TAG, "setRejectSuppress : reason[" + reason + "], "
				+ "detailReason[" + detailReason + "], "
				+ "reject[" + reject + "]");
		String key = reason + ":" + detailReason;
		if (reject) {
			mRejectSuppressList.add(key);
		} else {
			mRejectSuppressList.remove(key);
		}

		if (mRejectSuppressList.isEmpty()) {
			Log.i(TAG, "mRejectSuppressList id empty");
		} else {
            Log.i(TAG, "mRejectSuppressList[" + mRejectSuppressList + "]");
        }
	}

	/**
	 * The ask is built from fixed values: id 1, the ACT_STOP ordinal as raw mode, -1 detail and
	 * not forced.
	 */
	private void startShutdownAskInternalSettings(int retryMaxTime) {

		Integer id = 1;
		Integer modeRaw = SuppressMode.ACT_STOP.ordinal();
		Integer detailInfo = UNKNOWN_VALUE;
		EventShutdownAsk shutdownAsk = new EventShutdownAsk(id, modeRaw, detailInfo, false);

		Log.i(TAG, "Start ShutdownAsk");
		Log.i(TAG, "    ShutdownAsk[" + shutdownAsk + "]");
		startShutdownAsk(shutdownAsk, retryMaxTime);
		this.mShutdownState = ShutdownState.APP_ASKING;
		Log.i(TAG, "    Next state[" + mShutdownState + "]");
	}

	/**
	 * Integer division: 120000/5000 = 24, 5000/5000 = 1, 15000/5000 = 3. The applications get the
	 * suppress info before the first send.
	 */
	private void startShutdownAsk(EventShutdownAsk shutdownAsk, int retryMaxTime) {
		// Redirect SuppressInfo to application
		mRetryMaxCountShutdownAsk = retryMaxTime / RETRY_TIME_MARGIN_SHUTDOWN_ASK;
		Log.i(TAG, "ShutdownAsk SET:retryMaxCount[" + mRetryMaxCountShutdownAsk + "]");

		mApplicationManager.sendSuppressInfo(shutdownAsk);
		recvShutdownAsk(shutdownAsk);
	}

	/**
	 * Entry point for the first send and for each re-queued retry, which carries the same ask
	 * object. A malformed ask is still counted and given to the controller, but is not sent to the
	 * applications or retried. Example with a maximum of 24: send 24 is forced and still schedules
	 * a retry, and at send 25 nothing more is scheduled and the count returns to 0. With a maximum
	 * of 1, the first send takes the listener branch, so it is not forced, and the second send
	 * ends retrying.
	 */
	@Override
	public void recvShutdownAsk(final EventShutdownAsk shutdownAsk) {
		mPowerController.recvShutdownAsk(shutdownAsk);
		mShutdownAskCount++;
		Log.i(TAG, "recvShutdownAsk : count[" + mShutdownAskCount + "]"
				+ "/MAX[" + mRetryMaxCountShutdownAsk + "]");
		// Check CATS Protocol
		if (!isShutdownAskCorrectArg(shutdownAsk)) {
			Log.e(TAG, "SuppressAsk is Illegal");
			Log.e(TAG, "    suppressAsk[" + shutdownAsk + "]");
		} else {
			if (mShutdownAskCount == 1) {
				for (PowerStateListener listener : mPowerStateListenerList) {
					listener.onStartShutdownAsk();
				}
			} else if (mShutdownAskCount == mRetryMaxCountShutdownAsk) {
				// Sets force on the shared object, so any later retry of it also goes out forced.
				shutdownAsk.setForce(true);
			}

			// Redirect EventSuppressInfo to Application
			mApplicationManager.recvShutdownAsk(shutdownAsk);

			// Requeue the ShutdownAsk after RETRY_TIME_MARGIN_SHUTDOWN_ASK.
			// Retrying stops once the state is SHUTDOWN_READY or STANDBY.
			if (mShutdownAskCount <= mRetryMaxCountShutdownAsk) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Retry ShutdownAsk
                        if (!ShutdownState.SHUTDOWN_READY.equals(PowerFacade.this.mShutdownState) &&
                                !ShutdownState.STANDBY.equals(PowerFacade.this.mShutdownState)) {
							Log.i(TAG, "Retry ShutdownAsk");
							MonitorServiceEvent event = new MonitorServiceEvent();
							event.setName(EventShutdownAsk.getResourceName());
							event.setObject(shutdownAsk);
							try {
								mQueue.put(event);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							mShutdownAskCount = 0;
							Log.i(TAG, "Dont Retry ShutdownAsk : State[" + mShutdownState + "]");
						}
					}
				}, RETRY_TIME_MARGIN_SHUTDOWN_ASK);
			} else {
				mShutdownAskCount = 0;
			}
		}
	}

	private boolean isShutdownAskCorrectArg(EventShutdownAsk shutdownAsk) {
		boolean res = true;

		Integer id = shutdownAsk.getId();
		Integer modeRaw = shutdownAsk.getModeRaw();
		Integer detailInfo = shutdownAsk.getDetailInfo();

		if (id == null) {
			res = false;
			Log.e(TAG, "ERR : EventShutdownAsk Id is null");
		} else if (modeRaw == null) {
			res = false;
			Log.e(TAG, "ERR : EventShutdownAsk modeRaw is null");
		} else if (detailInfo == null) {
			res = false;
			Log.e(TAG, "ERR : EventShutdownAsk detailInfo is null");
		} else {
			try {
				SuppressMode.convRawToEnum(modeRaw);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "ERR : SuppressInfo mode is illegal[" + modeRaw + "]");
				e.printStackTrace();
				res = false;
			}
		}

		return res;
	}

	/**
	 * Only APP_ASKING acts on an answer; in the other states it is logged as impossible.
	 */
	@Override
	public void recvShutdownAns(EventShutdownAns shutdownAns) {
		Log.i(TAG, "ShutdownAns");
		Log.i(TAG, "    Now state[" + this.mShutdownState + "]");

		// Check CATS Protocol
		if (!isShutdownAnsCorrectArg(shutdownAns)) {
			Log.e(TAG, "EventShutdownAns is Illegal");
			Log.e(TAG, "    shutdownAns[" + shutdownAns + "]");
		} else {
			switch (mShutdownState) {
				case STANDBY:
					Log.e(TAG, "Can't happen");
					break;
				case APP_ASKING:
					recvShutdownAnsAppAsking(shutdownAns);
					break;
				case SHUTDOWN_READY:
					Log.e(TAG, "Can't happen");
					break;
				default:
					Log.e(TAG, "Unknown state");
					break;
			}
		}
	}

	private boolean isShutdownAnsCorrectArg(EventShutdownAns shutdownAns) {
		boolean res = true;

		Integer id = shutdownAns.getId();
		Integer modeRaw = shutdownAns.getModeRaw();
		Integer detailInfo = shutdownAns.getDetailInfo();
		Integer ans = shutdownAns.getAnsRaw();

		if (id == null) {
			res = false;
			Log.e(TAG, "ERR : SuppressAns Id is null");
		} else if (modeRaw == null) {
			res = false;
			Log.e(TAG, "ERR : SuppressAns modeRaw is null");
		} else if (detailInfo == null) {
			res = false;
			Log.e(TAG, "ERR : SuppressAns detailInfo is null");
		} else if (ans == null) {
			res = false;
			Log.e(TAG, "ERR : SuppressAns ans is null");
		} else {
			try {
				SuppressMode.convRawToEnum(modeRaw);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "ERR : SuppressAns mode is illegal[" + modeRaw + "]");
				e.printStackTrace();
				res = false;
			}
		}

		return res;
	}

	/**
	 * A forced answer counts as OK whatever its value and the reject list say; a plain OK still
	 * has to pass the reject list.
	 */
	private void recvShutdownAnsAppAsking(EventShutdownAns shutdownAns) {
		if (shutdownAns.isForce()) {
			recvShutdownAnsOk(shutdownAns);
		} else if (shutdownAns.getAns()) {
			recvShutdownAnsAppOk(shutdownAns);
		} else {
			recvShutdownAnsNg(shutdownAns);
		}
	}

	private boolean isMyselfRejectShutdownState() {
		boolean res = !mRejectSuppressList.isEmpty();

		Log.i(TAG, "isMyselfRejectShutdownState : reject[" + res + "]");
		for (String reason: this.mRejectSuppressList) {
			Log.i(TAG, "reason[" + reason + "]");
		}

		return res;
	}

	/**
	 * The answer value is set to FALSE before the NG path, so the object reflects the local veto.
	 */
	private void recvShutdownAnsAppOk(EventShutdownAns shutdownAns) {
		if (isMyselfRejectShutdownState()) {
			shutdownAns.setAnsRaw(AdvopBoolean.FALSE);
			recvShutdownAnsNg(shutdownAns);
		} else {
			recvShutdownAnsOk(shutdownAns);
		}
	}

	/**
	 * The answer uses the stored suppress id with the mode and detail from the application's
	 * answer; moving to SHUTDOWN_READY with a count of 0 stops further retries.
	 */
	private void recvShutdownAnsOk(EventShutdownAns shutdownAns) {
		Log.i(TAG, "recvShutdownAnsOk");

		Integer id = this.mSuppressId;
		Integer modeRaw = shutdownAns.getModeRaw();
		Integer detailInfo = shutdownAns.getDetailInfo();
		SuppressAns suppressAns = new SuppressAns(id, modeRaw, detailInfo);
		recvSuppressAns(suppressAns);

		mShutdownState = ShutdownState.SHUTDOWN_READY;
		mShutdownAskCount = 0;
		Log.i(TAG, "    Next state[" + mShutdownState + "]");
	}

	/**
	 * The state stays APP_ASKING, so the retry chain keeps asking until the count runs out or a
	 * forced answer arrives.
	 */
	private void recvShutdownAnsNg(EventShutdownAns shutdownAns) {
		Log.i(TAG, "recvShutdownAnsNg");
		JniWrapper.getInstance().notifyShutdownReady(false);
	}

	/**
	 * Goes to the controller manager and the controller, then for ACT_STOP the native layer is
	 * told shutdown is ready and the SC-reboot tracker, if any, marks its shutdown half done.
	 */
	@Override
	public void recvSuppressAns(SuppressAns suppressAns) {
		Log.i(TAG, "SuppressAns");
		Log.i(TAG, "    suppressAns[" + suppressAns + "]");

		// Check CATS Protocol
		if (isSuppressAnsCorrectArg(suppressAns)) {
			mControllerManager.recvSuppressAns(suppressAns);
			mPowerController.recvSuppressAns(suppressAns);

			switch (suppressAns.getMode()) {
				case ACT_STOP:
					JniWrapper.getInstance().notifyShutdownReady(true);

					if (mSuppressAnsToSCRebootState != null) {
						mSuppressAnsToSCRebootState.endShutdownAsk();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void recvShutdownWindowDisplayed(EventShutdownWindowDisplayed shutdownWindowDisplayed) {
		Log.i(TAG, "recvShutdownWindowDisplayed");
		mShutdownWindowState = ShutdownWindowState.DISPLAY;
	}

	private boolean isSuppressAnsCorrectArg(SuppressAns suppressAns) {
		boolean res = true;

		return res;
	}

	/**
	 * Same path as the OCS suppress info: only STANDBY starts an internal shutdown ask.
	 */
	public void recvControllerPowerOffInfo() {
		Log.i(TAG, "recvControllerPowerOffInfo");
		recvOtherSuppressInfo();
	}

	@Override
	public void doRebootInfo(EventRebootInfo rebootInfo) {
		doReboot(rebootInfo.getRebootType());
	}

	/**
	 * Tells the applications to prepare, starts an internal ask of 15000 ms, three sends, then
	 * asks the native layer for a reboot without waiting for the answers.
	 */
	private void doReboot(RebootType type) {
		mApplicationManager.sendPrepareSuppress();

		startShutdownAskInternalSettings(RETRY_MAX_TIME_OPE_REBOOT_SHUTDOWN_ASK);

		JniWrapper.getInstance().notifyShutdown(KernelShutdownMode.REBOOT);
	}

	/**
	 * The reboot call runs on its own thread, so the caller is not blocked by it.
	 */
	private void startRebootTask(final RebootType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mPowerManager.reboot(type.getReason());
			}
		}).start();
	}

	/**
	 * Acts only under the QUICK_BOOT hint. The posted runnable re-posts itself every 200 ms until
	 * mIsQbootReady is true, then feeds ENGINE_OFF straight to the controller, since
	 * recvSystemPowermodeState would drop it under this hint. The panel server's prepare step runs
	 * at once, before the runnable.
	 */
	public void doQuickBootReady(EventQuickBootReady eventQuickBootReady) {
		if (getSleepStateHint().equals(SleepStateHint.QUICK_BOOT)) {
			Log.i("MoniServ", "### PowerFacade quick boot ready!");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("MoniServ", "### PowerFacade quick boot ready! Handler start");
					if (mIsQbootReady == true) {
						mPowerPanel.recvQuickBootReady();
						mPowerController.recvSystemPowermodeState(new EventSystemPowermodeState(Status.ENGINE_OFF));
					} else {
						mHandler.postDelayed(this, 200);
					}
				}
			});

			mPanelServer.doQuickBootPrepare();
		}
	}

	/**
	 * Shows the window only while it is not already displayed.
	 */
	public void sendShowShutdown() {
		switch (this.mShutdownWindowState) {
			case NON_DISPLAY:
				mApplicationManager.sendShowShutdown();
				break;
			case DISPLAY:
				Log.i(TAG, "ShutdownWindow is already displayed");
				break;
			default:
				Log.e(TAG, "ERR : Illegal ShutdownWindowState:"
						+ mShutdownWindowState);
				break;
		}
	}

	public void writeRebootForQuickBoot() {
		QuickBootFlag qboot = mApplicationManager.createQuickBootFlag();
		qboot.writeIsRebootForQboot(true);
	}

	public void sendRebootForQuickBoot() {
		mApplicationManager.sendRebootForQuickBoot();
	}

	public void sendNotifyShutdownMode(ShutdownMode mode) {
		mApplicationManager.sendNotifyShutdownMode(mode);
	}

	/**
	 * A reboot gives REBOOT_REFRESH_STOP, anything else SHUTDONW_REFRESH_STOP.
	 */
	public void notifyShutdownAndroid(boolean isReboot) {
		RebootType type = RebootType.SHUTDONW_REFRESH_STOP;
		if (isReboot) {
			type = RebootType.REBOOT_REFRESH_STOP;
		}
		startRebootTask(type);
	}

	public void sendGetBootMode() {
		mApplicationManager.sendGetBootModeBroadCast();
	}

	/**
	 * The reboot flag is cleared before the ENGINE_OFF is fed in, so the sleep bypass does not
	 * take the controller-reboot path.
	 */
	public void startSpecialShutdownSleep() {
		AndroidFW.setPrepareSleep();
		mPowerPanel.onRequestSleepOk();
		mSleepBypass.resetNextEngOffIsReboot();
		this.recvSystemPowermodeState(new EventSystemPowermodeState(
				Status.ENGINE_OFF));

		Log.i(TAG, "### SpecialShutdown PND/NDC started!");
	}

	/**
	 * Polling stops and the reboot flag is cleared for every hint; CONTROLLER_REBOOT starts the
	 * system-reset sleep first and puts the panel to sleep 500 ms later.
	 */
	public void onGoToSleep() {
		SleepStateHint hint = getSleepStateHint();
		Log.i(TAG, "### " + hint + " gotosleep");

		mSleepBypass.resetNextEngOffIsReboot();
		mPowerController.stopPonopePolling();

		switch (hint) {
			case SPECIAL_SHUTDOWN:
			case QUICK_BOOT:
				mPowerPanel.onGoToSleep();
				break;
			case CONTROLLER_REBOOT:
				mPanelServer.doSystemResetRebootSleep();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPowerPanel.onGoToSleep();
					}
				}, 500);
				break;
			case NONE:
			default:
				mPowerPanel.onGoToSleep();
				break;
		}
	}

	@Override
	public void recvNotifyWaitingControllerReboot(
			EventNotifyWaitingControllerReboot notifyWaitingControllerReboot) {
		mSleepBypass.setNextEngOffIsReboot();
	}

	@Override
	public void recvSetPanelStateOnAck(EventSetPanelStateOnAck setPanelStateOnAck) {
		mPowerPanel.recvSetPanelStateOnAck(setPanelStateOnAck);
	}

	/**
	 * Listeners are called in registration order on the first send of each shutdown ask.
	 */
	@Override
	public void registPowerStateListener(PowerStateListener listener) {
		mPowerStateListenerList.add(listener);
	}

	@Override
	public void notifySuppressAns(SuppressMode mode) {
	}

	@Override
	public void onCatsConnected() {

	}

	@Override
	public void onPrepareNetworkDisconnect() {
		// nop
	}

	@Override
	public void onNetworkDisconnectConfirm() {
		// nop
	}

	@Override
	public void onNetworkDisconnectConfirmAns() {
		// nop
	}

	@Override
	public void onNetworkDisconnectedOnFirst() {
		// nop
	}

	@Override
	public void onNetworkDisconnectedRetryOver() {
		// nop
	}

	/**
	 * OFFLINE_SYS prepares a controller-reboot sleep by setting the hint and marking the next
	 * engine-off as a reboot; other modes change nothing.
	 */
	@Override
	public void onRecvAppliOfflineResult(AppliOfflineMode mode) {
		switch (mode) {
			case OFFLINE_SYS:
				setSleepStateHint(SleepStateHint.CONTROLLER_REBOOT);
				mSleepBypass.setNextEngOffIsReboot();
				break;
			default:
				break;
		}
	}

	/**
	 * Records each new panel state, and only a change from SLEEP to LCD_OFF acts: the controller
	 * is told the LCD is off, then the panel too unless it already reports LCD_ON. Example: SLEEP
	 * then LCD_OFF with the panel at SLEEP notifies LCD_OFF; the first call, with null before it,
	 * is only recorded.
	 */
	@Override
	public void notifyPowerMode(ControllerPowerMode controllerPowerMode) {
		ControllerPanelState newState = controllerPowerMode.getPanelState();
		ControllerPanelState pastState = this.mNowPanelStateFromPowerMode;
		if (newState.equals(pastState)) {
			Log.i(TAG, "notifyPowerMode(lcdstate) : not changed[" + newState + "]");
		} else {
			this.mNowPanelStateFromPowerMode = newState;
			Log.i(TAG, "notifyPowerMode(lcdstate) : "
					+ " " + pastState + " -> " + newState);
			if (pastState != null) {
				switch (pastState) {
					case LCD_OFF:
					case LCD_ON:
						break;
					case UNKNOWN:
						break;
					case SLEEP:
						switch (newState) {
							case SLEEP:
								break;
							case LCD_ON:
								break;
							case LCD_OFF:
								mPowerController.recvControllerLcdState(
										new EventControllerLcdState(
												LcdState.OFF));
								ControllerPanelState controllerPanelState = mPowerPanel.getControllerPanelState();
								switch (controllerPanelState) {
									case LCD_ON:
										Log.i(TAG, "notifyPowerMode : Dont notify LCD OFF Enent. "
												+ "so Already LCD ON");

										// The new state was already recorded above, so a repeated
										// LCD_OFF will not retry this notification.
										return;
									case SLEEP:
									case LCD_OFF:
									case UNKNOWN:
										break;
									default:
										Log.e(TAG, "notifyPowerMode : unknown"
												+ " controllerPanelState[" + controllerPanelState + "]");
										break;
								}
								notifyControllerPanelState(ControllerPanelState.LCD_OFF);
								break;
							case UNKNOWN:
								break;
							default:
								Log.e(TAG, "notifyPowerMode : unknown pastState[" + pastState + "]");
								break;
						}
						break;
					default:
						Log.e(TAG, "notifyPowerMode : unknown pastState[" + pastState + "]");
						break;
				}
			}
		}
	}

	@Override
	public ControllerPanelState getControllerPanelState() {
		return mPowerPanel.getControllerPanelState();
	}

    /**
     * Acts only in unit act mode; otherwise the request is logged and dropped.
     */
    public void recvUnitBootShutdownRequest(EventUnitBootShutdownRequest unitBootShutdownRequest) {
        if (!AndroidFW.isActModeUnit()) {
            Log.e(TAG, "recvUnitBootShutdownRequest: not Unit Boot");
        } else {
            JniWrapper jni = JniWrapper.getInstance();
            jni.startUnitBootShutdown();
        }
    }

	public enum ShutdownWindowState {
		NON_DISPLAY, DISPLAY
	}

	/**
	 * STANDBY: no shutdown in progress; APP_ASKING: the shutdown ask is being retried toward the
	 * applications; SHUTDOWN_READY: the suppress answer has been or will be sent without asking.
	 */
	public enum ShutdownState {
		STANDBY, APP_ASKING, SHUTDOWN_READY
	}

	/**
	 * Chosen before sleep and consumed at wakeup; NONE means an ordinary power-mode wakeup.
	 */
	public enum SleepStateHint {
		NONE, QUICK_BOOT, SPECIAL_SHUTDOWN, CONTROLLER_REBOOT
	}

	public interface PowerStateListener {
		void onStartShutdownAsk();
	}

	/**
	 * One-shot flag saying the next engine-off belongs to a controller reboot; notifyEngineOff
	 * consumes it whether or not it was set.
	 */
	private static class SleepBypass {
		private boolean mNextEngOffIsReboot = false;

		public void setNextEngOffIsReboot() {
			this.mNextEngOffIsReboot = true;
			Log.i(TAG, "Next EngOff Is Reboot");
		}

		public void resetNextEngOffIsReboot() {
			this.mNextEngOffIsReboot = false;
			Log.i(TAG, "Reset Next EngOff Is not Reboot");
		}

		/**
		 * When the flag is set, the framework is told to prepare sleep and the facade goes down
		 * the controller-reboot sleep path.
		 */
		public void notifyEngineOff(PowerFacade facade) {
			Log.i(TAG, "Notified EngOff : "
					+ "NextEngOff Is Reboot[" + mNextEngOffIsReboot + "]");
			if (mNextEngOffIsReboot) {
				AndroidFW.setPrepareSleep();
				facade.sleepForControllerReboot();
			}
			mNextEngOffIsReboot = false;
		}
	}

	/**
	 * Joins the two events an SC-reboot answer waits for, the ACT_STOP suppress answer and the HDD
	 * unmount; they may end in either order, and the answer is sent on the second.
	 */
	class SuppressAnsToSCRebootState {
		SuppressInfo mSuppressInfo = null;
		boolean mShutdownAsk = false;
		boolean mHddUnmount = false;

		SuppressAnsToSCRebootState(SuppressInfo suppressInfo) {
			Log.i(TAG, "SuppressAnsToSCRebootState : stary");
			mSuppressInfo = suppressInfo;
		}

		void endHddUnmount() {
			Log.i(TAG, "SuppressAnsToSCRebootState : endHddUnmount");
			mHddUnmount = true;
			changed();
		}

		void endShutdownAsk() {
			Log.i(TAG, "SuppressAnsToSCRebootState : endShutdownAsk");
			mShutdownAsk = true;
			changed();
		}

		private void changed() {
			Log.i(TAG, "SuppressAnsToSCRebootState : changed "
					+ "mShutdownAsk[" + mShutdownAsk + "], "
					+ "mHddUnmount[" + mHddUnmount + "]");
			// When both are done the SC-reboot answer is sent and the facade's field is cleared,
			// so later ACT_STOP answers no longer reach this tracker.
			if (mShutdownAsk && mHddUnmount) {
				SuppressAns suppressAns = new SuppressAns(mSuppressInfo);
				recvSuppressAns(suppressAns);
				mSuppressAnsToSCRebootState = null;
			}
		}
	}

	/**
	 * Watches the controller panel state under a name built from the result id, for example
	 * "PowerModeResult:id=7". setPowerPanel must run before start or end.
	 */
	static class PowerModeResultAnsWaiter {
		private static final String NAME_PREFIX = "PowerModeResult:id=";
		private PowerPanel mPowerPanel;

		public void setPowerPanel(PowerPanel powerPanel) {
		    mPowerPanel = powerPanel;
        }

        private String getName(int id) {
			return NAME_PREFIX + id;
		}

		public void start(int id) {
			mPowerPanel.startWatchingControllerPanelState(getName(id));
		}

		/**
		 * Reads whether the state changed before stopping the watch, since the name is no longer
		 * watched afterwards.
		 */
		public boolean end(int id) {
			boolean isChanged = mPowerPanel.isChangedControllerPanelState(getName(id));
			mPowerPanel.endWatchingControllerPanelState(getName(id));
			return isChanged;
		}
	}


}
