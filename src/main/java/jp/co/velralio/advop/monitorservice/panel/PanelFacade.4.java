package jp.co.velralio.advop.monitorservice.panel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.event.EventMediaAction;
import jp.co.velralio.advop.monitorservice.event.EventNotifyMediaSlotInfo;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelFacade implements PanelServerClient, LedServer, DispServer, HddServer,
        HddClient, PowerFacade.PowerStateListener, PowerModeListener, PanelManagerListener,
        PanelStateServerClient,
        PanelStateListener, NetworkFacade.NetworkStateListener, AuthServerClient {

    private static final String TAG = MonitorUtils.getTag("PanelF");

    public final MediaControllerWrapper mMediaController;

    private final MediaViewStateManager mMediaViewStateManager;

    private final MediaSlotSetting mMediaSlotSetting;

    /**
     * These states are static, so they are shared by every PanelFacade instance. The conflict path
     * starts empty, so it matches no real media path until it is set.
     */
    private static String mConflictControllerMediaPath = "";
    private static MediaMountState mMountStateSD = MediaMountState.UNMOUNTED;
    private static MediaMountState mMountStateUSB = MediaMountState.UNMOUNTED;

    private Set<AnnounceDispType> mAnnouceDispList = new LinkedHashSet<AnnounceDispType>();

    private String mSystemResetDispPackageName = Intent.ACTION_MAIN;
    private String mSystemResetDispClassName = Intent.ACTION_MAIN;

    private MediaMountWaitingState mMountWaitingStateSD = MediaMountWaitingState.NONE;
    private MediaMountWaitingState mMountWaitingStateUSB = MediaMountWaitingState.NONE;

    /**
     * NONE means no pending slot request. WAITING_MOUNT and WAITING_UNMOUNT hold a slot setting
     * change that could not be applied when it arrived.
     */
    enum MediaMountWaitingState {
        NONE,
        WAITING_MOUNT,
        WAITING_UNMOUNT
    }

    private Map<String, MediaMountFilterState> mWakeupMountFilterMap
            = new HashMap<String, MediaMountFilterState>();

    /**
     * PRE_FILTER lets exactly one ATTACH through and then becomes FILTERED. NORMAL and FILTERED
     * are left only by a settled mount state or an explicit put.
     */
    public enum MediaMountFilterState {
        NORMAL,
        PRE_FILTER,
        FILTERED
    }

    enum RequestMediaMountResult {
        OK,
        NG,
        WAIT
    }

    private boolean mIsTopMfpIconRegisted = false;
    private TimeupWaitingMountTask mTimeupWaitingMountTaskSd = new TimeupWaitingMountTask(MediaControllerWrapper.Type.SD_CARD.getPath());
    private TimeupWaitingMountTask mTimeupWaitingMountTaskUsb = new TimeupWaitingMountTask(MediaControllerWrapper.Type.USB_MEMORY.getPath());
    /**
     * Both timeout tasks are posted to this handler, so it must be set before any mount state
     * change that arms a timeout.
     */
    Handler mHandler;

    /**
     * リジューム時にstopに行くかどうかの状態を管理する型
     */
    enum PreviousSleep {
        WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT,
        SD_UNMOUNT,
        USB_UNMOUNT;
    }

    private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;

    /**
     * One instance exists per slot and is reposted rather than recreated, so
     * Handler.removeCallbacks can cancel it by identity. The media type is kept only for the log
     * line.
     */
    private class TimeupWaitingMountTask implements Runnable {
        private final String mMediaPath;
        private MediaUsedByType mMediaUsedByType;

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

    public enum MediaMountState {
        UNMOUNTED, //未マウント
        ATTACHED, //マウント対象チェック中
        MOUNTING_CHEETAH, //チータ専用マウント中
        MOUNTED_CHEETAH, //チータ専用マウント済み
        MOUNTING_GW, //GW共用マウント中
        MOUNTED_GW, //GW共用マウント済み
        CHANGING_CHEETAH, //GW→CHEETAHアンマウント中(MEDIA_MOUNT待ち)
        CHANGING_GW, //CHEETAH→GWアンマウント中(MEDIA_UNMOUNT待ち)
        NG_MOUNTED_CHEETAH, // 未サポートFSをチータ専用マウントした状態
        UNMOUNTING_CHEETAH, //チータ専用アンマウント中
        UNMOUNTING_GW // GW共用アンマウント中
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
        // Only the top task is requested. If the list is empty, the placeholder "NO_RESPONCE" is
        // returned as it stands.
        List<ActivityManager.RunningTaskInfo> lrti;
        ActivityManager activityManager = (ActivityManager)ServerManagerHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        lrti = activityManager.getRunningTasks(1);
        String appName = "NO_RESPONCE";
        for (ActivityManager.RunningTaskInfo rti : lrti) {
            appName = rti.topActivity.getPackageName();
        }

        return appName;
    }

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
        mMediaSlotSetting.onNotifyMediaSlotInfo(notifyMediaSlotInfo.getMediaPath(),
                notifyMediaSlotInfo.getEnable());
    }

    /**
     * A mount or unmount request that cannot be carried out now is recorded as a waiting state,
     * which checkMediaSlotWaiting picks up on a later state change. The view is told of the new
     * setting in either case.
     */
    public void onMediaSlotInfoChanged(String mediaPath, boolean isEnable) {

        MediaMountState state = getMediaMountState(mediaPath);
        if (state == null) {
            Log.e(TAG, "onMediaSlotInfoChanged illegal path:" + mediaPath);
        }

        Log.i(TAG, "onMediaSlotInfoChanged path:" + mediaPath + " state:" + state + " setting:"
                + isEnable);

        if (isEnable) {
            RequestMediaMountResult result = requestMediaMounting(mediaPath);
            if (result == RequestMediaMountResult.WAIT) {
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.WAITING_MOUNT);
            }
            mMediaViewStateManager.notifyValidChanged(mediaPath, true);
        } else {
            boolean isAccepted = requestMediaUnmounting(mediaPath);
            if (!isAccepted) {
                setMediaMountWaitingState(mediaPath, MediaMountWaitingState.WAITING_UNMOUNT);
            }
            mMediaViewStateManager.notifyValidChanged(mediaPath, false);
        }

    }

    @Override
    public void recvMediaAction(EventMediaAction mediaAction) {

        String action = mediaAction.getAction();
        String mediaPath = mediaAction.getMediaPath();

        // An ATTACH for a path marked PRE_FILTER is processed once and then the path moves to
        // FILTERED, so later ATTACH events for that path are dropped until updateMediaMountState
        // resets the path to NORMAL on reaching a settled state.
        if ("android.intent.action.MEDIA_ATTACH".equals(action)) {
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
            // MOUNTED counts only while mounting for CHEETAH. In any other state the event leaves
            // the state unchanged.
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.MOUNTING_CHEETAH) {
                notifyMounted(true, mediaPath, MediaUsedByType.CHEETAH);
                updateMediaMountState(mediaPath, MediaMountState.MOUNTED_CHEETAH);
            }

        } else if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
            // SHARED completes a GW mount, whether it started directly or from a CHEETAH to GW
            // change.
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.MOUNTING_GW
                    || mediaMountState == MediaMountState.CHANGING_GW) {
                notifyMounted(true, mediaPath, MediaUsedByType.GW);
                updateMediaMountState(mediaPath, MediaMountState.MOUNTED_GW);
            }

        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.CHANGING_GW) {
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
            // Removal is reported to the owner that held the medium: the CHEETAH side for its
            // mounted, changing-to-GW and unmounting states, and the GW side for the mirror set.
            // States still mounting only update the view. In every case the state ends at
            // UNMOUNTED.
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
            // The media conflict announce is withdrawn only when the removed medium is the one
            // recorded as conflicting and the announce is still in the list.
            if (mConflictControllerMediaPath.equals(mediaPath)
                    && mAnnouceDispList.contains(AnnounceDispType.MEDIA_CONFLICT)) {
                sendAnnounceDispMediaConflict(false);
            }

        } else if (Intent.ACTION_MEDIA_NOFS.equals(action)) {
            MediaMountState mediaMountState = getMediaMountState(mediaPath);
            if (mediaMountState == MediaMountState.MOUNTING_CHEETAH) {
                notifyMounted(true, mediaPath, MediaUsedByType.CHEETAH);
                updateMediaMountState(mediaPath, MediaMountState.NG_MOUNTED_CHEETAH);
            }

        }

    }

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

    /**
     * Any pending task for the slot is removed first, so at most one timeout per slot is queued
     * and a new call restarts the 20000 ms wait. Paths other than SD and USB are logged and
     * ignored.
     */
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

    /**
     * Unknown paths read as UNMOUNTED, so callers never receive null. The null check in
     * onMediaSlotInfoChanged therefore never fires for this method.
     */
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

    /**
     * Unknown paths are logged, but the timeout, filter, view and slot waiting steps still run
     * with that path.
     */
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

        // This runs before the filter map and the view are updated, so the 20 second timeout is
        // already armed or cancelled when listeners react to the new state.
        changeTimeupWaitingMountTask(mediaPath, state);

        // Only settled states reset the wakeup filter to NORMAL. Intermediate states keep any
        // PRE_FILTER or FILTERED mark, so the filtering of ATTACH events lasts for the whole mount
        // sequence.
        if (state == MediaMountState.MOUNTED_CHEETAH || state == MediaMountState.MOUNTED_GW
                || state == MediaMountState.NG_MOUNTED_CHEETAH
                || state == MediaMountState.UNMOUNTED) {
            mWakeupMountFilterMap.put(mediaPath, MediaMountFilterState.NORMAL);
        }

        mMediaViewStateManager.notifyMediaMountStateChanged(mediaPath, state);

        checkMediaSlotWaiting(mediaPath);

        // Sleep readiness is tracked per slot: a slot counts as ready only when it is UNMOUNTED,
        // and any other state, including NG_MOUNTED_CHEETAH, withdraws readiness.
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

    private void changeTimeupWaitingMountTask(String mediaPath, MediaMountState state) {
        Log.i(TAG, "changeTimeupWaitingMountTask mediaPath=" + mediaPath + " state=" + state);
        // Without the TopMFP icon registration, no timeout is ever armed or cancelled, so a medium
        // stuck in MOUNTING_GW stays there.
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
        // Only MOUNTING_GW arms the timeout. If no SHARED event arrives within 20000 ms,
        // TimeupWaitingMountTask forces the slot to UNMOUNTED.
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

    /**
     * Unknown paths read as NONE, so they never appear to be waiting.
     */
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

    /**
     * Unknown paths are logged and not stored.
     */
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

}
