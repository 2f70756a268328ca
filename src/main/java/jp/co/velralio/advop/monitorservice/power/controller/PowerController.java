/*
 * Relays power-mode events between the controller side and the panel, and tracks the controller's
 * current power mode and the reason for its last change. Callers ask for a controller state
 * through recvControllerStateRequest. An in-flight request state and a map of waiting PowerClients
 * turn those asks into EventSystemStatusRequests, which go to ControllerManager only while CATS is
 * connected. A failed answer is retried after 500 ms and posted back onto mHandler. The same class
 * gates panel LCD-off and sleep through flags on mIPanelStateClient and can veto a timer sleep.
 * PonopePolling runs self-rescheduling tasks on mHandler that read the PonOpe level and send
 * notifications or the eco switch.
 */
package jp.co.velralio.advop.monitorservice.power.controller;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest.State;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventNotifyWaitingControllerReboot;
import jp.co.velralio.advop.monitorservice.event.EventOcsSuppressInfo;
import jp.co.velralio.advop.monitorservice.event.EventRebootInfo;
import jp.co.velralio.advop.monitorservice.event.EventSaveDebugLog;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAns;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAsk;
import jp.co.velralio.advop.monitorservice.event.EventShutdownWindowDisplayed;
import jp.co.velralio.advop.monitorservice.event.EventSystemPowermodeState;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequest;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequest.Request;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventTopMfpiconRegisted;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW.PonopeStatus;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.power.PowerClient;
import jp.co.velralio.advop.monitorservice.power.PowerServer.RejectPowerModeReason;
import jp.co.velralio.advop.monitorservice.power.PowerServer.RejectSuppressReason;
import jp.co.velralio.advop.monitorservice.power.PowerServerClient;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener.ControllerPowerMode;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeManager.PowerModeChangedReason;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateClient.PanelStateChangeReason;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer.PanelState;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * テンキー部とコントローラ部のPowerManagerからEvent受取り
 * ControllerManagerにEventを通知
 *
 */
public class PowerController implements PowerServerClient,PanelStateServerClient, PowerModeManager ,NetworkFacade.NetworkStateListener{

    /**
     * Used both as the log tag suffix and as the client name given to mIPanelStateClient.
     */
    private static final String LOCAL_TAG = "PowerCtrl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

    /**
     * Label of the EventSaveDebugLog queued when boot polling gives up after its retry limit.
     */
    private static final String RECONNECT_ERROR_OCCURRED =
            "RECONNECT_ERROR_OCCURRED";

	/**
	 * Entry that judgePreReturn adds to the NG list of askPanelState, so a monitor-service timer
	 * sleep is vetoed while PonOpe reads LOW.
	 */
	private static final String PANEL_SLEEP_NG_FOR_PRE_RETURN = PowerController.class.getSimpleName()+":PreReturn";

    // 500msec
	private static final int RETRY_TIME_CONTROLLER_STATE_REQUEST = 500;

    private ApplicationManager mApplicationManager;
    private ControllerManager mControllerManager;
    BlockingQueue<MonitorServiceEvent> mQueue;
    /**
     * Every PonopePolling task runs on this handler, and so do the delayed retries of system
     * status requests, which go to the front of its queue.
     */
    Handler mHandler;
    /**
     * Set only by registPanelStateServer. isLcdOffCompleted and the three *Ans forwarders
     * dereference it, so a server must be registered before any of them is called.
     */
    private PanelStateServer mPanelStateServer;

    /** Paramソルからわかるショートカットキーの押下状況(Sleep/LowPower) */
    private EcoKeyMode mEcoKeyMode;

    /** 現在のControllerStateの状態 */
    private ControllerPowerMode mNowPowerMode;

    /** 現在のPowerMode変更理由 */
    PowerModeChangedReason mNowPowerModeChangeReason = PowerModeChangedReason.TIMER;

    /** コントローラステータスのリクエスト元のリスト  **/
    private ControllerStateRequestClientList mContllerStateRequestClientList;

    /**
     * The kind of controller-state request now in flight; NON means none.
     * recvControllerStateRequest reads it to decide whether a new ask joins the waiters, starts a
     * new request or cancels the old one. It returns to NON on success, on an energy-save touch
     * and on a shutdown ask.
     */
    private SystemStatusRequestState mSystemStatusRequestState;

    /** ControllerManagerへSystemStatusRequestTaskの受け渡し */
    private SystemStatusRequestWaiter mSystemStatusRequestWaiter;

    /** ポノペの実行 */
    private PonopePolling mPonopePolling;

    /** コントローラ部からのポノペの影響をテンキーに与えない場合のフラグ */
    private boolean mDisablePonOpePolling;

    /**
     * Set true at the end of the constructor and cleared by the first successful PowerModeResult,
     * so the boot-time wake check runs once.
     */
    private boolean mIsNeedControllerPowerStanbyForBoot;

    /**
     * Each registered listener is told about power-mode results and suppress answers, in the order
     * it was added. Adding the same listener twice makes it get every notice twice.
     */
    private List<PowerModeListener> mPowerModeListenerList;

    /**
     * Readiness gate for panel transitions. It has one LcdOffCompleted key and one PrepareSleep
     * key, and this class raises and lowers those keys as controller events arrive.
     */
    private IPanelStateClient<LcdOffCompleted, PrepareSleep, Void> mIPanelStateClient;

    /**
     * Fields are set before mIPanelStateClient is created and before this is handed to
     * ServerManagerHolder and the network manager, because those registrations let other
     * components call back into this object.
     */
    public PowerController(ApplicationManager applicationManager,
            ControllerManager controllerManager,
            BlockingQueue<MonitorServiceEvent> queue,Handler handler){
        mApplicationManager = applicationManager;
        mControllerManager = controllerManager;
        mQueue = queue;
        mHandler = handler;

        // スタンバイステート
        mNowPowerMode = ControllerPowerMode.STANBY;

        // ショートカットキーの押下状況
        mEcoKeyMode = EcoKeyMode.SLEEP;

        // コントローラステータスのリクエスト元のリスト
        mContllerStateRequestClientList = new ControllerStateRequestClientList();

        // システムステータスの状態
        mSystemStatusRequestState = SystemStatusRequestState.NON;

        // コントローラステータスのリクエスト
        mSystemStatusRequestWaiter = new SystemStatusRequestWaiter();

        // ポノペの実行
        mPonopePolling = new PonopePolling();
        mDisablePonOpePolling = false;

        // BOOTステータス受取前
        mIsNeedControllerPowerStanbyForBoot = false;

        mPowerModeListenerList = new ArrayList<PowerModeListener>();

        // The third type slot is Void and is given null, so only the LCD-off key and the
        // prepare-sleep key take part.
        mIPanelStateClient = new IPanelStateClient<LcdOffCompleted, PrepareSleep, Void>(
                LOCAL_TAG, LcdOffCompleted.NEED_CONTROLLER_STATE_NIGHT,
                PrepareSleep.CONTROLLER_LCD_STATE_SLEEP, null);
        // registPanelStateClient has an empty body in this class, so the real link is made on the
        // next line, where the client takes this as its server.
        registPanelStateClient(mIPanelStateClient);

        mIPanelStateClient.registPanelStateServer(this);

        ServerManagerHolder.setPowerModeManager(this);
        ServerManagerHolder.getNetworkStateManager().registNetworkStateListener(this);

        // Arms the one-shot boot check in recvPowerModeResult. If the first successful result
        // reports a mode deeper than STANBY or HEATER_OFF, an OPE_ON request is issued.
        setNeedControllerPowerStanbyForBoot(true);
    }

    public boolean isNeedControllerPowerStanbyForBoot() {
        return mIsNeedControllerPowerStanbyForBoot;
    }

    public void setNeedControllerPowerStanbyForBoot(boolean isNeed) {
        mIsNeedControllerPowerStanbyForBoot = isNeed;
        Log.i(TAG, "setNeedControllerPowerStanbyForBoot : res["
                + mIsNeedControllerPowerStanbyForBoot + "]");
    }

    /**
     * Same effect as setNeedControllerPowerStanbyForBoot(false); it differs only in the log text.
     */
    public void resetNeedControllerPowerStanbyForBoot() {
        mIsNeedControllerPowerStanbyForBoot = false;
        Log.i(TAG, "resetNeedControllerPowerStanbyForBoot : res["
                + mIsNeedControllerPowerStanbyForBoot + "]");
    }

