package jp.co.velralio.advop.monitorservice.panel;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.command.SystemResetInfo;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventDispCheetahHome;
import jp.co.velralio.advop.monitorservice.event.EventEngineOffTop;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetChangeDispAns;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetInfo;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServer;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.led.LedController;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.led.PatliteLedController;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedController;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.prefs.FileHddInfoHolder;
import jp.co.velralio.advop.monitorservice.panel.prefs.HddInfoHolder;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.PowerServerClient;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.tools.SingleTimer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Several interfaces are implemented by this one object, so the constructor registers it with
 * several managers and with itself as both panel-state server and client.
 */
@SuppressWarnings({
    "unused", "deprecation"
})
public class PanelFacade implements PanelServerClient, LedServer, DispServer, HddServer, HddClient,
        PowerFacade.PowerStateListener, PowerModeListener, PanelManagerListener, PanelStateServerClient,
        PanelStateListener, NetworkFacade.NetworkStateListener, AuthServerClient {

    private static final String TAG = MonitorUtils.getTag("PanelF");

    private PowerServerClient mPowerServerClient;
    private AppliOfflineServer mAppliOfflineServer;

    private ComponentName mDispOwner;
    private Set<AnnounceDispType> mAnnouceDispList;
    private Set<StateInfoDispType> mStateInfoDispList;

    private boolean mIsEnableSettingPrimacyAppliTimer;
    private int mSettingPrimacyAppliTimerSec;

    private enum MediaConnectState { INDEFINITE_STATE, NOT_CONNECT, CONNECT };

    private String mSystemResetDispPackageName;
    private String mSystemResetDispClassName;
    private MediaConnectState mHddConnectState;
    private MediaConnectState mRamdiskConnectState;
    private ControllerManager.MountTarget mMountTarget;

    private ControllerManager mControllerManager;
    private ApplicationManager mApplicationManager;
    private ResourceServer mResourceServer;
    BlockingQueue<MonitorServiceEvent> mQueue;
    Handler mHandler;

    public final MediaControllerWrapper mMediaController;

    LedController mFaxLed;
    TwinLedController mStateLed;
    PatliteLedController mPatliteLed;

    private HddInfoHolder mHddInfoHolder;

    enum PrepareSleep {
        HDD_MOUNT,
    }

    enum PreviousSleep {
        WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT,
        SD_UNMOUNT,
        USB_UNMOUNT,
    }

    // オーバーレイ登録クラス
    private class OverlayRegistrant{
        private final OverlayType type;
        private final String id;
        private final int level;

        public OverlayRegistrant(OverlayType type, String id, int level){
            this.type = type;
            this.id = id;
            this.level = level;
        }

        public OverlayType getType(){
            return type;
        }

        public String getId(){
            return id;
        }

        public int getLevel(){
            return level;
        }

        @Override
        public boolean equals(Object obj){
            boolean ret = false;

            if(obj instanceof OverlayRegistrant){
                // idをキーに見るため
                String regId = ((OverlayRegistrant)obj).getId();

                if(regId != null && regId.equals(id)){
                    ret = true;
                }
            }

            return ret;
        }

        @Override
        public int hashCode(){
            // This stays consistent with equals by hashing only the id. A null id hashes to 0.
            int ret = 0;

            if(id != null){
                ret = id.hashCode();
            }

            return ret;
        }
    }

    // オーバーレイ登録クラスのリスト
    private List<OverlayRegistrant> overlayRegistrantList;
    private OverlayRegistrant currentOverlayRegistrant;
    private UserDisplay mUserDisplay;

    private IPanelStateClient<Void, PrepareSleep,PreviousSleep> mIPanelStateClient;
    private final VoldStateChecker mVoldStateChecker;
    private final TouchPanelCalibrationCorrector mTouchPanelCalibrationCorrector;
    private final DeviceIdManager mDeviceIdManager;
    private final MediaViewStateManager mMediaViewStateManager;
    private final MediaSlotSetting mMediaSlotSetting;
    private SingleTimer mOriginalSystemResetTimer;

    private final SCErrorManager mSCErrorManager;

    public PanelFacade(ControllerManager controllerManager,
                       ApplicationManager applicationManager,
                       ResourceServer resourceServer,
                       StorageManager storageManager,
                       BlockingQueue<MonitorServiceEvent> queue,
                       Handler handler) {

        // Insertion-ordered sets keep the logged display lists in the order the types were
        // switched on. Adding a type that is already present does not change that order.
        mAnnouceDispList = new LinkedHashSet<DispServer.AnnounceDispType>();
        mStateInfoDispList = new LinkedHashSet<DispServer.StateInfoDispType>();

        // Until the first valid timer notification arrives, the timer is disabled and the seconds
        // are -1.
        mIsEnableSettingPrimacyAppliTimer = false;
        mSettingPrimacyAppliTimerSec = -1;

        // Intent.ACTION_MAIN is the default target for both the package and the class.
        // recvAdvopOwnerForceTransition replaces them.
        mSystemResetDispPackageName = Intent.ACTION_MAIN;
        mSystemResetDispClassName = Intent.ACTION_MAIN;
        mHddConnectState = MediaConnectState.INDEFINITE_STATE;
        mRamdiskConnectState = MediaConnectState.INDEFINITE_STATE;
        mMountTarget = ControllerManager.MountTarget.HDD;

        // Fields given default values above are set before this check, but the object is unusable
        // if the check throws. controllerManager is not part of this check.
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

        mMediaController = new MediaControllerWrapper(storageManager, this);

        // The three LED controllers pass the same two "500" values to different sysfs LED
        // directories.
        mFaxLed = new LedController("/sys/class/leds/led4/",
                                    "500",
                                    "500");
        mStateLed = new TwinLedController("/sys/class/leds/led3/",
                                          "500",
                                          "500");
        mPatliteLed = new PatliteLedController("/sys/class/leds/led5/",
                                               "500",
                                               "500");

        // The HDD holder is the start-up default. setFileInfoHoler may replace it once the system
        // configuration is known.
        mHddInfoHolder = new FileHddInfoHolder("/data/ricoh/monitorservice/",
                "RetrieveRemoveAplicationDataFromHdd");

        overlayRegistrantList = new ArrayList<OverlayRegistrant>();
        // The list always starts with a SYSTEM entry that has an empty id and level -1, and that
        // entry is also the current one.
        currentOverlayRegistrant = new OverlayRegistrant(OverlayType.SYSTEM, "", -1);
        overlayRegistrantList.add(currentOverlayRegistrant);

        mUserDisplay = new UserDisplay(mApplicationManager);

        PanelStateServer panelStateServer = ServerManagerHolder.getPanelStateServer();
        panelStateServer.registPanelStateClient(this);
        registPanelStateServer(panelStateServer);

        // The client is named "PanelF". Every PrepareSleep and PreviousSleep item is marked ready
        // further down, so this facade never holds back the sleep steps at start-up.
        mIPanelStateClient = new IPanelStateClient<Void, PrepareSleep, PreviousSleep>("PanelF", null, PrepareSleep.HDD_MOUNT, PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT);
        registPanelStateClient(mIPanelStateClient);
        mIPanelStateClient.registPanelStateServer(this);
        mVoldStateChecker = new VoldStateChecker(handler, mMediaController, this);
        mTouchPanelCalibrationCorrector = new TouchPanelCalibrationCorrector();
        mDeviceIdManager = new DeviceIdManager();

        mMediaViewStateManager = new MediaViewStateManager(this, mApplicationManager, mHandler);
        mMediaSlotSetting = new MediaSlotSetting(this, mApplicationManager);


        mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.HDD_MOUNT, true);
        mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.WIRELESS_INTERFACE_DISABLE_FOR_QUICKBOOT, true);
        mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.SD_UNMOUNT, true);
        mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.USB_UNMOUNT, true);

        ServerManagerHolder.getPanelStateManager().registPanelStateListener(this);

        ServerManagerHolder.getPowerStateManager().registPowerStateListener(this);
        ServerManagerHolder.getPowerModeManager().registPowerModeListener(this);

        // From here on the panel manager is reachable through ServerManagerHolder, so every field
        // it relies on is set before this call.
        ServerManagerHolder.setPanelManager(this);

        ServerManagerHolder.getNetworkStateManager().registNetworkStateListener(this);

        mOriginalSystemResetTimer = new SingleTimer(TAG);

        mApplicationManager.getSuppressSleepReq();

        mSCErrorManager = new SCErrorManager();

        // This runs last, so the handler and everything else it may touch already exist.
        startAdjstStartUp();
    }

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

    @Override
    public void setStartActivityInfo(ComponentName compName) {
        mDispOwner = compName;
    }

    @Override
    public ComponentName getStartActivityInfo() {
        return mDispOwner;
    }

    @Override
    public void recvDispCheetahHome(EventDispCheetahHome dispCheetahHome){
        Log.i(TAG, "send DispCheetahHome");
        mApplicationManager.sendDispCheetahHome(dispCheetahHome);
    }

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

    @Override
    public synchronized Set<AnnounceDispType> getAnnounceDisp() {
        // This returns the live set itself, not a copy. The lock is held only while the reference
        // is returned.
        return mAnnouceDispList;
    }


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

    @Override
    public void notifyPrimacyAplTimer(ParamSolPowerInfo paramSolPowerInfo) {
        // Either value may be null. In that case nothing changes and the previous timer setting
        // stays.
        Double settingRaw = paramSolPowerInfo.getPrimacyAplSetting();
        Double secRaw = paramSolPowerInfo.getPrimacyAplTimer();

        Log.i(TAG,"SystemReset Timer Setting");

        if(settingRaw == null || secRaw == null) {
            Log.e(TAG,"Param is null : settingRaw["+settingRaw+"], secRaw["+secRaw+"]");
            return;
        }

        // Only a setting of exactly 1 enables the timer. The seconds are truncated, for example
        // 30.9 becomes 30.
        boolean isEnable = (1 == settingRaw.doubleValue());
        int sec = (int)secRaw.doubleValue();
        Log.i(TAG,"Setting : isEnable["+isEnable+"], ["+sec+"]");

        setPrimacyAplTimer(isEnable, sec);
    }

    @Override
    public void notifySystemConfiguration(Sysconfig sysconfig) {
        // The value 1 means connected and any other number means not connected. A null value keeps
        // the previous state.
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
        // The mount target must be worked out before the holder is chosen, because
        // setFileInfoHoler reads it.
        setDiskMountTarget();
        setFileInfoHoler();
    }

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

    // RAM_DISK is chosen only when the HDD is known to be absent and the RAM disk is known to be
    // present. Every other combination falls back to HDD.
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

    // Each call creates a new holder for the current target, so the RAM disk and the HDD use
    // separate files in the same directory.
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


    // mPowerServerClient must be set through setPowerClient before a non-failure reset arrives. A
    // failure is forwarded whatever the power mode.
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

    public void recvCheetahSystemResetInfo(EventSystemResetInfo systemReset) {
        recvSystemResetInfo(systemReset);
    }

    // This is shared by controller and Cheetah events. The event's owner is passed on only for a
    // time-up.
    public void recvSystemResetInfo(EventSystemResetInfo systemResetInfo) {
        SystemResetInfo.Mode mode = systemResetInfo.getSystemResetInfo().getMode();

        if(mode == null) {
            Log.w(TAG,"SystemResetInfo : Unknown mode");
            return;
        }

        // 先頭のモードはタイムアップ、2番目は画面遷移
        switch(mode.ordinal()) {
            case 0:
                mApplicationManager.sendSystemResetTimeUp(systemResetInfo.getOwner(), systemResetInfo.getSystemResetInfo().getInterruptRaw());
                // On time-up, touch calibration is corrected and any media dialog is aborted after
                // the application manager has been told.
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
        // With the legacy UI as the target, the change happens at once as non-interrupt, without
        // asking the applications.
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

    @Override
    public void recvSystemResetChangeDispAns(EventSystemResetChangeDispAns systemResetChangeDispAns) {
        boolean ans = systemResetChangeDispAns.getAns();
        Log.i(TAG,"EventSystemResetChangeDispAns : ans["+ans+"]");
        // A false answer leaves the display as it is.
        if(ans){
            doSystemResetChangeDisp(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());
        }
    }

    public void recvEngineOffTop(EventEngineOffTop eventEngineOffTop){
        Log.i(TAG,"EngineOffTop");
        doSystemResetChangeDisp(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());
    }

    @Override
    public void doSystemResetChangeDisp(Integer interrupt) {
        // The current package and class targets are used, so a forced transition earlier changes
        // where every later reset goes. The media-conflict announcement is cleared each time.
        mApplicationManager.sendSystemResetChangeDisp(mSystemResetDispPackageName, mSystemResetDispClassName, interrupt);
        sendAnnounceDispMediaConflict(false);
    }

    @Override
    public void recvAdvopOwnerForceTransition() {
        Log.i(TAG,"Set SystemResetDisp OCS");
        // This only sets the target and clears the media-conflict announcement. The display change
        // itself happens on the next reset request.
        mSystemResetDispPackageName = "jp.co.velralio.advop.legacy";
        mSystemResetDispClassName = "jp.co.velralio.advop.legacy.act.LCDActivity";
        sendAnnounceDispMediaConflict(false);
    }

}
