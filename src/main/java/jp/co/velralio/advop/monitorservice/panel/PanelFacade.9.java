package jp.co.velralio.advop.monitorservice.panel;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import jp.co.velralio.advop.cats.resources.SystemTime;
import jp.co.velralio.advop.cats.resources.TimeZoneSettings;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.SuppressMode;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventCerState;
import jp.co.velralio.advop.monitorservice.event.EventGetSuppressSleepAns;
import jp.co.velralio.advop.monitorservice.event.EventLogoutAsk;
import jp.co.velralio.advop.monitorservice.event.EventLogoutResult;
import jp.co.velralio.advop.monitorservice.event.EventNotifyLogoutStart;
import jp.co.velralio.advop.monitorservice.event.EventNotifySuppressSleep;
import jp.co.velralio.advop.monitorservice.event.EventOverlayRegister;
import jp.co.velralio.advop.monitorservice.event.EventOverlayUnregister;
import jp.co.velralio.advop.monitorservice.event.EventSaveDebugLog;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelFacade implements PanelServerClient, LedServer, DispServer, HddServer, HddClient,
        PowerFacade.PowerStateListener, PowerModeListener, PanelManagerListener, PanelStateServerClient,
        PanelStateListener, NetworkFacade.NetworkStateListener, AuthServerClient {

    private static int[] $SWITCH_TABLE$jp$co$ricoh$advop$cats$utils$AppliOfflineMode;
    private static int[] $SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$controller$PowerModeListener$ControllerPowerMode;
    private static int[] $SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$panel$PanelStateClient$PanelStateChangeReason;
    private static int[] $SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$panel$PowerPanelServer$PanelState;

    private static final String TAG = MonitorUtils.getTag("PanelF");

    private boolean mIsNowLogouting;

    private PanelStateServer mPanelStateServer;

    private String mCerStateReason = null;    // nullは未通知の状態

    private PowerModeListener.ControllerPowerMode mLatestNotifiedPowerMode = null;    //nullは未通知の状態
    private Runnable mGetDebugLogNetworkDisconnectedOnFrist = null;
    private static final String SLEEP_REJECT_SUPPRESS_SLEEP =
            PanelFacade.class.getSimpleName() + ":SuppressSleep";
    private boolean mSuppressSleep = false;

    Handler mHandler;
    private List<OverlayRegistrant> overlayRegistrantList;
    private OverlayRegistrant currentOverlayRegistrant;

    private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;

    private final SCErrorManager mSCErrorManager;

    @Override
    public void onPreviousSleep(PanelStateClient.PanelStateChangeReason reason, List<String> needWaitAppNameList) {
        mIPanelStateClient.onPreviousSleep(reason, needWaitAppNameList);

        refreshLedForSleep();
        mVoldStateChecker.pause();

        // Before sleeping for reason slot 6, the NFS mount readiness is cleared so the mount has
        // to report ready again after wakeup.
        switch ($SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$panel$PanelStateClient$PanelStateChangeReason()[reason.ordinal()]) {
        case 6:
            mWaitMountList.put(EventTryHddMount.Reason.NFS_MOUNT_READY, false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPreviousSleepAns(String appName) {
        mPanelStateServer.onPreviousSleepAns(appName);
    }

    @Override
    public void notifyWillWakeupNextTime() {
        setNeedHddUnmountGiveup(true);
    }

    @Override
    public void doSystemResetRebootSleep() {
        doOriginalSystemReset(true);
    }

    @Override
    public void onStartShutdownAsk() {
        sendAnnounceDispMediaConflict(false);
    }

    @Override
    public void notifyPowerMode(PowerModeListener.ControllerPowerMode powerMode) {
        if (powerMode == null) {
            Log.e(TAG, "notifyPowerMode : powerMode is null");
            return;
        }
        // Only a real change of mode is processed. A repeated notice of the same mode is logged
        // nowhere and triggers nothing. The first notice only records the mode, because every
        // transition branch below needs a previous mode.
        if ((mLatestNotifiedPowerMode == null) || (!powerMode.equals(mLatestNotifiedPowerMode))) {
            PowerModeListener.ControllerPowerMode pastPowerMode = mLatestNotifiedPowerMode;
            mLatestNotifiedPowerMode = powerMode;
            Log.i(TAG, "notifyPowerMode : " + pastPowerMode + " -> " + mLatestNotifiedPowerMode);
            switch ($SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$controller$PowerModeListener$ControllerPowerMode()[mLatestNotifiedPowerMode.ordinal()]) {
            // Entering mode slot 4 from slots 1 to 3 runs the system reset only once the LCD has
            // already finished turning off.
            case 4:

                if (pastPowerMode != null) {
                    switch ($SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$controller$PowerModeListener$ControllerPowerMode()[pastPowerMode.ordinal()]) {
                    case 1:
                    case 2:
                    case 3:
                        if (isLcdOffCompleted()) {
                            Log.i(TAG, "Now Lcd off : Do SystemReset");
                            doOriginalSystemReset(true);
                        }
                        break;
                    case 4:
                        Log.e(TAG, "CH");
                        break;
                    case 5:
                    case 6:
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

            // The slots fall into two groups, 1 to 3 and 4 to 6.
            // onChangedOriginalSystemResetCondition runs only when a transition crosses from one
            // group to the other, never on a move within a group.
            switch ($SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$controller$PowerModeListener$ControllerPowerMode()[mLatestNotifiedPowerMode.ordinal()]) {
            case 1:
            case 2:
            case 3:
                if (pastPowerMode != null) {
                    switch ($SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$controller$PowerModeListener$ControllerPowerMode()[pastPowerMode.ordinal()]) {
                    case 1:
                    case 2:
                    case 3:
                        break;
                    case 4:
                    case 5:
                    case 6:
                    	onChangedOriginalSystemResetCondition();
                        break;
                    default:
                        Log.e(TAG, "pastPowerMode is default.");
                        break;
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
                if (pastPowerMode != null) {
                    switch ($SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$controller$PowerModeListener$ControllerPowerMode()[pastPowerMode.ordinal()]) {
                    case 1:
                    case 2:
                    case 3:
                    	onChangedOriginalSystemResetCondition();
                        break;
                    case 4:
                    case 5:
                    case 6:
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
        mMediaViewStateManager.abortDialog();
    }

    private final MediaViewStateManager mMediaViewStateManager;

    private final VoldStateChecker mVoldStateChecker;

    @Override
    public void onCatsConnected() {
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

    /**
     * The field is reset to null after removal, so a second cancel does nothing.
     */
    private void cancelGetDebugLogNetworkDisconnectedOnFrist() {
        if (mGetDebugLogNetworkDisconnectedOnFrist != null) {
            Log.i(TAG, "cancelGetDebugLogNetworkDisconnectedOnFrist");
            mHandler.removeCallbacks(mGetDebugLogNetworkDisconnectedOnFrist);
            mGetDebugLogNetworkDisconnectedOnFrist = null;
        }

    }

    @Override
    public void onNetworkDisconnectedOnFirst() {
        // Any earlier pending save is removed first, so at most one delayed save is ever queued.
        cancelGetDebugLogNetworkDisconnectedOnFrist();
        Log.i(TAG, "onNetworkDisconnectedOnFirst : Set EventSaveDebugLog delay[10000]");

        // The save is delayed by 10 seconds. If onCatsConnected runs before then, it cancels the
        // save, so a disconnect that recovers quickly leaves no debug log.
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
        ServerManagerHolder.getMonitorServiceEventHandler().putEvent(new EventSaveDebugLog("DISCONNECTED_RETRY_OVER"));
    }

    @Override
    public void onRecvAppliOfflineResult(AppliOfflineMode mode) {
        // Offline result slots 2 to 8 close the media dialog and withdraw the media conflict
        // announcement. Slot 1 and any slots beyond 8 leave both untouched.
        switch ($SWITCH_TABLE$jp$co$ricoh$advop$cats$utils$AppliOfflineMode()[mode.ordinal()]) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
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
        // A null reason is ignored and the stored reason is kept. The media view is told about a
        // change only when a reason was already known, so the first report just records the
        // reason.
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
     * Sleep is refused with a reason only for panel state slot 3 while suppress sleep is on. A
     * null return means there is no objection.
     */
    private String judgeSuppressSleep(PowerPanelServer.PanelState state) {
        String reason = null;
        switch ($SWITCH_TABLE$jp$co$ricoh$advop$monitorservice$power$panel$PowerPanelServer$PanelState()[state.ordinal()]) {
        case 3:
            if (isSuppressSleep()) {
                reason = SLEEP_REJECT_SUPPRESS_SLEEP;
            }
            break;
        default:
            break;
        }
        return reason;
    }

    private class OverlayRegistrant{
        private final OverlayType type;
        private final String id;
        private final int level;

        public OverlayRegistrant(OverlayType type, String id, int level) {
            this.type = type;
            this.id = id;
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
         * Identity is the id alone. Type and level are ignored, so unregistering with level 0
         * still matches the entry added with its real level.
         */
        @Override
        public boolean equals(Object targetObj) {
            if( targetObj instanceof OverlayRegistrant ){
                String targetId = ((OverlayRegistrant)targetObj).getId();
                if( targetId != null && targetId.equals(this.id)){
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }

    @Override
    public void recvOverlayRegister(EventOverlayRegister event) {
        if( event.getId() == null){
            Log.w(TAG, "id is null.");
        }else{
            OverlayRegistrant registrant = new OverlayRegistrant(event.getOverlayType(), event.getId(), event.getDisplayLevel());
            // A registrant whose id is already current or already queued is ignored, even if its
            // level differs.
            if( !registrant.equals(currentOverlayRegistrant) && !overlayRegistrantList.contains(registrant)){
                addOverlayRegistrantList(registrant);
                updateOverlayRegistrant();
            }
        }
    }

    @Override
    public void recvOverlayUnregister(EventOverlayUnregister event) {
        // While nothing is current, unregister requests are dropped, even if the id is present in
        // the list.
        if( currentOverlayRegistrant == null ){
            Log.w(TAG, "currentOverlayRegistrant is null.");
        }else{
            //level is unnecessary when remove()
            overlayRegistrantList.remove(new OverlayRegistrant(event.getOverlayType(), event.getId(), 0));
            updateOverlayRegistrant();
        }
    }

    /**
     * The list is kept ordered from highest level to lowest. A new entry goes before the first
     * entry with a strictly lower level, so an entry of equal level is placed after the ones
     * already in the list.
     */
    private void addOverlayRegistrantList(OverlayRegistrant registrant) {
        for (int i = 0; i < overlayRegistrantList.size(); i++) {
            if (registrant.getLevel() > overlayRegistrantList.get(i).getLevel()) {
                overlayRegistrantList.add(i, registrant);
                return;
            }
        }
        // lowest level so far: append at the end
        overlayRegistrantList.add(registrant);
    }

    /**
     * The head of the list is always the overlay that should be shown. When the list becomes
     * empty, the current registrant is kept and nothing is deleted.
     */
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

    private ApplicationManager mApplicationManager;

    @Override
    public PanelServer.EmmcErasedBlockCount getEmmcErasedBlockCount() {
        PanelServer.EmmcErasedBlockCount emmcErasedBlockCount = new PanelServer.EmmcErasedBlockCount();
        emmcErasedBlockCount.minimum = "";
        emmcErasedBlockCount.maximum = "";
        emmcErasedBlockCount.average = "";
        // All three fields stay empty unless the command output has at least three space-separated
        // values. Values beyond the third are ignored.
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

    private static Integer mTimeZoneOffset = null;
    private static Integer mDstOffset = null;

    @Override
    public boolean recvTimeZoneSettings(TimeZoneSettings timeZoneSettings) {
        int timeZoneOffset = timeZoneSettings.getTimeZoneOffset();
        int dstOffset = timeZoneSettings.getDstOffset();
        mTimeZoneOffset = timeZoneOffset;
        mDstOffset = dstOffset;

        return true;
    }

    @Override
    public boolean recvSystemTime(SystemTime systemTime) {
        Log.i(TAG, "SystemTime=" + systemTime);

        String localTime = systemTime.getlocalTime();
        String sYear = null;
        String sMonth = null;
        String sDay = null;
        String sHour = null;
        String sMinute = null;
        String sSecond = null;
        try {
            // localTime must hold at least yyyyMMddHHmm, which is 12 characters. A shorter value
            // is rejected here, before any time zone or clock change is made. A null localTime is
            // not caught by this handler.
            sYear = localTime.substring(0, 4);
            sMonth = localTime.substring(4, 6);
            sDay = localTime.substring(6, 8);
            sHour = localTime.substring(8, 10);
            sMinute = localTime.substring(10, 12);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Invalid localTime:" + localTime);
            return false;
        }
        // Seconds are read only when exactly 14 characters are present. Any other length leaves
        // the seconds at 0.
        if (localTime.length() == 14) {
            sSecond = localTime.substring(12, 14);
        }

        // DST flag
        boolean isDst = (systemTime.getIsDst() == 1);

        // update timezone
        String timeZoneId = null;
        // The zone is changed only after recvTimeZoneSettings has stored both offsets at least
        // once. Until then the clock is set in whatever zone is the current default. When DST is
        // flagged the DST offset is added, so 60 plus 60 gives a target of 120 minutes.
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
        // Calendar months are zero based, so "03" in the input becomes 2.
        c.set(Calendar.MONTH, newMonth - 1);
        c.set(Calendar.DAY_OF_MONTH, newDate);
        c.set(Calendar.HOUR_OF_DAY, newHour);
        c.set(Calendar.MINUTE, newMinute);
        // Milliseconds are not cleared and keep the current instant's value. The 2000 ms tolerance
        // below absorbs this drift.
        c.set(Calendar.SECOND, newSecond);

        long currentTime = System.currentTimeMillis();
        long newTime = c.getTimeInMillis();

        Log.i(TAG, "currentTime=" + currentTime + " newTime=" + newTime);

        boolean updated = false;
        // Differences under 2 seconds are ignored, so repeated time notices do not keep resetting
        // the clock.
        if (Math.abs(currentTime - newTime) < 2000) {
            // newTimeが2000msより大きい場合のみ時刻更新する
        } else {
            Log.i(TAG, "update " + newYear + "/" + newMonth + "/" + newDate
                    + " " + newHour + ":" + newMinute + ":" + newSecond);
            // Times whose seconds would not fit in a signed 32-bit value are refused and never
            // passed to AlarmManager.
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
        // TimeZone.getAvailableIDs takes milliseconds while totalOffset is in minutes, so it is
        // scaled by 60 * 1000; an offset of 540 becomes 32400000. The first zone that never
        // observes daylight time is taken, so a later DST change inside that zone cannot shift the
        // clock again.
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
        // When no fixed zone matches, a custom id is built from the minutes: -330 gives
        // "GMT-05:30" and 540 gives "GMT+09:00". The sign is stripped before division so that hour
        // and minute both come out non-negative.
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

        // An id equal to the current default is reported as null, so the caller builds its
        // Calendar with the default zone and AlarmManager is not asked to set the same zone again.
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
        mSCErrorManager.resetSaveDebugLogState();
    }

    @Override
    public void saveDebugLog(EventSaveDebugLog saveDebugLog) {
        Log.i(TAG, "Req[" + saveDebugLog.getReq() + "]");
        mSCErrorManager.requestSaveDebugLog(saveDebugLog);
    }

}