    /**
     * The list is neither de-duplicated nor guarded against null, and entries are never removed.
     */
    @Override
    public void registPowerModeListener(PowerModeListener listener) {
        mPowerModeListenerList.add(listener);
    }

    /* ************************************
     * インタフェースのメソッドの本体
     *************************************/
    @Override
    public void recvBootState(BootState bootState) {
        // ControllerManagerへ
        mControllerManager.recvBootState(bootState);
    }

    /**
     * Does nothing here.
     */
    @Override
    public void recvTopMfpiconRegisted(EventTopMfpiconRegisted topMfpiconRegisted) {
        // 未使用
    }

    /**
     * 省エネボタンがに触れられたイベントはControllerManagerへは送られない
     */
    @Override
    public void recvTouchEnergySaveButton(EventTouchEnergySaveButton touchEnergySaveButton) {
        // ControllerStateRequest処理中にタッチで処理を中断する
        mContllerStateRequestClientList.clear();
        // All waiters were answered false by clear() just above. Returning to NON means the next
        // ask starts a fresh batch, and a retry already scheduled hits the NON branch of
        // recvSystemStatusRequest, where it is only logged and goes no further.
        setNextSystemStatusRequestState(SystemStatusRequestState.NON);
    }

    @Override
    public void setRejectPowerMode(RejectPowerModeReason reason, String detailReason,
            boolean reject, Set<PowerMode> modeList) {
        // 未使用
    }

    /**
     * Only the change reason is recorded here. The current mode itself changes only when a
     * successful PowerModeResult arrives.
     */
    @Override
    public void recvPowerModeAsk(PowerModeAsk powerModeAsk) {
        // 省エネ種別のチェック
        setNowPowerModeChangeReason(convNowControllerStateChangeReason(powerModeAsk.getReason()));
    }

    @Override
    public void recvPowerModeAns(PowerModeAns powerModeAns) {
        // 不使用
    }

    /**
     * A result whose getResult() is false is ignored, so both the mode and the reason stay as they
     * were.
     */
    @Override
    public void recvPowerModeResult(PowerModeResult powerModeResult) {
        if (powerModeResult.getResult()){

            // 省エネ種別のチェック
            setNowPowerModeChangeReason(convNowControllerStateChangeReason(powerModeResult.getReason()));

            // Captured before setNowControllerPowerMode overwrites the mode, so the last switch
            // can tell a transition into ENGINE_OFF or STR from staying there.
            ControllerPowerMode pastPowerMode = getNowPowerMode();

            // For example, saveMode STBY with opPanel 2 maps to NIGHT__OR__NIGHT_PRINT, and CUT
            // maps to ENGINE_OFF whatever opPanel holds.
            ControllerPowerMode nowPowerMode = getControllerPowerMode(
                    powerModeResult.getSaveMode(), powerModeResult.getOpPanel());
            setNowControllerPowerMode(nowPowerMode);

            // For sleep-level modes, marks the controller-night precondition for LCD-off as met. A
            // pending LCD-off that onLcdOffCompleted held back is then released without waiting
            // for the NIGHT answer.
            switch (nowPowerMode) {
                case NIGHT__OR__NIGHT_PRINT:
                case ENGINE_OFF:
                case STR:
                    mIPanelStateClient.setReadyToLcdOffCompletedList(
                            LcdOffCompleted.NEED_CONTROLLER_STATE_NIGHT, true);
                    break;

                default:
                    break;
            }

            // Listeners learn the new mode before the boot-time OPE_ON request below is issued.
            for (PowerModeListener l : mPowerModeListenerList) {
                l.notifyPowerMode(nowPowerMode);
            }

            // One-shot boot check. STANBY and HEATER_OFF need nothing. An unknown mode is logged
            // and falls through to the sleep-level cases, so it also triggers OPE_ON. The request
            // names this controller as its client, and recvControllerStateRequestAns ignores
            // OPE_ON answers.
            if (isNeedControllerPowerStanbyForBoot()) {
                Log.i(TAG, "NeedControllerPowerStanbyForBoot : Now [" + nowPowerMode + "]");

                switch (nowPowerMode) {
                    case STANBY:
                    case HEATER_OFF:
                        break;

                    default:
                        Log.e(TAG, "recvPowerModeResult : CH unknown nowPowerMode[" + nowPowerMode
                                + "]");
                        // fall through
                    case NIGHT__OR__NIGHT_PRINT:
                    case ENGINE_OFF:
                    case STR:
                    case LOW__OR__LOW_PRINT:
                        recvControllerStateRequest(new EventControllerStateRequest(this,
                                "isNeedControllerPowerStanbyForBoot",
                                EventControllerStateRequest.State.OPE_ON));
                        break;
                }
                // Reached on every path inside the check, so only the first successful result
                // after construction, or after a later set(true), runs it.
                resetNeedControllerPowerStanbyForBoot();
            }

            // Engine-off polling starts only on the edge from a non-engine-off mode into
            // ENGINE_OFF or STR. For example, STANBY to STR starts it, and STR to ENGINE_OFF does
            // not restart it. startEngineOffPonopePolling still skips the start if sleep has
            // disabled polling.
            switch (nowPowerMode) {
                case STANBY:
                case HEATER_OFF:
                case LOW__OR__LOW_PRINT:
                case NIGHT__OR__NIGHT_PRINT:
                    break;
                case ENGINE_OFF:
                case STR:
                    switch (pastPowerMode) {
                        case STANBY:
                        case HEATER_OFF:
                        case LOW__OR__LOW_PRINT:
                        case NIGHT__OR__NIGHT_PRINT:
                            startEngineOffPonopePolling();// ポノペ監視状態を変更する
                            break;
                        case ENGINE_OFF:
                        case STR:
                            break;
                        default:
                            Log.e(TAG, "recvPowerModeResult: unknown past powermode="
                                    + pastPowerMode);
                            break;
                    }
                    break;
                default:
                    Log.e(TAG, "recvPowerModeResult: unknown powermode=" + nowPowerMode);
                    break;
            }
        }
    }

    /**
     * Maps the saved mode from the power result to a ControllerPowerMode. Every unmatched or
     * malformed input ends as STANBY with an error log, so the result is never null.
     */
    private ControllerPowerMode getControllerPowerMode(PowerMode controllerPowerMode,
            Integer controllerOpPanel) {
        ControllerPowerMode powermode = ControllerPowerMode.STANBY;
        switch (controllerPowerMode) {
            case HEATER_OFF:
                powermode = ControllerPowerMode.HEATER_OFF;
                break;
            case LOW:
                powermode = ControllerPowerMode.LOW__OR__LOW_PRINT;
                break;
            case NIGHT:
                powermode = ControllerPowerMode.NIGHT__OR__NIGHT_PRINT;
                break;
            case CUT:
                powermode = ControllerPowerMode.ENGINE_OFF;
                break;
            case STR:
                powermode = ControllerPowerMode.STR;
                break;
            // A standby result is refined by opPanel. Null, or a value such as 5, is logged and
            // treated as STANBY; 0 is the only silent fall to STANBY.
            case STBY:
                // スタンバイの場合はOpPanelの値で判定
                //  0=スタンバイ
                //  1=低電力
                //  2=スリープ
                if (controllerOpPanel == null) {
                    Log.e(TAG, "getControllerPowerMode : controllerOpPanelRaw is null");
                    powermode = ControllerPowerMode.STANBY;
                } else {
                    switch (controllerOpPanel) {
                        case 1:
                            powermode = ControllerPowerMode.LOW__OR__LOW_PRINT;
                            break;
                        case 2:
                            powermode = ControllerPowerMode.NIGHT__OR__NIGHT_PRINT;
                            break;
                        case 0:
                        default:
                            if (controllerOpPanel != 0) {
                            Log.e(TAG,
                                    "getControllerPowerMode : unknown controllerOpPanelRaw["
                                            + controllerOpPanel + "]");
                            }
                            powermode = ControllerPowerMode.STANBY;
                            break;
                    }
                }
                break;
            default:
                Log.e(TAG, "recvPowerModeResult : unknown controllerPowerMode["
                        + controllerPowerMode + "]");
                powermode = ControllerPowerMode.STANBY;
                break;
        }
        return powermode;
    }

    /**
     * Logs only real transitions. When the next mode equals the current one, nothing is written or
     * logged.
     */
    private void setNowControllerPowerMode(ControllerPowerMode nextMode) {
        if (mNowPowerMode == null) {
            mNowPowerMode = nextMode;
            Log.i(TAG, "set First NowPowerMode[" + mNowPowerMode + "]");
        } else {
            if (!mNowPowerMode.equals(nextMode)) {
                ControllerPowerMode pastMode = mNowPowerMode;
                mNowPowerMode = nextMode;
                Log.d(TAG, "********** Changed Controller PowerMode **********");
                Log.i(TAG, "Change PM : " + pastMode + " -> " + mNowPowerMode);
                Log.d(TAG, "**************************************************");
            }
        }
    }

