/*
 * Connects the monitor service to the apps on the device. Requests from the power, panel, network,
 * media and resource sides go out as Android broadcasts, and the apps' answers come back as events
 * for the service's event loop. An answer takes one of two routes: it is wrapped in a
 * MonitorServiceEvent named by its resource name and put on the BlockingQueue given to the
 * constructor, or it goes through putEvent to the service event handler. Ask-style requests are
 * sent as ordered broadcasts whose final receiver is a handler object that gathers the replies.
 * Queries are passed on to server objects injected through the setters, so the order is:
 * construct, set the servers, then init, and finally end. Several interface methods reject every
 * call by throwing.
 */
package jp.co.velralio.advop.monitorservice.app;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.resources.ApliRegistInfo;
import jp.co.velralio.advop.cats.resources.BootState;
import jp.co.velralio.advop.cats.resources.NfsMountInfo;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.resources.ResourceMap;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.SystemTime;
import jp.co.velralio.advop.cats.resources.TimeZoneSettings;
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
import jp.co.velralio.advop.cats.resources.command.SuppressAns;
import jp.co.velralio.advop.cats.resources.command.SuppressInfo;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.monitorservice.R;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.handler.AllJobStopKeyAcceptAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.AppBroadcastHandler;
import jp.co.velralio.advop.monitorservice.app.handler.AppliOfflineAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.AppliOfflineResultHandler;
import jp.co.velralio.advop.monitorservice.app.handler.IntShiftAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.JobStopKeyAcceptAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.MediaSlotInfoAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.MediaUnmountAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.MediaUsedByAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.NetworkDisconnectConfirmHandler;
import jp.co.velralio.advop.monitorservice.app.handler.OcsStateAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.PanelStateAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.PanelStateResultHandler;
import jp.co.velralio.advop.monitorservice.app.handler.PowerModeAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.PowerModeResultHandler;
import jp.co.velralio.advop.monitorservice.app.handler.PrepareNetworkDisconnectHandler;
import jp.co.velralio.advop.monitorservice.app.handler.ShutdownAskHandler;
import jp.co.velralio.advop.monitorservice.app.handler.SystemResetChangeDispAskHandler;
import jp.co.velralio.advop.monitorservice.event.AbstractEvent;
import jp.co.velralio.advop.monitorservice.event.EventAdvopOwnerForceTransition;
import jp.co.velralio.advop.monitorservice.event.EventApplicationInstalled;
import jp.co.velralio.advop.monitorservice.event.EventApplicationUninstalled;
import jp.co.velralio.advop.monitorservice.event.EventCancelAdvopOwnerForceTransition;
import jp.co.velralio.advop.monitorservice.event.EventCerState;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventDispCheetahHome;
import jp.co.velralio.advop.monitorservice.event.EventEngineOffTop;
import jp.co.velralio.advop.monitorservice.event.EventGetSuppressSleepAns;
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
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAsk;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAsk;
import jp.co.velralio.advop.monitorservice.event.EventMediaUsedByAns;
import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirm;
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
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnect;
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnectAns;
import jp.co.velralio.advop.monitorservice.event.EventPressedMediaButton;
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
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServer;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServerClient;
import jp.co.velralio.advop.monitorservice.network.NetworkServer;
import jp.co.velralio.advop.monitorservice.network.NetworkServerClient;
import jp.co.velralio.advop.monitorservice.panel.AuthClient;
import jp.co.velralio.advop.monitorservice.panel.DispServer;
import jp.co.velralio.advop.monitorservice.panel.HddClient;
import jp.co.velralio.advop.monitorservice.panel.HddServer;
import jp.co.velralio.advop.monitorservice.panel.PanelFacade;
import jp.co.velralio.advop.monitorservice.panel.PanelListener;
import jp.co.velralio.advop.monitorservice.panel.PanelServer;
import jp.co.velralio.advop.monitorservice.panel.PanelServerClient;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedNo;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.power.PowerServerClient;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServerClient;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.resource.ResourceServerClient;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Because it implements DispServer, HddServer, LedServer and the other listener interfaces itself,
 * this object can be handed out wherever those types are expected. Most DispServer and HddServer
 * calls are simply forwarded to the instances given to setDispServer and setHddServer. Nested
 * types of these interfaces, such as AnnounceDispType and StateInfoDispType, are inherited
 * members, so the class can use them without qualification.
 */
