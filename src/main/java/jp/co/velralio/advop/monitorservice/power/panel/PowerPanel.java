package jp.co.velralio.advop.monitorservice.power.panel;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager.QuickBootFlag;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager.SendKeycodeSettingSetting;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventGoToSleep;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateReady;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResult;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResultAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelTouch;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo.State;
import jp.co.velralio.advop.monitorservice.event.EventResetOriginalPanelOffTimer;
import jp.co.velralio.advop.monitorservice.event.EventSetPanelStateOnAck;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW.PonopeStatus;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade.NetworkStateListener;
import jp.co.velralio.advop.monitorservice.panel.PanelListener;
import jp.co.velralio.advop.monitorservice.panel.SoundGenerator;
import jp.co.velralio.advop.monitorservice.panel.led.LedController.FileOperation;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeManager;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeManager.PowerModeChangedReason;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateClient.PanelStateChangeReason;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer.ControllerPanelState;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer.PanelState;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer.PanelStateRequestResult;
import jp.co.velralio.advop.monitorservice.tools.HandlerTimerTask;
import jp.co.velralio.advop.monitorservice.tools.SingleTimer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Acts as the panel-state server for the controller side, as the source of panel state for
 * registered listeners and clients, and as a listener for panel touches and network events; the
 * five network-disconnect callbacks below are empty.
 */