    @Override
    public ControllerPowerMode getNowPowerMode() {
        return mNowPowerMode;
    }

    @Override
    public void recvPowerModeResultAns(PowerModeResultAns powerModeResultAns) {
        // 不使用
    }

    /** PowerModeAsk と Resultの PowerModeAsk.Reasonを 変換する */
    private PowerModeChangedReason convNowControllerStateChangeReason(
            PowerModeAsk.Reason flairReason) {
        // TIMER is the fallback, so a null or unmapped reason still yields a non-null
        // PowerModeChangedReason.
        PowerModeChangedReason reason = PowerModeChangedReason.TIMER;
        if (flairReason == null) {
            Log.e(TAG, "flairReason is null");
        } else {
            switch (flairReason) {
                case AUTO:
                    reason = PowerModeChangedReason.TIMER;
                    break;
                case KEY:
                    reason = PowerModeChangedReason.SAVE_BUTTON;
                    break;
                case APLI:
                    reason = PowerModeChangedReason.APPLI_REQUEST;
                    break;
                default:
                    Log.e(TAG, "flairReason is unknown[" + flairReason + "]");
                    break;
            }
        }
        return reason;
    }

    @Override
    public PowerModeChangedReason getNowPowerModeChangedReason() {
        return mNowPowerModeChangeReason;
    }

    private void setNowPowerModeChangeReason(PowerModeChangedReason reason) {
        mNowPowerModeChangeReason = reason;
    }


    /**
     * The eco key value is a Double compared exactly. 0.0 selects SLEEP and 1.0 selects LOW. Null
     * or any other value, such as 2.0, keeps the previous setting, which starts as SLEEP.
     */
    @Override
    public void notifyParamSolPowerInfo(ParamSolPowerInfo paramSolPowerInfo) {
        // このタイミングでショートカットキーのステータスを更新する
        Double ecoKeyMode = paramSolPowerInfo.getEcoKeyMode();
        if (ecoKeyMode != null) {
            if (0.0 == ecoKeyMode) {
                setEcoKeyMode(EcoKeyMode.SLEEP);
            } else if (1.0 == ecoKeyMode) {
                setEcoKeyMode(EcoKeyMode.LOW);
            }
        }
    }

    private void setEcoKeyMode(EcoKeyMode mode) {
        mEcoKeyMode = mode;
        Log.i(TAG, "setEcoKeyMode[" + mEcoKeyMode + "]");
    }

    /**
     * Controllerステータスから要求が来たらコントローラへと要求
     */
    @Override
    public void recvControllerStateRequest(EventControllerStateRequest controllerStateRequest) {

        // The client here receives the answer, either at once or later through
        // mContllerStateRequestClientList.
        State requestState = controllerStateRequest.getState();
        PowerClient client = controllerStateRequest.getPowerClient();

        // Already-satisfied asks get true at once and leave the in-flight state and the waiters
        // untouched. For example, NIGHT asked while the mode is ENGINE_OFF answers true
        // immediately.
        if (isAlreadyRequestedPowerMode(requestState)) {
            // すでに要求されているPower状態と一致する場合はそのままを返す
            client.recvControllerStateRequestAns(
                    new EventControllerStateRequestAns(requestState, true));
        } else {
            // Compatible asks join the waiting map. A NIGHT ask cancels a wake-side wait,
            // answering those waiters false, and a wake-side ask cancels a NIGHT wait. Some
            // wake-side pairs start a new request without clearing the existing waiters.
            switch (getNowSystemStatusRequestState()) {
            // 処理の同時実行を避けるための仕掛け
                case NON:
                    // Leftover waiters, if any, are answered false before the new batch starts.
                    // LOW and any other unsupported state are only logged and get no answer.
                    mContllerStateRequestClientList.clear();
                    switch (requestState) {
                        case OPE_ON:
                        case STANBY:
                        case HEATER_OFF:
                        case NIGHT:
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        default:
                            Log.e(TAG, "changeControllerState : state is unsupported(" + requestState
                                    + ")");
                            break;
                    }
                    break;

                // OPE_ON and HEATER_OFF waiters that join a STANBY wait are answered true when
                // STANBY completes, because isTarget(STANBY, OPE_ON) and isTarget(STANBY,
                // HEATER_OFF) both hold.
                case STANBY:
                    switch (requestState) {
                        case OPE_ON:
                        case HEATER_OFF:
                            // ENGINEON待ち中　複数要求に対応
                            mContllerStateRequestClientList.put(client, requestState);
                            break;
                        case STANBY:
                            // STANBY待ち中 SystemStatus待ちで実行されるので問題なし(複数通知には対応)
                            mContllerStateRequestClientList.put(client, requestState);
                            break;
                        case NIGHT:
                            // STANBY待ち中 前の要求をキャンセルし、新たに要求を開始する
                            mContllerStateRequestClientList.ans(
                                    EventControllerStateRequest.State.STANBY, false);
                            mContllerStateRequestClientList.clear();
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        default:
                            Log.e(TAG, "changeControllerState : state is unsupported(" + requestState
                                    + ")");
                            break;
                    }
                    break;

                // STANBY starts a new request without clearing, so earlier OPE_ON waiters stay in
                // the map. With the state now STANBY, they are answered true on standby success.
                case OPE_ON:
                    switch (requestState) {
                        case STANBY:
                            // ENGINEON待ち中 新たに要求を開始する
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        case HEATER_OFF:
                            // ENGINEON待ち中　複数要求に対応
                            mContllerStateRequestClientList.put(client, requestState);
                            break;
                        case OPE_ON:
                            // ENGINEON待ち中　複数要求に対応
                            mContllerStateRequestClientList.put(client, requestState);
                            break;
                        case NIGHT:
                            // ENGINEON待ち中 前の要求をキャンセルし、新たに要求を開始する
                            mContllerStateRequestClientList.ans(
                                    EventControllerStateRequest.State.OPE_ON, false);
                            mContllerStateRequestClientList.clear();
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        default:
                            Log.e(TAG, "changeControllerState : state is unsupported(" + requestState
                                    + ")");
                            break;
                    }
                    break;

                // STANBY and OPE_ON ask for a new request while existing HEATER_OFF waiters are
                // kept. Each of those waiters is satisfied by the answer to the newer request.
                case HEATER_OFF:
                    switch (requestState) {
                        case STANBY:
                            // ヒータ停止待ち中　新たに要求を開始する
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        case OPE_ON:
                            // ヒータ停止待ち中 新たに要求を開始する
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        case HEATER_OFF:
                            // ヒータ停止待ち中　複数要求に対応
                            mContllerStateRequestClientList.put(client, requestState);
                            break;
                        case NIGHT:
                            // ヒータ停止待ち中 前の要求をキャンセルし、新たに要求を開始する
                            mContllerStateRequestClientList.ans(
                                    EventControllerStateRequest.State.HEATER_OFF, false);
                            mContllerStateRequestClientList.clear();
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        default:
                            Log.e(TAG, "changeControllerState : state is unsupported(" + requestState
                                    + ")");
                            break;
                    }

                    break;

                // Any wake-side ask while a NIGHT wait is pending cancels it. The NIGHT waiters
                // are answered false before the new request begins.
                case NIGHT:
                    switch (requestState) {
                        case STANBY:
                            // スリープ待ち中 前の要求をキャンセルし、新たに要求を開始する
                            mContllerStateRequestClientList.ans(
                                    EventControllerStateRequest.State.NIGHT, false);
                            mContllerStateRequestClientList.clear();
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        case OPE_ON:
                            // スリープ待ち中 前の要求をキャンセルし、新たに要求を開始する
                            mContllerStateRequestClientList.ans(
                                    EventControllerStateRequest.State.NIGHT, false);
                            mContllerStateRequestClientList.clear();
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        case HEATER_OFF:
                            // スリープ待ち中 前の要求をキャンセルし、新たに要求を開始する
                            mContllerStateRequestClientList.ans(
                                    EventControllerStateRequest.State.NIGHT, false);
                            mContllerStateRequestClientList.clear();
                            recvControllerStateRequestDoSystemStateRequest(client, requestState);
                            break;
                        case NIGHT:
                            // スリープ待ち中　複数要求に対応
                            mContllerStateRequestClientList.put(client, requestState);
                            break;
                        default:
                            Log.e(TAG, "changeControllerState : state is unsupported(" + requestState
                                    + ")");
                            break;
                    }
                    break;

                default:
                    Log.e(TAG, "Unknown State");
                    break;
            }
        }

    }