public class ApplicationManager implements
PowerServerClient, PowerPanelServerClient, AppliOfflineServerClient,
NetworkServerClient, ResourceServerClient,
PanelServerClient, PanelStateListener, LedServer, DispServer, HddServer, PanelListener, AuthClient
{
    /**
     * Being private, this constructor forces every caller through the checking constructor below,
     * so mContext and mQueue can never be left null by construction.
     */
    private ApplicationManager()
    {
    }

    /**
     * Only context and queue are checked. The handler argument is stored unchecked as mHandler,
     * but killProcess and NotifyBootConditionReceiver later post delayed retries on it, so it must
     * be non-null whenever those paths run. The handler objects built here hold a reference to
     * this half-built manager; they only use it after the constructor returns, when the server
     * fields may still be unset.
     */
    public ApplicationManager(Context context, BlockingQueue<MonitorServiceEvent> queue, Handler handler)
    {
        // An explicit NullPointerException here makes a wrong setup fail at construction time
        // rather than on the first broadcast or queue put.
        if (context == null || queue == null) { throw new NullPointerException("On ApplicationManager"); }

        mContext = context;
        mQueue = queue;
        mHandler = handler;
        // The no-argument Handler constructor binds to the Looper of the calling thread and throws
        // if that thread has none. The constructor must therefore run on a Looper thread, and
        // every handler built below runs its callbacks on that same thread.
        mLocalHandler = new Handler();

        // These handler instances are created once and reused for every later ask of their kind,
        // so repeated asks of one kind share a single handler object and its state.
        mPowerModeAskHandler = new PowerModeAskHandler(this, mLocalHandler);
        mPowerModeResultHandler = new PowerModeResultHandler(this, mLocalHandler);

        mPanelStateAskHandler = new PanelStateAskHandler(this, mLocalHandler);
        mPanelStateResultHandler = new PanelStateResultHandler(this, mLocalHandler);

        mShutdownAskHandler = new ShutdownAskHandler(this, mLocalHandler);
        mAppliOfflineAskHandler = new AppliOfflineAskHandler(this, mLocalHandler);
        // Unlike its neighbours, this handler is given only the local Handler and no reference to
        // the manager.
        mAppliOfflineResultHandler = new AppliOfflineResultHandler(mLocalHandler);
        mPrepareNetworkDisconnectHandler = new PrepareNetworkDisconnectHandler(this, mLocalHandler);
        mNetworkDisconnectConfirmHandler = new NetworkDisconnectConfirmHandler(this, mLocalHandler);

        mSystemResetChangeDispAskHandler = new SystemResetChangeDispAskHandler(this, mLocalHandler);
        mIntShiftAskHandler = new IntShiftAskHandler(this, mLocalHandler);
        mJobStopKeyAcceptAskHandler = new JobStopKeyAcceptAskHandler(this, mLocalHandler);
        mAppBroadcastHandler = new AppBroadcastHandler(this, mLocalHandler);

        // Registering here means panel state callbacks can arrive before the setXxxServer calls
        // have run, while the server fields are still null.
        ServerManagerHolder.getPanelStateManager().registPanelStateListener(this);
    }

    /**
     * Each setter rejects null with a NullPointerException, so once a field is set it stays
     * non-null. Until its setter has run, any method that delegates to that server would
     * dereference null. The power server backs getNowPowerMode and recvControllerStateRequest.
     */
    public void setPowerServer(PowerServer powerServer)
    {
        if (powerServer == null) { throw new NullPointerException("setPowerServer"); }
        mPowerServer = powerServer;
    }

    /**
     * mNetworkServer receives the three high-speed controller communication calls unchanged.
     */
    public void setNetworkServer(NetworkServer networkServer)
    {
        if (networkServer == null) { throw new NullPointerException("setNetworkServer"); }
        mNetworkServer = networkServer;
    }

    /**
     * mPanelServer answers the foreground-app queries, recvGetDisableDispChange,
     * getEmmcErasedBlockCount and the no-argument recvTopMfpiconRegisted.
     */
    public void setPanelServer(PanelServer panelServer)
    {
        if (panelServer == null) { throw new NullPointerException("setPanelServer"); }
        mPanelServer = panelServer;
    }

    /**
     * mDispServer backs the start-activity info, announce and state-info display settings, and
     * every media mount query.
     */
    public void setDispServer(DispServer dispServer)
    {
        if (dispServer == null) { throw new NullPointerException("setDispServer"); }
        mDispServer = dispServer;
    }

    /**
     * mHddServer answers the ramdisk and HDD availability queries, the mount state query and
     * setCanAccessHdd.
     */
    public void setHddServer(HddServer hddServer)
    {
        if (hddServer == null) { throw new NullPointerException("setHddServer"); }
        mHddServer = hddServer;
    }

    /**
     * mResourceServer supplies the language code, machine destination, color models and job stop
     * target.
     */
    public void setResourceServer(ResourceServer resourceServer)
    {
        if (resourceServer == null) { throw new NullPointerException("setResourceServer"); }
        mResourceServer = resourceServer;
    }

    /**
     * mPowerPanelServer answers recvPanelStateRequest and recvGetPanelState.
     */
    public void setPowerPanelServer(PowerPanelServer powerPanelServer)
    {
        if (powerPanelServer == null) { throw new NullPointerException("setPowerPanelServer"); }
        mPowerPanelServer = powerPanelServer;
    }

    /**
     * Registers the shared AppBroadcastHandler with the filter it builds for itself, so app
     * broadcasts reach this manager only after init. getReceiver hands out this same receiver
     * object.
     */
    public void init()
    {
        IntentFilter intentFilter = mAppBroadcastHandler.createIntentFilter();
        mContext.registerReceiver(mAppBroadcastHandler, intentFilter);
    }

    public void end()
    {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so end must come after a matching init and must not be called twice.
        mContext.unregisterReceiver(mAppBroadcastHandler);
    }

    @Override
    public void recvBootState(BootState monitorServiceState)
    {
        // Every call throws UnsupportedOperationException; this object does not take boot states.
        throw new UnsupportedOperationException("setRejectPowerMode");
    }

    private static final String INTENT_ACTION_CONTROLLER_REBOOTED = "jp.co.velralio.advop.monitorservice.CONTROLLER_REBOOTED";

    /**
     * Plain broadcast with no extras, sent once the controller has rebooted.
     */
    public void notifyControllerRebooted()
    {
        Log.i(TAG, "Broadcast notifyControllerRebooted to Apps");
        Intent intent = new Intent(INTENT_ACTION_CONTROLLER_REBOOTED);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void recvTopMfpiconRegisted(EventTopMfpiconRegisted eventTopMfpiconRegisted)
    {
        Log.i(TAG_RECEIVER, "Entry TopMfpiconRegisted to MonitorService");
        // This is the pattern for queued answers: the event is wrapped with its resource name so
        // the consumer of mQueue can dispatch on the name. BlockingQueue.put waits while the queue
        // is full. If the wait is interrupted, the stack trace is printed and the event is never
        // queued.
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventTopMfpiconRegisted.getResourceName());
        monitorServiceEvent.setObject(eventTopMfpiconRegisted);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvTouchEnergySaveButton(EventTouchEnergySaveButton eventTouchEnergySaveButton)
    {
        Log.i(TAG_RECEIVER, "Entry TouchEnergySaveButton to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventTouchEnergySaveButton.getResourceName());
        monitorServiceEvent.setObject(eventTouchEnergySaveButton);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts INTENT_ACTION_DO_ENERGY_SAVE. The boolean tells receivers, under the
     * notify_controller key, whether the controller should also be told.
     */
    public void sendDoEnergySave(boolean notifyToController)
    {
        Log.i(TAG, "Broadcast DoEnergySave to LUI : isNotifyToController[" + notifyToController + "]");
        Intent intent = new Intent(INTENT_ACTION_DO_ENERGY_SAVE);
        intent.putExtra(INTENT_EXTRA_KEY_NOTIFY_CONTROLLER, notifyToController);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void setRejectPowerMode(PowerServer.RejectPowerModeReason rejectPowerModeReason, String detailReason, boolean reject, Set<PowerMode> rejectTargetList)
    {
        // Every call throws UnsupportedOperationException, whatever the arguments.
        throw new UnsupportedOperationException("setRejectPowerMode");
    }

    @Override
    public void recvPowerModeAsk(PowerModeAsk powerModeAsk)
    {
        // The reused PowerModeAskHandler both builds the outgoing intent and is the final receiver
        // of the ordered broadcast, so the replies the apps put into the result extras come back
        // to it. A new empty Bundle is passed as the starting extras for each ask.
        Intent intent = mPowerModeAskHandler.startBroadCastTask(powerModeAsk);
        Log.i(TAG, "Ordered Broadcast PowerModeAsk to Apps");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mPowerModeAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvPowerModeAns(PowerModeAns powerModeAns)
    {
        Log.i(TAG_RECEIVER, "Entry PowerModeAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(PowerModeAns.getResourceName());
        monitorServiceEvent.setObject(powerModeAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvPowerModeResult(PowerModeResult powerModeResult)
    {
        // The PowerModeResult is sent as a sticky ordered broadcast. It stays available to
        // receivers registered later until removePowerModeResult removes it, and the result
        // handler still gets the final result of the ordered delivery.
        Intent intent = mPowerModeResultHandler.startBroadCastTask(powerModeResult);
        Log.i(TAG, "Sticky Ordered Broadcast PowerModeResult to Apps");
        ServerManagerHolder.sendMyStickyOrderedBroadcast(intent, mPowerModeResultHandler, null, 0, null, null);
    }

    public void removePowerModeResult()
    {
        Log.i(TAG, "Removed Sticky Ordered Broadcast PowerModeResult");
        // A sticky broadcast is removed by matching the intent given here, so this action string
        // must stay equal to the action of the intent sent from recvPowerModeResult, or the old
        // result stays sticky.
        ServerManagerHolder.removeMyStickyBroadcast(new Intent("jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT"));
    }

    @Override
    public void recvPowerModeResultAns(PowerModeResultAns powerModeResultAns)
    {
        Log.i(TAG_RECEIVER, "Entry PowerModeResultAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(PowerModeResultAns.getResourceName());
        monitorServiceEvent.setObject(powerModeResultAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public PowerModeListener.ControllerPowerMode getNowPowerMode()
    {
        // Pure delegation; the call fails unless setPowerServer has been called.
        return mPowerServer.getNowPowerMode();
    }

    @Override
    public void notifyParamSolPowerInfo(ParamSolPowerInfo commParamSolInfo)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recvControllerStateRequest(EventControllerStateRequest controllerStateRequest)
    {
        Log.i(TAG_RECEIVER, "EventControllerStateRequest Now");
        // Controller state requests are handed straight to the power server; its answer comes back
        // later through recvControllerStateRequestAns.
        mPowerServer.recvControllerStateRequest(controllerStateRequest);
    }

    @Override
    public void recvSystemStatusRequest(EventSystemStatusRequest systemStatusRequest)
    {
        // Both system status calls here throw UnsupportedOperationException on every call.
        throw new UnsupportedOperationException();
    }

    @Override
    public void recvSystemStatusRequestAns(EventSystemStatusRequestAns systemStatusRequestAns)
    {
        throw new UnsupportedOperationException();
    }

    private static final String INTENT_ACTION_SYSTEM_STATE_REQUESTED = "jp.co.velralio.advop.monitorservice.SYSTEM_STATE_REQUESTED";
    private static final String INTENT_EXTRA_KEY_SYSTEM_STATE_REQUESTED_STATE = "STAT";
    // The list index is the value sent in the broadcast
    private static final List<EventControllerStateRequest.State> mIntentExtraValueSystemStateRequestedState =
            new ArrayList<EventControllerStateRequest.State>(){
        // An anonymous subclass of the serializable ArrayList declares its own serialVersionUID to
        // give a fixed serial form.
        private static final long serialVersionUID = 1L;
    {
        // Each add uses an explicit index equal to the current size, so the line order fixes the
        // wire values: HEATER_OFF is 0, STANBY is 1 and OPE_ON is 2. Reordering these lines
        // changes what receivers get in the STAT extra.
        add(0, EventControllerStateRequest.State.HEATER_OFF);
        add(1, EventControllerStateRequest.State.STANBY);
        add(2, EventControllerStateRequest.State.OPE_ON);
    }};

    @Override
    public void recvControllerStateRequestAns(EventControllerStateRequestAns controllerStateRequestAns)
    {
        // A broadcast goes out only when the state is in the list and the result is true. For
        // example, OPE_ON with result true gives indexOf 2, and SYSTEM_STATE_REQUESTED is sent
        // with STAT=2. With result false nothing is sent, and a null state gives indexOf -1, which
        // only logs an error.
        boolean isResult = controllerStateRequestAns.isResult();
        EventControllerStateRequest.State requestMode = controllerStateRequestAns.getState();

        int state = mIntentExtraValueSystemStateRequestedState.indexOf(requestMode);
        if (state == -1) {
            // unknown state
            Log.e(TAG, "unknown requestMode(" + requestMode + ")");
        } else {
            if (isResult) {
                // The switch repeats the three list entries. A state added to the list also needs
                // a case here, or it falls to default and no broadcast is sent.
                switch (requestMode) {
                case STANBY:
                case OPE_ON:
                case HEATER_OFF:
                {
                    Log.i(TAG, "Broadcast " + INTENT_ACTION_SYSTEM_STATE_REQUESTED + " to LUI : state[" + requestMode + "(" + state + ")]");
                    Intent intent = new Intent(INTENT_ACTION_SYSTEM_STATE_REQUESTED);
                    intent.putExtra(INTENT_EXTRA_KEY_SYSTEM_STATE_REQUESTED_STATE, state);
                    ServerManagerHolder.sendMyBroadcast(intent);

                    break;
                }
                default:
                    break;
                }
            } else {
                // do nothing
            }
        }
    }

    @Override
    public void recvControllerLcdState(EventControllerLcdState eventControllerLcdState)
    {
        // putEvent looks up the service event handler from ServerManagerHolder on every call
        // instead of using mQueue, so these events take the second path into the event loop.
        putEvent(eventControllerLcdState);
    }

    @Override
    public void recvSystemPowermodeState(EventSystemPowermodeState eventSystemPowermodeState)
    {
        putEvent(eventSystemPowermodeState);
    }

    /**
     * Throws UnsupportedOperationException on every call, as do onTouchEnergySaveButton,
     * notifyControllerPanelState and getControllerPanelState below.
     */
    @Override
    public void notifyPanelOffTimer(int sec)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onTouchEnergySaveButton(EventTouchEnergySaveButton touchEnergySaveButton)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void notifyControllerPanelState(PowerPanelServer.ControllerPanelState state)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public PowerPanelServer.ControllerPanelState getControllerPanelState()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recvPanelStateAsk(EventPanelStateAsk panelStateAsk)
    {
        // Unlike the power mode ask, the starting result extras come from the handler's own
        // getResultBundle rather than from a fresh Bundle, so the handler controls what receivers
        // see first.
        Intent intent = mPanelStateAskHandler.startBroadCastTask(panelStateAsk);
        Log.i(TAG, "Ordered Broadcast to Apps : " + intent.getAction());
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mPanelStateAskHandler, null, 0, null, mPanelStateAskHandler.getResultBundle());
    }

    @Override
    public void recvPanelStateAns(EventPanelStateAns panelStateAns)
    {
        putEvent(panelStateAns);
    }

    @Override
    public void recvPanelStateResult(EventPanelStateResult panelStateResult)
    {
        // Same shape as the panel state ask: the reused result handler builds the intent, supplies
        // the starting extras and receives the final result.
        Intent intent = mPanelStateResultHandler.startBroadCastTask(panelStateResult);
        Log.i(TAG, "Ordered Broadcast to Apps : " + intent.getAction());
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mPanelStateResultHandler, null, 0, null, mPanelStateResultHandler.getResultBundle());
    }

    @Override
    public void recvPanelStateResultAns(EventPanelStateResultAns panelStateResultAns)
    {
        putEvent(panelStateResultAns);
    }

    @Override
    public void recvPanelStateReady(EventPanelStateReady panelStateReady)
    {
        putEvent(panelStateReady);
    }

    @Override
    public PowerPanelServer.PanelStateRequestResult recvPanelStateRequest()
    {
        // Both panel state queries return whatever mPowerPanelServer returns, so
        // setPowerPanelServer must have run.
        return mPowerPanelServer.recvPanelStateRequest();
    }

    @Override
    public PowerPanelServer.PanelState recvGetPanelState()
    {
        return mPowerPanelServer.recvGetPanelState();
    }

    /**
     * Sends GET_PANEL_STATE_RESULT back with the requesting application's name under
     * REQUEST_APPLI_NAME, so each app can pick out its own answer, and the panel state as an int
     * under PANEL_STATE.
     */
    public void sendGetPanelStateResult(String applicationName, int panelState)
    {
        Log.i(TAG, "send GET_PANEL_STATE_RESULT: req=" + applicationName +",s=" + panelState);
        Intent intent = new Intent("jp.co.velralio.advop.monitorservice.GET_PANEL_STATE_RESULT");
        intent.putExtra("REQUEST_APPLI_NAME", applicationName);
        intent.putExtra("PANEL_STATE", panelState);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public static final String INTENT_EXTRA_KEY_PANEL_WAKEUP_INFO_STATE = "STATE";
    private static final Map<EventPanelWakeupInfo.State, Integer> mIntentExtraValuePanelWakeupInfoState =
            new EnumMap<EventPanelWakeupInfo.State, Integer>(EventPanelWakeupInfo.State.class){
        private static final long serialVersionUID = 1L;
    {
        // These are the wire values for the STATE extra: LCD_OFF is 0, LCD_ON is 1 and QUICK_BOOT
        // is 2. A state missing from this map is logged and not broadcast by recvPanelWakeupInfo.
        put(EventPanelWakeupInfo.State.LCD_OFF, 0);
        put(EventPanelWakeupInfo.State.LCD_ON, 1);
        put(EventPanelWakeupInfo.State.QUICK_BOOT, 2);
    }};
    /**
     * Both panel notifications are accepted and ignored.
     */
    @Override
    public void notifyPanelWakeupInfo(EventPanelWakeupInfo.State state)
    {
    }
    @Override
    public void notifyPanelState(PowerPanelServer.PanelState panelState)
    {
    }
    /**
     * Forwards the flag unchanged to the ORIGINAL_PANEL_MANAGEMENT broadcast.
     */
    @Override
    public void onOriginalPanelManagement(boolean enable)
    {
        sendOriginalPanelManagement(enable);
    }
    @Override
    public void recvPanelWakeupInfo(EventPanelWakeupInfo panelWakeupInfo)
    {
        Log.i(TAG, "Broadcast PanelWakeupInfo to Apps");
        // There are two guards before sending: a null state logs an error, and a state missing
        // from the EnumMap logs "unknown". For example, QUICK_BOOT maps to 2 and is sent as
        // PANEL_WAKEUP_INFO with STATE=2. The first log line is written even when nothing is sent.
        EventPanelWakeupInfo.State state = panelWakeupInfo.getWakeupState();
        if (state == null) {
            Log.e(TAG, "state is null");
        } else {
            Integer stat = mIntentExtraValuePanelWakeupInfoState.get(state);
            if (stat == null) {
                // unknown state
                Log.e(TAG, "state is unknown(" + state + ")");
            } else {
                Log.i(TAG, "    state[" + state + "(" + stat + ")]");
                Intent intent = new Intent(INTENT_ACTION_PANEL_WAKEUP_INFO);
                intent.putExtra(INTENT_EXTRA_KEY_PANEL_WAKEUP_INFO_STATE, stat);
                ServerManagerHolder.sendMyBroadcast(intent);
            }
        }
    }
    public static final String INTENT_ACTION_ADVOP_PANEL_SLEEP_READY = "jp.co.velralio.advop.monitorservice.ADVOP_PANEL_SLEEP_READY";
    /**
     * Plain broadcast with no extras, signalling that the panel is ready to sleep.
     */
    public void sendPanelSleepReady()
    {
        Log.i(TAG, "Broadcast PanelSleepReady to OCS");
        ServerManagerHolder.sendMyBroadcast(new Intent(INTENT_ACTION_ADVOP_PANEL_SLEEP_READY));
    }
    /**
     * Not an interface override, but it follows the same queue pattern as the other answers.
     */
    public void recvEngineOffTop(EventEngineOffTop engineOffTop)
    {
        Log.i(TAG_RECEIVER, "Entry EngineOffTop to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventEngineOffTop.getResourceName());
        monitorServiceEvent.setObject(engineOffTop);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private static final String INTENT_ACTION_SUPPRESS_INFO = "jp.co.velralio.advop.monitorservice.SUPPRESS_INFO";
    private static final String INTENT_EXTRA_KEY_SUPPRESS_INFO_ID = "ID";

    @Override
    public void recvOcsSuppressInfo(EventOcsSuppressInfo ocsSuppressInfo)
    {
        Log.i(TAG_RECEIVER, "Entry OcsSuppressInfo to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventOcsSuppressInfo.getResourceName());
        monitorServiceEvent.setObject(ocsSuppressInfo);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvSuppressInfo(SuppressInfo suppressInfo)
    {
        throw new IllegalStateException();
    }

    @Override
    public void setRejectSuppress(PowerServer.RejectSuppressReason rejectSuppressReason, String detailReason, boolean reject)
    {
        throw new UnsupportedOperationException("setRejectSuppress");
    }

    /**
     * Sticky broadcast carrying the shutdown ask's id under ID. It stays in place until
     * removeSendSuppressInfo removes it by the same action.
     */
    public void sendSuppressInfo(EventShutdownAsk shutdownAsk)
    {
        int id = shutdownAsk.getId();
        Log.i(TAG, "Broadcast sticky SuppressInfo id:" + id);
        Intent intent = new Intent(INTENT_ACTION_SUPPRESS_INFO);
        intent.putExtra(INTENT_EXTRA_KEY_SUPPRESS_INFO_ID, id);
        ServerManagerHolder.sendMyStickyBroadcast(intent);
    }

    public void removeSendSuppressInfo()
    {
        Log.i(TAG, "Remove Broadcast SuppressInfo");
        ServerManagerHolder.removeMyStickyBroadcast(new Intent(INTENT_ACTION_SUPPRESS_INFO));
    }

    @Override
    public void recvShutdownAsk(EventShutdownAsk shutdownAsk)
    {
        // The reused ShutdownAskHandler is the final receiver, with a fresh Bundle as the starting
        // extras for each ask.
        Intent intent = mShutdownAskHandler.startBroadCastTask(shutdownAsk);
        Log.i(TAG, "Ordered Broadcast ShutdownAsk to Apps");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mShutdownAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvShutdownAns(EventShutdownAns shutdownAns)
    {
        Log.i(TAG_RECEIVER, "Entry ShutdownAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventShutdownAns.getResourceName());
        monitorServiceEvent.setObject(shutdownAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvSuppressAns(SuppressAns suppressAns)
    {
        // Every call throws IllegalStateException.
        throw new IllegalStateException();
    }

    /**
     * The shutdown banner is a single-line message list.
     */
    public void sendShowShutdown()
    {
        ArrayList<String> msgList = new ArrayList<String>();
        msgList.add(INTENT_EXTRA_VALUE_SHOW_SHUTDOWN);
        sendShowMessage(msgList);
    }

    /**
     * Dismissing sends the same SYS_ERR_OCCURED broadcast as showing, but with an empty message
     * list.
     */
    public void sendDismissShutdown()
    {
        ArrayList<String> msgList = new ArrayList<String>();
        sendShowMessage(msgList);
    }

    @Override
    public void recvNotifyWaitingControllerReboot(EventNotifyWaitingControllerReboot notifyWaitingControllerReboot)
    {
        putEvent(notifyWaitingControllerReboot);
    }

    /**
     * The reboot banner uses two lines, in this order.
     */
    public void sendShowReboot()
    {
        ArrayList<String> msgList = new ArrayList<String>();
        msgList.add(INTENT_EXTRA_VALUE_SHOW_REBOOT_1);
        msgList.add(INTENT_EXTRA_VALUE_SHOW_REBOOT_2);
        sendShowMessage(msgList);
    }

    /**
     * Shared by the show and dismiss methods. The sender's package name goes under err_app_name
     * and the message list under err_msg. Since Intent has no ArrayList overload of putExtra, the
     * list is stored through the Serializable overload. Each message is also logged on its own
     * line.
     */
    private void sendShowMessage(ArrayList<String> msgList)
    {
        String appName = mContext.getPackageName();
        Log.i(TAG, "Broadcast ShowMessage to banner:appName[" + appName + "]");
        for (String msg : msgList) {
            Log.i(TAG, "   [" + msg + "]");
        }
        Intent intent = new Intent(INTENT_ACTION_SYS_ERR_OCCURED);
        intent.putExtra(INTENT_EXTRA_KEY_ERR_APP_NAME, appName);
        intent.putExtra(INTENT_EXTRA_KEY_ERR_MASSAGE, msgList);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    /**
     * Broadcast with the REBOOT boolean extra, telling receivers whether a reboot should follow
     * the font priority change.
     */
    public void sendRebootForChangeFontPriority(boolean reboot)
    {
        Log.i(TAG, "Broadcast RebootForChangeFontPriority to Installer:doReboot[" + reboot + "]");
        Intent intent = new Intent(INTENT_ACTION_REBOOT_FOR_CHANGE_FONT_PRIORITY);
        intent.putExtra(INTENT_EXTRA_KEY_REBOOT, reboot);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void doRebootInfo(EventRebootInfo rebootInfo)
    {
        Log.i(TAG_RECEIVER, "Entry RebootInfo to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventRebootInfo.getResourceName());
        monitorServiceEvent.setObject(rebootInfo);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain broadcast with no extras.
     */
    public void sendFlairErrorOccurred()
    {
        Log.i(TAG, "Broadcast FlairErrorOccurred to OCS");
        Intent intent = new Intent(INTENT_ACTION_FLAIR_ERROR_OCCURRED);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void setRejectAppliOffline(AppliOfflineServer.RejectAppliOfflineModeReason rejectAppliOfflineModeReason, String detailReason, boolean reject, Set<AppliOfflineMode.AdvopAppliOfflineMode> rejectAppliOfflineModeList)
    {
        // Every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void recvAppliOfflineAsk(AppliOfflineAsk appliOfflineAsk)
    {
        // Same ordered-ask shape as the power mode ask, using the reused AppliOfflineAskHandler.
        Intent intent = mAppliOfflineAskHandler.startBroadCastTask(appliOfflineAsk);
        Log.i(TAG, "Ordered Broadcast AppliOfflineAsk to Apps");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mAppliOfflineAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvAppliOfflineAns(AppliOfflineAns appliOfflineAns)
    {
        Log.i(TAG_RECEIVER, "Entry AppliOfflineAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(AppliOfflineAns.getResourceName());
        monitorServiceEvent.setObject(appliOfflineAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvAppliOfflineResult(AppliOfflineResult appliOfflineResult)
    {
        // Sent sticky and ordered. The intent stays in place until removeAppliOfflineResult
        // removes it by matching the literal action string there, which must stay equal to this
        // intent's action.
        Intent intent = mAppliOfflineResultHandler.startBroadCastTask(appliOfflineResult);
        Log.i(TAG, "AppliOfflineResult to Apps");
        ServerManagerHolder.sendMyStickyOrderedBroadcast(intent, mAppliOfflineResultHandler, null, 0, null, new Bundle());
    }

    public void removeAppliOfflineResult()
    {
        Log.i(TAG, "Remove AppliOfflineResult");
        ServerManagerHolder.removeMyStickyBroadcast(new Intent("jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT"));
    }

    @Override
    public void connectToController(EventTryConnectController tryConnectController)
    {
        // The connect, disconnect and isConnect calls all throw UnsupportedOperationException, so
        // a caller that holds this object as a NetworkServer cannot ask it for the connection
        // state.
        throw new UnsupportedOperationException();
    }

    @Override
    public void disconnectToController(NetworkServer.MonitorDisconnectReason disconnectReason)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isConnect()
    {
        throw new UnsupportedOperationException();
    }

    private static final String INTENT_ACTION_CATS_CONNECTED = "jp.co.velralio.advop.monitorservice.CATS_CONNECTED";

    /**
     * Sticky, so apps that register after the connection event still receive it.
     * onRemoveNotifyCatsConnected clears it.
     */
    @Override
    public void onNotifyCatsConnected()
    {
        Log.i(TAG, "Sticky Broadcast CatsConnected to Apps");
        Intent intent = new Intent(INTENT_ACTION_CATS_CONNECTED);
        ServerManagerHolder.sendMyStickyBroadcast(intent);
    }

    public void onRemoveNotifyCatsConnected()
    {
        Log.i(TAG, "Remove Broadcast CatsConnected");
        ServerManagerHolder.removeMyStickyBroadcast(new Intent(INTENT_ACTION_CATS_CONNECTED));
    }

    @Override
    public void onPrepareNetworkDisconnect(EventPrepareNetworkDisconnect prepareNetworkDisconnect)
    {
        // The reused handler supplies both the final receiver and the starting result bundle, the
        // same as for the panel state asks.
        Intent intent = mPrepareNetworkDisconnectHandler.startBroadCastTask(prepareNetworkDisconnect);
        Log.i(TAG, "Ordered Broadcast to Apps : " + intent.getAction());
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mPrepareNetworkDisconnectHandler, null, 0, null, mPrepareNetworkDisconnectHandler.getResultBundle());
    }

    @Override
    public void prepareNetworkDisconnectAns(EventPrepareNetworkDisconnectAns prepareNetworkDisconnectAns)
    {
        putEvent(prepareNetworkDisconnectAns);
    }

    @Override
    public void onNetworkDisconnectConfirm(EventNetworkDisconnectConfirm networkDisconnectConfirm)
    {
        // Same shape as the prepare-disconnect ask, but with the confirm handler.
        Intent intent = mNetworkDisconnectConfirmHandler.startBroadCastTask(networkDisconnectConfirm);
        Log.i(TAG, "Ordered Broadcast to Apps : " + intent.getAction());
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mNetworkDisconnectConfirmHandler, null, 0, null, mNetworkDisconnectConfirmHandler.getResultBundle());
    }

    @Override
    public void networkDisconnectConfirmAns(EventNetworkDisconnectConfirmAns networkDisconnectConfirmAns)
    {
        putEvent(networkDisconnectConfirmAns);
    }

    @Override
    public void recvHighSpeedControllerCommunicationAvailabilityAsk(String appName, int maxWaitTimeOrPriority)
    {
        // The three high-speed controller communication calls are forwarded unchanged to
        // mNetworkServer.
        mNetworkServer.recvHighSpeedControllerCommunicationAvailabilityAsk(appName, maxWaitTimeOrPriority);
    }

    @Override
    public void recvHighSpeedControllerCommunicationTermination(String appName)
    {
        mNetworkServer.recvHighSpeedControllerCommunicationTermination(appName);
    }

    @Override
    public void recvHighSpeedControllerCommunicationForcedTerminationResult(String appName)
    {
        mNetworkServer.recvHighSpeedControllerCommunicationForcedTerminationResult(appName);
    }

    @Override
    public void recvLogtraceControl(EventLogtraceControl logtraceControl)
    {
        putEvent(logtraceControl);
    }

    @Override
    public void setStartActivityInfo(ComponentName compName)
    {
        // The start-activity info is stored and read in mDispServer, not in this object.
        mDispServer.setStartActivityInfo(compName);
    }

    @Override
    public ComponentName getStartActivityInfo()
    {
        return mDispServer.getStartActivityInfo();
    }

    @Override
    public void recvDispCheetahHome(EventDispCheetahHome eventDispCheetahHome)
    {
        // The display-home request is queued here; the matching outgoing broadcast is built by
        // sendDispCheetahHome.
        Log.i(TAG_RECEIVER, "Entry DispCheetahHome to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventDispCheetahHome.getResourceName());
        monitorServiceEvent.setObject(eventDispCheetahHome);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static final String INTENT_ACTION_CHEETAH_HOME_DISP = "jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME";
    /**
     * Only map entries whose values are Strings become extras; values of any other type are
     * dropped. For example, a map of {"a": "x", "b": 5} yields one extra, a="x". The map must be
     * non-null.
     */
    public void sendDispCheetahHome(EventDispCheetahHome eventDispCheetahHome)
    {
        Intent intent = new Intent(INTENT_ACTION_CHEETAH_HOME_DISP);
        Map<String, Object> map = eventDispCheetahHome.getMap();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object o = e.getValue();
            if (o instanceof String) {
                intent.putExtra(e.getKey(), (String)o);
            }
        }
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public boolean getSpecialtyDisp()
    {
        // Delegates to mDispServer.
        return mDispServer.getSpecialtyDisp();
    }

    public void setAnnounceDisp(String kind, boolean show)
    {
        // Maps the kind strings: "eco" gives ECO, "weekly_clear" gives WEEKLY_CLEAR and
        // "media_conflict" gives MEDIA_CONFLICT. Any other value, including null (since the
        // comparisons are called on the literals), is logged and the method returns without
        // changing any display.
        AnnounceDispType type = null;
        if ("eco".equals(kind)) {
            type = DispServer.AnnounceDispType.ECO;
        } else if ("weekly_clear".equals(kind)) {
            type = DispServer.AnnounceDispType.WEEKLY_CLEAR;
        } else if ("media_conflict".equals(kind)) {
            type = DispServer.AnnounceDispType.MEDIA_CONFLICT;
        } else {
            // Unknown kind.
            Log.e(TAG_RECEIVER, "onDispAnnounce : Unknown kind[" + kind + "]");
            return;
        }
        if (type == null) {
            Log.e(TAG_RECEIVER, "type is null");
        }

        // Calls the typed overload below, which forwards to mDispServer.
        setAnnounceDisp(type, show);
    }

    @Override
    public Set<AnnounceDispType> getAnnounceDisp()
    {
        return mDispServer.getAnnounceDisp();
    }

    @Override
    public void setAnnounceDisp(AnnounceDispType type, boolean show)
    {
        mDispServer.setAnnounceDisp(type, show);
    }

    /**
     * Broadcasts an announce request with two extras: show, and kind fixed to "media_conflict".
     */
    public void sendAnnounceDispMediaConflict(boolean show)
    {
        Log.i(TAG, "Broadcast jp.co.rioch.advop.announce.DISP_ANNOUNCE to Announce show:" + show);
        Intent intent = new Intent("jp.co.rioch.advop.announce.DISP_ANNOUNCE");
        intent.putExtra("show", show);
        intent.putExtra("kind", "media_conflict");
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void recvUpdateDisplay(String displayName, boolean show)
    {
        Log.i(TAG_RECEIVER, "Entry UpdateDisplay to MonitorService");

        // Only ANNOUNCE_MEDIA_CONFLICT is recognised, and it sets the MEDIA_CONFLICT announce
        // through the typed setAnnounceDisp. Any other name is logged and ignored.
        if ("ANNOUNCE_MEDIA_CONFLICT".equals(displayName)) {
            // Announce MediaConflict
            AnnounceDispType type = DispServer.AnnounceDispType.MEDIA_CONFLICT;
            setAnnounceDisp(type, show);
        }
        else {
            // Unknown DisplayName.
            Log.e(TAG_RECEIVER, "recvUpdateDisplay : Unknown displayName[" + displayName + "]");
        }
    }

    public void setStateInfoDisp(String kind, boolean show)
    {
        // The kinds "sys_state", "job_state", "job_history" and "supply_info" map to the four
        // StateInfoDispType values; "supply_info" maps to SUPPLI_INFO. Unknown kinds are logged
        // and nothing is changed. Unlike setAnnounceDisp, this version calls mDispServer directly.
        StateInfoDispType type = null;
        if ("sys_state".equals(kind)) {
            type = DispServer.StateInfoDispType.SYS_STATE;
        } else if ("job_state".equals(kind)) {
            type = DispServer.StateInfoDispType.JOB_STATE;
        } else if ("job_history".equals(kind)) {
            type = DispServer.StateInfoDispType.JOB_HISTORY;
        } else if ("supply_info".equals(kind)) {
            type = DispServer.StateInfoDispType.SUPPLI_INFO;
        } else {
            // Unknown kind.
            Log.e(TAG_RECEIVER, "onDispStateInfo : Unknown kind[" + kind + "]");
            return;
        }
        if (type == null) {
            Log.e(TAG_RECEIVER, "type is null");
        }

        mDispServer.setStateInfoDisp(type, show);
    }

    @Override
    public void setStateInfoDisp(StateInfoDispType type, boolean show)
    {
        mDispServer.setStateInfoDisp(type, show);
    }

    public static final String INTENT_ACTION_CTL_RAMDISK_AVAILABILITY = "jp.co.velralio.advop.monitorservice.CTL_RAMDISK_AVAILABILITY";
    public static final String INTENT_EXTRA_KEY_IS_AVAILABLE = "is_available";

    /**
     * The ramdisk and HDD availability broadcasts use different actions but share the is_available
     * extra key.
     */
    public void sendCtlRamdiskAvailability(boolean isAvailable)
    {
        Intent intent = new Intent(INTENT_ACTION_CTL_RAMDISK_AVAILABILITY);
        intent.putExtra(INTENT_EXTRA_KEY_IS_AVAILABLE, isAvailable);
        Log.i(TAG, "Broadcast sendCtlRamdiskAvailability to Apps");
        Log.i(TAG, "isAvailable[" + isAvailable + "]");
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public static final String INTENT_ACTION_CTL_HDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.CTL_HDD_AVAILABILITY";

    public void sendCtlHddAvailability(boolean isAvailable)
    {
        Intent intent = new Intent(INTENT_ACTION_CTL_HDD_AVAILABILITY);
        intent.putExtra(INTENT_EXTRA_KEY_IS_AVAILABLE, isAvailable);
        Log.i(TAG, "Broadcast sendCtlHddAvailability to Apps");
        Log.i(TAG, "isAvailable[" + isAvailable + "]");
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public static final String INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT = "jp.co.velralio.advop.monitorservice.action.HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT";
    public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_APP_NAME = "APP_NAME";
    public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_AVAILABILITY = "AVAILABILITY";
    public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_WAIT_TIME = "WAIT_TIME";
    public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_USING_APP_NAME = "USING_APP_NAME";

    /**
     * A single broadcast carries four extras: the requesting app, whether communication is
     * available, the wait time and the app currently using it. Each receiver picks out its own
     * result by APP_NAME.
     */
    public void sendHighSpeedControllerCommunicationAvailabilityResult(String appName, boolean availability, int waitTime, String usingAppName)
    {
        Intent intent = new Intent(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT);
        intent.putExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_APP_NAME, appName);
        intent.putExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_AVAILABILITY, availability);
        intent.putExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_WAIT_TIME, waitTime);
        intent.putExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_RESULT_USING_APP_NAME, usingAppName);
        Log.i(TAG, "Broadcast sendHighSpeedControllerCommunicationAvailabilityResult to appName[" + appName + "]"
                                                                             + ", availability[" + availability + "]"
                                                                             + ", waitTime[" + waitTime + "]"
                                                                             + ", usingAppName[" + usingAppName + "]");
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public static final String INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION = "jp.co.velralio.advop.monitorservice.action.HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION";
    public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_APP_NAME = "APP_NAME";

    /**
     * Tells the app named in APP_NAME that its high-speed controller communication is being
     * forcibly terminated.
     */
    public void sendHighSpeedControllerCommunicationForcedTermination(String appName)
    {
        Intent intent = new Intent(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION);
        intent.putExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_APP_NAME, appName);
        Log.i(TAG, "Broadcast sendHighSpeedControllerCommunicationForcedTermination to [" + appName + "]");
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    private static final String INTENT_ACTION_ORIGINAL_PANEL_MANAGEMENT = "jp.co.velralio.advop.monitorservice.ORIGINAL_PANEL_MANAGEMENT";
    private static final String INTENT_KEY_ORIGINALE_PANEL_MANAGEMENT_ENABLE = "ENABLE";

    /**
     * Used by onOriginalPanelManagement to pass the enable flag to apps under ENABLE.
     */
    private void sendOriginalPanelManagement(boolean enable)
    {
        Intent intent = new Intent(INTENT_ACTION_ORIGINAL_PANEL_MANAGEMENT);
        intent.putExtra(INTENT_KEY_ORIGINALE_PANEL_MANAGEMENT_ENABLE, enable);
        Log.i(TAG, "Broadcast sendOriginalPanelManagement to Apps : enable[" + enable + "]");
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void sendSendKeycodeSetting(SendKeycodeSettingSetting setting)
    {
        // Repeated settings are suppressed. mLastSendKeycodeSettingSetting starts as CONTROLLER,
        // so a first call with CONTROLLER sends nothing. A call with CHEETAH records it and
        // broadcasts SETTING=1, and a second CHEETAH call only logs "Already setting".
        if (mLastSendKeycodeSettingSetting.equals(setting)) {
            Log.i(TAG, "sendSendKeycodeSetting : Already setting[" + setting + "]");

        } else {
            // The last setting is recorded before the map lookup, so it is updated even when the
            // lookup finds no value and no broadcast goes out.
            mLastSendKeycodeSettingSetting = setting;

            Integer stat = mIntentExtraValueSendKeycodeSettingSetting.get(setting);
            if (stat == null) {
                Log.e(TAG, "SendKeycodeSetting is unknown(" + setting + ")");
            } else {
                Intent intent = new Intent(INTENT_ACTION_SEND_KEYCODE_SETTING);
                intent.putExtra(INTENT_EXTRA_KEY_SEND_KEYCODE_SETTING_SETTING, stat);
                Log.i(TAG, "Broadcast sendSendKeycodeSetting to Apps : setting[" + setting + "(" + stat + ")]");
                ServerManagerHolder.sendMyBroadcast(intent);
            }
        }
    }

    @Override
    public void onPanelTouch(EventPanelTouch eventPanelTouch)
    {
        // Touch events go through putEvent, not mQueue.
        Log.i(TAG, "onPanelTouch : " + eventPanelTouch);
       putEvent(eventPanelTouch);
    }

    @Override
    public void onResetOriginalPanelOffTimer(EventResetOriginalPanelOffTimer resetOriginalPanelOffTimer)
    {
        putEvent(resetOriginalPanelOffTimer);
    }

    @Override
    public void recvShutdownWindowDisplayed(EventShutdownWindowDisplayed eventShutdownWindowDisplayed)
    {
        putEvent(eventShutdownWindowDisplayed);
    }

    public void recvCheetahSystemResetInfo(EventSystemResetInfo systemReset)
    {
        // System reset info is forwarded to the service event handler.
        putEvent(systemReset);
    };

    public static final    String  INTENT_ACTION_SYSTEM_RESET_INFO      = "jp.co.velralio.advop.monitorservice.SYSTEM_RESET_INFO";
    private static final String  INTENT_EXTRA_KEY_SYSTEM_RESET_OWNER    = "owner";
    private static final String  INTENT_EXTRA_KEY_SYSTEM_RESET_INTERRUPT = "interrupt";
    public static final    int     INTENT_EXTRA_VALUE_NOT_INTERRUPT        = 0;
    public static final    int     INTENT_EXTRA_VALUE_RELEASE_INTERRUPT    = 1;
    /**
     * These are the owner wire values: the controller is 0 and the monitor service is 1. They are
     * private, so receivers have to know them as numbers.
     */
    private static final int     INTENT_EXTRA_VALUE_SYSTEM_RESET_OWNER_CONTRLLER       = 0;
    private static final int     INTENT_EXTRA_VALUE_SYSTEM_RESET_OWNER_MONITOR_SERVICE = 1;

    /**
     * owner must be non-null, because a switch on a null enum throws NullPointerException.
     * CONTROLLER sends owner=0 and MONITOR_SERVICE sends owner=1; any other owner falls to default
     * and also sends 0. The interrupt extra is added only when it is non-null.
     */
    public void sendSystemResetTimeUp(EventSystemResetInfo.Owner owner, Integer interrupt)
    {
        Intent intent = new Intent(INTENT_ACTION_SYSTEM_RESET_INFO);
        int o = 0;
        switch (owner) {
        case CONTROLLER:
            o = INTENT_EXTRA_VALUE_SYSTEM_RESET_OWNER_CONTRLLER;
            break;
        case MONITOR_SERVICE:
            o = INTENT_EXTRA_VALUE_SYSTEM_RESET_OWNER_MONITOR_SERVICE;
            break;
        default:
            break;
        }
        intent.putExtra(INTENT_EXTRA_KEY_SYSTEM_RESET_OWNER, o);
        if (interrupt != null) {
            intent.putExtra(INTENT_EXTRA_KEY_SYSTEM_RESET_INTERRUPT, interrupt);
        }
        Log.i(TAG, "Broadcast System Reset to Apps : owner[" + owner + "(" + o + ")] interrupt[" + interrupt + "]");
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void recvSystemResetChangeDispAsk()
    {
        // This ask carries no payload, so null is passed to the handler. The reused handler is the
        // final receiver, with a fresh Bundle as the starting extras.
        Intent intent = mSystemResetChangeDispAskHandler.startBroadCastTask(null);
        Log.i(TAG, "Ordered Broadcast SystemResetChangeDisp to Apps");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mSystemResetChangeDispAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvSystemResetChangeDispAns(EventSystemResetChangeDispAns systemResetChangeDispAns)
    {
        Log.i(TAG_RECEIVER, "Entry SystemResetDispAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventSystemResetChangeDispAns.getResourceName());
        monitorServiceEvent.setObject(systemResetChangeDispAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs at error level; no display change happens.
     */
    @Override
    public void doSystemResetChangeDisp(Integer interrupt)
    {
        // do nothing
        Log.e(TAG, "doSystemResetChangeDisp : Do nothing");
    }

    /**
     * The order matters: the target screen is shown first, then killProcess starts killing the
     * reset target processes and retrying until they are gone.
     */
    public void sendSystemResetChangeDisp(String packageName, String className, Integer interrupt)
    {
        showSystemResetDisp(packageName, className, interrupt);
        killProcess();
    }

    private static final String INTENT_ACTION_CHANGE_HOME_SCREEN = "jp.co.velralio.advop.monitorservice.CHANGE_HOME_SCREEN";
    private static final String INTENT_EXTRA_KEY_SYSTEM_RESET_REASON = "INTENT_REASON";
    private static final String INTENT_EXTRA_VALUE_SYSTEM_RESET = "SYSTEM_RESET";

    private void showSystemResetDisp(String packageName, String className, Integer interrupt)
    {
        // Callers ask for the home screen by passing Intent.ACTION_MAIN as packageName. In that
        // case className is ignored, and a CHANGE_HOME_SCREEN broadcast, carrying the interrupt
        // only when it is non-null, replaces starting an activity.
        if (Intent.ACTION_MAIN.equals(packageName)) {
            // Display Home
            Log.i(TAG, "Show Home");
            Intent intent = new Intent(INTENT_ACTION_CHANGE_HOME_SCREEN);
            if (interrupt != null) {
                Log.i(TAG, "interrupt :" + interrupt);
                intent.putExtra(INTENT_EXTRA_KEY_SYSTEM_RESET_INTERRUPT, interrupt);
            }
            ServerManagerHolder.sendMyBroadcast(intent);
        } else {
            // Display other Activity.
            Log.i(TAG, "Show " + packageName);
            Log.i(TAG, "     " + className);

            // Any other package gets an explicit component intent. It is started from the service
            // context, which needs a new-task flag because there is no calling activity, and it
            // carries INTENT_REASON=SYSTEM_RESET.
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            intent.addFlags(0x00800000);    // android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.setFlags(0x10000000);    // android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(INTENT_EXTRA_KEY_SYSTEM_RESET_REASON, INTENT_EXTRA_VALUE_SYSTEM_RESET);
            // A missing activity is logged but not rethrown, so sendSystemResetChangeDisp still
            // goes on to killProcess.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "Activity not Found");
                e.printStackTrace();
            }
        }
    }

    private static final String INTENT_ACTION_SYSTEM_RESET_FAIL = "jp.co.velralio.advop.monitorservice.SYSTEM_RESET_FAIL";

    /**
     * The failure broadcast carries the interrupt extra only when it is non-null, the same as the
     * home-screen path.
     */
    public void sendSystemResetFail(Integer interrupt)
    {
        Log.i(TAG, "send SystemResetFail");
        Intent intent = new Intent(INTENT_ACTION_SYSTEM_RESET_FAIL);
        if (interrupt != null) {
            Log.i(TAG, "interrupt :" + interrupt);
            intent.putExtra(INTENT_EXTRA_KEY_SYSTEM_RESET_INTERRUPT, interrupt);
        }
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    /**
     * Each pass kills every running process whose name is in mSystemResetTarget. If any was found,
     * it schedules another pass on mHandler after RETRY_TIME_MARGIN_KILL_TASK milliseconds.
     * mTryKillProcessCount counts the passes: the first pass sets it to 1, and the pass that finds
     * nothing resets it to 0. On the 101st pass the count exceeds 100, so the method gives up and
     * resets the count even if targets remain. A null process list ends the loop without resetting
     * the count.
     */
    private void killProcess()
    {
        mTryKillProcessCount++;

        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager.getRunningAppProcesses may return null, which the else branch below
        // handles.
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();

        boolean continueKillProcess = false;

        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                String processName = info.processName;
                if (mSystemResetTarget.contains(processName)) {
                    Log.i(TAG, "Process kill processName[" + processName + "]");
                    // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission, and
                    // a process can still be present in the next listing, which is why the method
                    // retries.
                    activityManager.killBackgroundProcesses(processName);
                    continueKillProcess = true;
                } else {
                    // do nothing
                }
            }

            // This check runs after this pass has already issued its kills, so the giving-up pass
            // still kills whatever it found.
            if (mTryKillProcessCount > MAX_NUM_TRY_KILL_PROCESS) {
                Log.i(TAG, "Sorry can't kill process");
                mTryKillProcessCount = 0;
            } else {
                if (!continueKillProcess) {
                    Log.i(TAG, "Kill process successed.");
                    mTryKillProcessCount = 0;
                } else {
                    // Retry when continue execution.
                    Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Logging is throttled: a line is written on the first retry and then
                            // whenever the count is a multiple of 10 (the same constant as the
                            // delay), for example at counts 10, 20 and 30.
                            if ( (mTryKillProcessCount == 1) || (mTryKillProcessCount % RETRY_TIME_MARGIN_KILL_TASK == 0) ) {
                                Log.i(TAG, "Retry kill process");
                            }
                            killProcess();
                        }
                    };
                    // The retry uses mHandler from the constructor, not mLocalHandler, so it needs
                    // a non-null handler and runs on that handler's thread.
                    mHandler.postDelayed(runnable, RETRY_TIME_MARGIN_KILL_TASK);
                }
            }
        } else {
            Log.i(TAG, "processInfoList is null");
        }
    }

    @Override
    public String getForegroundAppName()
    {
        // Both foreground-app queries delegate to mPanelServer.
        return mPanelServer.getForegroundAppName();
    }

    @Override
    public boolean getForegroundAppConstantUseControllerEngine(String packageName)
    {
        return mPanelServer.getForegroundAppConstantUseControllerEngine(packageName);
    }

    @Override
    public void recvAdvopOwnerForceTransition()
    {
        Log.i(TAG_RECEIVER, "Entry AdvopOwnerForceTransition to MonitorService");
        // No event is passed in here; a new EventAdvopOwnerForceTransition is created for each
        // call and queued.
        EventAdvopOwnerForceTransition eventAdvopOwnerForceTransition = new EventAdvopOwnerForceTransition();
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventAdvopOwnerForceTransition.getResourceName());
        monitorServiceEvent.setObject(eventAdvopOwnerForceTransition);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void recvCancelAdvopOwnerForceTransition()
    {
        Log.i(TAG_RECEIVER, "Entry CancelAdvopOwnerForceTransition to MonitorService");
        // The cancel request is queued the same way, with a new event object for each call.
        EventCancelAdvopOwnerForceTransition eventCancelAdvopOwnerForceTransition = new EventCancelAdvopOwnerForceTransition();
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventCancelAdvopOwnerForceTransition.getResourceName());
        monitorServiceEvent.setObject(eventCancelAdvopOwnerForceTransition);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetAdvopOwnerForceTransition()
    {
        // Every call throws IllegalStateException.
        throw new IllegalStateException();
    }

    @Override
    public void recvMediaSlotInfoAsk(EventMediaSlotInfoAsk mediaSlotInfoAsk)
    {
        // A new handler is built for each request rather than reusing a field, so overlapping
        // media slot asks each get their own receiver.
        MediaSlotInfoAskHandler mediaSlotInfoAskHandler = new MediaSlotInfoAskHandler(this, mLocalHandler);
        Intent intent = mediaSlotInfoAskHandler.startBroadCastTask(mediaSlotInfoAsk);
        Log.i(TAG, "Ordered Broadcast MediaSlotInfoAsk to Settings2");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mediaSlotInfoAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvMediaSlotInfoAns(EventMediaSlotInfoAns mediaSlotInfoAns)
    {
        Log.i(TAG_RECEIVER, "Entry MediaSlotInfoAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventMediaSlotInfoAns.getResourceName());
        monitorServiceEvent.setObject(mediaSlotInfoAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvNotifyMediaSlotInfo(EventNotifyMediaSlotInfo notifyMediaSlotInfo)
    {
        Log.i(TAG_RECEIVER, "Entry NotifyMediaSlotInfo to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventNotifyMediaSlotInfo.getResourceName());
        monitorServiceEvent.setObject(notifyMediaSlotInfo);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvMediaAction(EventMediaAction mediaAction)
    {
        Log.i(TAG_RECEIVER, "Entry MediaInfo to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventMediaAction.getResourceName());
        monitorServiceEvent.setObject(mediaAction);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvMediaUsedByAsk(String mediaPath)
    {
        // Each media-used-by ask gets its own handler, and the media path is its payload.
        MediaUsedByAskHandler mediaUsedByAskHandler = new MediaUsedByAskHandler(this, mLocalHandler);
        Intent intent = mediaUsedByAskHandler.startBroadCastTask(mediaPath);
        Log.i(TAG, "Ordered Broadcast MediaUsedByAsk to Apps");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mediaUsedByAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvMediaUsedByAns(EventMediaUsedByAns mediaUsedByAns)
    {
        Log.i(TAG_RECEIVER, "Entry MediaUsedByAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventMediaUsedByAns.getResourceName());
        monitorServiceEvent.setObject(mediaUsedByAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvPressedMediaButton()
    {
        // No event arrives with the button press, so a new one is created and passed through
        // putEvent.
        EventPressedMediaButton eventPressedMediaButton = new EventPressedMediaButton();

        putEvent(eventPressedMediaButton);
    }

    public void recvMediaUnmountAsk(EventMediaUnmountAsk mediaUnmountAsk)
    {
        // This handler is built without the local Handler, and its intent comes from createIntent
        // rather than startBroadCastTask. It is still the final receiver, with a fresh Bundle as
        // the starting extras.
        MediaUnmountAskHandler mediaUnmountAskHandler = new MediaUnmountAskHandler(this);
        Intent intent = mediaUnmountAskHandler.createIntent(mediaUnmountAsk);
        Log.i(TAG, "Ordered Broadcast " + mediaUnmountAsk);
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mediaUnmountAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvMediaUnmountAns(EventMediaUnmountAns mediaUnmountAns)
    {
        putEvent(mediaUnmountAns);
    }

    @Override
    public PanelFacade.MediaMountState getMountState(MediaControllerWrapper.Type type)
    {
        // Every media query and changeMountTarget below goes to mDispServer unchanged.
        return mDispServer.getMountState(type);
    }

    @Override
    public MediaUsedByType getMountTarget(MediaControllerWrapper.Type type)
    {
        return mDispServer.getMountTarget(type);
    }

    @Override
    public String getMediaPath(MediaControllerWrapper.Type type)
    {
        return mDispServer.getMediaPath(type);
    }

    @Override
    public String getStorageState(MediaControllerWrapper.Type type)
    {
        return mDispServer.getStorageState(type);
    }

    @Override
    public boolean changeMountTarget(MediaControllerWrapper.Type type, MediaUsedByType target)
    {
        return mDispServer.changeMountTarget(type, target);
    }

    private static final String INTENT_ACTION_APL_STATE_PANEL_ERROR = "jp.co.velralio.advop.stateinfo.APL_STATE_PANEL_ERROR";
    private static final String INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_STAT = "err_stat";
    private static final String INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_MESSAGE = "err_message";
    /**
     * These are the err_stat wire values: 0 is normal, 1 is error and 2 is warning.
     */
    private static final int INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_NORMAL = 0;
    private static final int INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_ERROR = 1;
    private static final int INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_WARNING = 2;

    /**
     * A mountable volume sends err_stat=0 and no message. A non-mountable one sends err_stat=1
     * plus a localised error string from the app resources. The string is read through
     * ServerManagerHolder.getContext() rather than mContext.
     */
    @Override
    public void notifyVoldState(boolean mountable)
    {
        Log.e(TAG, "Broadcast VoldState : [" + mountable + "]");
        Intent intent = new Intent(INTENT_ACTION_APL_STATE_PANEL_ERROR);
        int stat = INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_NORMAL;
        if (mountable) {
            stat = INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_NORMAL;
        } else {
            stat = INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_ERROR;
        }
        intent.putExtra(INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_STAT, stat);
        if (stat == INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_ERROR) {
            String message = ServerManagerHolder.getContext().getString(R.string.stateinfo_text_media_error);
            intent.putExtra(INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_MESSAGE, message);
        }
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public boolean getVoldState()
    {
        // Delegates to mDispServer.
        return mDispServer.getVoldState();
    }

    @Override
    public void notifyVoldException(String message)
    {
        mDispServer.notifyVoldException(message);
    }

    @Override
    public void recvOcsStateAsk(EventOcsStateAsk ocsStateAsk)
    {
        // A new handler is built for each ask, and no payload is passed. Unlike the other asks,
        // the starting result extras are null, and no log line is written.
        OcsStateAskHandler ocsStateAskHandler = new OcsStateAskHandler(this, mLocalHandler);
        Intent intent = ocsStateAskHandler.startBroadCastTask(null);
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, ocsStateAskHandler, null, 0, null, null);
    }

    @Override
    public void recvOcsStateAns(EventOcsStateAns ocsStateAns)
    {
        Log.i(TAG_RECEIVER, "Entry OcsStateAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventOcsStateAns.getResourceName());
        monitorServiceEvent.setObject(ocsStateAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvLedWrite(EventLedWrite ledWrite)
    {
        // LED write requests are queued without a log line.
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventLedWrite.getResourceName());
        monitorServiceEvent.setObject(ledWrite);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvTwinLedWrite(EventTwinLedWrite twinLedWrite)
    {
        // Twin LED writes are queued the same way as single LED writes.
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventTwinLedWrite.getResourceName());
        monitorServiceEvent.setObject(twinLedWrite);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static final String INTENT_ACTION_TWIN_LED_STATE = "jp.co.velralio.advop.monitorservice.TWIN_LED_STATE";
    private static final String INTENT_EXTRA_KEY_LED_NO = "LED_NO";
    private static final String INTENT_EXTRA_KEY_CTRL_FLAG = "CTRL_FLAG";

    /**
     * The broadcast is sent only if both values map to a raw code. For example, PATLITE with
     * YELLOW_BLINK sends LED_NO=1 and CTRL_FLAG=6. If either maps to -1, the call is only logged.
     * The log is written at error level even on success.
     */
    public void notifyTwinLedState(TwinLedNo ledNo, TwinLedCtrlFlag flag)
    {
        int ledNoInt = getLedNoRaw(ledNo);
        int flagInt = getFlagRaw(flag);

        if ( (ledNoInt != -1) && (flagInt != -1) ) {
            Log.e(TAG, "Broadcast notifyTwinLedState : " + ledNo + "[" + ledNoInt + "]" + ", " + flag + "[" + flagInt + "]");

            Intent intent = new Intent(INTENT_ACTION_TWIN_LED_STATE);
            intent.putExtra(INTENT_EXTRA_KEY_LED_NO, ledNoInt);
            intent.putExtra(INTENT_EXTRA_KEY_CTRL_FLAG, flagInt);
            ServerManagerHolder.sendMyBroadcast(intent);
        } else {
            Log.e(TAG, "not notifyTwinLedState : ledNo[" + ledNo + "], flag[" +flag + "]");
        }
    }

    /**
     * ledNo must be non-null, because switching on a null enum throws NullPointerException. STATE
     * gives 0, PATLITE gives 1, and any other constant gives -1, which notifyTwinLedState treats
     * as "do not send".
     */
    private int getLedNoRaw(TwinLedNo ledNo)
    {
        int raw = -1;
        switch (ledNo) {
        case STATE:
            raw = 0x00;
            break;
        case PATLITE:
            raw = 0x01;
            break;
        default:
            break;
        }
        return raw;
    }

    /**
     * This is the same pattern for the control flag: eleven constants map to codes 0 through 10 in
     * the order listed, and any other constant gives -1. A null flag throws NullPointerException.
     */
    private int getFlagRaw(TwinLedCtrlFlag flag)
    {
        int raw = -1;
        switch (flag) {
        case OFF:
            raw = 0x00;
            break;
        case RED_ON:
            raw = 0x01;
            break;
        case BLUE_ON:
            raw = 0x02;
            break;
        case YELLOW_ON:
            raw = 0x03;
            break;
        case RED_BLINK:
            raw = 0x04;
            break;
        case BLUE_BLINK:
            raw = 0x05;
            break;
        case YELLOW_BLINK:
            raw = 0x06;
            break;
        case RED_BLUE_ON:
            raw = 0x07;
            break;
        case RED_BLUE_BLINK:
            raw = 0x08;
            break;
        case RED_YELLOW_ON:
            raw = 0x09;
            break;
        case RED_YELLOW_BLINK:
            raw = 0x0A;
            break;
        default:
            break;
        }
        return raw;
    }

    private static final String INTENT_ACTION_MEDIA_MOUNTED = "jp.co.velralio.advop.monitorservice.MEDIA_MOUNTED";
    private static final String INTENT_ACTION_MEDIA_UNMOUNTED = "jp.co.velralio.advop.monitorservice.MEDIA_UNMOUNTED";

    /**
     * MEDIA_TYPE is 1 for USB_MEMORY and 0 for anything else. MOUNT_TARGET is 0 for the CHEETAH
     * target, and only then is MEDIA_PATH filled from mediaType.getPath(); every other target
     * sends 1 and leaves the path empty. For example, an unmounted USB memory used by another
     * target sends MEDIA_UNMOUNTED with MEDIA_TYPE=1 and MOUNT_TARGET=1.
     */
    public void notifyMediaMounted(boolean isMounted, MediaControllerWrapper.Type mediaType, MediaUsedByType mountTarget)
    {
        Log.i(TAG, "Broadcast notifyMediaMounted : isMounted[" + isMounted + "], mediaType[" + mediaType + "], mountTarget[" + mountTarget + "]");

        int sendMediaType = 0x00;
        if (mediaType == MediaControllerWrapper.Type.USB_MEMORY) {
            sendMediaType = 0x01;
        }
        int sendMountTarget = 0x00;
        String sendMediaPath = "";
        if (mountTarget == MediaUsedByType.CHEETAH) {
            sendMountTarget = 0x00;
            sendMediaPath = mediaType.getPath();
        } else {
            sendMountTarget = 0x01;
        }

        Intent intent = null;
        if (isMounted) {
            intent = new Intent(INTENT_ACTION_MEDIA_MOUNTED);
        } else {
            intent = new Intent(INTENT_ACTION_MEDIA_UNMOUNTED);
        }
        intent.putExtra("MEDIA_TYPE", sendMediaType);
        intent.putExtra("MOUNT_TARGET", sendMountTarget);
        intent.putExtra("MEDIA_PATH", sendMediaPath);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public boolean getCtlRamdiskAvailability()
    {
        // All four HDD calls delegate to mHddServer and need setHddServer first.
        return mHddServer.getCtlRamdiskAvailability();
    }

    @Override
    public boolean getCtlHddAvailability()
    {
        return mHddServer.getCtlHddAvailability();
    }

    @Override
    public HddServer.HddMountState getHddMountState()
    {
        return mHddServer.getHddMountState();
    }

    @Override
    public void setCanAccessHdd(boolean canUse)
    {
        mHddServer.setCanAccessHdd(canUse);
    }

    @Override
    public void recvNfsMountInfo(NfsMountInfo nfsMountInfo)
    {
        // The NFS and HDD mount, unmount and removal calls all throw UnsupportedOperationException
        // on every call.
        throw new UnsupportedOperationException("Application Manager:recvNfsMountInfo");
    }

    @Override
    public boolean recvHddMount(EventTryHddMount tryHddMount)
    {
        throw new UnsupportedOperationException("Application Manager:recvHddMount");
    }

    @Override
    public boolean recvHddUnmount(EventTryHddUnmount tryHddunmount)
    {
        throw new UnsupportedOperationException("Application Manager:recvHddUnmount");
    }

    @Override
    public void removeApplicationDataFromHdd(HddClient hddClient, String targetDirName)
    {
        throw new UnsupportedOperationException("Application Manager:removeApplicationDataFromHdd");
    }

    /**
     * The mount request is queued with a callback instead of being run here. Whoever handles the
     * EventTryHddMount reports back through recvTryHddMountResult. That callback then broadcasts
     * RETURN_PACKAGE_UPDATE_START with result=1 on success and 0 on failure, so the reply reaches
     * the sender later and asynchronously.
     */
    public void recvPackageUpdateStart()
    {
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventTryHddMount.getResourceName());
        monitorServiceEvent.setObject(new EventTryHddMount(EventTryHddMount.Reason.PACKAGE_UPDATE, new EventTryHddMount.TryHddMountClient() {
            @Override
            public void recvTryHddMountResult(boolean result)
            {
                String action = INTENT_ACTION_RETURN_PACKAGE_UPDATE_START;
                int resultInt = INTENT_VALUE_RETURN_PACKAGE_UPDATE_RESULT_NG;
                if (result) {
                    resultInt = INTENT_VALUE_RETURN_PACKAGE_UPDATE_RESULT_OK;
                }
                Log.i(TAG, "sendBroadcast : action[" + action + "], result[" + result + "(" + resultInt + ")]");
                Intent intent = new Intent(action);
                intent.putExtra(INTENT_KEY_RETURN_PACKAGE_UPDATE_RESULT, resultInt);
                ServerManagerHolder.sendMyBroadcast(intent);
            }
        }));
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * This mirrors recvPackageUpdateStart: an unmount with reason PACKAGE_UPDATE is queued, and
     * its callback sends RETURN_PACKAGE_UPDATE_END with result 1 or 0.
     */
    public void recvPackageUpdateEnd()
    {
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventTryHddUnmount.getResourceName());
        monitorServiceEvent.setObject(new EventTryHddUnmount(EventTryHddUnmount.Reason.PACKAGE_UPDATE, new EventTryHddUnmount.TryHddUnmountClient() {
            @Override
            public void recvTryHddUnmountResult(boolean result)
            {
                String action =  INTENT_ACTION_RETURN_PACKAGE_UPDATE_END;
                int resultInt = INTENT_VALUE_RETURN_PACKAGE_UPDATE_RESULT_NG;
                if (result) {
                    resultInt = INTENT_VALUE_RETURN_PACKAGE_UPDATE_RESULT_OK;
                }
                Log.i(TAG, "sendBroadcast : action[" + action + "], result[" + result + "(" +resultInt + ")]");
                Intent intent = new Intent(action);
                intent.putExtra(INTENT_KEY_RETURN_PACKAGE_UPDATE_RESULT, resultInt);
                ServerManagerHolder.sendMyBroadcast(intent);
            }
        }));
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static final String INTENT_ACTION_RETURN_PACKAGE_UPDATE_START = "jp.co.velralio.advop.installer.RETURN_PACKAGE_UPDATE_START";
    public static final String INTENT_ACTION_RETURN_PACKAGE_UPDATE_END   = "jp.co.velralio.advop.installer.RETURN_PACKAGE_UPDATE_END";
    /**
     * Both package-update replies use this result key. The NG value is 0 and the OK value is 1.
     */
    public static final String INTENT_KEY_RETURN_PACKAGE_UPDATE_RESULT   = "result";
    private static final int INTENT_VALUE_RETURN_PACKAGE_UPDATE_RESULT_NG = 0;
    private static final int INTENT_VALUE_RETURN_PACKAGE_UPDATE_RESULT_OK = 1;

    /**
     * Install and uninstall events are queued unchanged and without logging.
     */
    public void recvApplicationInstalled(EventApplicationInstalled eventApplicationInstalled)
    {
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventApplicationInstalled.getResourceName());
        monitorServiceEvent.setObject(eventApplicationInstalled);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void recvApplicationUninstalled(EventApplicationUninstalled eventApplicationUninstalled)
    {
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventApplicationUninstalled.getResourceName());
        monitorServiceEvent.setObject(eventApplicationUninstalled);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvNotifyLogoutStart(EventNotifyLogoutStart eventNotifyLogoutStart)
    {
        // The three logout events below are queued the same way, without logging.
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventNotifyLogoutStart.getResourceName());
        monitorServiceEvent.setObject(eventNotifyLogoutStart);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvLogoutAsk(EventLogoutAsk eventLogoutAsk)
    {
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventLogoutAsk.getResourceName());
        monitorServiceEvent.setObject(eventLogoutAsk);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvLogoutResult(EventLogoutResult eventLogoutResult)
    {
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventLogoutResult.getResourceName());
        monitorServiceEvent.setObject(eventLogoutResult);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyPrimacyAplTimer(ParamSolPowerInfo paramSolPowerInfo)
    {
        // Both of these notifications throw UnsupportedOperationException on every call.
        throw new UnsupportedOperationException();
    }

    @Override
    public void recvCerState(EventCerState cerState)
    {
        // CER state changes go through putEvent.
        putEvent(cerState);
    }

    @Override
    public void notifySystemConfiguration(Sysconfig sysconfig)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recvNotifySuppressSleep(EventNotifySuppressSleep notifySuppressSleep)
    {
        putEvent(notifySuppressSleep);
    }

    /**
     * The suppress-sleep state is read with an ordered broadcast. The anonymous final receiver
     * reads ENABLE from the result extras and passes the answer to putEvent as an
     * EventGetSuppressSleepAns. getResultExtras(true) creates an empty Bundle if none was set, so
     * when no app answers, enable reads as false.
     */
    public void getSuppressSleepReq() {
        Intent intent = new Intent(INTENT_ACTION_NOTIFY_GET_SUPPRESS_SLEEP);
        BroadcastReceiver rec = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean enable = getResultExtras(true).getBoolean(INTENT_EXTRA_KEY_GET_SUPPRESS_SLEEP_ENABLE, false);
                Log.i(TAG_RECEIVER, "onReceive : getSuppressSleep enable[" + enable + "]");
                EventGetSuppressSleepAns getSuppressSleep = new EventGetSuppressSleepAns(enable);
                putEvent(getSuppressSleep);
            }
        };
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, rec, null, 0, null, null);
    }

    @Override
    public void recvGetSuppressSleepAns(EventGetSuppressSleepAns getSuppressSleep)
    {
        // Every call throws UnsupportedOperationException; answers from getSuppressSleepReq go
        // through putEvent instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public void recvUnsupportedUsbDeviceInfo(EventUnsupportedUsbDeviceInfo unsupportedUsbDeviceInfo)
    {
        putEvent(unsupportedUsbDeviceInfo);
    }

    @Override
    public void recvUsbDeviceError(EventUsbDeviceError eventUsbDeviceError)
    {
        putEvent(eventUsbDeviceError);
    }

    public static final String INTENT_ACTION_IS_SUPPORTED_USB_DEVICE = "com.android.usb.IS_SUPPORTED_USB_DEVICE";
    public static final String INTENT_EXTRA_KEY_IS_SUPPORTED_USB_DEVICE_NAME = "extra.usb.device.name";
    public static final String INTENT_EXTRA_KEY_IS_SUPPORTED_USB_DEVICE_IS_SUPPORTED = "extra.usb.device.is.supported";

    /**
     * The device name and the supported flag go out as an ordered broadcast. The starting code
     * argument is -2 here, not the 0 used elsewhere. The final receiver only logs the result code.
     */
    public void notifyIsSupportedUsbDevice(String name, boolean isSupported)
    {
        Intent intent = new Intent(INTENT_ACTION_IS_SUPPORTED_USB_DEVICE);
        intent.putExtra(INTENT_EXTRA_KEY_IS_SUPPORTED_USB_DEVICE_NAME, name);
        intent.putExtra(INTENT_EXTRA_KEY_IS_SUPPORTED_USB_DEVICE_IS_SUPPORTED, isSupported);
        Log.i(TAG_RECEIVER, "notifyIsSupportedUsbDevice : name[" + name + "], isSupported[" + isSupported + "]");
        BroadcastReceiver rec = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG_RECEIVER, "notifyIsSupportedUsbDevice : result=" + getResultCode());
            }
        };
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, rec, null, -2, null, null);
    }

    @Override
    public void recvSetDisableDispChange(EventSetDisableDispChange setDisableDispChange)
    {
        putEvent(setDisableDispChange);
    }

    @Override
    public void recvSetPanelStateOnAck(EventSetPanelStateOnAck setPanelStateOnAck)
    {
        putEvent(setPanelStateOnAck);
    }

    @Override
    public boolean recvGetDisableDispChange()
    {
        // Delegates to mPanelServer.
        return mPanelServer.recvGetDisableDispChange();
    }

    @Override
    public void recvApliRegistInfo(ApliRegistInfo apliRegistInfo)
    {
        // do nothing
    }

    @Override
    public void recvNotifyConnectError(EventNotifyConnectError notifyConnectError)
    {
        // Connection errors go through putEvent.
        putEvent(notifyConnectError);
    }

    /**
     * Broadcasts the disable flag under the disable key.
     */
    public void notifyDisableDispChange(boolean disable)
    {
        String action = INTENT_ACTION_NOTIFY_DISABLE_DISP_CHANGE;
        Log.i(TAG, "sendBroadcast : action[" + action + "], disable[" + disable + "]");
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_EXTRA_KEY_NOTIFY_DISABLE_DISP_CHANGE_DISABLE, disable);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void recvIntShiftReq(IntShiftReq intShiftReq)
    {
        // Every call throws IllegalStateException.
        throw new IllegalStateException();
    }

    @Override
    public void recvIntShiftAsk(EventIntShiftAsk intShiftAsk)
    {
        // The reused IntShiftAskHandler is the final receiver, with a fresh Bundle as the starting
        // extras.
        Intent intent = mIntShiftAskHandler.startBroadCastTask(intShiftAsk);
        Log.i(TAG, "Ordered Broadcast IntShiftAsk to Apps");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mIntShiftAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvIntShiftAns(IntShiftAns intShiftAns)
    {
        Log.i(TAG_RECEIVER, "Entry IntShiftAns to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(IntShiftAns.getResourceName());
        monitorServiceEvent.setObject(intShiftAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unordered broadcast, so no replies are collected. The intent is built by the shared
     * AppBroadcastHandler.
     */
    @Override
    public void recvIntModeStat(IntModeStat intModeStat)
    {
        Log.i(TAG, "Broadcast IntModeStat to Apps[" + intModeStat + "]");
        Intent intent = mAppBroadcastHandler.startIntModeStatBroadCastTask(intModeStat);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void recvJobStopKeyPressed(EventJobStopKeyPressed jobStopKeyPressed)
    {
        // The key press is queued for the event loop rather than answered here.
        Log.i(TAG_RECEIVER, "Entry JobStopKeyPressed to MonitorService");
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventJobStopKeyPressed.getResourceName());
        monitorServiceEvent.setObject(jobStopKeyPressed);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recvAllJobStopKeyAcceptAsk()
    {
        // A new handler is built for each call, and this ask has no payload.
        AllJobStopKeyAcceptAskHandler handler = new AllJobStopKeyAcceptAskHandler(this, mLocalHandler);
        Intent intent = handler.startBroadCastTask(null);
        Log.i(TAG, "Ordered Broadcast AllJobStopKeyAcceptAsk to Launcher");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, handler, null, 0, null, new Bundle());
    }

    @Override
    public void recvJobStopKeyAcceptAsk(ComponentName compName)
    {
        // The reused handler takes the component name as its payload.
        Intent intent = mJobStopKeyAcceptAskHandler.startBroadCastTask(compName);
        Log.i(TAG, "Ordered Broadcast JobStopKeyAcceptAsk to Apps");
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, mJobStopKeyAcceptAskHandler, null, 0, null, new Bundle());
    }

    @Override
    public void recvJobStopKeyAcceptAns(EventJobStopKeyAcceptAns jobStopKeyAcceptAns)
    {
        // Accept answers are queued without logging.
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventJobStopKeyAcceptAns.getResourceName());
        monitorServiceEvent.setObject(jobStopKeyAcceptAns);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain broadcast with no extras.
     */
    public void sendTouchStopButton()
    {
        Log.i(TAG, "Broadcast TouchStopButton to OCS");
        ServerManagerHolder.sendMyBroadcast(new Intent(INTENT_ACTION_TOUCH_STOP_BUTTON));
    }

    /**
     * A ResourceMap is unwrapped to its data before sending; any other resource is sent as the
     * object itself. The broadcast is sticky only when the resource is non-null and reports
     * isSticky. A null resource goes out as a normal broadcast with a null payload.
     */
    public void sendDidChangeResourceBroadCast(String resourceName, Resource resourceObject)
    {
        Log.i(TAG, "Broadcast Resource to Apps");

        Serializable response = resourceObject;
        if (resourceObject instanceof ResourceMap) {
            response = ((ResourceMap) resourceObject).getData();
        }
        Intent intent = mAppBroadcastHandler.startDidChangeResourceBroadCastTask(resourceName, response);

        if (resourceObject != null && resourceObject.isSticky()) {
            ServerManagerHolder.sendMyStickyBroadcast(intent);
        } else {
            ServerManagerHolder.sendMyBroadcast(intent);
        }
    }

    public void sendDidChangeResourceLangcodeBroadCast(int langcode)
    {
        Log.i(TAG, "Broadcast ResourceDetail to Apps [langcode[" + langcode + "]]");
        // The AppBroadcastHandler builds the intent that carries the language code.
        Intent intent = mAppBroadcastHandler.createDidChangeResourceLangcode(langcode);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public int getLangcode()
    {
        // The six resource getters below delegate to mResourceServer, so setResourceServer must
        // have run.
        return mResourceServer.getLangcode();
    }

    @Override
    public int getMachineDestination()
    {
        return mResourceServer.getMachineDestination();
    }

    @Override
    public int getColorModel()
    {
        return mResourceServer.getColorModel();
    }

    @Override
    public int getPlotColorModel()
    {
        return mResourceServer.getPlotColorModel();
    }

    @Override
    public int getScanColorModel()
    {
        return mResourceServer.getScanColorModel();
    }

    @Override
    public int getJobStopTarget()
    {
        return mResourceServer.getJobStopTarget();
    }

    @Override
    public void recvPowerOnHdd(EventPowerOnHdd eventPowerOnHdd)
    {
        // HDD power-on events go through putEvent.
        putEvent(eventPowerOnHdd);
    }

    @Override
    public void doSystemResetRebootSleep()
    {
        // do nothing
    }

    public void requestColdBootOnce()
    {
        // Sets the one-shot cold boot request through the JniWrapper singleton.
        JniWrapper.getInstance().setColdBootOnce();
    }

    /**
     * Answers passed here bypass mQueue. The handler is looked up from ServerManagerHolder on
     * every call.
     */
    private void putEvent(AbstractEvent eventObject)
    {
        ServerManagerHolder.getMonitorServiceEventHandler().putEvent(eventObject);
    }

    public QuickBootFlag createQuickBootFlag()
    {
        // Each call returns a new wrapper, but the cached flag inside QuickBootFlag is static, so
        // every instance reports the same value.
        return new QuickBootFlag(mContext);
    }

    /**
     * A new NotifyBootConditionReceiver is the final receiver of each send. If the result says the
     * boot condition was not received, the receiver calls this method again after one second on
     * mHandler, using its shared retry budget.
     */
    public void sendNotifyBootConditionBroadCast(int condition)
    {
        Log.i(TAG, "Broadcast BootCondition to Lui : " + condition);
        Intent intent = new Intent(INTENT_ACTION_NOTIFY_BOOT_CONDITION);
        intent.putExtra(KEY_NOTIFY_BOOT_CONDITION, condition);
        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, new NotifyBootConditionReceiver(this, mHandler, condition), null, 0, null, new Bundle());
    }

    public void notifyUnitBoot()
    {
        Log.i(TAG, "Sticky Broadcast NOTIFY_UNIT_BOOT");
        Intent intent = new Intent(INTENT_ACTION_NOTIFY_UNIT_BOOT);
        // Sticky, so receivers registered after unit boot still see it.
        ServerManagerHolder.sendMyStickyBroadcast(intent);
    }

    public void sendNotifyControllerPanelReady(boolean ready)
    {
        Log.i(TAG, "Broadcast NotifyControllerPanelReady to Lui : " + ready);
        // Broadcasts the ready flag under the ready key.
        Intent intent = new Intent(INTENT_ACTION_NOTIFY_CONTROLLER_PANEL_READY);
        intent.putExtra(KEY_NOTIFY_CONTROLLER_PANEL_READY_READY, ready);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void sendReconnectErrorOccurredBroadCast()
    {
        Log.i(TAG, "Broadcast ReconnectError to Lui");
        // Plain broadcasts with no extras, the same as the quick-boot reboot request below.
        Intent intent = new Intent(INTENT_ACTION_RECONNECT_ERROR_OCCURRED);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void sendRebootForQuickBoot()
    {
        Log.i(TAG, "Broadcast RebootForQuickBoot to Lui");

        Intent intent = new Intent(INTENT_ACTION_REBOOT_FOR_QUICK_BOOT);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    /**
     * The mode is sent as its ordinal, so the receiver depends on the declaration order of
     * ShutdownMode; ShutdownMode.get turns the number back into a mode.
     */
    public void sendNotifyShutdownMode(ShutdownMode shutdownMode)
    {
        Log.i(TAG, "Broadcast ShutdownMode to Lui : " + shutdownMode);
        Intent intent = new Intent(INTENT_ACTION_NOTIFY_SHUTDOWN_MODE);
        intent.putExtra(INTENT_KEY_NOTIFY_SHUTDOWN_MODE, shutdownMode.ordinal());
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    /**
     * Keeps one boolean in the SharedPreferences file moniserv_qboot under the key qboot.
     * readIsRebootForQboot loads it into a static cache. writeIsRebootForQboot only stores it, so
     * getIsRebootForQboot reflects a write only after the next read.
     */
    public static class QuickBootFlag
    {
        private static final String KEY_REBOOT_FOR_QBOOT = "qboot";
        private static final String PREF_REBOOT_FOR_QBOOT = "moniserv_qboot";

        private static final String LOCAL_TAG = "QuickBootFlag";
        private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

        /**
         * Static, so it is shared by every QuickBootFlag. It stays false until a read succeeds.
         */
        private static boolean isRebootForQboot = false;

        private Context context;

        public QuickBootFlag(Context c)
        {
            context = c;
        }

        // Read from preference
        public void readIsRebootForQboot()
        {
            // A null context makes the read log and reset the cache to false, instead of keeping
            // an older value.
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences(PREF_REBOOT_FOR_QBOOT, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
                // The default false is used when the key has never been written.
                isRebootForQboot = pref.getBoolean(KEY_REBOOT_FOR_QBOOT, false);
                Log.i(TAG, "### read preference :" + isRebootForQboot);
            } else {
                Log.i(TAG, "### read preference failed! (null context)");
                isRebootForQboot = false;
            }

        }

        // Write to preference
        public void writeIsRebootForQboot(boolean isRebootForQboot)
        {
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences(PREF_REBOOT_FOR_QBOOT, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_REBOOT_FOR_QBOOT, isRebootForQboot);
                // commit writes synchronously, so the value is stored before the method returns.
                editor.commit();
            }
        }

        public boolean getIsRebootForQboot()
        {
            return isRebootForQboot;
        }
    }

    /**
     * Final receiver for the boot-condition broadcast. It holds the manager, the handler used for
     * retries and the condition value to resend.
     */
    public static class NotifyBootConditionReceiver extends BroadcastReceiver
    {
        ApplicationManager mApplicationManager;
        private Handler mHandler;
        int mNotifyBootCondition;

        public NotifyBootConditionReceiver(ApplicationManager app,
                Handler handler,
                int notifyBootCondition)
        {
            mApplicationManager = app;
            mHandler = handler;
            mNotifyBootCondition = notifyBootCondition;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A retry happens only when the result code is 0, the result extras exist and
            // lui_received is not true. A missing key counts as not received. Any other result
            // code, or null extras, ends the exchange without a retry or a log line.
            int ret = this.getResultCode();
            if (ret == 0) {
                Bundle result = this.getResultExtras(false);
                if (result != null) {
                    boolean luiReceived = false;
                    if (result.containsKey("lui_received") == true) {
                        luiReceived = result.getBoolean("lui_received");
                    }

                    if (luiReceived == false) {
                        if (restCount > 0) {
                            // Retry the notification until LUI has received it
                            Runnable runnable = new Runnable(){
                                @Override
                                public void run()
                                {
                                    mApplicationManager.sendNotifyBootConditionBroadCast(mNotifyBootCondition);
                                }
                            };

                            // The retry runs one second later on the given handler and resends
                            // through the manager, which creates a new receiver for that attempt.
                            mHandler.postDelayed(runnable, 1000);
                            restCount--;

                        } else {
                            Log.e(TAG, "Broadcast BootCondition timeout.");
                        }
                    }
                }
            }
        }

        /**
         * Static, so the 29 retries form one budget shared by every instance in the process rather
         * than a count per broadcast. With 29 retries, one condition is sent at most 30 times,
         * about 30 seconds apart from first to last.
         */
        private static int restCount = 29;
    }

    /**
     * The declaration order is the wire format used by sendNotifyShutdownMode.
     */
    public enum ShutdownMode {
        COLD_BOOT,
        QUICK_BOOT,
        SPECIAL_SHUTDOWN;

        /**
         * Values outside the ordinal range fall back to COLD_BOOT. For example, get(1) gives
         * QUICK_BOOT, while get(5) and get(-1) both give COLD_BOOT.
         */
        public static ShutdownMode get(int value) {
            ShutdownMode[] values = values();
            if (value >= 0 && value < values.length) {
                return values[value];
            } else {
                return COLD_BOOT;
            }
        }
    }

    private static final String LOCAL_TAG = "AppMngr";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    /**
     * Two tags: TAG is for outgoing broadcasts and TAG_RECEIVER is for answers coming in.
     */
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    /**
     * Public, so other classes can send or match the suppress-sleep query. The answer key is
     * ENABLE.
     */
    public static final String INTENT_ACTION_NOTIFY_GET_SUPPRESS_SLEEP = "jp.co.velralio.advop.settings2.GET_SUPPRESS_SLEEP";
    public static final String INTENT_EXTRA_KEY_GET_SUPPRESS_SLEEP_ENABLE = "ENABLE";

    // Property
    private Context mContext;
    /**
     * These server fields are null until their setters run. Each is set once and never cleared in
     * this class.
     */
    private PowerServer mPowerServer;
    private NetworkServer mNetworkServer;
    private PanelServer mPanelServer;
    private DispServer mDispServer;
    private HddServer mHddServer;
    private ResourceServer mResourceServer;
    private PowerPanelServer mPowerPanelServer;

    /**
     * Counts killProcess passes since the last reset; killProcess resets it to 0 on success or
     * when it gives up.
     */
    private int mTryKillProcessCount;
    /**
     * The pass limit: killProcess gives up once the count goes past 100.
     */
    private static final int MAX_NUM_TRY_KILL_PROCESS = 100;
    /**
     * Used both as the retry delay in milliseconds and as the logging interval in killProcess.
     */
    private static final int RETRY_TIME_MARGIN_KILL_TASK = 10;
    /**
     * Holds the process names killProcess targets. It is package-private and mutable, and matching
     * is on exact process names.
     */
    HashSet<String> mSystemResetTarget = new HashSet<String>();

    /**
     * The queue passed to the constructor; answers are put here with a blocking put.
     */
    BlockingQueue<MonitorServiceEvent> mQueue;
    /**
     * mHandler comes from the constructor and runs the delayed retries; mLocalHandler is bound to
     * the constructing thread's Looper and is shared by the handler objects.
     */
    Handler mHandler;
    Handler mLocalHandler;

    // Handler
    private PowerModeAskHandler mPowerModeAskHandler;
    private PowerModeResultHandler mPowerModeResultHandler;
    private PanelStateAskHandler mPanelStateAskHandler;
    private PanelStateResultHandler mPanelStateResultHandler;
    private ShutdownAskHandler mShutdownAskHandler;
    private AppliOfflineAskHandler mAppliOfflineAskHandler;
    private AppliOfflineResultHandler mAppliOfflineResultHandler;
    private PrepareNetworkDisconnectHandler mPrepareNetworkDisconnectHandler;
    private NetworkDisconnectConfirmHandler mNetworkDisconnectConfirmHandler;

    private SystemResetChangeDispAskHandler mSystemResetChangeDispAskHandler;
    private IntShiftAskHandler mIntShiftAskHandler;
    private JobStopKeyAcceptAskHandler mJobStopKeyAcceptAskHandler;
    private AppBroadcastHandler mAppBroadcastHandler;

    private static final String INTENT_EXTRA_KEY_NOTIFY_CONTROLLER = "notify_controller";
    private static final String INTENT_EXTRA_KEY_KEY_TOUCH_REGION = "region";
    private static final int INTENT_EXTRA_VALUE_KEY_TOUCH_SEND_DUMMY_KEY = 0x01; // DUMMYKEY

    private static final String INTENT_ACTION_NOTIFY_UNIT_BOOT = "jp.co.velralio.advop.monitorservice.NOTIFY_UNIT_BOOT";
    private static final String INTENT_ACTION_NOTIFY_CONTROLLER_PANEL_READY = "jp.co.velralio.advop.monitorservice.NOTIFY_CONTROLLER_PANEL_READY";
    private static final String KEY_NOTIFY_CONTROLLER_PANEL_READY_READY = "ready";
    private static final String INTENT_ACTION_RECONNECT_ERROR_OCCURRED = "jp.co.velralio.advop.legacy.RECONNECT_ERROR_OCCURRED";
    private static final String INTENT_ACTION_DO_ENERGY_SAVE = "jp.co.velralio.advop.legacy.TOUCH_ENERGY_SAVE_BUTTON";
    private static final String INTENT_ACTION_KEY_TOUCH = "jp.co.velralio.advop.legacy.KEY_TOUCH";
    private static final String INTENT_ACTION_REBOOT_FOR_QUICK_BOOT = "jp.co.velralio.advop.monitorservice.REBOOT_FOR_QUICK_BOOT";
    private static final String INTENT_ACTION_NOTIFY_BOOT_CONDITION = "jp.co.velralio.advop.monitorservice.NOTIFY_BOOT_CONDITION";
    private static final String KEY_NOTIFY_BOOT_CONDITION = "bootmode";
    public static final String INTENT_ACTION_FLAIR_ERROR_OCCURRED = "jp.co.velralio.advop.legacy.FLAIR_ERROR_OCCURRED";
    public static final String INTENT_ACTION_UPDATE_APP_MESSAGE = "jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE";
    public static final String INTENT_ACTION_REQUEST_EMERGENCY_WINDOW_PAINT = "jp.co.velralio.advop.monitorservice.REQUEST_EMERGENCY_WINDOW_PAINT";

    public static final String INTENT_ACTION_TOUCH_STOP_BUTTON = "jp.co.velralio.advop.legacy.TOUCH_STOP_BUTTON";

    public static final String INTENT_KEY_UPDATE_APP_MESSAGE_MESSAGE = "message";
    public static final String INTENT_KEY_UPDATE_APP_MESSAGE_PACKAGE_NAME = "package_name";
    public static final String INTENT_KEY_REQUEST_EMERGENCY_WINDOW_PAINT = "MESSAGE";

    private static final String INTENT_ACTION_SEND_KEYCODE_SETTING = "jp.co.velralio.advop.legacy.SEND_KEYCODE_SETTING";
    private static final String INTENT_EXTRA_KEY_SEND_KEYCODE_SETTING_SETTING = "SETTING";

    /**
     * Starts as CONTROLLER, so the first CONTROLLER request is treated as already sent.
     */
    private SendKeycodeSettingSetting mLastSendKeycodeSettingSetting = SendKeycodeSettingSetting.CONTROLLER;
    public enum SendKeycodeSettingSetting {
        CONTROLLER,
        CHEETAH
    }
    private static final Map<SendKeycodeSettingSetting, Integer> mIntentExtraValueSendKeycodeSettingSetting =
            new EnumMap<ApplicationManager.SendKeycodeSettingSetting, Integer>(SendKeycodeSettingSetting.class){
                private static final long serialVersionUID = 1L;
    {
        // These are the SETTING wire values: CONTROLLER is 0 and CHEETAH is 1.
        put(SendKeycodeSettingSetting.CONTROLLER, 0);
        put(SendKeycodeSettingSetting.CHEETAH, 1);
    }};

    /**
     * The fixed banner lines used by sendShowReboot and sendShowShutdown.
     */
    private static final String INTENT_EXTRA_VALUE_SHOW_REBOOT_1 = "Reboot ...";
    private static final String INTENT_EXTRA_VALUE_SHOW_REBOOT_2 = "(Machine destination is changed)";
    private static final String INTENT_EXTRA_VALUE_SHOW_SHUTDOWN = "Shutdown ...";

    /**
     * Public, so other classes can build or match the banner broadcast that sendShowMessage sends.
     */
    public static final String INTENT_ACTION_SYS_ERR_OCCURED = "jp.co.velralio.advop.banner.SYS_ERR_OCCURED";
    public static final String INTENT_EXTRA_KEY_ERR_APP_NAME = "err_app_name";
    public static final String INTENT_EXTRA_KEY_ERR_MASSAGE = "err_msg";

    public static final String INTENT_ACTION_REBOOT_FOR_CHANGE_FONT_PRIORITY = "jp.co.velralio.advop.monitorservice.REBOOT_FOR_CHANGE_FONT_PRIORITY";

    public static final String INTENT_EXTRA_KEY_REBOOT = "REBOOT";

    private static final String INTENT_ACTION_JOB_STOP_KEY_ACCEPT_RESULT = "jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_RESULT";
    private static final String INTENT_EXTRA_KEY_JOB_STOP_KEY_ACCEPT_RESULT = "RESULT";
    private static final String INTENT_EXTRA_KEY_JOB_STOP_KEY_ACCEPT_RESULT_TARGET = "JOB_STOP_TARGET";
    private static final String INTENT_ACTION_START_LOGTRACE = "jp.co.velralio.advop.monitorservice.START_LOGTRACE";
    private static final String INTENT_ACTION_STOP_LOGTRACE = "jp.co.velralio.advop.monitorservice.STOP_LOGTRACE";

    private static final String INTENT_ACTION_OVERLAY_SHOW = "jp.co.velralio.advop.monitorservice.OVERLAY_SHOW";
    private static final String INTENT_EXTRA_KEY_OVERLAY_ID = "ID";

    private static final String INTENT_ACTION_OVERLAY_DELETE = "jp.co.velralio.advop.monitorservice.OVERLAY_DELETE";

    private static final Map<EventJobStopKeyAcceptAns.JobStopTarget, Integer> mIntentExtraValueJobStopKeyAcceptResultTarget =
            new EnumMap<EventJobStopKeyAcceptAns.JobStopTarget, Integer>(EventJobStopKeyAcceptAns.JobStopTarget.class){
                private static final long serialVersionUID = 1L;
                {
                    // These are the JOB_STOP_TARGET wire values: DISPLAY_JOB is 0 and ALL_JOB is
                    // 1.
                    put(EventJobStopKeyAcceptAns.JobStopTarget.DISPLAY_JOB, 0);
                    put(EventJobStopKeyAcceptAns.JobStopTarget.ALL_JOB, 1);
                }};

    private static final String INTENT_ACTION_PREPARE_SUPPRESS = "jp.co.velralio.advop.monitorservice.PREPARE_SUPPRESS";



    /**
     * Both time setting calls return false without doing anything.
     */
    @Override
    public boolean recvTimeZoneSettings(TimeZoneSettings timeZoneSettings)
    {
        return false;
    }

    @Override
    public boolean recvSystemTime(SystemTime systemTime)
    {
        return false;
    }

    /**
     * Returns the same receiver object that init registers.
     */
    public BroadcastReceiver getReceiver()
    {
        return mAppBroadcastHandler;
    }
    @Override
    public void saveDebugLog(EventSaveDebugLog event)
    {
        putEvent(event);
    }
    /**
     * Accepted and ignored.
     */
    @Override
    public void onUsbDeviceError(EventUsbDeviceError event) {}
    /**
     * Overloads the no-argument interface method below: this version forwards the event through
     * putEvent, while the interface version does nothing.
     */
    public void recvLocaleChanged(EventLocaleChanged localeChanged)
    {
        putEvent(localeChanged);
    }
    @Override
    public void recvLocaleChanged() {};
    @Override
    public void onLocaleChanged() {}

    /**
     * Like sendShowMessage, but sent on UPDATE_APP_MESSAGE under the package_name and message
     * keys. An empty list is still broadcast, and only the logging differs. A null list throws
     * NullPointerException at isEmpty.
     */
    public void showSystemMessage(ArrayList<String> showMessage)
    {
        String appName = mContext.getPackageName();
        Log.i(TAG, "Broadcast ShowMessage to SystemMessage:appName[" + appName + "]");
        if (showMessage.isEmpty()) {
            Log.i(TAG, "Empty");
        } else {
            for (String msg : showMessage) {
                Log.i(TAG, "[" + msg + "]");
            }
        }
        Intent intent = new Intent(INTENT_ACTION_UPDATE_APP_MESSAGE);
        intent.putExtra(INTENT_KEY_UPDATE_APP_MESSAGE_PACKAGE_NAME, appName);
        intent.putExtra(INTENT_KEY_UPDATE_APP_MESSAGE_MESSAGE, showMessage);

        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void sendJobStopKeyAcceptResult(EventJobStopKeyAcceptAns.JobStopTarget target, boolean res)
    {
        Log.i(TAG, "Broadcast JobStopKeyAcceptResult");
        // EnumMap.get returns null for a null or unmapped target, and that case is only logged.
        // For example, ALL_JOB with res true sends JOB_STOP_TARGET=1 and RESULT=true.
        Integer targetInt = mIntentExtraValueJobStopKeyAcceptResultTarget.get(target);

        if (targetInt == null) {
            Log.e(TAG, "target is unknown(" + target + ")");
        } else {
            Log.i(TAG, " target[" + target + "(" + targetInt + ")]" + ", res[" + res + "]");
            Intent intent = new Intent(INTENT_ACTION_JOB_STOP_KEY_ACCEPT_RESULT);
            intent.putExtra(INTENT_EXTRA_KEY_JOB_STOP_KEY_ACCEPT_RESULT_TARGET, targetInt);
            intent.putExtra(INTENT_EXTRA_KEY_JOB_STOP_KEY_ACCEPT_RESULT, res);
            ServerManagerHolder.sendMyBroadcast(intent);
        }
    }

    private static final String INTENT_ACTION_NOTIFY_CONTROLLER_REBOOT_INFO = "jp.co.velralio.advop.monitorservice.NOTIFY_CONTROLLER_REBOOT_INFO";
    private static final String INTENT_EXTRA_KEY_NOTIFY_CONTROLLER_REBOOT_INFO_READY = "ready";

    /**
     * Broadcasts the ready flag under the ready key.
     */
    public void sendControllerRebootReady(boolean ready)
    {
        Log.i(TAG, "send CONTROLLER_REBOOT_INFO: ready[" + ready + "]");
        Intent intent = new Intent(INTENT_ACTION_NOTIFY_CONTROLLER_REBOOT_INFO);
        intent.putExtra(INTENT_EXTRA_KEY_NOTIFY_CONTROLLER_REBOOT_INFO_READY, ready);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    /**
     * A failReason of -1 means "none", and then FAIL_REASON is left out. For example, failReason 3
     * adds FAIL_REASON=3, while -1 sends only REQUEST_APPLI_NAME, REQUEST_ID and RESULT.
     */
    public void sendControllerStateRequestOneWayRes(String RequestAppName,int RequestId,boolean isReceive,int failReason)
    {
        Log.i(TAG, "CONTROLLER_STATE_REQUEST_ONE_WAY_RES. app=" + RequestAppName + ", id=" + RequestId +", result=" + isReceive +", fail=" + failReason);
        Intent intent = new Intent("jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST_ONE_WAY_RES");
        intent.putExtra("REQUEST_APPLI_NAME", RequestAppName);
        intent.putExtra("REQUEST_ID", RequestId);
        intent.putExtra("RESULT", isReceive);
        if (-1 != failReason)
        {
            intent.putExtra("FAIL_REASON", failReason);
        }
        ServerManagerHolder.sendMyBroadcast(intent);
    }
    @Override
    public void recvTopMfpiconRegisted()
    {
        // Delegates to mPanelServer.
        mPanelServer.recvTopMfpiconRegisted();
    }

    public void sendKeyTouch()
    {
        Log.i(TAG, "send INTENT_ACTION_KEY_TOUCH");
        Intent intent = new Intent(INTENT_ACTION_KEY_TOUCH);
        // Always sends the same fixed region value.
        intent.putExtra(INTENT_EXTRA_KEY_KEY_TOUCH_REGION, INTENT_EXTRA_VALUE_KEY_TOUCH_SEND_DUMMY_KEY);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public static final String INTENT_ACTION_GET_BOOT_MODE = "jp.co.velralio.advop.settings2.GET_BOOT_MODE";
    public static final String INTENT_KEY_GET_BOOT_MODE = "BOOT_MODE";
    /**
     * Final receiver for the boot-mode query. Only a result code of 0 with non-null extras leads
     * to a call to setBootModeResponse. It passes 1 when BOOT_MODE is true and 0 when it is false
     * or absent; any other outcome leaves the native side without a response.
     */
    public static class BootModeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int ret = this.getResultCode();
            if (ret == 0)
            {
                Bundle result = this.getResultExtras(false);
                if (result != null)
                {
                    int bootmode = 0;
                    if (result.containsKey(INTENT_KEY_GET_BOOT_MODE))
                    {
                        boolean bootState = result.getBoolean(INTENT_KEY_GET_BOOT_MODE);

                        if (bootState)
                        {
                            bootmode = 1;
                        }
                    }
                    JniWrapper.getInstance().setBootModeResponse(bootmode);
                }
            }
        }
    }

    /**
     * Starts with null extras, so getResultExtras(false) in BootModeReceiver is non-null only when
     * some receiver has set result extras.
     */
    public void sendGetBootModeBroadCast()
    {
        Log.i(TAG, "Broadcast GetBootMode to Settings");

        Intent intent = new Intent(INTENT_ACTION_GET_BOOT_MODE);
        BroadcastReceiver rec = new BootModeReceiver();

        ServerManagerHolder.sendMyOrderedBroadcast(intent, null, rec, null, 0, null, null);
    }

    @Override
    public void doQuickBootPrepare()
    {
        // Only logs a warning.
        Log.w(TAG, "doQuickBootPrepare() do nothing.");
    }

    public void sendSetTemporarilyWirelessSettingsEnable(boolean enable)
    {
        Log.i(TAG, "Broadcast SET_TEMPORARILY_WIRELESS_SETTINGS_ENABLE. enable=" + enable);
        // Broadcasts the enable flag under the enable key.
        Intent intent = new Intent("com.android.settings.SET_TEMPORARILY_WIRELESS_SETTINGS_ENABLE");
        intent.putExtra("enable", enable);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void recvTemporarilyWirelessSettingsEnable(EventTemporarilyWirelessSettingsEnable wirelessSettingsEnable)
    {
        // Both of these requests go through putEvent.
        putEvent(wirelessSettingsEnable);
    }

    public void recvUnitBootShutdownRequest(EventUnitBootShutdownRequest unitBootShutdownRequest)
    {
        putEvent(unitBootShutdownRequest);
    }

    public void sendRequestEmergencyWindowPaint(int message)
    {
        Log.i(TAG, "Broadcast RequestEmergencyWindowPaint to Lui");
        Intent intent = new Intent(INTENT_ACTION_REQUEST_EMERGENCY_WINDOW_PAINT);
        // The message value is sent under the MESSAGE key.
        intent.putExtra(INTENT_KEY_REQUEST_EMERGENCY_WINDOW_PAINT, message);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void sendPrepareSuppress()
    {
        Log.i(TAG, "Broadcast PrepareSuppress to App");
        Intent intent = new Intent(INTENT_ACTION_PREPARE_SUPPRESS);
        // Plain broadcast with no extras.
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public PanelServer.EmmcErasedBlockCount getEmmcErasedBlockCount()
    {
        // Delegates to mPanelServer.
        return mPanelServer.getEmmcErasedBlockCount();
    }

    public void sendStartLogTraceBroadCast()
    {
        // The start and stop logtrace broadcasts carry no extras.
        Log.i(TAG, "send StartLogTrace");
        Intent intent = new Intent(INTENT_ACTION_START_LOGTRACE);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void sendStopLogTraceBroadCast()
    {
        Log.i(TAG, "send StopLogTrace");
        Intent intent = new Intent(INTENT_ACTION_STOP_LOGTRACE);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    @Override
    public void recvOverlayRegister(EventOverlayRegister event)
    {
        // Overlay register and unregister requests are queued without logging.
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventOverlayRegister.getResourceName());
        monitorServiceEvent.setObject(event);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void recvOverlayUnregister(EventOverlayUnregister event)
    {
        MonitorServiceEvent monitorServiceEvent = new MonitorServiceEvent();
        monitorServiceEvent.setName(EventOverlayUnregister.getResourceName());
        monitorServiceEvent.setObject(event);
        try {
            mQueue.put(monitorServiceEvent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show and delete use different actions but the same ID key, so receivers match overlays by
     * that id.
     */
    public void sendOverlayShow(String id)
    {
        Log.i(TAG, "Broadcast OVERLAY_SHOW to Apps:" + id);
        Intent intent = new Intent(INTENT_ACTION_OVERLAY_SHOW);
        intent.putExtra(INTENT_EXTRA_KEY_OVERLAY_ID, id);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public void sendOverlayDelete(String id)
    {
        Log.i(TAG, "Broadcast OVERLAY_DELETE to Apps:" + id);
        Intent intent = new Intent(INTENT_ACTION_OVERLAY_DELETE);
        intent.putExtra(INTENT_EXTRA_KEY_OVERLAY_ID, id);
        ServerManagerHolder.sendMyBroadcast(intent);
    }

    public static final String INTENT_ACTION_NOTIFY_DISABLE_DISP_CHANGE = "jp.co.velralio.advop.monitorservice.NOTIFY_DISABLE_DISP_CHANGE";
    private static final String INTENT_EXTRA_KEY_NOTIFY_DISABLE_DISP_CHANGE_DISABLE = "disable";

    /**
     * Public, so other classes can match the broadcast that recvPanelWakeupInfo sends.
     */
    public static final String INTENT_ACTION_PANEL_WAKEUP_INFO = "jp.co.velralio.advop.monitorservice.PANEL_WAKEUP_INFO";
    private static final String INTENT_ACTION_NOTIFY_SHUTDOWN_MODE = "jp.co.velralio.advop.monitorservice.NOTIFY_SHUTDOWN_MODE";
    private static final String INTENT_KEY_NOTIFY_SHUTDOWN_MODE = "MODE";

}