public class PowerPanel implements PowerPanelServerClient, PanelStateManager, PanelStateServer, NetworkStateListener,
        PanelListener {

    private static final String LOCAL_TAG = "PowerPanel";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

    /**
     * Delay and period, in seconds going by the name, given to the self-managed panel-off timer;
     * with the panel announced as LCD_ON the first TIME_UP comes after mSettingPanelOffTimer and
     * later ones come at this period.
     */
    private static final int INNER_TIMER_LCD_OFF_SEC = 10;
    /**
     * With the panel announced as LCD_OFF the self-managed timer uses this value for both its
     * first firing and its period, so in LCD_OFF_SELF a sleep attempt is retried every 20 while
     * clients keep refusing it.
     */
    private static final int INNER_TIMER_SLEEP_SEC = 20;

    /**
     * Listeners receive every change of the announced panel state, every change of the
     * self-management flag and every wakeup report; entries are never removed.
     */
    private List<PanelStateListener> mPanelStateListenerList = new ArrayList<>();
    /**
     * Clients are polled for vetoes before each LCD-off or sleep attempt and are told when the LCD
     * went off and when sleep starts and is prepared; they add app names to mNeedWaitAppNameList
     * to make the machine wait.
     */
    private List<PanelStateClient> mPanelStateClientList = new ArrayList<>();
    /**
     * Set by notifyEngineOff only while a sleep is being negotiated (REQUEST_SLEEP or
     * WAITING_SLEEP) and cleared whenever that negotiation ends, whether the sleep is refused,
     * cancelled or carried out; this class only exposes it through the public getter.
     */
    private boolean mIsRecvEngoffDuringSleepAbitration = false;
    /**
     * Set in WAITING_SLEEP when a MONITOR_SERVICE_TIMER sleep finds the Ponope status LOW; the
     * sleep sequence still runs to SLEEP, but changePanelPowerModeToSleep then consumes the flag
     * and reports the current panel state instead of sleeping. onRequestSleepOk clears it so a
     * forced sleep is not turned back.
     */
    private boolean mIsSleepCanselForCTLStateBack = false;
    /**
     * Names of apps that switched acknowledgement off through recvSetPanelStateOnAck; while any
     * are present the input sound for the eco key and for a wakeup from sleep is skipped. Being a
     * set, repeated disables from one app count once.
     */
    private HashSet<String> mDisableAckAppList = new HashSet<>();
    
    /**
     * Sequence numbers for asks and results run from 1 to 1000 and then start again at 1.
     */
    private static final int PANEL_STATE_ASK_MAX_COUNT = 1000;
    private static final int PANEL_STATE_RESULT_MAX_COUNT = 1000;
    private int eventPanelStateAskCount = 1;
    private int eventPanelStateResultCount = 1;

    /**
     * The wakeup polling thread started when sleep is entered; the thread sets this back to null
     * itself when its loop ends.
     */
    private Thread mCheckPanelOnthread = null;
    /**
     * Shared by three waits in turn: LCD-off completion, sleep preparation and the step just
     * before sleep. It is cleared before each round of client calls, clients append the names to
     * wait for, and each matching *Ans callback removes one name and fires the next event once the
     * list is empty.
     */
    private List<String> mNeedWaitAppNameList = new ArrayList<>();

    /**
     * States named *_SELF are those where this class times the panel off itself while the
     * controller is in another state; LCD_ON, LCD_OFF and SLEEP are settled states in step with
     * the controller, and the rest are stages of an LCD-off or sleep negotiation.
     */
    private enum PanelChangeState {
        LCD_ON, // Finish Panel:LCD_ON

        // Request Controller
        LCD_ON_SELF, // Finish Panel:LCD_ON

        // Waiting result
        REQUEST_LCD_OFF,

        // Waiting response
        WAITING_LCD_OFF,

        // LCD can't turn off immediately
        LCD_OFF_NOT_COMPLETE,

        LCD_OFF, // Finish Panel:LCD_OFF

        // Request Controller
        LCD_OFF_SELF, // Finish Panel:LCD_OFF

        // Waiting result
        REQUEST_SLEEP,

        // Waiting response
        WAITING_SLEEP,

        SLEEP_NOT_COMPLETE,

        SLEEP, // Finish Panel:Sleep
    }

    /**
     * Only setCurrentPanelChangeState writes this, and that method applies the side effects of
     * entering a settled or self state.
     */
    private PanelChangeState mCurrentPanelChangeState = PanelChangeState.LCD_ON;

    /**
     * The state last announced through notifyPanelStateResult; changing it informs
     * ControllerManager and every listener, and the panel-off timer reads it to pick its delay.
     */
    private PanelState mPanelState = PanelState.LCD_ON;
    /**
     * The state the framework was last asked to take, or that a touch, an LCD-on request or a
     * wakeup report says the panel is in; the sleep checks and fixState read it.
     */
    private PanelState mOperatinPanelState = PanelState.LCD_ON;
    /**
     * Starts UNKNOWN and is set back to UNKNOWN each time sleep is actually entered; while UNKNOWN
     * the self-managed panel-off timer stays stopped.
     */
    private ControllerPanelState mControllerPanelState = ControllerPanelState.UNKNOWN;
    /**
     * True only in LCD_ON_SELF and LCD_OFF_SELF, as set by setCurrentPanelChangeState; listeners
     * are told of each change.
     */
    private boolean mEnableOriginalPanelManagement = false; // Manage Pand Timer
    /**
     * Raised by a touch or an LCD-on request during REQUEST_LCD_OFF or WAITING_LCD_OFF and checked
     * by the next answer or result, which then turns the LCD off back; entering any settled or
     * self state clears it.
     */
    private boolean mCancelLcdOff = false;
    /**
     * Panel-off delay from notifyPanelOffTimer; it stays -1 until the first call and is used as
     * the first delay while the panel is on.
     */
    private int mSettingPanelOffTimer = -1;
    /**
     * Why the current transition was started; settled and self states set it back to null and the
     * getter falls back to MONITOR_SERVICE_TIMER.
     */
    private PanelStateChangeReason mPanelStateChangeReason = null;

    /**
     * Holds the apps that must still report ready after a result answer named them;
     * recvPanelStateReady feeds their replies in.
     */
    private PanelStateReadyWaitApps mPanelStateReadyWaitApps = new PanelStateReadyWaitApps();
    /**
     * Last state sent as a result, used to drop repeats; cleared on every ask and before sleep so
     * the next result always goes out.
     */
    private PanelState mLastNotifyPanelState = null;

    /**
     * Partial wake lock made on first use; it is taken when the LCD is turned off and after each
     * wakeup report, and let go right after goToSleep when sleep is entered.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Set by recvQuickBootReady; while set, isAllowPanelStateToClient skips the clients and allows
     * every change. It is cleared once sleep is actually entered.
     */
    private boolean mIsQuickBootPreparation = false;
    /**
     * When false the wakeup file is still read around the step sleep but a wakeup it shows does
     * not stop the sleep; quick boot and a forced sleep clear it, and any wakeup report sets it
     * back to true.
     */
    private boolean mNeedToCheckWakeUpForSleep = true;
    /**
     * Set by onRequestSleepOk and cleared by the next wakeup report; while set,
     * recvPanelStateRequest refuses to turn the LCD on in the LCD-off and sleep-negotiation
     * states.
     */
    private boolean mIsForceSleep = false;

    /**
     * True from startParallelPanelStateAsk until recvParallelPanelStateAns; meanwhile controller
     * changes from one known state to another are recorded but do not drive controlPowerPanel.
     */
    private boolean isNowParallelAsk = false;

    /**
     * Per caller name, whether notifyControllerPanelState has run since that caller started
     * watching.
     */
    private Map<String, Boolean> mWatchingControllerPanelState = new HashMap<>();

    /**
     * Inputs to controlPowerPanel: CTL_* come from controller state changes, FW_* from framework
     * reports, touches and LCD-on requests, TIME_UP from the self-managed timer, and the ANS,
     * RESULT and COMPLETE events from answers and client acknowledgements.
     */
    private enum StateChangeEvent {
        TOUCH_ENAGY_KEY, TIME_UP, CTL_LCD_ON, CTL_LCD_OFF, CTL_SLEEP, FW_LCD_ON, FW_LCD_OFF, LCD_ON_RESULT_OK, LCD_OFF_ANS_OK, LCD_OFF_ANS_NG, LCD_OFF_RESULT_OK, LCD_OFF_RESULT_NG, LCD_OFF_COMPLETE, SLEEP_ANS_OK, SLEEP_ANS_NG, SLEEP_RESULT_OK, SLEEP_RESULT_NG, SLEEP_PREPARE_COMPLETE, SLEEP_COMPLETE
    };

    private PowerModeManager mPowerModeManager;

    /**
     * Periodic timer behind the self-managed panel off; each firing feeds TIME_UP into the state
     * machine.
     */
    private SingleTimer mOriginalPanelOffHandlerTimer;

    private ControllerManager mControllerManager;
    private ApplicationManager mApplicationManager;
    private PowerPanelClient mPowerPanelClient;
    private BlockingQueue<MonitorServiceEvent> mQueue;
    private Handler mHandler;

    /**
     * Registers with the network and panel managers as soon as it is built, so their callbacks may
     * arrive before setPowerModeManager has been called.
     */
    public PowerPanel(ControllerManager controllerManager, ApplicationManager applicationManager,
            PowerPanelClient powerPanelClient, BlockingQueue<MonitorServiceEvent> queue, Handler handler) {
        mControllerManager = controllerManager;
        mApplicationManager = applicationManager;
        mPowerPanelClient = powerPanelClient;
        mQueue = queue;
        mHandler = handler;

        ServerManagerHolder.getNetworkStateManager().registNetworkStateListener(this);
        ServerManagerHolder.getPanelManager().registPanelListener(this);

        mOriginalPanelOffHandlerTimer = new SingleTimer(TAG);
    }

    /**
     * Must be set before a controller-driven LCD off or a parallel ask, since
     * getPanelStateChangeControllerReason reads the power mode reason from it.
     */
    public void setPowerModeManager(PowerModeManager powerModeManager) {
        mPowerModeManager = powerModeManager;
    }

    // impliments PanelStateManager
    @Override
    public void registPanelStateListener(PanelStateListener panelState) {
        mPanelStateListenerList.add(panelState);
    }

    // implements PanelStateServer
    @Override
    public boolean isOriginalPanelManagement() {
        return isEnableOriginalPanelManagement();
    }

    // impliments PowerPanelServerClient
    @Override
    public void registPanelStateClient(PanelStateClient client) {
        mPanelStateClientList.add(client);
    }
    
    /**
     * Hands out the current number and then advances, wrapping past the maximum: the call that
     * returns 1000 leaves the counter at 1, so the next ask gets 1 again.
     */
    private int getPanelStateAskCount() {
        int res = eventPanelStateAskCount;
        eventPanelStateAskCount++;
        if(eventPanelStateAskCount > PANEL_STATE_ASK_MAX_COUNT) {
            eventPanelStateAskCount = 1;
        }
        return res;
    }
    
    /**
     * Same wrap as the ask counter, used for results: after 1000 comes 1.
     */
    private int getPanelStateResultCount() {
        int res = eventPanelStateResultCount;
        eventPanelStateResultCount++;
        if(eventPanelStateResultCount > PANEL_STATE_RESULT_MAX_COUNT) {
            eventPanelStateResultCount = 1;
        }
        return res;
    }

    /**
     * Applies one event to the current state, then queues EventGoToSleep if the state is SLEEP
     * afterwards. Events a state does not expect are only logged, at info, warning or error level,
     * and leave the state as it was. The check at the end looks only at the resulting state, so
     * any event handled while already in SLEEP, even one that is only logged, queues another
     * EventGoToSleep.
     */
    private void controlPowerPanel(StateChangeEvent eStateChangeEvent) {

        PanelChangeState ePanelChangeState = getCurrentPanelChangeState();

        Log.i(TAG, "controlPowerPanel IN state=" + ePanelChangeState + " event=" + eStateChangeEvent);

        switch (ePanelChangeState) {

        // PanelChangeState : ON
        case LCD_ON:

            switch (eStateChangeEvent) {
            // The controller turned the LCD off while the panel was settled on. The reason comes
            // from the power mode manager and is stored before clients are polled, so they and the
            // later steps see it; if no client objects, the key setting switches to CHEETAH and an
            // LCD_OFF ask goes out.
            case CTL_LCD_OFF: {
                // LCD Off Start

                PanelStateChangeReason reason = getPanelStateChangeControllerReason();
                setPanelStateChangeReason(reason);

                // A veto goes through canselInLcdOnToLcdOff, which with the panel still on only
                // announces LCD_ON and, since the controller is already off, lands in LCD_ON_SELF
                // with the internal timer running.
                if (!isAllowPanelStateToClient(PanelState.LCD_OFF, reason)) {
                    canselInLcdOnToLcdOff();
                    break;
                }

                // change send_key
                mApplicationManager.sendSendKeycodeSetting(SendKeycodeSettingSetting.CHEETAH);
                
                recvPanelStateAsk(new EventPanelStateAsk(getPanelStateAskCount(), PanelState.LCD_OFF));
                setCurrentPanelChangeState(PanelChangeState.REQUEST_LCD_OFF);
                break;
            }

            // The controller went to sleep while the panel is lit: the panel stays on and
            // LCD_ON_SELF makes this class time the panel off itself.
            case CTL_SLEEP: {
                // LCD Self On

                setCurrentPanelChangeState(PanelChangeState.LCD_ON_SELF);
                break;
            }

            case TIME_UP:
                // Can't reach in theory
                Log.e(TAG, "CH"); 
                break;

            case TOUCH_ENAGY_KEY:
            case CTL_LCD_ON:
            case FW_LCD_ON:
            case LCD_ON_RESULT_OK:
                Log.i(TAG, "EI");
                break;

            case FW_LCD_OFF:
                Log.e(TAG, "CH");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : ON_SELF
        case LCD_ON_SELF:

            switch (eStateChangeEvent) {
            // The self-managed timer or the energy-save key starts an LCD off; the reason tells
            // them apart, TIME_UP giving MONITOR_SERVICE_TIMER and the key giving
            // MONITOR_SERVICE_SAVE_BUTTON, which later decides whether a sound plays.
            case TIME_UP:
            case TOUCH_ENAGY_KEY:
                // Self LCD Off

                PanelStateChangeReason reason = PanelStateChangeReason.MONITOR_SERVICE_SAVE_BUTTON;

                if (eStateChangeEvent.equals(StateChangeEvent.TIME_UP)) {
                    reason = PanelStateChangeReason.MONITOR_SERVICE_TIMER;
                }

                setPanelStateChangeReason(reason);

                if (!isAllowPanelStateToClient(PanelState.LCD_OFF, reason)) {
                    canselInLcdOnToLcdOff();
                    break;
                }

                recvPanelStateAsk(new EventPanelStateAsk(getPanelStateAskCount(), PanelState.LCD_OFF));
                setCurrentPanelChangeState(PanelChangeState.REQUEST_LCD_OFF);

                break;

            // The controller is on again and takes over the timing; entering LCD_ON stops the
            // internal timer and restores the CONTROLLER key setting.
            case CTL_LCD_ON:

                // Finish ON_SELF to ON
                // take Ctl timer
                setCurrentPanelChangeState(PanelChangeState.LCD_ON);

                break;

            case CTL_SLEEP:
            case CTL_LCD_OFF:
                Log.i(TAG, "EI");
                break;

            case FW_LCD_OFF:
            case FW_LCD_ON:
                // can't reach in theory
                Log.e(TAG, "CH");
                break;

            case LCD_ON_RESULT_OK:
                Log.i(TAG, "EI");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : Request LCD_OFF
        case REQUEST_LCD_OFF:

            switch (eStateChangeEvent) {

            // An OK answer only goes ahead if nothing cancelled the LCD off meanwhile and the
            // controller is not back on; LCD_OFF is then announced as the result and the machine
            // waits for the result answer.
            case LCD_OFF_ANS_OK:
                if (isCancelLcdOff()) {
                    Log.i(TAG, "Cancel Lcd OFF");

                    canselInLcdOnToLcdOff();

                } else {
                    switch (getControllerPanelState()) {
                    case LCD_ON:
                        canselInLcdOnToLcdOff();
                        break;

                    case LCD_OFF:
                    case SLEEP:
                    case UNKNOWN:
                        notifyPanelStateResult(PanelState.LCD_OFF);
                        setCurrentPanelChangeState(PanelChangeState.WAITING_LCD_OFF);
                        break;

                    default:
                        break;
                    }
                }
                
                break;

            // A refusal here, like a failed result in WAITING_LCD_OFF, ends in
            // canselInLcdOnToLcdOff, which switches the panel back on only if it had already been
            // switched off.
            case LCD_OFF_ANS_NG:
                canselInLcdOnToLcdOff();
                break;

            case CTL_LCD_OFF:
            case CTL_LCD_ON:
            case CTL_SLEEP:
            case TOUCH_ENAGY_KEY:
                Log.i(TAG, "EI");
                break;

            case TIME_UP:
                Log.i(TAG, "CH");
                break;

            case FW_LCD_OFF:
            case FW_LCD_ON:
                // can't reach in theory
                Log.e(TAG, "CH");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }
            break;

        // PanelChangeState :: Waiting LCD_OFF
        case WAITING_LCD_OFF:

            switch (eStateChangeEvent) {
            // Repeats the cancel checks of the answer step, now just before the panel is actually
            // switched off.
            case LCD_OFF_RESULT_OK:

                if (isCancelLcdOff()) {
                    Log.i(TAG, "Cancel Lcd OFF");

                    canselInLcdOnToLcdOff();

                } else {

                    // Read before any state change, because entering a settled state clears the
                    // reason.
                    PanelStateChangeReason reason = getPanelStateChangeReason();

                    switch (getControllerPanelState()) {
                    case LCD_ON:
                        canselInLcdOnToLcdOff();
                        break;

                    case LCD_OFF:
                    case SLEEP:
                    case UNKNOWN:

                        // Only button-triggered LCD offs play the input sound.
                        if (isNeedSoundForLcdOff()) {
                            SoundGenerator.soundInput();
                        }
                        // Takes the wake lock before the screen goes off, so the device keeps
                        // running with the screen dark.
                        changePanelPowerMode(PanelState.LCD_OFF);

                        mNeedWaitAppNameList.clear();
                        // notify when panel off
                        for (PanelStateClient client : mPanelStateClientList) {
                            client.onLcdOffCompleted(reason, mNeedWaitAppNameList);
                        }

                        // If a client named apps to wait for, the state stays LCD_OFF_NOT_COMPLETE
                        // until onLcdOffCompletedAns removes the last name; otherwise fixState
                        // settles at once, into LCD_OFF_SELF with the controller asleep or LCD_OFF
                        // with it off or UNKNOWN.
                        if (!mNeedWaitAppNameList.isEmpty()) {
                            setCurrentPanelChangeState(PanelChangeState.LCD_OFF_NOT_COMPLETE);
                        } else {
                            fixState();
                        }
                        break;

                    default:
                        break;
                    }

                }

                break;

            case LCD_OFF_RESULT_NG:
                canselInLcdOnToLcdOff();
                break;

            case CTL_LCD_OFF:
            case CTL_LCD_ON:
            case CTL_SLEEP:
            case TOUCH_ENAGY_KEY:
                Log.i(TAG, "EI");
                break;

            case TIME_UP:
                Log.i(TAG, "CH");
                break;

            case FW_LCD_OFF:
            case FW_LCD_ON:
                // can't reach in theory
                Log.e(TAG, "CH");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : Waiting LCD_OFF_NOT_COMPLETE
        case LCD_OFF_NOT_COMPLETE:

            switch (eStateChangeEvent) {
            case CTL_LCD_OFF:
            case CTL_LCD_ON:
            case CTL_SLEEP:
            case TOUCH_ENAGY_KEY:
            case FW_LCD_ON:
                Log.i(TAG, "EI");
                break;

            case TIME_UP:
            case FW_LCD_OFF:
                Log.e(TAG, "CH");
                break;

            // The last app acknowledged the LCD off, so fixState settles from the current
            // controller and panel states.
            case LCD_OFF_COMPLETE:
                fixState();
                // falls through to the warning log
            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : LCD_OFF
        case LCD_OFF:

            // Settled LCD off in step with the controller: controller LCD_ON or a framework wakeup
            // settles again through fixState, which turns the panel on when the controller is on,
            // and controller SLEEP starts a sleep attempt.
            switch (eStateChangeEvent) {

            case CTL_LCD_ON:
                // LCD Off Cansel

                fixState();

                break;

            case CTL_SLEEP:
                // to REQUEST_SLEEP
                PanelStateChangeReason reason = PanelStateChangeReason.CONTROLLER_TIMER;

                setPanelStateChangeReason(reason);

                // A veto clears the engine-off flag and settles back through fixState, so no sleep
                // negotiation is left half open.
                if (!isAllowPanelStateToClient(PanelState.SLEEP, reason)) {
                    resetRecvEngoffDuringSleepAbitration();
                    fixState();
                    break;
                }

                // The Ponope check is started with LOW here and with HIGH on the self-timer path;
                // the cancel paths of the negotiation stop it again with canselPonopeCheck.
                AndroidFW.startPonopeCheck(PonopeStatus.LOW);
                recvPanelStateAsk(new EventPanelStateAsk(getPanelStateAskCount(), PanelState.SLEEP));
                setCurrentPanelChangeState(PanelChangeState.REQUEST_SLEEP);
                break;

            case FW_LCD_ON:
                fixState();
                break;

            case FW_LCD_OFF:
                Log.e(TAG, "EI");
                break;

            case CTL_LCD_OFF:
            case TIME_UP:
            case TOUCH_ENAGY_KEY:
                Log.e(TAG, "CH");
                break;

            case LCD_OFF_RESULT_OK:
                Log.i(TAG, "EI");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : LCD_OFF_SELF
        case LCD_OFF_SELF:

            switch (eStateChangeEvent) {
            // The self-managed timer in LCD_OFF_SELF tries a sleep with reason
            // MONITOR_SERVICE_TIMER; a veto settles back into LCD_OFF_SELF, which restarts the
            // timer, so the next attempt comes INNER_TIMER_SLEEP_SEC later.
            case TIME_UP:
                // try Sleep
                PanelStateChangeReason reason = PanelStateChangeReason.MONITOR_SERVICE_TIMER;

                setPanelStateChangeReason(reason);

                if (!isAllowPanelStateToClient(PanelState.SLEEP, reason)) {
                    resetRecvEngoffDuringSleepAbitration();
                    fixState();
                    break;
                }

                AndroidFW.startPonopeCheck(PonopeStatus.HIGH);
                recvPanelStateAsk(new EventPanelStateAsk(getPanelStateAskCount(), PanelState.SLEEP));
                setCurrentPanelChangeState(PanelChangeState.REQUEST_SLEEP);
                break;

            case CTL_LCD_ON:
                // LCD Off Cansel

                fixState();
                break;

            // The controller has also turned off, so it takes over the timing and the internal
            // timer stops.
            case CTL_LCD_OFF:
                // Finish LCD_OFF_SELF to LCD_OFF
                // take Ctl timer
                setCurrentPanelChangeState(PanelChangeState.LCD_OFF);
                break;

            case FW_LCD_ON:
                fixState();
                break;

            case TOUCH_ENAGY_KEY:
            case FW_LCD_OFF:
                Log.e(TAG, "CH");
                break;

            case CTL_SLEEP:
            case LCD_OFF_RESULT_OK:
                Log.i(TAG, "EI");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }
            break;

        // PanelChangeState : REQUEST_SLEEP
        case REQUEST_SLEEP:

            switch (eStateChangeEvent) {
            // Two checks come before sleeping: first the panel as the framework sees it, then the
            // controller.
            case SLEEP_ANS_OK: {
                boolean isCheckController = true;

                // A panel brought back on during the negotiation, for example by
                // recvPanelStateRequest, cancels the sleep; a panel already asleep skips the
                // controller check, and an unexpected value still goes on to it.
                switch (getOperationPanelState()) {
                case LCD_ON:
                    // Sleep Cansel
                    AndroidFW.canselPonopeCheck();
                    fixState();
                    isCheckController = false;
                    break;

                case LCD_OFF:
                    break;
                case SLEEP:
                    Log.e(TAG, "CH : SLEEP_ANS_OK in Panel is Sleep");
                    isCheckController = false;
                    break;
                default:
                    Log.e(TAG, "CH : SLEEP_ANS_OK in Panel is unknown");
                    break;
                }

                if (isCheckController) {
                    // A controller back at LCD_ON or LCD_OFF no longer wants sleep, so the sleep
                    // is cancelled; SLEEP and UNKNOWN let it continue.
                    switch (getControllerPanelState()) {
                    case LCD_ON:
                    case LCD_OFF:
                        AndroidFW.canselPonopeCheck();
                        fixState();
                        break;

                    case SLEEP:
                    case UNKNOWN:

                        // A sleep started by the internal timer is given up when the Ponope status
                        // reads LOW at answer time; for example LCD_OFF_SELF, TIME_UP, an OK
                        // answer and status LOW lead through fixState back to LCD_OFF_SELF with
                        // the controller still asleep.
                        if ((PanelStateChangeReason.MONITOR_SERVICE_TIMER == getPanelStateChangeReason())
                                && (PonopeStatus.LOW == AndroidFW.getPonOpe())) {
                            // Sleep Cansel Way Back
                            AndroidFW.canselPonopeCheck();
                            fixState();
                        } else {
                            // Start Sleep
                            notifyPanelStateResult(PanelState.SLEEP);
                            setCurrentPanelChangeState(PanelChangeState.WAITING_SLEEP);

                            // Notify onStartSleep
                            for (PanelStateClient client : mPanelStateClientList) {
                                client.onStartSleep(getPanelStateChangeReason());
                            }
                        }

                        break;

                    default:
                        break;
                    }
                }

                break;
            }

            // A refused sleep stops the Ponope check, clears the engine-off flag and settles back
            // through fixState.
            case SLEEP_ANS_NG:
                // Can't Sleep:

                // Sleep Cansel
                AndroidFW.canselPonopeCheck();

                resetRecvEngoffDuringSleepAbitration();
                fixState();
                break;

            case CTL_LCD_OFF:
            case CTL_LCD_ON:
            case CTL_SLEEP:
                Log.i(TAG, "EI");
                break;

            case FW_LCD_ON:
                Log.i(TAG, "EI");
                break;

            case TIME_UP:
            case TOUCH_ENAGY_KEY:
                Log.e(TAG, "CH");
                break;

            case FW_LCD_OFF:
                // can't reach in theory
                Log.e(TAG, "CH");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : WAITING_SLEEP
        case WAITING_SLEEP:

            switch (eStateChangeEvent) {
            case SLEEP_RESULT_OK: {
                boolean isCheckController = true;

                // Unlike the answer step, a panel that came back on does not stop the sleep here;
                // only a panel already asleep skips the rest.
                switch (getOperationPanelState()) {
                case LCD_ON:
                case LCD_OFF:

                    break;
                case SLEEP:
                    Log.e(TAG, "CH : SLEEP_RESULT_OK in Panel is Sleep");
                    isCheckController = false;
                    break;
                default:
                    Log.e(TAG, "CH : SLEEP_RESULT_OK in Panel is unknown");
                    break;
                }

                if (isCheckController) {
                    // All four controller states take this same path.
                    switch (getControllerPanelState()) {
                    case LCD_ON:
                    case LCD_OFF:
                    case SLEEP:
                    case UNKNOWN:

                        PanelStateChangeReason reason = getPanelStateChangeReason();
                        PonopeStatus status = null;
                        boolean isSleepCancel = false;
                        boolean isCheckPonope = false;

                        // Only a sleep started by the internal timer reads the Ponope status; an
                        // unexpected reason is logged and treated as not needing the check.
                        switch (reason) {
                        case MONITOR_SERVICE_TIMER:
                            isCheckPonope = true;
                            break;

                        case CONTROLLER_TIMER:
                        case CONTROLLER_SAVE_BUTTON:
                        case MONITOR_SERVICE_SAVE_BUTTON:
                        case FORCE_REASON:
                        case FORCE_REASON_SLEEPING:
                            isCheckPonope = false;
                            break;

                        default:
                            Log.e(TAG, "Unknown Reason : " + reason);
                            break;
                        }

                        // A LOW status does not stop the sequence: clients are still told, the
                        // state still reaches SLEEP, and the raised flag makes
                        // changePanelPowerModeToSleep report wakeup info instead of sleeping. When
                        // the check is skipped, status stays null in the log.
                        if (isCheckPonope) {
                            status = AndroidFW.getPonOpe();
                            switch (status) {
                            case LOW:
                                isSleepCancel = true;
                                break;

                            default:
                                break;
                            }
                        }

                        Log.i(TAG, "Final Sleep check : reason[" + reason //
                                + "], ponopeStatus[" + status //
                                + "], isSleepCancel[" + isSleepCancel + "]");

                        if (isSleepCancel) {
                            Log.i(TAG, "Cancel Sleep (Controller state is back)");

                            mIsSleepCanselForCTLStateBack = true;
                        }

                        // The two forced reasons skip AndroidFW.setPrepareSleep; every other
                        // reason calls it.
                        switch (reason) {
                        case FORCE_REASON:
                        case FORCE_REASON_SLEEPING:
                            break;

                        case MONITOR_SERVICE_TIMER:
                        case CONTROLLER_TIMER:
                        case CONTROLLER_SAVE_BUTTON:
                        case MONITOR_SERVICE_SAVE_BUTTON:
                        default:
                            AndroidFW.setPrepareSleep();
                            break;
                        }

                        // Two client rounds run in order, onPrepareSleep and then onPreviousSleep;
                        // if either round names apps the state waits in SLEEP_NOT_COMPLETE, and
                        // onPrepareSleepAns or onPreviousSleepAns carry the sequence on once the
                        // list is empty.
                        mNeedWaitAppNameList.clear();
                        // notify when controller prepare sleep
                        for (PanelStateClient client : mPanelStateClientList) {
                            client.onPrepareSleep(reason, mNeedWaitAppNameList);
                        }

                        if (!mNeedWaitAppNameList.isEmpty()) {
                            setCurrentPanelChangeState(PanelChangeState.SLEEP_NOT_COMPLETE);

                        } else {
                            mNeedWaitAppNameList.clear();
                            for (PanelStateClient client : mPanelStateClientList) {
                                client.onPreviousSleep(reason, mNeedWaitAppNameList);
                            }

                            if (!mNeedWaitAppNameList.isEmpty()) {
                                setCurrentPanelChangeState(PanelChangeState.SLEEP_NOT_COMPLETE);
                            } else {
                                // With an UNKNOWN controller the state is left at WAITING_SLEEP
                                // and only an error is logged.
                                switch (getControllerPanelState()) {
                                case LCD_ON:
                                case LCD_OFF:
                                case SLEEP:
                                    setCurrentPanelChangeState(PanelChangeState.SLEEP);
                                    break;

                                case UNKNOWN:
                                    Log.e(TAG, "CH");
                                    break;

                                default:
                                    break;
                                }
                            }
                        }
                        break;

                    default:
                        break;
                    }
                }

                // Runs however the checks above came out, closing the engine-off window for this
                // negotiation.
                resetRecvEngoffDuringSleepAbitration();

                break;
            }

            case CTL_LCD_ON:
            case CTL_LCD_OFF:
            case CTL_SLEEP:
                Log.i(TAG, "EI");
                break;

            case FW_LCD_ON:
                Log.i(TAG, "EI");
                break;

            case TIME_UP:
                // can't reach in theory
            case TOUCH_ENAGY_KEY:
                // can't reach in theory
                Log.e(TAG, "CH");
                break;

            case FW_LCD_OFF:
                // can't reach in theory
                Log.e(TAG, "CH");
                break;

            // A failed result after the OK answer stops the Ponope check, clears the engine-off
            // flag and settles through fixState.
            case SLEEP_RESULT_NG:
                // Sleep Cansel
                AndroidFW.canselPonopeCheck();

                resetRecvEngoffDuringSleepAbitration();
                fixState();

                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : SLEEP_NOT_COMPLETE
        case SLEEP_NOT_COMPLETE:
            switch (eStateChangeEvent) {
            // With no break this also runs the previous-sleep round below, so a late
            // SLEEP_RESULT_OK in this state asks the clients again.
            case SLEEP_RESULT_OK:
                Log.i(TAG, "### Skip PND for SC Reboot");

            // Preparation finished, so the previous-sleep round runs; if clients name apps again
            // the state stays here until onPreviousSleepAns empties the list and SLEEP_COMPLETE
            // arrives.
            case SLEEP_PREPARE_COMPLETE:

                PanelStateChangeReason reason = getPanelStateChangeReason();

                mNeedWaitAppNameList.clear();
                // notify when controller prepare sleep
                for (PanelStateClient client : mPanelStateClientList) {
                    client.onPreviousSleep(reason, mNeedWaitAppNameList);
                }

                if (!mNeedWaitAppNameList.isEmpty()) {
                    setCurrentPanelChangeState(PanelChangeState.SLEEP_NOT_COMPLETE);
                } else {
                    switch (getControllerPanelState()) {
                    case LCD_ON:
                    case LCD_OFF:
                    case SLEEP:
                        setCurrentPanelChangeState(PanelChangeState.SLEEP);
                        break;

                    case UNKNOWN:
                        Log.e(TAG, "CH");
                        break;

                    default:
                        break;
                    }
                }

                break;

            // Last step: any known controller state completes the sleep, while UNKNOWN only logs
            // and leaves the state unchanged.
            case SLEEP_COMPLETE:
                switch (getControllerPanelState()) {
                case LCD_ON:
                case LCD_OFF:
                case SLEEP:
                    setCurrentPanelChangeState(PanelChangeState.SLEEP);
                    break;

                case UNKNOWN:
                    Log.e(TAG, "CH");
                    break;

                default:
                    break;
                }

                break;

            // Once preparation has begun a wake request does not abort the sleep; clients are only
            // told that the device will wake the next time.
            case FW_LCD_ON:
            case CTL_LCD_ON:
            case CTL_LCD_OFF:
                // sleep with notice of FW_LCD_ON,CTL_LCD_ON,CTL_LCD_OFF
                for (PanelStateClient client : mPanelStateClientList) {
                    client.notifyWillWakeupNextTime();
                }
                break;

            case CTL_SLEEP:
                Log.i(TAG, "EI");
                break;

            case FW_LCD_OFF:
                // can't reach in theory
                Log.e(TAG, "CH");
                break;

            case TIME_UP:
            case TOUCH_ENAGY_KEY:
                Log.e(TAG, "CH");
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : Sleep
        case SLEEP:
            switch (eStateChangeEvent) {
            case TOUCH_ENAGY_KEY:
            case CTL_LCD_ON:
            case CTL_LCD_OFF:
            case CTL_SLEEP:
                Log.i(TAG, "EI");
                break;

            case TIME_UP:
                Log.e(TAG, "CH");
                break;

            // A framework wakeup while asleep stops the Ponope check and settles according to the
            // controller and panel states.
            case FW_LCD_ON:
            case FW_LCD_OFF:
                AndroidFW.canselPonopeCheck();
                fixState();
                break;

            default:
                Log.w(TAG, "CH");
                break;
            }

            break;

        // PanelChangeState : unknown
        // can't reach
        default:
            Log.w(TAG, "CH");
            break;
        }

        Log.i(TAG, "controlPowerPanel OUT state=" + getCurrentPanelChangeState() + " event=" + eStateChangeEvent);

        // put blocks while a bounded queue is full; if the thread is interrupted the trace is
        // printed and this EventGoToSleep is dropped.
        if (getCurrentPanelChangeState() == PanelChangeState.SLEEP) {
            EventGoToSleep eventObject = new EventGoToSleep();
            MonitorServiceEvent event = new MonitorServiceEvent();
            event.setName(eventObject.getEventName());
            event.setObject(eventObject);

            try {
                mQueue.put(event);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every client appends the names of refusing parties to ngList, so a single entry is enough to
     * refuse; for example two clients adding nothing and a third adding one name gives false.
     * During quick-boot preparation the clients are not asked at all.
     */
    private boolean isAllowPanelStateToClient(PanelState panelState, PanelStateChangeReason reason) {

        if (!isQuickBootPreparation()) {

            List<String> ngList = new ArrayList<>();

            Log.i(TAG, "isAllowPanelStateToClient : panelState[" + panelState + "], reason[" + reason + "]");

            for (PanelStateClient client : mPanelStateClientList) {
                client.askPanelState(panelState, reason, ngList);
            }

            for (String ng : ngList) {
                Log.i(TAG, "NG by [" + ng + "]");
            }

            return ngList.isEmpty();

        } else {
            Log.i(TAG, "isAllowPanelStateToClient : OK[QuickBootPreparation]");

            return true;
        }
    }

    public void setIsRecvEngoffDuringSleepAbitration(boolean isRecv) {
        mIsRecvEngoffDuringSleepAbitration = isRecv;
    }

    public boolean isRecvEngoffDuringSleepAbitration() {
        return mIsRecvEngoffDuringSleepAbitration;
    }

    public void resetRecvEngoffDuringSleepAbitration() {
        mIsRecvEngoffDuringSleepAbitration = false;
    }

    /**
     * The engine-off is noted only during a sleep negotiation; in any other state the call has no
     * effect.
     */
    public void notifyEngineOff() {

        PanelChangeState state = getCurrentPanelChangeState();

        Log.i(TAG, "notifyEngineOff : [" + state + "]");

        switch (state) {
        case REQUEST_SLEEP:
        case WAITING_SLEEP:

            setIsRecvEngoffDuringSleepAbitration(true);
            Log.i(TAG, "Recv Engoff During Sleep Abitration");

            break;

        default:
            break;
        }
    }

    /**
     * Only save-button reasons want a sound; timer and forced reasons stay silent, and an
     * unexpected reason is logged and treated as silent.
     */
    private boolean isNeedSoundForLcdOff() {
        boolean result = false;

        PanelStateChangeReason reason = getPanelStateChangeReason();

        Log.i(TAG, "PanelStateChangeReason : [" + reason + "]");

        switch (reason) {
        case FORCE_REASON:
        case FORCE_REASON_SLEEPING:
        case MONITOR_SERVICE_TIMER:
        case CONTROLLER_TIMER:
            result = false;
            break;

        case MONITOR_SERVICE_SAVE_BUTTON:
        case CONTROLLER_SAVE_BUTTON:
            result = true;
            break;

        default:
            Log.e(TAG, "PanelStateChangeReason : CH unknown PanelStateChangeReason[" + reason + "]");
            break;
        }

        return result;
    }

    /**
     * Undoes an LCD off in progress: plays the invalid-input sound for button triggers, switches
     * the panel back on only if it was already off, announces LCD_ON and picks the state from the
     * controller. Controller LCD_OFF or SLEEP gives LCD_ON_SELF, which restarts the internal
     * timer; controller LCD_ON or UNKNOWN gives LCD_ON.
     */
    private void canselInLcdOnToLcdOff() {

        PanelState panelState = getOperationPanelState();
        ControllerPanelState controllerPanelState = getControllerPanelState();

        Log.i(TAG, "canselInLcdOnToLcdOff : panelState[" + panelState //
                + "], controllerPanelState[" + controllerPanelState + "]");

        if (isNeedSoundForLcdOff()) {
            SoundGenerator.soundInvalidity();
        }

        boolean isNeedLcdOn = false;

        // An unexpected operation state is handled like an off panel and turns the panel on.
        switch (panelState) {
        case LCD_ON:
            break;

        case LCD_OFF:
        case SLEEP:
            isNeedLcdOn = true;
            break;

        default:
            Log.e(TAG, "Unknown : panelState[" + panelState + "]");
            isNeedLcdOn = true;
            break;
        }

        if (isNeedLcdOn) {
            changePanelPowerMode(PanelState.LCD_ON);
        }

        notifyPanelStateResult(PanelState.LCD_ON);

        PanelChangeState state = PanelChangeState.LCD_ON;

        switch (controllerPanelState) {
        case LCD_ON:
        case UNKNOWN:
            state = PanelChangeState.LCD_ON;
            break;

        case LCD_OFF:
        case SLEEP:
            state = PanelChangeState.LCD_ON_SELF;
            break;

        default:
            Log.e(TAG, "Unknown ControllerPanelState[" + controllerPanelState + "]");

            state = PanelChangeState.LCD_ON;
            break;
        }

        setCurrentPanelChangeState(state);

    }

    /**
     * Settles into a stable state from the controller and framework panel states. The panel
     * follows the controller only when the controller is LCD_ON, which turns an LCD_OFF panel back
     * on; with the controller off or asleep the panel keeps its state and a mismatch gives a
     * *_SELF state, e.g. controller SLEEP with panel LCD_OFF gives LCD_OFF_SELF. An UNKNOWN
     * controller gives plain LCD_ON or LCD_OFF, and a panel recorded as asleep only logs and
     * leaves the state unchanged.
     */
    private void fixState() {
        ControllerPanelState controllerPanelState = getControllerPanelState();
        PanelState operationPanelState = getOperationPanelState();

        Log.i(TAG, "fixState : Show now state Controller[" + controllerPanelState //
                + "], OPanel[" + operationPanelState + "]");

        switch (controllerPanelState) {
        case LCD_ON:

            switch (operationPanelState) {
            case LCD_ON:
                notifyPanelStateResult(PanelState.LCD_ON);

                setCurrentPanelChangeState(PanelChangeState.LCD_ON);

                break;

            case LCD_OFF:
                changePanelPowerMode(PanelState.LCD_ON);
                notifyPanelStateResult(PanelState.LCD_ON);

                setCurrentPanelChangeState(PanelChangeState.LCD_ON);

                break;

            case SLEEP:
                // Can't reach
            default:
                Log.e(TAG, "CH");
                break;
            }

            break;

        case LCD_OFF:

            switch (operationPanelState) {
            case LCD_ON:

                notifyPanelStateResult(PanelState.LCD_ON);

                setCurrentPanelChangeState(PanelChangeState.LCD_ON_SELF);

                break;

            case LCD_OFF:

                notifyPanelStateResult(PanelState.LCD_OFF);

                setCurrentPanelChangeState(PanelChangeState.LCD_OFF);

                break;

            case SLEEP:
                // Can't reach
            default:
                Log.e(TAG, "CH");
                break;
            }

            break;

        case SLEEP:

            switch (operationPanelState) {
            case LCD_ON:
                notifyPanelStateResult(PanelState.LCD_ON);

                setCurrentPanelChangeState(PanelChangeState.LCD_ON_SELF);

                break;

            case LCD_OFF:
                notifyPanelStateResult(PanelState.LCD_OFF);

                setCurrentPanelChangeState(PanelChangeState.LCD_OFF_SELF);

                break;

            case SLEEP:
                // Can't reach
            default:
                Log.e(TAG, "CH");
                break;
            }

            break;

        case UNKNOWN:

            switch (operationPanelState) {
            case LCD_ON:
                notifyPanelStateResult(PanelState.LCD_ON);

                setCurrentPanelChangeState(PanelChangeState.LCD_ON);

                break;

            case LCD_OFF:
                notifyPanelStateResult(PanelState.LCD_OFF);

                setCurrentPanelChangeState(PanelChangeState.LCD_OFF);

                break;

            case SLEEP:
                // Can't reach
            default:
                Log.e(TAG, "CH");
                break;

            }

            break;

        default:
            break;
        }

    }

    /**
     * Drives the framework: LCD_ON records the operation state and wakes the screen; LCD_OFF
     * records it, takes the partial wake lock and turns the screen off while the CPU keeps
     * running; SLEEP goes through changePanelPowerModeToSleep, which decides whether to sleep at
     * all.
     */
    private void changePanelPowerMode(PanelState state) {

        Log.i(TAG, "Request to FW : start [" + state + "]");

        PowerManager pm = (PowerManager) ServerManagerHolder.getContext().getSystemService(Context.POWER_SERVICE);

        switch (state) {

        case LCD_ON:
            setOperationPanelState(state);
            pm.wakeUp(SystemClock.uptimeMillis());
            break;

        case LCD_OFF:
            setOperationPanelState(state);
            lockWakeLock();
            pm.goToSleep(SystemClock.uptimeMillis());
            break;

        case SLEEP:
            changePanelPowerModeToSleep(pm);
            break;

        default:
            break;
        }

        Log.i(TAG, "Request to FW : end");
    }

    /**
     * Clears the result repeat check and the send-suppress info first, then either honours a
     * pending sleep cancel or enters sleep.
     */
    private void changePanelPowerModeToSleep(PowerManager pm) {
        resetLastNotifyPanelState();
        resetStateForPanelSleep();

        // The cancel raised in WAITING_SLEEP is used once: goToSleep is not called, the wake lock
        // stays held, and the current panel state is queued as wakeup info with LCD_OFF as the
        // past state, as if the panel had just woken.
        if (mIsSleepCanselForCTLStateBack) {
            mIsSleepCanselForCTLStateBack = false;

            State lcdState = null;

            switch (getOperationPanelState()) {
            case LCD_ON:
                lcdState = State.LCD_ON;
                break;

            case LCD_OFF:
                lcdState = State.LCD_OFF;
                break;

            default:
                Log.e(TAG, "CH : getOperationPanelState is illigal");
            }

            Log.i(TAG, "SleepCansel: notify=" + lcdState);
            notifyFwPanelState(lcdState, PanelState.LCD_OFF);

        } else {
            setOperationPanelState(PanelState.SLEEP);

            CheckPanelOnthread checkPanelOnthread = new CheckPanelOnthread();

            // The wakeup file is read just before and just after the step sleep; an LCD_ON reading
            // at either point is queued as wakeup info and the method returns before the
            // controller state, quick-boot flag, thread or goToSleep are touched. Other readings
            // do not stop the sleep.
            if (isNeedToCheckWakeUpForSleep()) {
                // Check the wakeup state before and after the step sleep.
                Log.i(TAG, "stepSleep : before");
                State state = checkPanelOnthread.getWakeUpInfo();
                if (State.LCD_ON.equals(state)) {
                    notifyFwPanelState(state, PanelState.LCD_OFF);

                    // A wakeup was seen: notify it and do not go to sleep
                    return;
                }

                AndroidFW.setStepSleep();
                Log.i(TAG, "stepSleep : after");
                state = checkPanelOnthread.getWakeUpInfo();
                if (State.LCD_ON.equals(state)) {
                    notifyFwPanelState(state, PanelState.LCD_OFF);

                    // A wakeup was seen: notify it and do not go to sleep
                    return;
                }

            } else {

                // The same two reads happen, so their values are logged, but a wakeup they show is
                // ignored.
                Log.i(TAG, "ignore wakeup");
                checkPanelOnthread.getWakeUpInfo();
                AndroidFW.setStepSleep();
                Log.i(TAG, "ignore wakeup");
                checkPanelOnthread.getWakeUpInfo();
            }

            // Going to UNKNOWN stops the internal timer, since isNeedOriginalPanelOff needs a
            // known controller state, unless a parallel ask is open and the controller was in a
            // known state.
            notifyControllerPanelState(ControllerPanelState.UNKNOWN);

            clearIsQuickBootPreparation();

            // Wakeup(Off-->On)を確認するスレッド

            mCheckPanelOnthread = checkPanelOnthread;
            // The polling thread is started before goToSleep, so it is already watching the wakeup
            // file when the screen goes off.
            mCheckPanelOnthread.start();

            // Sleep!!!!!!!
            pm.goToSleep(SystemClock.uptimeMillis());
            // Released only after goToSleep has been called.
            unlockWakeLock();
        }
    }

    public PanelChangeState getCurrentPanelChangeState() {
        return mCurrentPanelChangeState;
    }

    /**
     * Entering a settled state sets the CONTROLLER key setting and turns self-management off;
     * entering a self state sets CHEETAH and turns it on. Both clear the cancel flag and the
     * reason and re-evaluate the internal timer. Negotiation states only record the value, so a
     * reason set after entering one is kept.
     */
    private void setCurrentPanelChangeState(PanelChangeState currentPanelChangeState) {
        mCurrentPanelChangeState = currentPanelChangeState;
        switch (mCurrentPanelChangeState) {
        case LCD_ON:
        case LCD_OFF:
        case SLEEP:
            Log.i(TAG, "Syncro:" + currentPanelChangeState);
            
            mApplicationManager.sendSendKeycodeSetting(SendKeycodeSettingSetting.CONTROLLER);

            resetCancelLcdOff();
            setEnableOriginalPanelManagemet(false);
            changedOriginalPanelOffTimerCondition();

            resetPanelStateChangeReason();
            break;

        case LCD_ON_SELF:
        case LCD_OFF_SELF:
            Log.i(TAG, "Asyncro:" + currentPanelChangeState);
            
            mApplicationManager.sendSendKeycodeSetting(SendKeycodeSettingSetting.CHEETAH);

            resetCancelLcdOff();
            setEnableOriginalPanelManagemet(true);
            changedOriginalPanelOffTimerCondition();

            resetPanelStateChangeReason();
            break;

        default:
            break;
        }
    }

    /**
     * Sends a result only when it differs from the last one sent since the last reset, but always
     * updates the announced state; two LCD_ON results in a row send a single event.
     */
    private void notifyPanelStateResult(PanelState state) {

        PanelState lastNotifyState = getLastNotifyPanelState();

        if (!state.equals(lastNotifyState)) {
            setLastNotifyPanelState(state);

            recvPanelStateResult(new EventPanelStateResult(getPanelStateResultCount(), state));
        } else {
            Log.i(TAG, "notifyPanelStateResult : Already notify panelState[" + state + "]");
        }

        setPanelState(state);
    }

    private PanelState getPanelState() {
        return mPanelState;
    }

    /**
     * Only a real change reaches ControllerManager and the listeners.
     */
    private void setPanelState(PanelState state) {
        if (!mPanelState.equals(state)) {
            PanelState past = mPanelState;

            mPanelState = state;

            Log.i(TAG, "Set PanelState : " + past + " -> " + mPanelState);

            mControllerManager.recvPanelState(state);

            // Notify
            for (PanelStateListener listener : mPanelStateListenerList) {
                listener.notifyPanelState(state);
            }
        }
    }

    private PanelState getOperationPanelState() {
        return mOperatinPanelState;
    }

    private void setOperationPanelState(PanelState state) {
        if (!mOperatinPanelState.equals(state)) {
            PanelState past = mOperatinPanelState;
            mOperatinPanelState = state;

            Log.i(TAG, "Changed OperationPanelState : " + past + " -> " + mOperatinPanelState);
        }
    }

    @Override
    public ControllerPanelState getControllerPanelState() {
        return mControllerPanelState;
    }

    private void setControllerPanleState(ControllerPanelState state) {
        if (!mControllerPanelState.equals(state)) {
            ControllerPanelState past = mControllerPanelState;
            mControllerPanelState = state;

            Log.i(TAG, "Changed ControllerPanelState : " + past + " -> " + mControllerPanelState);
        }
    }

    private boolean isEnableOriginalPanelManagement() {
        return mEnableOriginalPanelManagement;
    }

    /**
     * Listeners hear only real changes of the flag.
     */
    private void setEnableOriginalPanelManagemet(boolean isEnabel) {
        if (mEnableOriginalPanelManagement != isEnabel) {
            boolean past = mEnableOriginalPanelManagement;
            mEnableOriginalPanelManagement = isEnabel;

            Log.i(TAG, "Changed OriginalPanelManagement : " + past + " -> " + mEnableOriginalPanelManagement);

            for (PanelStateListener listener : mPanelStateListenerList) {
                listener.onOriginalPanelManagement(mEnableOriginalPanelManagement);
            }
        }
    }

    /**
     * Runs the internal timer only when needed, keyed on the announced state: with a setting of
     * 60, LCD_ON starts it with delay 60 and period 10, LCD_OFF with 20 and 20, while SLEEP or no
     * need stops it.
     */
    private void changedOriginalPanelOffTimerCondition() {
        if (isNeedOriginalPanelOff()) {
            switch (getPanelState()) {
            case LCD_ON:
                startOroginalPanelOffHandlerTimer(getSettingPanelOffTimer(), INNER_TIMER_LCD_OFF_SEC);
                break;

            case LCD_OFF:
                startOroginalPanelOffHandlerTimer(INNER_TIMER_SLEEP_SEC, INNER_TIMER_SLEEP_SEC);
                break;

            case SLEEP:
                mOriginalPanelOffHandlerTimer.stop();
                break;

            default:
                break;
            }
        } else {
            mOriginalPanelOffHandlerTimer.stop();
        }
    }

    /**
     * Both must hold: this class is in a self state and the controller state is known.
     */
    private boolean isNeedOriginalPanelOff() {
        boolean enableOriginalPanelManagement = isEnableOriginalPanelManagement();
        boolean isKnowControllerPanelState = !ControllerPanelState.UNKNOWN.equals(getControllerPanelState());
        boolean re = enableOriginalPanelManagement && isKnowControllerPanelState;

        Log.i(TAG, "isNeedOriginalPanelOff[" + re + "] : enableOriginalPanelManagement[" + enableOriginalPanelManagement //
                + "], isKnowControllerPanelState[" + isKnowControllerPanelState + "]");

        return re;
    }

    private void startOroginalPanelOffHandlerTimer(int delay, int period) {
        mOriginalPanelOffHandlerTimer.start(new PanelOffHandlerTimerTask(TAG, mHandler), delay, period);
    }

    private boolean isCancelLcdOff() {
        return mCancelLcdOff;
    }

    private void startCancelLcdOff() {
        Log.i(TAG, "startCancelLcdOff");
        mCancelLcdOff = true;
    }

    private void resetCancelLcdOff() {
        Log.i(TAG, "resetCancelLcdOff");
        mCancelLcdOff = false;
    }

    @Override
    public void onPanelTouch(EventPanelTouch panelTouch) {

        // A finger going down restarts the internal timer's count.
        if (isNeedOriginalPanelOff() && EventPanelTouch.State.DOWN.equals(panelTouch.getState())) {
            mOriginalPanelOffHandlerTimer.reset(new PanelOffHandlerTimerTask(TAG, mHandler));
        }

        // A touch during LCD off arbitration cancels the LCD off
        switch (getCurrentPanelChangeState()) {
        case REQUEST_LCD_OFF:
        case WAITING_LCD_OFF:
            startCancelLcdOff();
            break;

        default:
            break;
        }

        // Eco
        if (EventPanelTouch.KeyCode.ECO_KEY.equals(panelTouch.getKeyCode())
                && EventPanelTouch.State.DOWN.equals(panelTouch.getState())) {

            // The eco key acts as a wakeup: the input sound plays unless an app disabled
            // acknowledgement, then the panel is recorded as on and FW_LCD_ON is fed, without
            // calling PowerManager here.
            if (mDisableAckAppList.isEmpty()) {
                SoundGenerator.soundInput();
            } else {
                Log.i(TAG, "disable app:"+mDisableAckAppList);
            }
            
            setOperationPanelState(PanelState.LCD_ON);
            controlPowerPanel(StateChangeEvent.FW_LCD_ON);
        }
    }

    @Override
    public void onResetOriginalPanelOffTimer(EventResetOriginalPanelOffTimer resetOriginalPanelOffTimer) {
        if (isNeedOriginalPanelOff()) {
            mOriginalPanelOffHandlerTimer.reset(new PanelOffHandlerTimerTask(TAG, mHandler));
        }
    }

    private int getSettingPanelOffTimer() {
        return mSettingPanelOffTimer;
    }

    /**
     * A new setting is applied at once by restarting or stopping the internal timer.
     */
    @Override
    public void notifyPanelOffTimer(int sec) {
        mSettingPanelOffTimer = sec;

        Log.i(TAG, "Set mSettingPanelOffTimer : " + mSettingPanelOffTimer);

        changedOriginalPanelOffTimerCondition();
    }

    /**
     * Never returns null: a missing reason is replaced by MONITOR_SERVICE_TIMER, stored and logged
     * as an error.
     */
    private PanelStateChangeReason getPanelStateChangeReason() {

        if (mPanelStateChangeReason == null) {
            // default reason 
            mPanelStateChangeReason = PanelStateChangeReason.MONITOR_SERVICE_TIMER;

            Log.e(TAG, "getPanelStateChangeReason : Reason is not set!!");
        }

        return mPanelStateChangeReason;
    }

    /**
     * Maps the power mode trigger: TIMER and APPLI_REQUEST give CONTROLLER_TIMER, SAVE_BUTTON
     * gives CONTROLLER_SAVE_BUTTON, and any other value keeps CONTROLLER_TIMER.
     */
    private PanelStateChangeReason getPanelStateChangeControllerReason() {

        PanelStateChangeReason reason = PanelStateChangeReason.CONTROLLER_TIMER;

        PowerModeChangedReason powerModeChangedReason = mPowerModeManager.getNowPowerModeChangedReason();

        Log.i(TAG, "getPanelStateChangeControllerReason : PowerModeTrigger[" + powerModeChangedReason + "]");

        switch (powerModeChangedReason) {
        case TIMER:
        case APPLI_REQUEST:
            reason = PanelStateChangeReason.CONTROLLER_TIMER;
            break;

        case SAVE_BUTTON:
            reason = PanelStateChangeReason.CONTROLLER_SAVE_BUTTON;
            break;

        default:
            break;
        }
        return reason;
    }

    private void resetPanelStateChangeReason() {
        mPanelStateChangeReason = null;

        Log.i(TAG, "reset PanelStateChangeReason");
    }

    private void setPanelStateChangeReason(PanelStateChangeReason reason) {
        mPanelStateChangeReason = reason;

        Log.i(TAG, "set PanelStateChangeReason[" + mPanelStateChangeReason + "]");
    }

    @Override
    public void onTouchEnergySaveButton(EventTouchEnergySaveButton touchEnergySaveButton) {
        controlPowerPanel(StateChangeEvent.TOUCH_ENAGY_KEY);
    }

    /**
     * Stores the new controller state, marks every watcher as changed even when the state is the
     * same, then turns the transition into work. From a known state, a known new state becomes a
     * CTL_* event and UNKNOWN only re-evaluates the timer, both skipped while a parallel ask is
     * open; from UNKNOWN a known state goes straight to fixState. For example LCD_ON to LCD_OFF
     * feeds CTL_LCD_OFF, while UNKNOWN to SLEEP calls fixState.
     */
    @Override
    public void notifyControllerPanelState(ControllerPanelState state) {

        ControllerPanelState pastState = getControllerPanelState();

        setControllerPanleState(state);
        onChangedControllerPanelState();

        ControllerPanelState nowState = getControllerPanelState();

        switch (pastState) {
        case LCD_ON:
        case LCD_OFF:
        case SLEEP:
            StateChangeEvent event = null;
            switch (nowState) {
            case LCD_ON:
                event = StateChangeEvent.CTL_LCD_ON;
                break;

            case LCD_OFF:
                event = StateChangeEvent.CTL_LCD_OFF;
                break;

            case SLEEP:
                event = StateChangeEvent.CTL_SLEEP;
                break;

            case UNKNOWN:
                break;

            default:
                throw new IllegalArgumentException("unknow : " + nowState);
            }

            if(!isNowParallelAsk) {
                if(event != null) {
                    controlPowerPanel(event);
                }else {
                    changedOriginalPanelOffTimerCondition();
                }
            }
            
            break;

        case UNKNOWN:

            switch (nowState) {
            case LCD_ON:
            case LCD_OFF:
            case SLEEP:
                fixState();
                break;

            case UNKNOWN:
                changedOriginalPanelOffTimerCondition();
                break;

            default:
                throw new IllegalArgumentException("unknow : " + nowState);
            }

            break;

        default:
            throw new IllegalArgumentException("unknow : " + pastState);
        }

    }

    /**
     * Maps the answer to an OK or NG event for LCD_OFF or SLEEP; answers about LCD_ON are ignored.
     */
    @Override
    public void recvPanelStateAns(EventPanelStateAns panelStateAns) {

        if (panelStateAns.isAns()) {
            if (PanelState.LCD_OFF.equals(panelStateAns.getState())) {
                controlPowerPanel(StateChangeEvent.LCD_OFF_ANS_OK);
            } else if (PanelState.SLEEP.equals(panelStateAns.getState())) {
                controlPowerPanel(StateChangeEvent.SLEEP_ANS_OK);
            }
        } else {
            if (PanelState.LCD_OFF.equals(panelStateAns.getState())) {
                controlPowerPanel(StateChangeEvent.LCD_OFF_ANS_NG);
            } else if (PanelState.SLEEP.equals(panelStateAns.getState())) {
                controlPowerPanel(StateChangeEvent.SLEEP_ANS_NG);
            }
        }

    }

    /**
     * An empty app list means nobody needs to confirm, so the result event fires at once.
     * Otherwise LCD_ON ends any open wait and goes ahead, while LCD_OFF and SLEEP start waiting
     * for each named app through recvPanelStateReady.
     */
    @Override
    public void recvPanelStateResultAns(EventPanelStateResultAns panelStateResultAns) {

        PanelState state = panelStateResultAns.getState();
        List<String> appNameList = panelStateResultAns.getList();

        if (appNameList.isEmpty()) {

            switch (state) {
            case LCD_ON:
                controlPowerPanel(StateChangeEvent.LCD_ON_RESULT_OK);
                break;

            case LCD_OFF:
                controlPowerPanel(StateChangeEvent.LCD_OFF_RESULT_OK);
                break;

            case SLEEP:
                controlPowerPanel(StateChangeEvent.SLEEP_RESULT_OK);
                break;

            default:
                break;
            }

        } else {

            switch (state) {
            case LCD_ON:
                mPanelStateReadyWaitApps.end();
                controlPowerPanel(StateChangeEvent.LCD_ON_RESULT_OK);
                break;

            case LCD_OFF:
                mPanelStateReadyWaitApps.start(appNameList, state);
                break;

            case SLEEP:
                mPanelStateReadyWaitApps.start(appNameList, state);
                break;

            default:
                break;
            }

        }

    }

    /**
     * Answers an LCD-on request from the controller side according to the current state. Settled
     * or self LCD_ON reports ALREADY_LCD_ON; during the LCD-off negotiation the request raises the
     * cancel flag and reports ALREADY_LCD_ON before the answer and LCD_ON_EXEC after it; sleep in
     * progress or completed refuses.
     */
    @Override
    public PanelStateRequestResult recvPanelStateRequest() {

        PanelChangeState ePanelChangeState = getCurrentPanelChangeState();

        Log.i(TAG, "recvPanelStateRequest: CurrentPanelChangeState[" + ePanelChangeState + "]");

        PanelStateRequestResult ePanelStateRequestResult;

        switch (ePanelChangeState) {
        case LCD_ON:
        case LCD_ON_SELF:
            ePanelStateRequestResult = PanelStateRequestResult.ALREADY_LCD_ON;
            break;

        case REQUEST_LCD_OFF:
            ePanelStateRequestResult = PanelStateRequestResult.ALREADY_LCD_ON;
            startCancelLcdOff();
            break;

        case WAITING_LCD_OFF:
            ePanelStateRequestResult = PanelStateRequestResult.LCD_ON_EXEC;
            startCancelLcdOff();
            break;

        // An unexpected state is logged and handled like the LCD-off states below.
        default:
            Log.e(TAG, "recvPanelStateRequest : unknown ePanelChangeState=" + ePanelChangeState);
            // falls through
        case LCD_OFF_NOT_COMPLETE:
        case LCD_OFF:
        case LCD_OFF_SELF:
        case REQUEST_SLEEP:
        case WAITING_SLEEP:
            // After onRequestSleepOk the panel is kept off until the next wakeup report.
            if(isForceSleep()){
                Log.i(TAG, "ignore PanelStateRequest.");
                ePanelStateRequestResult = PanelStateRequestResult.NOT_ACCEPT_LCD_ON;
            }else{
                ePanelStateRequestResult = PanelStateRequestResult.LCD_ON_EXEC;
                
                // Turns the panel on directly and feeds FW_LCD_ON: from LCD_OFF and LCD_OFF_SELF
                // fixState settles, and in REQUEST_SLEEP the event is only logged, but the LCD_ON
                // operation state makes the later SLEEP_ANS_OK cancel the sleep.
                AndroidFW.sendEcoSW();
                changePanelPowerMode(PanelState.LCD_ON);
    
                if (isNeedOriginalPanelOff()) {
                    mOriginalPanelOffHandlerTimer.reset(new PanelOffHandlerTimerTask(TAG, mHandler));
                }
    
                setOperationPanelState(PanelState.LCD_ON);
                controlPowerPanel(StateChangeEvent.FW_LCD_ON);
            }
            break;

        case SLEEP_NOT_COMPLETE:
        case SLEEP:
            ePanelStateRequestResult = PanelStateRequestResult.NOT_ACCEPT_LCD_ON;
            break;
        }

        return ePanelStateRequestResult;
    }

    /**
     * Records one app's readiness; the wait ignores names it does not hold and replies for another
     * state. Once nothing is left to wait for, the combined result becomes an OK or NG event,
     * except that LCD_ON always goes ahead as OK. An empty wait counts as complete, so a reply
     * arriving with no wait open still fires an event.
     */
    @Override
    public void recvPanelStateReady(EventPanelStateReady panelStateReady) {

        PanelState state = panelStateReady.getState();
        String appName = panelStateReady.getAppName();
        boolean isReady = panelStateReady.isReady();

        mPanelStateReadyWaitApps.responced(appName, state, isReady);

        if (mPanelStateReadyWaitApps.isAllAppResponced()) {
            // One refusing app makes the whole result NG
            boolean isAllReady = isReady && mPanelStateReadyWaitApps.isResult();
            mPanelStateReadyWaitApps.end();

            if (isAllReady) {
                switch (state) {
                case LCD_ON:
                    controlPowerPanel(StateChangeEvent.LCD_ON_RESULT_OK);
                    break;

                case LCD_OFF:
                    controlPowerPanel(StateChangeEvent.LCD_OFF_RESULT_OK);
                    break;

                case SLEEP:
                    controlPowerPanel(StateChangeEvent.SLEEP_RESULT_OK);
                    break;

                default:
                    break;
                }
            } else {
                switch (state) {
                case LCD_ON:
                    controlPowerPanel(StateChangeEvent.LCD_ON_RESULT_OK);
                    break;

                case LCD_OFF:
                    controlPowerPanel(StateChangeEvent.LCD_OFF_RESULT_NG);
                    break;

                case SLEEP:
                    controlPowerPanel(StateChangeEvent.SLEEP_RESULT_NG);
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    public void onNetworkDisconnectConfirm() {
    }

    @Override
    public void onNetworkDisconnectConfirmAns() {
    }

    @Override
    public void onPrepareNetworkDisconnect() {

    }

    @Override
    public void onNetworkDisconnectedOnFirst() {

    }

    @Override
    public void onNetworkDisconnectedRetryOver() {

    }

    @Override
    public PanelState recvGetPanelState() {
        return getPanelState();
    }

    /**
     * Each acknowledgement removes one name, and the event fires whenever the list is then empty,
     * so a reply arriving when the list is already empty fires it again.
     */
    @Override
    public void onLcdOffCompletedAns(String appName) {

        mNeedWaitAppNameList.remove(appName);

        if (mNeedWaitAppNameList.isEmpty()) {
            controlPowerPanel(StateChangeEvent.LCD_OFF_COMPLETE);
        }
    }

    /**
     * Same pattern for the sleep-preparation round; SLEEP_PREPARE_COMPLETE then starts the
     * previous-sleep round.
     */
    @Override
    public void onPrepareSleepAns(String appName) {

        mNeedWaitAppNameList.remove(appName);

        if (mNeedWaitAppNameList.isEmpty()) {
            controlPowerPanel(StateChangeEvent.SLEEP_PREPARE_COMPLETE);
        }
    }

    /**
     * Same pattern for the previous-sleep round; SLEEP_COMPLETE then moves SLEEP_NOT_COMPLETE on
     * to SLEEP.
     */
    @Override
    public void onPreviousSleepAns(String appName) {

        mNeedWaitAppNameList.remove(appName);

        if (mNeedWaitAppNameList.isEmpty()) {
            controlPowerPanel(StateChangeEvent.SLEEP_COMPLETE);
        }
    }

    /**
     * Resends the announced state to the controller side when the connection comes up.
     */
    @Override
    public void onCatsConnected() {
        mControllerManager.recvPanelState(getPanelState());
    }

    @Override
    public void onRecvAppliOfflineResult(AppliOfflineMode mode) {

    }

    /**
     * Wraps the new state and the state the panel is leaving into an EventPanelWakeupInfo and
     * queues it; on interruption the trace is printed and the event is dropped.
     */
    public void notifyFwPanelState(State now, PanelState past) {

        EventPanelWakeupInfo eventPanelWakeupInfo = new EventPanelWakeupInfo(now, past);

        MonitorServiceEvent event = new MonitorServiceEvent();
        event.setName(EventPanelWakeupInfo.getResourceName());
        event.setObject(eventPanelWakeupInfo);

        try {
            mQueue.put(event);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the last result first lets the result that follows this ask go out even if it
     * equals the previous one.
     */
    @Override
    public void recvPanelStateAsk(EventPanelStateAsk panelStateAsk) {
        resetLastNotifyPanelState();
        mPowerPanelClient.recvPanelStateAsk(panelStateAsk);
    }

    private PanelState getLastNotifyPanelState() {
        return mLastNotifyPanelState;
    }

    private void setLastNotifyPanelState(PanelState state) {
        Log.i(TAG, "LastNotifyPanelState : set[" + state + "]");
        mLastNotifyPanelState = state;
    }

    private void resetLastNotifyPanelState() {
        Log.i(TAG, "LastNotifyPanelState : reset");
        mLastNotifyPanelState = null;
    }

    /**
     * Polls the sysfs wakeup file after sleep is entered; its public getWakeUpInfo is also called
     * directly, on the calling thread, for the checks around the step sleep.
     */
    private class CheckPanelOnthread extends Thread {

        private static final int MAX_RETRY_COUNT = 50;
        private final String FW_LCD_OFF = "1";
        private final String FW_LCD_ON = "2";
        private final String FW_LCD_QUICK = "3";
        private final String directPat = "/sys/devices/platform/mfppanel_power/";
        private final String filePath = "wakeup";
        private int mRetryCount = 0;

        /**
         * Reads every 50 ms until any recognised value appears, reports it with SLEEP as the past
         * state and stops; every 50 unrecognised reads, at least 2.5 s of sleeping, it dumps the
         * power service state and starts counting again. An interrupt also ends the loop.
         */
        public void run() {

            boolean bPanelOn = false;

            FileOperation fo = new FileOperation();
            File file = new File(directPat + filePath);
            EventPanelWakeupInfo.State state;

            while (true) {
                mRetryCount++;
                state = getWakeUpInfo(fo, file);

                if (state != null) {
                    bPanelOn = true;
                    notifyFwPanelState(state, PanelState.SLEEP);

                } else {
                    if (mRetryCount >= MAX_RETRY_COUNT) {
                        mRetryCount = 0;
                        CommandWrapper.showDumpsysPower();
                    }
                }

                if (bPanelOn) {
                    break;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "checkPanelOnthread InterruptedException", e);
                    break;
                }
            }

            // End Thread
            mCheckPanelOnthread = null;
            Log.i(TAG, "checkPanelOnthread end");
        }

        public EventPanelWakeupInfo.State getWakeUpInfo() {

            FileOperation fo = new FileOperation();
            File file = new File(directPat + filePath);

            return getWakeUpInfo(fo, file);
        }

        /**
         * Maps the file text "1", "2" and "3" to LCD_OFF, LCD_ON and QUICK_BOOT; anything else
         * gives null, which the polling loop treats as not yet woken.
         */
        private EventPanelWakeupInfo.State getWakeUpInfo(FileOperation fo, File file) {

            String fwPanelState = fo.readFromFile(file);

            Log.i(TAG, "checkFwPanelState=" + fwPanelState);

            EventPanelWakeupInfo.State state = null;

            if (FW_LCD_OFF.equals(fwPanelState)) {
                // panel off
                state = EventPanelWakeupInfo.State.LCD_OFF;
            } else if (FW_LCD_ON.equals(fwPanelState)) {
                // panel on
                state = EventPanelWakeupInfo.State.LCD_ON;
            } else if (FW_LCD_QUICK.equals(fwPanelState)) {
                // quick boot
                state = EventPanelWakeupInfo.State.QUICK_BOOT;
            }

            if (state != null) {
                Log.i(TAG, "Panel wakeup to [" + state + "]");
            }

            return state;
        }
    }

    /**
     * Drops the send-suppress info held by the application manager before the panel sleeps.
     */
    private void resetStateForPanelSleep() {

        mApplicationManager.removeSendSuppressInfo();
    }

    @Override
    public void recvPanelStateResult(EventPanelStateResult panelStateResult) {
        mPowerPanelClient.recvPanelStateResult(panelStateResult);
    }

    /**
     * Handles a wakeup report: clears the forced-sleep flag and re-enables the wakeup check,
     * restarts the internal timer if it runs, records the new framework panel state and feeds
     * FW_LCD_ON or FW_LCD_OFF, then tells every listener.
     */
    @Override
    public void recvPanelWakeupInfo(EventPanelWakeupInfo panelWakeupInfo) {

        State wakeupState = panelWakeupInfo.getWakeupState();
        PanelState pastPanelState = panelWakeupInfo.getPastPanelState();

        Log.i(TAG, "recvPanelWakeupInfo : wakeupState[" + wakeupState + "]" //
                + ", pastPanelState[" + pastPanelState + "]");

        resetIsForceSleep();
        resetNeedToCheckWakeUpForSleep();

        if (isNeedOriginalPanelOff()) {
            mOriginalPanelOffHandlerTimer.reset(new PanelOffHandlerTimerTask(TAG, mHandler));
        }

        switch (wakeupState) {
        case LCD_ON:
            switch (pastPanelState) {
            case LCD_OFF:
                break;

            // Only a wake from sleep plays the input sound, and only when no app has disabled
            // acknowledgement.
            case SLEEP:
                if (mDisableAckAppList.isEmpty()) {
                    SoundGenerator.soundInput();
                } else {
                    Log.i(TAG, "disable app:"+mDisableAckAppList);
                }

                break;

            // Can't reach
            case LCD_ON:
            default:
                Log.e(TAG, "recvPanelWakeupInfo : CH panelState[" + pastPanelState + "]");
                break;
            }
            setOperationPanelState(PanelState.LCD_ON);
            controlPowerPanel(StateChangeEvent.FW_LCD_ON);
            break;

        case LCD_OFF:
            setOperationPanelState(PanelState.LCD_OFF);
            controlPowerPanel(StateChangeEvent.FW_LCD_OFF);
            break;

        // Quick boot is handled as the panel coming on.
        case QUICK_BOOT:
            setOperationPanelState(PanelState.LCD_ON);
            controlPowerPanel(StateChangeEvent.FW_LCD_ON);
            break;

        default:
            break;
        }

        for (PanelStateListener listener : mPanelStateListenerList) {
            listener.notifyPanelWakeupInfo(wakeupState);
        }

        // The wake lock is taken after every report and released only when sleep is next entered;
        // the key_wake file is then written with the unlock value.
        lockWakeLock();
        unlockSystemWakeLock();

    }

    /**
     * Acquires only when not held, so the lock is held at most once and the single release in
     * unlockWakeLock frees it.
     */
    private void lockWakeLock() {

        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) ServerManagerHolder.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "PowerPanel");
        }

        if (!mWakeLock.isHeld()) {
            Log.i(TAG, "WakeLock Start");
            mWakeLock.acquire();
        }

    }

    private void unlockWakeLock() {

        if (mWakeLock != null && mWakeLock.isHeld()) {
            Log.i(TAG, "Wakelock release");
            mWakeLock.release();
        }
    }

    /**
     * Writes the unlock string to the panel power key_wake file and logs whether the write
     * succeeded.
     */
    private void unlockSystemWakeLock() {
        FileOperation fo = new FileOperation();
        File file = new File("/sys/devices/platform/mfppanel_power/key_wake");
        String unlock = "0";
        Boolean rlt = fo.writeFile(file, unlock);
        Log.i(TAG, "unlockSystemWakeLock rlt=" + rlt);
    }

    /**
     * Forces the machine into settled LCD_OFF with the controller asleep, then feeds CTL_SLEEP so
     * the LCD_OFF branch starts a sleep negotiation. Quick-boot preparation lets that negotiation
     * pass without asking clients, and turning off the wakeup check keeps a wakeup reading from
     * stopping the sleep.
     */
    public void recvQuickBootReady() {

        QuickBootFlag qboot = mApplicationManager.createQuickBootFlag();
        
        // A stored reboot-for-quick-boot flag is cleared once seen.
        if(qboot.getIsRebootForQboot()){
            qboot.writeIsRebootForQboot(false);
            Log.i(TAG, "SharedPref qboot is Clear");
        }

        setIsQuickBootPreparation(true);

        setNeedToCheckWakeUpForSleep(false);

        setControllerPanleState(ControllerPanelState.SLEEP);
        setPanelState(PanelState.LCD_OFF);

        setOperationPanelState(PanelState.LCD_OFF);
        setCurrentPanelChangeState(PanelChangeState.LCD_OFF);
        // Set after setCurrentPanelChangeState, because entering LCD_OFF clears the reason.
        setPanelStateChangeReason(PanelStateChangeReason.FORCE_REASON);

        controlPowerPanel(StateChangeEvent.CTL_SLEEP);
    }

    private void setIsQuickBootPreparation(boolean isPreparation) {
        Log.i(TAG, "setIsQuickBootPreparation[" + isPreparation + "]");

        mIsQuickBootPreparation = isPreparation;
    }

    private boolean isQuickBootPreparation() {
        return mIsQuickBootPreparation;
    }

    private void clearIsQuickBootPreparation() {
        Log.i(TAG, "clearIsQuickBootPreparation");

        mIsQuickBootPreparation = false;
    }

    private boolean isNeedToCheckWakeUpForSleep() {
        return mNeedToCheckWakeUpForSleep;
    }

    private void resetNeedToCheckWakeUpForSleep() {
        Log.i(TAG, "resetNeedToCheckWakeUpForSleep");
        mNeedToCheckWakeUpForSleep = true;
    }

    private void setNeedToCheckWakeUpForSleep(boolean isNeed) {
        Log.i(TAG, "setNeedToCheckWakeUpForSleep[" + isNeed + "]");

        mNeedToCheckWakeUpForSleep = isNeed;
    }

    private boolean isForceSleep() {
        return mIsForceSleep;
    }
    
    private void resetIsForceSleep() {
        Log.i(TAG, "reset ForceSleep");
        mIsForceSleep = false;
    }
    
    private void setIsForceSleep(boolean isForceSleep) {
        Log.i(TAG, "set ForceSleep:"+ isForceSleep);
        mIsForceSleep = isForceSleep;
    }

    /**
     * Forces sleep. Outside the sleep-bound states it fakes an accepted sleep ask: controller
     * SLEEP, panel and framework LCD_OFF, REQUEST_SLEEP with FORCE_REASON, then SLEEP_ANS_OK,
     * which passes both checks and moves on to WAITING_SLEEP. Inside them it only changes the
     * reason and drops any pending sleep cancel.
     */
    public void onRequestSleepOk(){
        Log.i(TAG, "### onRequestSleepOk");
        setIsForceSleep(true);
        
        setNeedToCheckWakeUpForSleep(false);
        
        if(isWaitingSleepState()){
            Log.i(TAG, "### onRequestSleepOk: SleepingState.");
            this.mIsSleepCanselForCTLStateBack = false;
            PanelChangeState panelChangeState = getCurrentPanelChangeState();
            // Still waiting for the result gives FORCE_REASON, further along gives
            // FORCE_REASON_SLEEPING; both skip AndroidFW.setPrepareSleep.
            if(PanelChangeState.WAITING_SLEEP == panelChangeState){
                setPanelStateChangeReason(PanelStateChangeReason.FORCE_REASON);
            }else if( PanelChangeState.SLEEP_NOT_COMPLETE == panelChangeState
                    || PanelChangeState.SLEEP == panelChangeState){
                setPanelStateChangeReason(PanelStateChangeReason.FORCE_REASON_SLEEPING);
            }else{
                Log.e(TAG, "CH. sleeping onRequestSleepOk" + panelChangeState);
            }
        }else{
            setControllerPanleState(ControllerPanelState.SLEEP);
            setPanelState(PanelState.LCD_OFF);
    
            setOperationPanelState(PanelState.LCD_OFF);
            // REQUEST_SLEEP has no entry side effects, so the reason set next is kept.
            setCurrentPanelChangeState(PanelChangeState.REQUEST_SLEEP);
            setPanelStateChangeReason(PanelStateChangeReason.FORCE_REASON);
            controlPowerPanel(StateChangeEvent.SLEEP_ANS_OK);
        }
    }
    
    /**
     * True only for WAITING_SLEEP, SLEEP_NOT_COMPLETE and SLEEP; every other state, expected or
     * not, gives false.
     */
    private boolean isWaitingSleepState(){
        boolean res = true;
        
        PanelChangeState panelChangeState = getCurrentPanelChangeState();
        
        switch(panelChangeState) {
        default:
            Log.e(TAG, "isWaitingSleepState()["+panelChangeState+"]");
            // falls through
        case LCD_ON_SELF:
        case REQUEST_LCD_OFF:
        case WAITING_LCD_OFF:
        case LCD_OFF_NOT_COMPLETE:
        case LCD_OFF_SELF:
        case REQUEST_SLEEP:
        case LCD_ON:
        case LCD_OFF:
            res = false;
            break;

        case WAITING_SLEEP:
        case SLEEP_NOT_COMPLETE:
        case SLEEP:
            res = true;
        }
        Log.i(TAG, "isWaitingSleepState["+panelChangeState+"], res["+res+"]");
        return res;
    }

    public void onGoToSleep() {
        changePanelPowerMode(PanelState.SLEEP);
    }

    /**
     * Starts an ask that runs alongside the controller's own power mode change. The ask id is
     * powerModeId plus 1000, so 5 gives 1005. Only an LCD_OFF request while the panel is on
     * (LCD_ON or LCD_ON_SELF) goes to the application manager; every other combination gets an NG
     * answer posted at once to the event handler. The flag raised here holds back
     * controller-driven events until recvParallelPanelStateAns.
     */
    public EventPanelStateAsk startParallelPanelStateAsk(int powerModeId, PanelState panelState) {

        EventPanelStateAsk panelStateAsk = new EventPanelStateAsk(powerModeId + 1000, panelState);

        isNowParallelAsk = true;
        
        PanelStateChangeReason reason = getPanelStateChangeControllerReason();
        setPanelStateChangeReason(reason);
        
        boolean isNowAns = true;
        
        PanelChangeState panelChangeState = getCurrentPanelChangeState();

        switch (panelChangeState) {

        case LCD_ON:
        case LCD_ON_SELF:
            switch(panelState) {
            case LCD_OFF:
                isNowAns = false;
                break;

            case LCD_ON:
            default:
                Log.i(TAG, "startParallelPanelStateAsk : panelState["+panelState+"]");
                break;
            }
            break;

        default:
            Log.i(TAG, "startParallelPanelStateAsk : panelChangeState["+panelChangeState + "]");
                break;
        }
        
        Log.i(TAG, "startParallelPanelStateAsk : isNowAns["+isNowAns+"]");
        
        
        if(isNowAns){
            
            EventPanelStateAns panelStateAns = new EventPanelStateAns(panelStateAsk);
            panelStateAns.setAns(false);
            
            ServerManagerHolder.getMonitorServiceEventHandler().putEvent(panelStateAns);
        }else{
            mApplicationManager.recvPanelStateAsk(panelStateAsk);
            
        }
        
        return panelStateAsk;
    }

    /**
     * An app switching acknowledgement off is added to the set and one switching it on is removed;
     * the set silences the input sounds while it is non-empty.
     */
    @Override
    public void recvSetPanelStateOnAck(EventSetPanelStateOnAck setPanelStateOnAck) {

        boolean enable = setPanelStateOnAck.getAckEnable();

        if (enable) {
            mDisableAckAppList.remove(setPanelStateOnAck.getAppName());
        } else {
            mDisableAckAppList.add(setPanelStateOnAck.getAppName());
        }
    }

    /**
     * Completes a parallel ask once; later calls are ignored until another ask starts. For LCD_OFF
     * it clears the last result, puts the machine in REQUEST_LCD_OFF with the controller state
     * implied by the answer, then feeds the answer: OK with controller LCD_OFF announces LCD_OFF
     * and waits for the result; NG with controller LCD_ON cancels back to LCD_ON silently, as
     * CONTROLLER_TIMER plays no sound. SLEEP and LCD_ON only clear the flag.
     */
    public void recvParallelPanelStateAns(int id, PanelState panelState, boolean ans) {
        Log.i(TAG, "recvParallelPanelStateAns : isNowParallelAsk[" + isNowParallelAsk + "]");

        if(isNowParallelAsk) {
            isNowParallelAsk = false;
    
            ControllerPanelState controllerPanelState = null;
            PanelChangeState currentPanelChangeState = null;
            StateChangeEvent eStateChangeEvent = null;
    
            switch(panelState) {
            case LCD_OFF:
                
                
                resetLastNotifyPanelState();

                currentPanelChangeState = PanelChangeState.REQUEST_LCD_OFF;
                
                if(ans) {
                    controllerPanelState = ControllerPanelState.LCD_OFF;
                    
                    eStateChangeEvent = StateChangeEvent.LCD_OFF_ANS_OK;
                }else {
                    setPanelStateChangeReason(PanelStateChangeReason.CONTROLLER_TIMER);

                    controllerPanelState = ControllerPanelState.LCD_ON;
                    
                    eStateChangeEvent = StateChangeEvent.LCD_OFF_ANS_NG;
                }
                
                break;
    
            case SLEEP:
                break;

            case LCD_ON:
            default:
                Log.i(TAG, "recvParallelPanelStateAns : Not support panelState["+panelState+"]");
                break;
            }
    
            // Set directly rather than through notifyControllerPanelState, so watchers are not
            // marked and no CTL_* event is produced; it must come before the answer event, whose
            // branch reads it.
            if(controllerPanelState != null) {
                setControllerPanleState(controllerPanelState);
            }
            
            if(currentPanelChangeState != null) {
                setCurrentPanelChangeState(currentPanelChangeState);
            }
            
            if(eStateChangeEvent != null) {
                controlPowerPanel(eStateChangeEvent);
            }
        }
    }

    /**
     * Starts a watch under the given name with its changed flag false; starting a name again
     * restarts its watch.
     */
    public void startWatchingControllerPanelState(String name) {
        Log.i(TAG, "startWatchingControllerPanelState : name["+name+"]");
        mWatchingControllerPanelState.put(name, false);
        
        showWatchingControllerPanelState();
    }
    
    /**
     * Called on every controller notification; marks all current watchers as changed.
     */
    public void onChangedControllerPanelState() {
        Log.i(TAG, "onChangedControllerPanelState");
        for (String key : mWatchingControllerPanelState.keySet()) {
            mWatchingControllerPanelState.put(key, true);
        }
        
        showWatchingControllerPanelState();
    }
    
    /**
     * True once notifyControllerPanelState has run since the watch under this name started.
     */
    public boolean isChangedControllerPanelState(String name) {
        Log.i(TAG, "isChangedControllerPanelState : name["+name+"]");
        showWatchingControllerPanelState();
        
        return mWatchingControllerPanelState.get(name);
    }
    
    public void endWatchingControllerPanelState(String name) {
        Log.i(TAG, "endWatchingControllerPanelState : name["+name+"]");
        mWatchingControllerPanelState.remove(name);
        
        showWatchingControllerPanelState();
    }
    
    private void showWatchingControllerPanelState() {
        for(Map.Entry<String, Boolean> e : mWatchingControllerPanelState.entrySet()) {
            Log.i(TAG, e.getKey() +":"+ e.getValue());
        }
    }

    /**
     * Tracks the apps still expected to report ready for one state and whether every counted reply
     * so far was ready.
     */
    static class PanelStateReadyWaitApps {

        private PanelState mState = null;
        private List<String> mAppNameList = new LinkedList<>();
        private boolean mIsResult = true;

        public PanelStateReadyWaitApps() {

        }

        /**
         * Replaces any earlier wait, with the result reset to ready.
         */
        public void start(List<String> appNameList, PanelState state) {
            mIsResult = true;

            mState = state;
            mAppNameList.clear();
            mAppNameList.addAll(appNameList);

            Log.i(TAG, "PanelStateReadyWaitApps : Wait Start state[" + mState + "]"//
                    + ", list[" + Arrays.toString(mAppNameList.toArray()) + "]");
        }

        public void responced(String appName, PanelState state, boolean isReady) {

            Log.i(TAG, "PanelStateReady : responced state[" + mState + "]" //
                    + ", appName[" + appName + "], isReady[" + isReady + "]");

            // Counts a reply only from an app still on the list and for the state being waited on;
            // the app is then removed, so a second reply from it is ignored.
            if (mAppNameList.contains(appName) && mState != null && mState.equals(state)) {
                mAppNameList.remove(appName);

                if (!isReady) {
                    // 不許可はひとつあればNG
                    mIsResult = false;
                }
            }

            Log.i(TAG, "PanelStateReadyWaitApps : Waiting state[" + mState + "]"//
                    + ", list[" + Arrays.toString(mAppNameList.toArray()) + "]");
        }

        public boolean isAllAppResponced() {
            return mAppNameList.isEmpty();
        }

        public boolean isResult() {
            return mIsResult;
        }

        /**
         * Resets to no wait, which leaves isAllAppResponced true.
         */
        public void end() {

            Log.i(TAG, "PanelStateReadyWaitApps : Wait End");
            mIsResult = true;
            mState = null;
            mAppNameList.clear();
        }
    }

    /**
     * Built with the service Handler; the runnable it creates feeds TIME_UP into the state machine
     * on each firing of the internal timer.
     */
    private class PanelOffHandlerTimerTask extends HandlerTimerTask {

        public PanelOffHandlerTimerTask(String tag, Handler handler) {
            super(tag, handler);
        }

        @Override
        public Runnable createRunnable() {
            return new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Original PenelOff Timer : Time up [" + String.valueOf(getPanelState()) + "]");

                    controlPowerPanel(StateChangeEvent.TIME_UP);
                }
            };
        }
    }

    @Override
    public void onUsbDeviceError(EventUsbDeviceError usbDeviceError) {
        // ignore
    }

    /**
     * After an engine-off power mode result, a controller still at LCD_OFF or UNKNOWN is treated
     * as asleep through the normal controller notification; SLEEP and LCD_ON are only logged.
     */
    public void notifyPowerModeResultAnsEngOff() {

        ControllerPanelState pastState = getControllerPanelState();

        switch (pastState) {
        case SLEEP:
            Log.i(TAG, "notifPowerModeResAns EI SLEEP");
            break;

        case LCD_OFF:
        case UNKNOWN:
            notifyControllerPanelState(ControllerPanelState.SLEEP);
            break;

        case LCD_ON:
            Log.w(TAG, "notifPowerModeResAns EI LCD_ON");
            break;

        default:
            throw new IllegalArgumentException("unknow : " + pastState);
        }
    }

    /**
     * Reports the LCD as already off in LCD_OFF_SELF, LCD_OFF, LCD_OFF_NOT_COMPLETE and every
     * sleep stage; the on states and the LCD-off negotiation report false.
     */
    @Override
    public boolean isLcdOffCompleted() {

        boolean res;

        PanelChangeState panelChangeState = getCurrentPanelChangeState();

        switch (panelChangeState) {
        case LCD_ON:
        case LCD_ON_SELF:
        case REQUEST_LCD_OFF:
        case WAITING_LCD_OFF:
            res = false;
            break;

        case LCD_OFF_SELF:
        case LCD_OFF:
        case LCD_OFF_NOT_COMPLETE:
        case REQUEST_SLEEP:
        case WAITING_SLEEP:
        case SLEEP_NOT_COMPLETE:
        case SLEEP:
            res = true;
            break;

        default:
            Log.e(TAG, "getPanelStateFromState : unknown panelChangeState[" + panelChangeState + "]");
            res = false;
            break;
        }

        Log.i(TAG, "isLcdOffCompleted : panelChangeState[" + panelChangeState + "], res[" + res + "]");
        return res;
    }

    @Override
    public void onLocaleChanged() {
        // ignore
    }
}