    /**
     * Whether the current mode already satisfies an ask. STANBY is satisfied only by STANBY;
     * OPE_ON and HEATER_OFF by STANBY or HEATER_OFF; NIGHT by NIGHT, ENGINE_OFF or STR. LOW
     * satisfies nothing, so, for example, OPE_ON asked during LOW goes on to a real request.
     */
    private boolean isAlreadyRequestedPowerMode(State requestState) {
        ControllerPowerMode nowPowerMode = getNowPowerMode();
        boolean result = false;
        switch (requestState) {
            case STANBY:
                switch (nowPowerMode) {
                    case STANBY:
                        result = true;
                        break;
                    default:
                        break;
                }
                break;

            case OPE_ON:
            case HEATER_OFF:
                switch (nowPowerMode) {
                    case STANBY:
                    case HEATER_OFF:
                        result = true;
                        break;
                    default:
                        break;
                }
                break;
            case NIGHT:
                switch (nowPowerMode) {
                    case NIGHT__OR__NIGHT_PRINT:
                    case ENGINE_OFF:
                    case STR:
                        result = true;
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

        if (result) {
            Log.i(TAG, "Already Requested PowerMode[" + nowPowerMode + "] : requesed["
                    + requestState + "]");
        }
        return result;
    }

    /**
     * Maps the ask to the in-flight state and the system request: STANBY to OPE_ON_PLOT_READY,
     * OPE_ON to OPE_ON, HEATER_OFF to OPE_ON_HEATER_OFF, NIGHT to POWER_NIGHT. Any other state
     * sends nothing and records no waiter.
     */
    private void recvControllerStateRequestDoSystemStateRequest(PowerClient client,
            State requestState) {
        SystemStatusRequestState nextState = null;
        Request request = null;
        switch (requestState) {
            case STANBY:
                nextState = SystemStatusRequestState.STANBY;
                request = Request.OPE_ON_PLOT_READY;
                break;
            case OPE_ON:
                nextState = SystemStatusRequestState.OPE_ON;
                request = Request.OPE_ON;
                break;
            case HEATER_OFF:
                nextState = SystemStatusRequestState.HEATER_OFF;
                request = Request.OPE_ON_HEATER_OFF;
                break;
            case NIGHT:
                nextState = SystemStatusRequestState.NIGHT;
                request = Request.POWER_NIGHT;
                break;

            default:
                break;
        }
        // モードが変換されるリクエストの場合のみ
        if (nextState != null && request != null) {
            // Order matters. The waiter is recorded and the state set before
            // recvSystemStatusRequest runs, because that method accepts a request only when it
            // matches the current state and otherwise logs and drops it.
            mContllerStateRequestClientList.put(client, requestState);
            setNextSystemStatusRequestState(nextState);
            recvSystemStatusRequest(new EventSystemStatusRequest(request));
        }
    }

    /**
     * No-op when the state is unchanged, so the log shows only transitions.
     */
    private void setNextSystemStatusRequestState(SystemStatusRequestState nextState) {
        if (!mSystemStatusRequestState.equals(nextState)) {
            SystemStatusRequestState pastState = mSystemStatusRequestState;
            mSystemStatusRequestState = nextState;
            Log.i(TAG, "Next NextSystemStatusRequestState[" + pastState + " -> "
                    + mSystemStatusRequestState + "]");
        }
    }

    private SystemStatusRequestState getNowSystemStatusRequestState() {
        return mSystemStatusRequestState;
    }

    /**
     * Only a request whose kind matches the in-flight state reaches the waiter. A retry that
     * arrives after the state moved on, or went back to NON, is logged and dropped, and this is
     * how a scheduled retry learns it was cancelled.
     */
    @Override
    public void recvSystemStatusRequest(EventSystemStatusRequest systemStatusRequest) {

        // Each branch below pairs one in-flight state with the single Request kind it accepts.
        SystemStatusRequestState nowState = getNowSystemStatusRequestState();

        Log.i(TAG, "recvSystemStatusRequest : state[" + nowState + "]");
        switch (nowState) {
            case NON:
                // 不可能
                Log.e(TAG, "CH");
                break;

            case STANBY:
                if (Request.OPE_ON_PLOT_READY.equals(systemStatusRequest.getRequest())) {
                    // 正常
                    mSystemStatusRequestWaiter.onSystemStatusRequest(systemStatusRequest);
                } else {
                    // 不可能
                    Log.e(TAG, "CH");
                }
                break;

            case OPE_ON:
                if (Request.OPE_ON.equals(systemStatusRequest.getRequest())) {
                    // 正常
                    mSystemStatusRequestWaiter.onSystemStatusRequest(systemStatusRequest);
                } else {
                    // 不可能
                    Log.e(TAG, "CH");
                }
                break;

            case HEATER_OFF:
                if (Request.OPE_ON_HEATER_OFF.equals(systemStatusRequest.getRequest())) {
                    // 正常
                    mSystemStatusRequestWaiter.onSystemStatusRequest(systemStatusRequest);
                } else {
                    // 不可能
                    Log.e(TAG, "CH");
                }
                break;

            case NIGHT:
                if (Request.POWER_NIGHT.equals(systemStatusRequest.getRequest())) {
                    // 正常
                    // モード変更完了を待つ mControllerStateRequestClientList

                    mSystemStatusRequestWaiter.onSystemStatusRequest(systemStatusRequest);
                } else {
                    // 不可能
                    Log.e(TAG, "CH");
                }
                break;

            default:
                Log.e(TAG, "Unknown State");
                break;
        }

    }

    /**
     * Handles answers from ControllerManager. An answer is judged only when its Request matches
     * the in-flight state. Answers for a request that was replaced are logged, and their waiters
     * keep waiting. Under NON, every answer is ignored.
     */
    @Override
    public void recvSystemStatusRequestAns(EventSystemStatusRequestAns systemStatusRequestAns) {
        Request request = systemStatusRequestAns.getRequest();
        SystemStatusRequestState nowRequestState = getNowSystemStatusRequestState();

        // キャンセル処理がない前提で、予約処理がない前提
        Log.i(TAG, "recvSystemStatusRequestAns : state[" + nowRequestState + "]");

        // この場合request.nameは使わない前提
        switch (nowRequestState) {
            case NON:
                break;

            // In STANBY, wake-side answers come from an OPE_ON or HEATER_OFF request that a STANBY
            // ask replaced, and POWER_NIGHT from a replaced NIGHT request. They are only logged.
            case STANBY:
                switch (request) {
                    case OPE_ON:
                    case OPE_ON_HEATER_OFF:
                        // メイン処理 成功 再度リクエストは行わない 待たない
                        Log.i(TAG, "Request is updated");
                        break;
                    case POLYGON_START:
                    case PLOT_READY:
                    case SENS_ON:
                    case POWER_LOW:
                    case POWER_CUT:
                        // 不可能
                        break;
                    case POWER_NIGHT:
                        // メイン処理 失敗 再度STANBYへ遷移リクエスト
                        // もしくは再度NIGHTへ遷移リクエスト
                        // 待たない
                        Log.i(TAG, "Request is failed");
                        break;
                    case OPE_ON_PLOT_READY:
                        // 正常
                        judgeSystemStatusRequestAns(request, systemStatusRequestAns.isResult());
                        break;
                    default:
                        Log.e(TAG, "recvSystemStatusRequestAns : unknown request[" + request + "]");
                        break;
                }
                break;

            case OPE_ON:
                switch (request) {
                    case OPE_ON:
                        // 正常
                        judgeSystemStatusRequestAns(request, systemStatusRequestAns.isResult());
                        break;
                    case POWER_NIGHT:
                        // メイン処理 失敗 再度ENGINEONへ遷移リクエスト
                        // もしくは再度NIGHTへ遷移リクエスト
                        // 待たない
                        Log.i(TAG, "Request is failed");
                        break;
                    case OPE_ON_HEATER_OFF:
                        // メイン処理 成功 再度リクエストは行わない 待たない
                        Log.i(TAG, "Request is updated");
                        break;
                    // An OPE_ON_PLOT_READY answer while OPE_ON is in flight completes as STANBY,
                    // and STANBY success also answers OPE_ON waiters. On failure the state is
                    // switched to STANBY before the retry, so the retried request passes the match
                    // check.
                    case OPE_ON_PLOT_READY:
                        Log.e(TAG, "Cant happen");
                        if (isAlreadyRequestedPowerMode(State.STANBY)) {
                            recvSystemStatusRequestIsSuccess(State.STANBY);
                        } else if (systemStatusRequestAns.isResult()) {
                            recvSystemStatusRequestIsSuccess(State.STANBY);
                        } else {
                            setNextSystemStatusRequestState(SystemStatusRequestState.STANBY);
                            setNextSystemStatusRequestTask(new EventSystemStatusRequest(request));
                        }
                        break;
                    default:
                        Log.e(TAG, "recvSystemStatusRequestAns : unknown request[" + request + "]");
                        break;
                }
                break;

            // In HEATER_OFF, a late OPE_ON answer completes as OPE_ON. Through isTarget, that also
            // answers the HEATER_OFF waiters true.
            case HEATER_OFF:
                switch (request) {
                    case OPE_ON:
                        Log.e(TAG, "Cant happen");
                        if (isAlreadyRequestedPowerMode(State.OPE_ON)) {
                            recvSystemStatusRequestIsSuccess(State.OPE_ON);
                        } else if (systemStatusRequestAns.isResult()) {
                            recvSystemStatusRequestIsSuccess(State.OPE_ON);
                        } else {
                            setNextSystemStatusRequestState(SystemStatusRequestState.OPE_ON);
                            setNextSystemStatusRequestTask(new EventSystemStatusRequest(request));
                        }
                        break;
                    case POWER_NIGHT:
                        // メイン処理 失敗 再度ENGINEONへ遷移リクエスト
                        // もしくは再度NIGHTへ遷移リクエスト
                        // 待たない
                        Log.i(TAG, "Request is failed");
                        break;
                    case OPE_ON_HEATER_OFF:
                        // 正常
                        judgeSystemStatusRequestAns(request, systemStatusRequestAns.isResult());

                        break;
                    case OPE_ON_PLOT_READY:
                        Log.e(TAG, "Cant happen");
                        if (isAlreadyRequestedPowerMode(State.STANBY)) {
                            recvSystemStatusRequestIsSuccess(State.STANBY);
                        } else if (systemStatusRequestAns.isResult()) {
                            recvSystemStatusRequestIsSuccess(State.STANBY);
                        } else {
                            setNextSystemStatusRequestState(SystemStatusRequestState.STANBY);
                            setNextSystemStatusRequestTask(new EventSystemStatusRequest(request));
                        }
                        break;
                    default:
                        Log.e(TAG, "recvSystemStatusRequestAns : unknown request[" + request + "]");
                        break;
                }
                break;

            // While NIGHT is in flight, every wake-side answer is only logged, and the NIGHT
            // waiters keep waiting for a POWER_NIGHT answer.
            case NIGHT:
                switch (request) {
                    case OPE_ON:
                    case OPE_ON_HEATER_OFF:
                    case OPE_ON_PLOT_READY:
                        // メイン処理 失敗 再度ENGINEONへ遷移リクエスト
                        // もしくは再度STANBYへ遷移リクエスト
                        // 待たない
                        Log.i(TAG, "Request is failed");
                        break;
                    case POWER_NIGHT:
                        // 正常
                        judgeSystemStatusRequestAns(request, systemStatusRequestAns.isResult());
                        break;
                    default:
                        Log.e(TAG, "recvSystemStatusRequestAns : unknown request[" + request + "]");
                        break;
                }
                break;

            default:
                Log.e(TAG, "Unknown State");
                break;
        }

    }

    /**
     * SystemStatusAnsが復帰や省エネ移行処理を行うべきかを判断する
     *
     * @param systemRequest ポノペやCATSなどからPower要求されているSystemStatusReauest
     * @param result CATSから返却された結果
     */
    private void judgeSystemStatusRequestAns(Request systemRequest, boolean result) {
        // Turns the Request back into the State that clients asked for. Request kinds outside the
        // four mapped ones leave this null and are ignored.
        State controllerRequest = null;
        switch (systemRequest) {
            case OPE_ON:
                // 復帰
                controllerRequest = State.OPE_ON;
                break;
            case POWER_NIGHT:
                controllerRequest = State.NIGHT;
                break;
            case OPE_ON_HEATER_OFF:
                controllerRequest = State.HEATER_OFF;
                break;
            case OPE_ON_PLOT_READY:
                controllerRequest = State.STANBY;
                break;
            default:
                // 基本対応していないRequestは無視
                break;

        }
        // The actual mode is checked before the CATS result. For example, a POWER_NIGHT answer of
        // false while the mode is already ENGINE_OFF still answers NIGHT waiters true. A false
        // answer with the mode not reached keeps the state and schedules a retry.
        if (controllerRequest != null) {
            if (isAlreadyRequestedPowerMode(controllerRequest)) {
                // すでに処理されていた場合は
                // CATSの正否によらず処理する
                recvSystemStatusRequestIsSuccess(controllerRequest);
            } else {
                if (result) {
                    // 正常
                    recvSystemStatusRequestIsSuccess(controllerRequest);
                } else {
                    // 省エネ設定処理に時間を空ける
                    // 再度リクエストを行う
                    setNextSystemStatusRequestTask(new EventSystemStatusRequest(systemRequest));
                }
            }
        }
    }

    /**
     * Order matters: ans() answers matching clients with true, clear() then answers everyone
     * left with false, and only after that is the state reset to NON so new requests start a fresh
     * batch.
     */
    private void recvSystemStatusRequestIsSuccess(State state) {
        Log.i(TAG, "Success SystemStatusRequest");
        mContllerStateRequestClientList.ans(state, true);
        mContllerStateRequestClientList.clear();
        setNextSystemStatusRequestState(SystemStatusRequestState.NON);
    }

    /**
     * Each retry uses a new thread that sleeps 500 ms and then posts onto mHandler at the front of
     * its queue. An interrupt only ends the sleep early, and the post still happens.
     */
    private void setNextSystemStatusRequestTask(
            final EventSystemStatusRequest systemStatusRequest) {

        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        Log.i(TAG,
                                "setNextSystemStatusRequestTask : [" + RETRY_TIME_CONTROLLER_STATE_REQUEST + "]msec");
                        try {
                            Thread.sleep(RETRY_TIME_CONTROLLER_STATE_REQUEST);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // 待ち合わせ中に要求がキャンセルされていないかチェック
                        mHandler.postAtFrontOfQueue(new Runnable() {

                            @Override
                            public void run() {
                                Log.i(TAG, "in postAtFrontOfQueue");
                                // Runs on mHandler. Because recvSystemStatusRequest checks the
                                // current state again, a request cancelled during the wait is
                                // dropped there.
                                recvSystemStatusRequest(systemStatusRequest);
                            }
                        });
                    }
                }).start();
    }

