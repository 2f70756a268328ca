package jp.co.velralio.advop.monitorservice.panel;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventMediaAction;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAsk;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUsedByAns;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAns;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventTwinLedWrite;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedNo;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper.Type;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelFacade
        implements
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

    enum MediaMountWaitingState {
        NONE,
        WAITING_MOUNT,
        WAITING_UNMOUNT
    }

    /**
     * Static, so it is shared by every instance, as are the two mount states below.
     */
    private static String mConflictControllerMediaPath = "";

    private static MediaMountState mMountStateSD = MediaMountState.UNMOUNTED;
    private static MediaMountState mMountStateUSB = MediaMountState.UNMOUNTED;

    /**
     * Media-mount state that was in on waking up
     */
    private Map<String, Boolean> mWakeupMediaMountStateMap = new HashMap<String, Boolean>();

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
     * Per-path wakeup filter; paths with no entry are treated as not filtered.
     */
    private Map<String, MediaMountFilterState> mWakeupMountFilterMap = new HashMap<String, MediaMountFilterState>();

    /**
     * -1 means no valid answer yet, so the first real answer always counts as a change.
     */
    private int mPastOcsResponce = -1;
    private int mOcsIllegalAnsCount = 0;

    private ApplicationManager mApplicationManager;
    public final MediaControllerWrapper mMediaController;
    private final VoldStateChecker mVoldStateChecker;
    private final MediaViewStateManager mMediaViewStateManager;
    private final MediaSlotSetting mMediaSlotSetting;

    /**
     * Runs a deferred mount or unmount once the medium leaves a transitional state; in
     * transitional states the waiting request is kept for a later call.
     */
    private void checkMediaSlotWaiting(String mediaPath) {
        MediaMountState state = getMediaMountState(mediaPath);
        MediaMountWaitingState waitingState = getMediaMountWaitingState(mediaPath);
        if (state == null || waitingState == null) {
            return;
        }

        // A waiting request that already matches the state is dropped without action, e.g.
        // WAITING_MOUNT while mounted.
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

    /**
     * Only the SD and USB paths are reported; any other path is logged and dropped.
     */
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
        mApplicationManager.recvMediaSlotInfoAsk(mediaSlotInfoAsk);
    }

    /**
     * {@inheritDoc}
     * @param mediaSlotInfoAns
     */
    @Override
    public void recvMediaSlotInfoAns(EventMediaSlotInfoAns mediaSlotInfoAns) {
        mMediaSlotSetting.onNotifyMediaSlotInfo(
                mediaSlotInfoAns.getMediaPath(), mediaSlotInfoAns.getEnable());
    }

    /**
     * Handles an attached media
     *
     * @param mediaPath The path of media
     */
    public void recvMediaAttached(String mediaPath) {
        if (mediaPath == null) {
            Log.e(TAG, "recvMediaAttached media path is null.");
        } else if (mMediaSlotSetting.isEnable(mediaPath)) {// Judge whether the media slot is enabled or not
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
        // While the legacy app is in front the media goes straight to GW without asking
        // applications.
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
        final String reqAppName = mediaUsedByAns.getAppName();
        final String mediaPath = mediaUsedByAns.getMediaPath();
        // A late answer for a medium already pulled out is dropped so no mount starts on an empty
        // slot.
        if (getMediaMountState(mediaPath) == MediaMountState.UNMOUNTED) {
            Log.i(TAG, "media[" + mediaPath + "] is already removed.");
            return;
        }

        boolean useCheetah = false;

        // A malformed answer, no answer ("NO_RESPONCE") or an explicit CHEETAH choice all fall
        // back to a Cheetah mount; only a valid GW choice goes to mass storage.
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
        mMediaViewStateManager.recvPressedMediaButton();
    }

    /**
     * {@inheritDoc}
     * @param mediaUnmountAns
     *            Charge-top Unmount answer notification event
     */
    @Override
    public void recvMediaUnmountAns(EventMediaUnmountAns mediaUnmountAns) {
        mMediaViewStateManager.recvMediaUnmountAns(mediaUnmountAns);
    }

    enum RequestMediaMountResult {
        OK, NG, WAIT
    }

    /**
     * To mount the media
     *
     * @param mediaPath Path of the media to mount
     * @return Mount-request's result
     */
    public RequestMediaMountResult requestMediaMounting(String mediaPath) {
        MediaMountState state = getMediaMountState(mediaPath);
        Log.i(TAG, "requestMounting path[" + mediaPath + "] state[" + state + "]");

        final RequestMediaMountResult result;
        switch (state) {
        case UNMOUNTED:
            final String extState = mMediaController.getExternalStorageState(mMediaController
                    .getMediaType(mediaPath));

            // The MEDIA_ATTACH action is replayed so the normal attach path runs; any other OS
            // state is treated as the media having been removed.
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
            // WAIT tells the caller a transition is under way and the request should be retried
            // once it ends.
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
        boolean ret = true;
        MediaMountState state = getMediaMountState(mediaPath);
        Log.i(TAG, "requestUnmounting path[" + mediaPath + "] state[" + state + "]");

        switch (state) {
        // Unmounting an unmounted medium counts as success.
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
        // An NG-format medium was never mounted as a volume, so only the Cheetah users are told
        // and the state reset.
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
                // -1 is accepted without conversion; any other value must map to a MediaUsedByType
                // or the answer is rejected.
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

    private void enableMediaController(String mediaPath) {
        {
        // Starts as the SD path and swaps to USB when the request is for SD, so it always names
        // the other slot.
        String usedByGwMedia = MediaControllerWrapper.Type.SD_CARD.getPath();
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
            usedByGwMedia = MediaControllerWrapper.Type.USB_MEMORY.getPath();
        }
        // Only one medium may be exposed to GW as mass storage at a time, so the other slot's
        // state decides; when it is taken, the conflict notice is shown and this medium falls back
        // to a Cheetah mount.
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
            // Remembered so the conflict can be tied to this medium until the notice is withdrawn,
            // which resets it to an empty string.
            mConflictControllerMediaPath = mediaPath;

            // Mounts to use by cheetah
            mMediaController.mountVolume(mediaPath);
            updateMediaMountState(mediaPath, MediaMountState.MOUNTING_CHEETAH);
        }
        }
    }

    private void sendAnnounceDispMediaConflict(boolean isShow) {
        // Broadcast to GW
        mApplicationManager.sendAnnounceDispMediaConflict(isShow);
        // Send UI
        if (isShow == false) {
            setAnnounceDisp(DispServer.AnnounceDispType.MEDIA_CONFLICT, isShow);
            mConflictControllerMediaPath = "";
        }
    }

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

        // Every state but MOUNTED_GW, including unmounted and transitional ones, reports Cheetah
        // as the target.
        return (mediaMountState == MediaMountState.MOUNTED_GW) ? MediaUsedByType.GW : MediaUsedByType.CHEETAH;
    }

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

        // A medium exposed to GW has no path usable here, so an empty string is returned.
        if (mediaMountState == MediaMountState.MOUNTED_GW) {
            mediaPath = "";
        }

        return mediaPath;
    }

    @Override
    public String getStorageState(Type mediaType) {
        return mMediaController.getExternalStorageState(mediaType);
    }

    @Override
    public boolean changeMountTarget(Type mediaType, MediaUsedByType mountTarget) {
        final boolean ret;

        final String mediaPath = mediaType.getPath();
         // Switching to GW is refused while the other medium is mounted by or changing to GW.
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
                if (state == MediaMountState.MOUNTED_CHEETAH) {
                    mMediaController.unmountVolume(mediaPath);
                    updateMediaMountState(mediaPath, MediaMountState.CHANGING_GW);
                } else if (state == MediaMountState.NG_MOUNTED_CHEETAH) {
                    // The NG-format medium is moved to GW only if mass storage is not already on
                    // for it; either way the call returns true.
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
            // Moving back to Cheetah is started in any state, with no check of the current one.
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

    private boolean canChangeGWMount(Type mediaType) {
        final boolean ret;
        final Type anotherMeiaType;

        if (mediaType == MediaControllerWrapper.Type.SD_CARD) {
            anotherMeiaType = MediaControllerWrapper.Type.USB_MEMORY;
        } else {
            anotherMeiaType = MediaControllerWrapper.Type.SD_CARD;
        }
        MediaMountState mountState = getMountState(anotherMeiaType);
        // CHANGING_GW counts as taken too, so two media cannot both be on the way to GW.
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

        for (Type mediaType : Type.values()) {
            final String mediaPath = mediaType.getPath();
            Boolean ismounted = mWakeupMediaMountStateMap.get(mediaPath);
            // Only media recorded as mounted before sleep are restored; a missing entry counts as
            // not mounted.
            if (ismounted != null && ismounted) {
                final String extState = mMediaController.getExternalStorageState(mediaType);
                // "nofs" cannot be mounted, so the media is reported as mounted by Cheetah and
                // kept in NG_MOUNTED_CHEETAH; requestMediaUnmounting later clears that state
                // without touching the volume.
                if ("nofs".equals(extState)) {
                    notifyMounted(true, mediaPath, MediaUsedByType.CHEETAH);
                    // The filter starts at PRE_FILTER only for media whose ATTACH was re-sent
                    // here, so the first mount response after wakeup can be told apart from later
                    // ones.
                    updateMediaMountState(mediaPath, MediaMountState.NG_MOUNTED_CHEETAH);
                } else if ("unmounted".equals(extState)) {
                    // Re-attaching while the internal state is not UNMOUNTED would start a second
                    // mount sequence over one already in progress.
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

        // The saved map holds for one wakeup only; clearing it means a later wakeup without a
        // fresh save mounts nothing.
        mWakeupMediaMountStateMap.clear();
    }

    @Override
    public void notifyVoldState(boolean isIdle) {
        // Notify to GW.
        mApplicationManager.notifyVoldState(getVoldState());

        EventTwinLedWrite event = new EventTwinLedWrite();
        event.setAppName("jp.co.velralio.advop.monitorservice");
        event.setLedNo(TwinLedNo.STATE);
        // The state LED is turned off while vold can mount and lit red otherwise.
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
            // Only a valid, changed answer becomes the reference for the next repeat check.
            mPastOcsResponce = ans;
        }

        // Stop asking once the answer has been illegal twice in a row.
        if (mOcsIllegalAnsCount < 2) {
            putNextOcsStateAsk();
        } else {
            Log.e(TAG, "************ LUI is ILLEGAL STATE ************");
        }
    }

}
