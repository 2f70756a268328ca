/*
 * Runs debug-log collection and an automatic reboot sequence after connection errors. All state
 * changes happen on one dedicated handler thread, so the two state machines need no locking.
 * Public methods only post work to that thread. handleDebugLogEvent tracks whether logs are
 * unsaved, being saved or saved, and handleErrorEvent reads that state to decide between waiting
 * for the save (with a timeout) or rebooting at once. A reported error first broadcasts an
 * announce intent marked "before log writing", and the reboot step signals the framework and
 * broadcasts again marked "after". The auto-reboot switch is stored in SharedPreferences and
 * cached on first read.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.event.EventNotifyConnectError;
import jp.co.velralio.advop.monitorservice.event.EventSaveDebugLog;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class SCErrorManager {

    private static final String INTENT_ACTION_ANNOUNCE_NOTIFY_CONNECT_ERROR = "jp.co.velralio.advop.announce.NOTIFY_CONNECT_ERROR";

    private static final String INTENT_EXTRA_KEY_ANNOUNCE_NOTIFY_CONNECT_ERROR_SHOW = "show";
    private static final String INTENT_EXTRA_KEY_ANNOUNCE_NOTIFY_CONNECT_ERROR_KIND = "kind";
    private static final String INTENT_EXTRA_KEY_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING = "logWriting";
    /**
     * Values of the logWriting extra: BEFORE (0) is sent by the preparation step while logs may
     * still be collected, AFTER (1) once the reboot signal has been sent.
     */
    private static final int INTENT_EXTRA_VAL_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING_BEFORE = 0;
    private static final int INTENT_EXTRA_VAL_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING_AFTER = 1;

    private static final String TAG = MonitorUtils.getTag("ErrMnr");
    private static final String CHECK_HANDLER_THREAD_NAME = "ErrorManager";
    /**
     * Pause before reading the error reason in execAutoReboot; it blocks the handler thread for
     * this long, so queued events wait behind it.
     */
    private static final int WAIT_READ_ERROR_REASON = 1000; // [msec]

    /**
     * States of the log-saving machine driven by handleDebugLogEvent; handleErrorEvent also reads
     * them to choose its path.
     */
    enum STATE_LOG_SAVING {
        NONE_SAVE,
        SAVING_DEBUGLOG,
        SAVED_DEBUGLOG,
    };

    enum EVENT_LOG_SAVING {
        RESET_SAVE_STATE,
        SAVE_LOG,
        FINISH_SAVE_LOG,
    };

    /**
     * SAVING_DEBUGLOG here means preparation was broadcast and the machine waits for log
     * completion or the timeout; no transition in this class leaves END_AUTO_REBOOT.
     */
    enum STATE_ERROR_AUTO_REBOOT {
        NOT_RECEIVE_ERROR,
        SAVING_DEBUGLOG,
        END_AUTO_REBOOT,
    };

    enum EVENT_ERROR_OCCURED {
        NOTIFY_ERROR,
        ERROR_LOG_SAVED,
        TIME_UP,
    };

    /**
     * Maps error numbers to the integer kind extra, e.g. SC672_12 becomes 12 and SC673_10 becomes
     * 1; an error number not listed here makes sendAnnounceNotifyConnectError refuse to broadcast.
     */
    private static final Map<EventNotifyConnectError.SC_NO, Integer> mIntentExtraValueAnnounceNotifyConnectErrorKind = new EnumMap<EventNotifyConnectError.SC_NO, Integer>(
            EventNotifyConnectError.SC_NO.class) {

                private static final long serialVersionUID = 1L;

                {
                    put(EventNotifyConnectError.SC_NO.SC672_00, 0);
                    put(EventNotifyConnectError.SC_NO.SC673_10, 1);
                    put(EventNotifyConnectError.SC_NO.SC672_10, 10);
                    put(EventNotifyConnectError.SC_NO.SC672_11, 11);
                    put(EventNotifyConnectError.SC_NO.SC672_12, 12);
                    put(EventNotifyConnectError.SC_NO.SC672_13, 13);
                    put(EventNotifyConnectError.SC_NO.SC672_20, 20);
                    put(EventNotifyConnectError.SC_NO.SC672_21, 21);
                }
            };

    /* エラー通知状態 */
    private STATE_LOG_SAVING mStateLogSaving = STATE_LOG_SAVING.NONE_SAVE;
    /**
     * Set once the preference has been loaded into mEnableScRebootSetting; setScRebootSetting
     * updates the cache whenever it writes, so later reads skip SharedPreferences.
     */
    private boolean mIsReadRebootSetting = false;
    private boolean mEnableScRebootSetting = false;
    private STATE_ERROR_AUTO_REBOOT mStateErrorAutoReboot = STATE_ERROR_AUTO_REBOOT.NOT_RECEIVE_ERROR;
    /**
     * Last reported error number, used as the kind in both announce broadcasts; it must be set
     * before execAutoRebootPreparation or execAutoReboot run.
     */
    private EventNotifyConnectError.SC_NO mNotifyScNo = null;

    private final Handler mErrorManagerHandler;
    /**
     * Timeout after preparation: if no log-completion event arrives within 70000 ms, TIME_UP
     * forces the reboot step.
     */
    private int REBOOT_PREPARATION_TIME_OUT = 70000; // [msec]

    /**
     * Each instance starts its own looper thread. Every Runnable below runs on it in posting
     * order, and the fields above are only changed there.
     */
    public SCErrorManager() {
        super();
        HandlerThread ht = new HandlerThread(CHECK_HANDLER_THREAD_NAME);
        ht.start();
        mErrorManagerHandler = new Handler(ht.getLooper());
    }

    /*
     * **********************************************************************
     * デバッグ情報取得関連
     * **********************************************************************
     */
    /* デバッグ情報取得要求 */
    public void requestSaveDebugLog(EventSaveDebugLog ev) {
        Log.d(TAG, "requestSaveDebugLog");
        // Posting instead of calling directly keeps the state change on the handler thread,
        // whatever thread the caller is on.
        mErrorManagerHandler.post(new Runnable() {

            @Override
            public void run() {
                handleDebugLogEvent(EVENT_LOG_SAVING.SAVE_LOG);
            }
        });
    }

    /* デバッグ情報状態リセット */
    public void resetSaveDebugLogState() {
        Log.i(TAG, "resetSaveDebugLogState");
        mErrorManagerHandler.post(new Runnable() {

            @Override
            public void run() {
                handleDebugLogEvent(EVENT_LOG_SAVING.RESET_SAVE_STATE);
            }
        });
    }

    /**
     * Runs from the CommandWrapper completion callback, so it posts back to the handler thread. It
     * marks the logs saved first, then raises ERROR_LOG_SAVED, which only matters if the reboot
     * machine is waiting in SAVING_DEBUGLOG.
     */
    private void notifyFinishSaveDebugLog() {
        Log.i(TAG, "notifyFinishSaveDebugLog");
        mErrorManagerHandler.post(new Runnable() {

            @Override
            public void run() {
                handleDebugLogEvent(EVENT_LOG_SAVING.FINISH_SAVE_LOG);
                handleErrorEvent(EVENT_ERROR_OCCURED.ERROR_LOG_SAVED, null);
            }
        });
    }

    private void saveDebugLog() {
        // Requests five log types in one call; the listener's onComplete is the only place
        // FINISH_SAVE_LOG is produced.
        CommandWrapper.getDebugLog(new CommandWrapper.DebugLogType[] { CommandWrapper.DebugLogType.FSL_USB2_UDC,
                CommandWrapper.DebugLogType.DMESG, CommandWrapper.DebugLogType.BUGREPORT,
                CommandWrapper.DebugLogType.DUMPSYS, CommandWrapper.DebugLogType.DMESG_MICON }, new CommandWrapper.OnDebugLogEventListener() {

                    @Override
                    public void onComplete() {
                        notifyFinishSaveDebugLog();
                    }
                });
    }

    /**
     * Transitions: NONE_SAVE with SAVE_LOG starts collection and moves to SAVING_DEBUGLOG, and
     * FINISH_SAVE_LOG then moves it to SAVED_DEBUGLOG. RESET_SAVE_STATE returns either busy state
     * to NONE_SAVE. Every other pair is ignored, so repeated save requests never start a second
     * collection. A completion arriving after a reset is dropped.
     */
    private void handleDebugLogEvent(EVENT_LOG_SAVING ev) {
        Log.i(TAG, "handleLogEv in e=" + ev + ", s=" + mStateLogSaving);
        switch (mStateLogSaving) {
            case NONE_SAVE:
                switch (ev) {
                    case SAVE_LOG:
                        // Starting the save before assigning the state is harmless: completion is
                        // posted to this same thread, so it cannot be handled until this method
                        // returns.
                        saveDebugLog();
                        mStateLogSaving = STATE_LOG_SAVING.SAVING_DEBUGLOG;
                        break;
                    case RESET_SAVE_STATE:
                    default:
                        break;
                }
                break;
            case SAVING_DEBUGLOG:
                switch (ev) {
                    case SAVE_LOG:
                        break;
                    case RESET_SAVE_STATE:
                        mStateLogSaving = STATE_LOG_SAVING.NONE_SAVE;
                        break;
                    case FINISH_SAVE_LOG:
                        mStateLogSaving = STATE_LOG_SAVING.SAVED_DEBUGLOG;
                        break;
                }
                break;
            case SAVED_DEBUGLOG:
                switch (ev) {
                    case SAVE_LOG:
                        break;
                    case RESET_SAVE_STATE:
                        mStateLogSaving = STATE_LOG_SAVING.NONE_SAVE;
                        break;
                    case FINISH_SAVE_LOG:
                        break;
                }
                break;
            default:
                break;
        }
        Log.i(TAG, "handleLogEv out e=" + ev + ", s=" + mStateLogSaving);
    }

    /* 自動再起動の設定 */
    public void notifyScRebootSetting(final boolean isReboot) {
        Log.i(TAG, "notifyScRebootSetting. isReboot=" + isReboot);
        mErrorManagerHandler.post(new Runnable() {

            @Override
            public void run() {
                setScRebootSetting(isReboot);
            }
        });
    }

    private void setScRebootSetting(final boolean isReboot) {
        // Compares with the cached value so the preference is written only on a change: with false
        // stored, true writes once and a second true only logs.
        if (isReboot != isEnableRebootSetting()) {
            ScRebootSetting sc = new ScRebootSetting(ServerManagerHolder.getContext());
            sc.writeEnableScRebootSetting(isReboot);
            mEnableScRebootSetting = isReboot;
            Log.i(TAG, "update ScRebootSetting:" + mEnableScRebootSetting);
        } else {
            Log.i(TAG, "Not update ScRebootSetting:" + mEnableScRebootSetting);
        }
    }

    private boolean isEnableRebootSetting() {
        // The first call reads SharedPreferences and every later call returns the cache; a null
        // context reads as false, and that false is cached too.
        if (!mIsReadRebootSetting) {
            ScRebootSetting sc = new ScRebootSetting(ServerManagerHolder.getContext());
            mEnableScRebootSetting = sc.readEnableScRebootSetting();
            mIsReadRebootSetting = true;
        }
        return mEnableScRebootSetting;
    }

    /* エラー受信時の通知 */
    public void notifySCError(final EventNotifyConnectError ev) {
        Log.i(TAG, "notifySCError. scNo=" + ev.getScNo());
        mErrorManagerHandler.post(new Runnable() {

            @Override
            public void run() {
                handleErrorEvent(EVENT_ERROR_OCCURED.NOTIFY_ERROR, ev.getScNo());
            }
        });
    }

    private void setNotifyScNo(final EventNotifyConnectError.SC_NO scNo) {
        mNotifyScNo = scNo;
    }

    private EventNotifyConnectError.SC_NO getNotifyScNo() {
        return mNotifyScNo;
    }

    private void handleErrorEvent(EVENT_ERROR_OCCURED ev, EventNotifyConnectError.SC_NO scNo) {
        Log.i(TAG, "handleErrEv e=" + ev + ", s=" + mStateErrorAutoReboot);
        switch (mStateErrorAutoReboot) {
            case NOT_RECEIVE_ERROR:
                switch (ev) {
                    case NOTIFY_ERROR:
                        switch (mStateLogSaving) {
                            case NONE_SAVE:
                                // Deliberate fall-through: having just started collection, the
                                // state is now SAVING_DEBUGLOG, so the same preparation-and-timer
                                // path as an already running save follows.
                                handleDebugLogEvent(EVENT_LOG_SAVING.SAVE_LOG);
                                // NOTE: break をわざと入れない
                            case SAVING_DEBUGLOG:
                                setNotifyScNo(scNo);
                                // If preparation fails (setting disabled, unsupported state, or
                                // unmapped error number) the reboot state stays NOT_RECEIVE_ERROR,
                                // so a later error tries again while the log save continues.
                                if (execAutoRebootPreparation()) {
                                    startRebootPreparationTimer();
                                    mStateErrorAutoReboot = STATE_ERROR_AUTO_REBOOT.SAVING_DEBUGLOG;
                                }
                                break;
                            // Logs are already saved, so the timer is skipped and the reboot step
                            // runs immediately after preparation.
                            case SAVED_DEBUGLOG:
                                setNotifyScNo(scNo);
                                if (execAutoRebootPreparation()) {
                                    if (execAutoReboot()) {
                                        mStateErrorAutoReboot = STATE_ERROR_AUTO_REBOOT.END_AUTO_REBOOT;
                                    }
                                }
                                break;
                        }
                        break;
                    case ERROR_LOG_SAVED:
                        break;
                    case TIME_UP:
                        break;
                }
                break;
            case SAVING_DEBUGLOG:
                switch (ev) {
                    case NOTIFY_ERROR:
                        // 処理なし（すでにScRebootPreparation済み）
                        break;
                    // Completion and timeout both lead to execAutoReboot. Whichever comes first
                    // moves the state out of SAVING_DEBUGLOG, so the other is later ignored or
                    // only logged.
                    case ERROR_LOG_SAVED:
                        // NOTE: break をわざと入れない
                    case TIME_UP:
                        if (ev == EVENT_ERROR_OCCURED.TIME_UP) {
                            Log.e(TAG, "Time up. start reboot.");
                        }
                        boolean isSuccessReboot = execAutoReboot();
                        if (isSuccessReboot) {
                            mStateErrorAutoReboot = STATE_ERROR_AUTO_REBOOT.END_AUTO_REBOOT;
                        } else {
                            // Returning to NOT_RECEIVE_ERROR after a failed reboot lets the next
                            // reported error restart the whole sequence.
                            mStateErrorAutoReboot = STATE_ERROR_AUTO_REBOOT.NOT_RECEIVE_ERROR;
                        }
                        break;
                }
                break;
            case END_AUTO_REBOOT:
                Log.e(TAG, "EI " + new StringBuilder().append("END_AUTO_REBOOT").toString());
                break;
        }
        Log.i(TAG, "handleErrEv out e=" + ev + ", s=" + mStateErrorAutoReboot);
    }

    /*
     * ScReboot準備通知から一定時間待っても、デバッグログ保存完了の通知がない
     * 場合のために、最後まで実施されない場合のタイムアウト機能を持たせる
     */
    private void startRebootPreparationTimer() {
        Log.i(TAG, "startRebootPreparationTimer. " + REBOOT_PREPARATION_TIME_OUT + "ms");
        // The delayed Runnable is never removed when logs finish; its later TIME_UP is absorbed by
        // the state checks in handleErrorEvent.
        mErrorManagerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "startRebootPreparationTimer Timeup!");
                handleErrorEvent(EVENT_ERROR_OCCURED.TIME_UP, null);
            }
        }, REBOOT_PREPARATION_TIME_OUT);
    }

    /*
     * 戻り値：true 成功。 false 失敗、または自動再起動が無効。
     */
    private boolean execAutoRebootPreparation() {
        // Returns true only when auto-reboot is enabled, getScrEnN reports LOW, and the BEFORE
        // broadcast for the stored error number was sent.
        boolean result = false;
        Log.i(TAG, "AutoRebootPreparation");
        if (isEnableRebootSetting()) {
            if (AndroidFW.ScrEnN.LOW == AndroidFW.getScrEnN()) {
                boolean isSend = sendAnnounceNotifyConnectError(true, getNotifyScNo(), INTENT_EXTRA_VAL_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING_BEFORE);
                if (!isSend) {
                    Log.e(TAG, "Fail: send intent.");
                    result = false;
                } else {
                    result = true;
                }
            } else {
                Log.i(TAG, "Not Support ScrEnr.");
                result = false;
            }
        } else {
            Log.e(TAG, "ignore ScReboot.");
            result = false;
        }

        return result;
    }

    /*
     * 戻り値：true 成功。 false 失敗。
     */
    private boolean execAutoReboot() {
        // Order matters: the framework signal must succeed before the AFTER broadcast, and only
        // then is the error reason read. The result reflects only those first two steps; the
        // follow-up broadcast's outcome is ignored.
        boolean result = false;
        Log.i(TAG, "AutoReboot");

        boolean ret = AndroidFW.sendSc672Det(true);
        if (!ret) {
            Log.e(TAG, "Fail: sc672det.");
            result = false;
        } else {
            // System Aにsc672が発生したことを通知
            boolean isSend = sendAnnounceNotifyConnectError(true, getNotifyScNo(), INTENT_EXTRA_VAL_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING_AFTER);
            if (!isSend) {
                Log.e(TAG, "Fail: send intent.");
                result = false;
            } else {
                // An interrupt only cuts the wait short; it is logged and the reason is still
                // read.
                try {
                    // sc672err を読む前に1sec待つ
                    Thread.sleep(WAIT_READ_ERROR_REASON);
                } catch (InterruptedException e) {
                    MonitorUtils.printThrowable(TAG, e);
                }

                // エラーが発生した要因をsc672errから読み出し、sc672err1判定
                if (AndroidFW.ScrEnN.HIGH == AndroidFW.getScrEnN()) {
                    switch (AndroidFW.getSC672Err1()) {
                        case CABLE_NORMAL:
                            sendAnnounceNotifyConnectError(true, EventNotifyConnectError.SC_NO.SC672_21, INTENT_EXTRA_VAL_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING_AFTER);
                            break;
                        case CABLE_ABNORMAL:
                            sendAnnounceNotifyConnectError(true, EventNotifyConnectError.SC_NO.SC672_20, INTENT_EXTRA_VAL_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING_AFTER);
                            break;
                        default:
                            Log.e(TAG, "unknown getSc672err1.");
                            break;
                    }
                }
                result = true;
            }
        }

        return result;
    }

    private boolean sendAnnounceNotifyConnectError(boolean show, EventNotifyConnectError.SC_NO kind, int logWriting) {
        // EnumMap.get returns null for a null or unlisted key, so both cases end here with false
        // and no broadcast.
        Integer kindRaw = mIntentExtraValueAnnounceNotifyConnectErrorKind.get(kind);
        if (kindRaw == null) {
            Log.e(TAG, "kindRaw is unknown(" + kind + ")");
            return false;
        }
        Log.i(TAG, "send announce.NOTIFY_CONNECT_ERROR: s=" + show + ", k=" + kindRaw + ", log=" + logWriting);
        Intent intent = new Intent(INTENT_ACTION_ANNOUNCE_NOTIFY_CONNECT_ERROR);
        intent.putExtra(INTENT_EXTRA_KEY_ANNOUNCE_NOTIFY_CONNECT_ERROR_SHOW, show);
        intent.putExtra(INTENT_EXTRA_KEY_ANNOUNCE_NOTIFY_CONNECT_ERROR_KIND, kindRaw.intValue());
        intent.putExtra(INTENT_EXTRA_KEY_ANNOUNCE_NOTIFY_CONNECT_ERROR_LOGWRITING, logWriting);
        ServerManagerHolder.sendMyBroadcast(intent);
        // True means only that the intent was passed to sendMyBroadcast.
        return true;
    }

    /**
     * ScReboot設定管理クラス
     */
    public static class ScRebootSetting {
        private static final String PREF_SC_REBOOT_SET = "moniserv_sc_reboot_set";
        private static final String KEY_SC_REBOOT_SET = "sc_reboot_set";
        private Context context;

        /**
         * コンストラクタ
         * 
         * @param aContext
         */
        public ScRebootSetting(Context aContext) {
            context = aContext;
        }

        /**
         * SC自動再起動の設定を読み込む<br>
         * Prefがない場合、無効とする<br>
         * 
         * @return false:自動再起動無効(初期状態) true:自動再起動有効
         */
        public boolean readEnableScRebootSetting() {
            boolean isEnable = false;
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences(PREF_SC_REBOOT_SET, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
                isEnable = pref.getBoolean(KEY_SC_REBOOT_SET, false);
                Log.i(TAG, "# read pref " + KEY_SC_REBOOT_SET + ":" + isEnable);
            } else {
                Log.e(TAG, "# read pref failed! (null context)");
            }
            return isEnable;
        }

        /**
         * SC自動再起動の設定を保存する<br>
         * 
         * @param isEnable false:自動再起動無効 true:自動再起動有効
         */
        public void writeEnableScRebootSetting(boolean isEnable) {
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences(PREF_SC_REBOOT_SET, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_SC_REBOOT_SET, isEnable);
                // commit writes synchronously on the calling handler thread and its result is not
                // checked.
                editor.commit();
                Log.i(TAG, "# write pref " + KEY_SC_REBOOT_SET + ":" + isEnable);
            } else {
                Log.e(TAG, "# write pref failed! (null context)");
            }
        }
    }
}