    /**
     * Answers here are for requests this class made itself: the boot-time OPE_ON and the LCD-off
     * NIGHT. Only NIGHT answers affect the LCD-off flag, and OPE_ON answers fall to the default
     * branch.
     */
    @Override
    public void recvControllerStateRequestAns(
            EventControllerStateRequestAns controllerStateRequestAns) {
        switch (controllerStateRequestAns.getState()) {
            case NIGHT:
                if (controllerStateRequestAns.isResult()) {
                    mIPanelStateClient.setReadyToLcdOffCompletedList(
                            LcdOffCompleted.NEED_CONTROLLER_STATE_NIGHT, true);
                } else {
                    mIPanelStateClient.setReadyToLcdOffCompletedList(
                            LcdOffCompleted.NEED_CONTROLLER_STATE_NIGHT, true);
                    mIPanelStateClient.setReadyToLcdOffCompletedList(
                            LcdOffCompleted.NEED_CONTROLLER_STATE_NIGHT, false);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void notifyWillWakeupNextTime() {
        // フロント未使用
    }

    @Override
    public void setRejectSuppress(RejectSuppressReason reason, String detailReason, boolean reject) {
        // フロント未使用
    }

    @Override
    public void recvOcsSuppressInfo(EventOcsSuppressInfo ocsSuppressInfo) {
        // 不使用
    }

    @Override
    public void recvSuppressInfo(SuppressInfo suppressInfo) {
        // 不使用
    }


    @Override
    public void recvControllerLcdState(EventControllerLcdState controllerLcdState) {
        // Any controller LCD state event lowers the prepare-sleep key, whatever it contains. Only
        // an ENGINE_OFF system powermode state raises it again.
        mIPanelStateClient.setReadyToPrepareSleepList(
                PrepareSleep.CONTROLLER_LCD_STATE_SLEEP, false);
    }

    @Override
    public void recvSystemPowermodeState(EventSystemPowermodeState systemPowermodeState) {

        // Only ENGINE_OFF raises the prepare-sleep key. Other statuses leave it as it was.
        switch (systemPowermodeState.getStatus()) {
            case ENGINE_OFF:
                // スリープ可
                mIPanelStateClient.setReadyToPrepareSleepList(
                        PrepareSleep.CONTROLLER_LCD_STATE_SLEEP, true);
                break;

            default:
                break;
        }

    }

    @Override
    public void recvShutdownAns(EventShutdownAns shutdownAns) {
        // 不使用
    }


    /**
     * Resets only the in-flight state. Waiting clients are not answered here and stay in the map
     * until the next ans or clear, and any scheduled retry is dropped on arrival.
     */
    @Override
    public void recvShutdownAsk(EventShutdownAsk shutdownAsk) {
        // 復帰状態を戻す
        setNextSystemStatusRequestState(SystemStatusRequestState.NON);
    }

    @Override
    public void doRebootInfo(EventRebootInfo rebootInfo) {
        // 不使用
    }



    /**
     * Forwards the suppress mode to every registered listener.
     */
    @Override
    public void recvSuppressAns(SuppressAns suppressAns) {
        for (PowerModeListener l : mPowerModeListenerList) {
            l.notifySuppressAns(suppressAns.getMode());
        }
    }

    @Override
    public void recvNotifyWaitingControllerReboot(
            EventNotifyWaitingControllerReboot notifyWaitingControllerReboot) {
        // 不使用
    }

    @Override
    public void recvShutdownWindowDisplayed(EventShutdownWindowDisplayed shutdownWindowDisplayed) {
        // 不使用
    }

    @Override
    public void registPanelStateServer(PanelStateServer panelStateServer) {
        // Stores the server that isLcdOffCompleted and the LCD-off, prepare-sleep and
        // previous-sleep answers are forwarded to.
        mPanelStateServer = panelStateServer;
    }

    @Override
    public void registPanelStateClient(PanelStateClient client) {
        // 未使用
    }

    /**
     * Acts as a vote on panel transitions by adding entries to ngList. Only SLEEP caused by
     * MONITOR_SERVICE_TIMER can be vetoed. LCD_ON, LCD_OFF and every other sleep reason add
     * nothing.
     */
    @Override
    public void askPanelState(PanelState state, PanelStateChangeReason reason,
            List<String> ngList) {
        switch (state) {
            case LCD_ON:
                break;
            case LCD_OFF:
                break;
            case SLEEP:
                switch (reason) {
                    case CONTROLLER_TIMER:
                        // 問題なし
                        break;
                    case CONTROLLER_SAVE_BUTTON:
                        // 問題なし
                        break;
                    case MONITOR_SERVICE_TIMER:
                        // ponopeが落ちていたらスリープへはしない
						judgePreReturn(ngList);
                        break;
                    case MONITOR_SERVICE_SAVE_BUTTON:
                        // 問題なし
                        break;
                    case FORCE_REASON:
                        // 問題なし
                        break;
                    case FORCE_REASON_SLEEPING:
                        // 問題なし
                        break;
                    default:
                        Log.e(TAG, "unknown reason[" + reason + "]");
                        break;
                }
                break;
            default:
                Log.e(TAG, "unknown PanelState[" + state + "]");
                break;

        }
    }

	/**
	 * Adds the NG entry when PonOpe reads LOW, and adds nothing for NONE or HIGH. ngList must be
	 * non-null and modifiable, since add is called on it.
	 */
	private void judgePreReturn(List<String> ngList) {
        Log.i(TAG, "judgePreReturn");

        PonopeStatus ponope = AndroidFW.getPonOpe();
        switch(ponope){
        case LOW:
            // ponopeが落ちている
            // sleep不適切
            ngList.add(PANEL_SLEEP_NG_FOR_PRE_RETURN);
            break;
        case NONE:
        case HIGH:
            // ponopeが立ちあがっている
            // 問題ない
            break;
        default:
            Log.e(TAG,"unknown ponope["+ponope+"]");
            break;
        }
	}

    @Override
    public void onLcdOffCompleted(PanelStateChangeReason reason, List<String> needWaitAppNameList) {
        Log.i(TAG, "onLcdOffCompleted : reason[" + reason + "]");

        // Defaults to ready. Only the save-button path below can hold LCD-off back.
        boolean isReadyToLcdOff = true;

        switch (reason) {
            case CONTROLLER_SAVE_BUTTON:
            case MONITOR_SERVICE_SAVE_BUTTON:

                // 省エネボタンから

                // ショートカットキーが
                // SLEEP で
                // コントローラ部がスタンバイ、ヒータオフか低電力の場合のみ
                // コントローラ部移行の完了を待つ

                ControllerPowerMode powermode = getNowPowerMode();
                Log.i(TAG, "EcoKeyMode[" + mEcoKeyMode + "], NowPowerMode[" + powermode + "]");

                // With the eco key on LOW, or with the controller already in NIGHT, ENGINE_OFF or
                // STR, no request is made and LCD-off goes ahead. For example, eco key SLEEP in
                // HEATER_OFF holds it back.
                if (EcoKeyMode.SLEEP.equals(mEcoKeyMode)) {
                    switch (powermode) {
                        case STANBY:
                        case HEATER_OFF:
                        case LOW__OR__LOW_PRINT:
                            isReadyToLcdOff = false;
                            // This class is the client, so the NIGHT answer returns to
                            // recvControllerStateRequestAns. A sleep-level PowerModeResult can
                            // also raise the flag first.
                            recvControllerStateRequest(new EventControllerStateRequest(this, "",
                                    EventControllerStateRequest.State.NIGHT));
                            break;
                        default:
                            break;
                    }
                }

                break;
            default:
                break;
        }

        // Set before delegating, so the client decides on LCD-off completion with the flag for
        // this call already in place.
        mIPanelStateClient.setReadyToLcdOffCompletedList(LcdOffCompleted.NEED_CONTROLLER_STATE_NIGHT, isReadyToLcdOff);

        mIPanelStateClient.onLcdOffCompleted(reason, needWaitAppNameList);
    }

    @Override
    public boolean isLcdOffCompleted() {
        // Delegates to the registered server, so this needs registPanelStateServer to have run.
        return mPanelStateServer.isLcdOffCompleted();
    }

    @Override
    public void onLcdOffCompletedAns(String appName) {
        mPanelStateServer.onLcdOffCompletedAns(appName);
    }

    @Override
    public void onStartSleep(PanelStateChangeReason reason) {
        Log.i(TAG, "onStartSleep");

        // The disable flag blocks startEngineOffPonopePolling until a boot or wakeup start clears
        // it. stopPonopePolling cancels any task still pending.
        setDisablePonOpePolling(true);
        stopPonopePolling();
    }

    @Override
    public void onPrepareSleep(PanelStateChangeReason reason, List<String> needWaitAppNameList) {
        Log.i(TAG, "onPrepareSleep");

        // The client is told first, and polling is disabled and stopped only after it returns.
        mIPanelStateClient.onPrepareSleep(reason, needWaitAppNameList);

        setDisablePonOpePolling(true);
        stopPonopePolling();
    }

    @Override
    public void onPrepareSleepAns(String appName) {
        mPanelStateServer.onPrepareSleepAns(appName);
    }

    @Override
    public void onPreviousSleep(PanelStateChangeReason reason, List<String> needWaitAppNameList) {
        Log.i(TAG, "onPreviousSleep");

        // The client is told before pending power-mode results are removed from
        // ApplicationManager.
        mIPanelStateClient.onPreviousSleep(reason, needWaitAppNameList);

        // Sleep中は遷移完了メッセージを送信しない(スリープ→スタンバイ)
        mApplicationManager.removePowerModeResult();
    }

    @Override
    public void onPreviousSleepAns(String appName) {
        mPanelStateServer.onPreviousSleepAns(appName);
    }

    /**
     * Every public start method except the engine-off one clears the disable flag before it
     * starts.
     */
    public void startUncertainBootPonopePolling(){
        setDisablePonOpePolling(false);
        mPonopePolling.startUncertainBootPonopePolling();
    }

    public void startBootPonopePolling() {
        setDisablePonOpePolling(false);
        mPonopePolling.startBootPonopePolling(true);

    }

    public void startQuickBootPonopePolling() {
        setDisablePonOpePolling(false);
        mPonopePolling.startBootPonopePolling(false);
    }

    /**
     * The only start method that honours the disable flag, so sleep preparation stops a power-mode
     * result from starting engine-off polling.
     */
    public void startEngineOffPonopePolling() {
        if (isDisablePonOpePolling()) {
            Log.i(TAG, "DisablePonOpePolling");
        } else {
            mPonopePolling.startEngineOffPonopePolling();
        }
    }

    public void startWakeupPonopePolling() {
        setDisablePonOpePolling(false);
        mPonopePolling.startWakeupPonopePolling();
    }

    public void stopPonopePolling() {
        mPonopePolling.stop();
    }

    private void setDisablePonOpePolling(boolean disable) {
        Log.i(TAG, "setDisablePonOpePolling : " + disable);
        mDisablePonOpePolling = disable;
    }

    private boolean isDisablePonOpePolling() {

        return mDisablePonOpePolling;
    }

    /**
     * Called when boot polling reaches its retry limit without seeing PonOpe LOW.
     */
    public void sendReconnectErrorOccurred() {
        mApplicationManager.sendReconnectErrorOccurredBroadCast();
    }

    /**
     * Keeps one polling task in mPonopeTask. Each start cancels the pending posts of the previous
     * task and installs a new runnable, and the runnable reschedules itself on mHandler. Inside
     * these runnables, startWakeupPonopePolling resolves to this class's own method, so internal
     * transitions never touch the outer disable flag.
     */
    class PonopePolling {
        /**
         * Re-check interval while engine-off polling waits for PonOpe to leave LOW.
         */
        private static final int PONOPE_HIGHT_EDGE_POLLING_TIMER_MSEC = 100;
        /**
         * Re-check interval while pre-wakeup polling waits for PonOpe to leave LOW.
         */
        private static final int PONOPE_HIGHT_EDGE_POLLING_FOR_PRE_WAKEUP_TIMER_MSEC = 300;
        /**
         * Interval between boot checks. With the 60-try cap, boot polling gives up after about 60
         * seconds.
         */
        private static final int PONOPE_LOW_STATE_POLLING_TIMER_MSEC = 1000;

        /**
         * Shared by both boot modes. It is reset on a LOW reading and by the timeout branch of
         * startBootPonopePolling, but not when a new poll starts, so a poll can continue from a
         * partial count.
         */
        private int mBootingPonOpeLowEcoSwCount = 0;
        /**
         * Whether boot polling sends the eco switch on each check. Set by startBootPonopePolling:
         * true for normal boot, false for quick boot.
         */
        private boolean mIsEcoSwSend = true;

        private Runnable mPonopeTask = null;

        public void stop() {
            Log.i(TAG, "PonopePolling stop");
            stopOtherPolling();
        }

        /**
         * Removes only pending posts of the current runnable. If no poll has started, there is
         * nothing to cancel.
         */
        public void stopOtherPolling() {
            if (mPonopeTask != null) {
                mHandler.removeCallbacks(mPonopeTask);
            }
        }

        /**
         * First check after 1000 ms. On LOW, the panel is reported ready and the native watcher
         * starts and is broadcast with condition 0. While NONE or HIGH, the eco switch is sent and
         * the check repeats until the count reaches 60. At that point -1 is broadcast and polling
         * ends without a reset.
         */
        public void startUncertainBootPonopePolling() {
            Log.i(TAG, "startBootPonopePolling");
            stopOtherPolling();

            mPonopeTask = new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "PonopePolling on Boot(Uncertain)");

                    int condition = 0;

                    PonopeStatus status = AndroidFW.getPonOpe();
                    switch (status) {
                        case LOW:
                            mApplicationManager.sendNotifyControllerPanelReady(true);
                            mBootingPonOpeLowEcoSwCount = 0;

                            JniWrapper jni = JniWrapper.getInstance();
                            jni.startNativeWatcher(condition);
                            mApplicationManager.sendNotifyBootConditionBroadCast(condition);

                            break;
                        case NONE:
                        case HIGH:
                            if (mBootingPonOpeLowEcoSwCount < 60) {
                                // ponopeが立つまで待つ
                                AndroidFW.sendEcoSW();
                                ++mBootingPonOpeLowEcoSwCount;

                                mHandler.postDelayed(mPonopeTask,
                                        PONOPE_LOW_STATE_POLLING_TIMER_MSEC);
                            } else {
                                condition = -1;
                                mApplicationManager.sendNotifyBootConditionBroadCast(condition);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            mHandler.postDelayed(mPonopeTask, PONOPE_LOW_STATE_POLLING_TIMER_MSEC);
        }

        /**
         * 確実にEngineがONになるために
         *
         * PonOpeのエッジを監視する
         */
        public void startBootPonopePolling(boolean isEcoSwSend) {
            // Same loop as the uncertain boot, but the eco switch is optional, no native watcher
            // starts, and on timeout it raises a reconnect error, resets the counter and queues a
            // debug-log save.
            Log.i(TAG, "startBootPonopePolling. isEcoSwSend=" + isEcoSwSend);

            stopOtherPolling();

            mIsEcoSwSend = isEcoSwSend;

            mPonopeTask = new Runnable() {

                @Override
                public void run() {

                    Log.i(TAG, "PonopePolling on Boot");

                    PonopeStatus status = AndroidFW.getPonOpe();
                    switch (status) {
                        case LOW:
                            mApplicationManager.sendNotifyControllerPanelReady(true);
                            mBootingPonOpeLowEcoSwCount = 0;
                            break;
                        case NONE:
                        case HIGH:
                            if (mBootingPonOpeLowEcoSwCount < 60) {
                                if (mIsEcoSwSend) {
                                    AndroidFW.sendEcoSW();
                                }

                                ++mBootingPonOpeLowEcoSwCount;

                                mHandler.postDelayed(mPonopeTask,
                                        PONOPE_LOW_STATE_POLLING_TIMER_MSEC);
                            } else {
                                Log.i(TAG,"(eco sync) wakeup timeout! SC672-00");
                                sendReconnectErrorOccurred();

                                mBootingPonOpeLowEcoSwCount = 0;

                                ServerManagerHolder.getMonitorServiceEventHandler()
                                .putEvent(new EventSaveDebugLog(RECONNECT_ERROR_OCCURRED));
                            }
                            break;
                        default:
                            break;
                    }

                }
            };

            mHandler.postDelayed(mPonopeTask, PONOPE_LOW_STATE_POLLING_TIMER_MSEC);
        }

        /**
         * Posted with no delay. It checks every 100 ms while LOW and switches to wakeup polling as
         * soon as PonOpe reads NONE or HIGH.
         */
        public void startEngineOffPonopePolling() {
            Log.i(TAG, "startEngineOffPonopePolling");

            stopOtherPolling();

            mPonopeTask = new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "PonopePolling on EngineOff");

                    PonopeStatus status = AndroidFW.getPonOpe();
                    switch (status) {
                        case LOW:
                            mHandler.postDelayed(mPonopeTask,
                                    PONOPE_HIGHT_EDGE_POLLING_TIMER_MSEC);
                            break;
                        case NONE:
                        case HIGH:
                            // Ponopeが立ったら復帰の監視へ移行する
                            startWakeupPonopePolling();
                            break;
                        default:

                            break;
                    }
                }
            };

            mHandler.post(mPonopeTask);
        }

        /**
         * Runs only while the mode is ENGINE_OFF or STR. Any other mode, such as STANBY after a
         * completed wake, ends the poll without rescheduling. Otherwise it checks every 300 ms and
         * hands over to wakeup polling when PonOpe rises.
         */
        private void startEngineOffPonopePollingForPreWakeup() {
            Log.i(TAG, "startEngOffPonopePolling for preWakeup");

            stopOtherPolling();

            mPonopeTask = new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "PonopePolling on EngineOff for preWakeup");

                    ControllerPowerMode nowPowerMode = getNowPowerMode();
                    switch (nowPowerMode) {
                        case ENGINE_OFF:
                        case STR:
                            break;
                        case HEATER_OFF:
                        case LOW__OR__LOW_PRINT:
                        case NIGHT__OR__NIGHT_PRINT:
                        case STANBY:
                            Log.i(TAG, "Cancel PonopePolling(forPreWakeup) PowerMode="
                                    + nowPowerMode);
                            return;
                        default:
                            Log.e(TAG, "startEngOffPonopePolling for preWakeup. unKown powerMode");
                            return;
                    }

                    PonopeStatus status = AndroidFW.getPonOpe();
                    switch (status) {
                        case LOW:
                            // インターバルを短くしてポノペ監視をもう一度
                            mHandler.postDelayed(mPonopeTask,
                                    PONOPE_HIGHT_EDGE_POLLING_FOR_PRE_WAKEUP_TIMER_MSEC);
                            break;
                        case NONE:
                        case HIGH:
                            // 復帰の監視へ移行する
                            startWakeupPonopePolling();
                            break;
                        default:

                            break;
                    }
                }
            };

            mHandler.post(mPonopeTask);

        }



        /**
         * Checks once per second while NONE or HIGH. On LOW, it reports the panel ready and moves
         * to pre-wakeup polling, so the cycle runs wakeup, pre-wakeup, wakeup until the mode
         * leaves ENGINE_OFF or STR.
         */
        public void startWakeupPonopePolling() {
            Log.i(TAG, "startWakeupPonopePolling");
            stopOtherPolling();

            mPonopeTask = new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "PonopePolling on Wakeup");

                    PonopeStatus status = AndroidFW.getPonOpe();
                    switch (status) {
                        case LOW:
                            mApplicationManager.sendNotifyControllerPanelReady(true);
                            // 復帰中に一旦ポノペが落ちたらスリープ準備を行う
                            startEngineOffPonopePollingForPreWakeup();
                            break;
                        case NONE:
                        case HIGH:
                            // 1秒に一回ponope監視
                            mHandler.postDelayed(mPonopeTask, 1000);
                            break;
                        default:
                            break;
                    }
                }
            };


            mHandler.postDelayed(mPonopeTask, 1000);
        }

    }

    /**
     * Holds at most one unsent request until CATS is connected. A newer request overwrites one
     * that was not yet sent. The connection flag starts false, so requests made before the first
     * onCatsConnected wait.
     */
    class SystemStatusRequestWaiter {

        private EventSystemStatusRequest mWaitSystemStatusRequest = null;
        private boolean mConnected = false;

        public void onSystemStatusRequest(EventSystemStatusRequest systemStatusRequest) {
            mWaitSystemStatusRequest = systemStatusRequest;
            changeCondition();
        }

        public void changedCatsconnected(boolean connect) {
            mConnected = connect;
            changeCondition();
        }

        private void changeCondition() {
            if (mWaitSystemStatusRequest != null) {
                if (mConnected) {
                    Log.i(TAG, "SystemStatusRequestWaiter : request now");
                    // PowerController.this is passed so that ControllerManager's answer comes back
                    // to recvSystemStatusRequestAns. The slot is cleared only after the hand-off.
                    mControllerManager.recvSystemStatusRequest(mWaitSystemStatusRequest,
                            PowerController.this);
                    mWaitSystemStatusRequest = null;
                } else {
                    Log.i(TAG, "SystemStatusRequestWaiter : not connected");
                }
            }
        }

    }

    @Override
    public void onCatsConnected() {
        // A request held while disconnected is sent from here.
        mSystemStatusRequestWaiter.changedCatsconnected(true);
    }

    @Override
    public void onPrepareNetworkDisconnect() {
        // Later requests are held until the next onCatsConnected. A request already handed to
        // ControllerManager is not recalled.
        mSystemStatusRequestWaiter.changedCatsconnected(false);
    }

    @Override
    public void onNetworkDisconnectConfirm() {
        // NOTHING TODO
    }

    @Override
    public void onNetworkDisconnectConfirmAns() {
        // NOTHING TODO
    }

    @Override
    public void onNetworkDisconnectedOnFirst() {
        // NOTHING TODO
    }

    @Override
    public void onNetworkDisconnectedRetryOver() {
        // NOTHING TODO
    }

    @Override
    public void onRecvAppliOfflineResult(AppliOfflineMode mode) {
        // Only OFFLINE_SYS lowers the prepare-sleep key, so panel sleep waits until an ENGINE_OFF
        // powermode state raises it again.
        switch (mode) {
            case OFFLINE_SYS:
                Log.i(TAG, "Wait engine off for controller reboot");
                // Controller部のリブート処理を行う場合のみ
                // EngineOffを待つ
                mIPanelStateClient.setReadyToPrepareSleepList(
                        PrepareSleep.CONTROLLER_LCD_STATE_SLEEP, false);
                break;
            default:
                break;
        }

    }

    /**
     * NON is idle, and each other value names the one request kind that may be in flight.
     */
    enum SystemStatusRequestState {
        NON, STANBY, OPE_ON, HEATER_OFF, NIGHT
    }

    /**
     * Which power state the eco shortcut key selects, as read from ParamSol: 0.0 for SLEEP, 1.0
     * for LOW.
     */
    enum EcoKeyMode {
        SLEEP, LOW
    }

    /**
     * Clients waiting for a controller state. The map is keyed by client, so a second put from the
     * same client replaces its state without answering the first.
     */
    static class ControllerStateRequestClientList {
        private Map<PowerClient, State> mClientList = new HashMap<PowerClient, State>();

        private void put(PowerClient client, State state) {
            Log.i(TAG, "ControllerStateRequestClientList : put client[" + client + "], state["
                    + state + "]");
            mClientList.put(client, state);
        }

        /**
         * Answers and removes only entries that isTarget accepts. Per isTarget, that means
         * requests that the answered state satisfies. Any other entry stays in the map until
         * clear() answers it with false.
         */
        private void ans(State state, boolean result) {
            // Removals are gathered first and applied after the loop, because removing from the
            // HashMap while iterating its entrySet would throw ConcurrentModificationException.
            Set<PowerClient> removeList = new HashSet<PowerClient>();
            for (Entry<PowerClient, State> e : mClientList.entrySet()) {
                PowerClient client = e.getKey();
                State requestState = e.getValue();
                if (isTarget(state, requestState)) {
                    client.recvControllerStateRequestAns(new EventControllerStateRequestAns(state,
                            result));
                    removeList.add(client);
                }
            }

            for (PowerClient c : removeList) {
                mClientList.remove(c);
            }
        }

        /**
         * Each remaining client is answered false with its own requested state, not with the state
         * that completed.
         */
        private void clear() {
            for (Entry<PowerClient, State> e : mClientList.entrySet()) {
                PowerClient client = e.getKey();
                State requestState = e.getValue();
                client.recvControllerStateRequestAns(new EventControllerStateRequestAns(
                        requestState, false));
            }
            mClientList.clear();
        }

        /**
         * Returns true when the answered state satisfies the requested state: NIGHT satisfies
         * NIGHT, STANBY satisfies STANBY, OPE_ON and HEATER_OFF, and OPE_ON or HEATER_OFF satisfy
         * OPE_ON and HEATER_OFF. Every other known pair returns false, and unknown values are
         * logged and also return false.
         */
        private boolean isTarget(EventControllerStateRequest.State state,
                EventControllerStateRequest.State requestState) {
            boolean isTarget = false;
            switch (state) {
                case STANBY:
                case OPE_ON:
                case HEATER_OFF:
                    switch (requestState) {
                        case STANBY:
                            // For example, an OPE_ON answer does not satisfy a STANBY waiter, but
                            // a STANBY answer satisfies OPE_ON and HEATER_OFF waiters.
                            isTarget = (state == EventControllerStateRequest.State.STANBY);
                            break;
                        case OPE_ON:
                        case HEATER_OFF:
                            isTarget = true;
                            break;
                        case NIGHT:
                            isTarget = false;
                            break;
                        default:
                            Log.e(TAG, "ansControllerStateRequestClientList : unknown state["
                                    + state + "]");
                            break;
                    }
                    break;
                case NIGHT:
                    switch (requestState) {
                        case STANBY:
                        case OPE_ON:
                        case HEATER_OFF:
                            isTarget = false;
                            break;
                        case NIGHT:
                            isTarget = true;
                            break;
                        default:
                            Log.e(TAG, "ansControllerStateRequestClientList : unknown state["
                                    + state + "]");
                            break;
                    }
                    break;
                default:
                    break;
            }
            return isTarget;
        }
    }

    /**
     * Single key that mIPanelStateClient waits on before completing LCD-off.
     */
    enum LcdOffCompleted {
        NEED_CONTROLLER_STATE_NIGHT
    }

    /**
     * Single key that mIPanelStateClient waits on before sleep preparation completes.
     */
    enum PrepareSleep {
        CONTROLLER_LCD_STATE_SLEEP
    }

}
