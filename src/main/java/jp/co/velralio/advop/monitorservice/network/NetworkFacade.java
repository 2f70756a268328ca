/*
 * Tracks the network link between this monitor service and its controller as a four-state machine
 * (CONNECT, NOW_CONNECTING, DISCONNECT, NOW_DISCONNECTING) and fits it into the panel sleep and
 * wakeup sequence. Connect requests come in through connectToController. Link results come back
 * through recvConnectedController and recvDisconnectedController, which either settle the state,
 * queue a delayed retry event or send a deferred disconnect. Sleep runs in two phases:
 * onPrepareSleep tells applications to prepare for disconnection, then onPreviousSleep sends the
 * disconnect-confirm step and closes the link, with readiness flags in mIPanelStateClient
 * recording which acknowledgements have arrived. The same object also handles application-offline
 * asks and answers, hands out the single high-speed communication slot, and schedules the start of
 * log tracing. All delays run as Runnables on the shared mHandler.
 */
package jp.co.velralio.advop.monitorservice.network;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.resources.CheetahNetworkCloseResult;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAsk;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineResult;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.SuppressMode;
import jp.co.velralio.advop.flairclient.event.DisconnectReason;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventConnectedController;
import jp.co.velralio.advop.monitorservice.event.EventDisconnectedController;
import jp.co.velralio.advop.monitorservice.event.EventLogtraceControl;
import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirm;
import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirmAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnect;
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnectAns;
import jp.co.velralio.advop.monitorservice.event.EventTryConnectController;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.panel.HddServer;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.IPanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateClient;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServer;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Acts as a panel state client of the shared PanelStateServer and as the server for its own inner
 * IPanelStateClient, relaying that client's acknowledgements upward to mPanelStateServer.
 */
public class NetworkFacade
		implements
			AppliOfflineServerClient,
			NetworkServer,
			ServerManagerHolder.NetworkStateManager,
			PanelStateServerClient,
			PanelStateListener,
			PowerModeListener {
	private static final String LOCAL_TAG = "NetworkF";
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
	/**
	 * Doubles as the retry delay in milliseconds passed to postDelayed and as the interval, in
	 * failures, between detailed failure logs.
	 */
	private static final int RETRY_TIME_NOTIFY_CONNECTION = 50;
	/**
	 * 50 × 152 = 7600 consecutive connection failures, which is at least 7600 × 50 ms = 380 s of
	 * posted retry delay, before a Flair error is reported and the counter restarts.
	 */
	private static final int MAX_RETRY_CONNECTION        = RETRY_TIME_NOTIFY_CONNECTION * 152;
	/**
	 * After every 5 consecutive SocketTimeoutExceptions, AndroidFW.sendEcoSW() may be called if
	 * isNeedEcoKeyDisconnected allows it.
	 */
	private static final int ECO_SW_COUNT_SOCKET_TIMEOUT_EXCEPTION = 5;
	/**
	 * Same threshold for consecutive ConnectExceptions, but only every 75th one.
	 */
	private static final int ECO_SW_COUNT_CONNECT_EXCEPTION = 75;
	/**
	 * Written into null fields of a malformed AppliOfflineAsk so that the echoed answer carries a
	 * value in every field.
	 */
	private static final int UNKNOWN_VALUE = -1;
	private ControllerManager mControllerManager;
	private ApplicationManager mApplicationManager;
	Handler mHandler;
	private HddServer mHddServer;
	BlockingQueue<MonitorServiceEvent> mQueue;
	/**
	 * Listeners are appended and never removed, and each event is sent to them in registration
	 * order.
	 */
	private List<NetworkStateListener> mNetworkStateListenerList = new ArrayList<NetworkStateListener>();
	public enum GoToSleepState
	{
		NONE,
		REBOOT_FIXED,
		SLEEP_PREPARED,
		SLEEP_CONFIRMED,
		SPECIAL_SHUTDOWN,
		QUICK_BOOT
	}
	/**
	 * Changed only through setNextState; the service starts out disconnected.
	 */
	State mState = State.DISCONNECT;
	/**
	 * Set when a first-time connect arrives during NOW_DISCONNECTING, so that the disconnect
	 * completion reconnects instead of stopping in DISCONNECT.
	 */
	boolean mReceivedPanelWakeup = false;
	/**
	 * Set when a disconnect is requested while a connect is still in flight; the connect outcome
	 * consumes it, and a later first-time connect can cancel it.
	 */
	boolean mReceivedNetworkDisconnectConfirm = false;
	/**
	 * Counts consecutive error disconnects. It is reset to 0 by any successful connection, by a
	 * self-initiated disconnect, and when it reaches MAX_RETRY_CONNECTION.
	 */
	private int mNotifyConnectionRetryCount = 0;
	/**
	 * Mode of the ask currently forwarded to applications. It is set when an ask is forwarded and
	 * reset to ONLINE after every AppliOfflineResult.
	 */
	private AppliOfflineMode mNowAskingAppliOfflineMode = AppliOfflineMode.ONLINE;
	/**
	 * Maps a key of the form "reason:detailReason" to the modes that this party refuses, so
	 * several independent refusals can be active at once.
	 */
	private Map<String,Set<AppliOfflineMode.AdvopAppliOfflineMode>> mRejectAppliOfflineModeList
		= new HashMap<String,Set<AppliOfflineMode.AdvopAppliOfflineMode>>();
	private HighSpeedControllerCommunicationManager mHighSpeedControllerCommunicationManager
		= new HighSpeedControllerCommunicationManager();
	/**
	 * Holds the readiness flags for the prepare and previous sleep phases, which also serve as
	 * send-once guards for the disconnect notifications.
	 */
	private IPanelStateClient<Void, PrepareSleep, PreviousSleep> mIPanelStateClient;
	/**
	 * Set when onPreviousSleep arrives while the link is not yet DISCONNECT, so the confirm is
	 * sent from recvDisconnectedController. Only a panel wakeup clears it.
	 */
	private boolean mNeedPreviousSleepNetworkDisconnectConfirm = false;
	private PowerServer mPowerServer;
	/**
	 * Source of ids for prepare-disconnect and disconnect-confirm events; see getId for the wrap
	 * range.
	 */
	private int nextId = 0;
	/**
	 * Reason of the first-time connect in progress. It is null while idle and is never set for
	 * RETRY_CONNECT, so retries keep the original reason.
	 */
	private MonitorConnectReason mConnectReason = null;
	private int mSocketTimeoutExceptionRetryCount = 0;
	private int mConnectExceptionRetryCount = 0;
	/**
	 * Last panel state reported through notifyPanelState; isNeedEcoKeyDisconnected is the only
	 * reader.
	 */
	PowerPanelServer.PanelState mPanelState = PowerPanelServer.PanelState.LCD_ON;
	private LogtraceStartManager mLogtraceStartManager = new LogtraceStartManager();
	/**
	 * Static, so request ids keep increasing across all instances and across successive
	 * NetworkDisconnecter objects.
	 */
	private static int mCheetahNetworkCloseReq = 0;
	enum PrepareSleep
	{
		PREPARE_NETWORK_DISCONNECT,
	}

	/**
	 * Holds back the controller disconnect during a panel sleep until two things have both
	 * happened: onPreviousSleep has been received, and the Cheetah network close result for this
	 * request id has arrived or timed out.
	 */
	class NetworkDisconnecter
	{
		/**
		 * After 7000 ms without a close result, the close is treated as done.
		 */
		private static final int TIME_OUT_PREPARE_SESSION_CLOSE		= 7000;

		private int mId = 0;
		private boolean mPreviousSleep = false;
		private boolean mCheetahNetworkCloseResult = false;
		private Runnable mSessionCloseTimeout= null;

		/**
		 * Takes a fresh id before sending the close request, so any reply carrying an older id is
		 * rejected in recvCheetahNetworkCloseResult.
		 */
		public NetworkDisconnecter(){
			mId = getCheetahNetworkCloseReqId();
			Log.i(TAG, "NetworkDisconnecter : start id[" + mId + "]");
			mControllerManager.cheetahNetworkCloseReq(mId);
			mSessionCloseTimeout = new Runnable() {
				@Override
				public void run() {
					// タイムアウトした場合は、CATSからのレスポンスを受け取ったと解釈して処理を継続する
					Log.i(TAG, "NetworkDisconnecter : Time out CheetahNetworkCloseReq");
					// Clearing the reference first means the call below does not try to remove a
					// callback that is already running.
					mSessionCloseTimeout = null;
					recvCheetahNetworkCloseResult(mId);
				}
			};
			mHandler.postDelayed(mSessionCloseTimeout, TIME_OUT_PREPARE_SESSION_CLOSE);
		}
		/**
		 * Marks the previous-sleep half of the condition; changed() disconnects if the close
		 * result is also in.
		 */
		public void recvPreviousSleep() {
			Log.i(TAG, "NetworkDisconnecter : recvPreviousSleep");
			mPreviousSleep = true;
			changed();
		}

		/**
		 * A matching id cancels the pending timeout and marks the close as done. A stale id from
		 * an earlier request is logged and ignored, leaving both the timeout and the flags
		 * untouched.
		 */
		public void recvCheetahNetworkCloseResult(int id) {
			Log.i(TAG, "NetworkDisconnecter : recvCheetahNetworkCloseResult id[" + id  + "], mId[" + mId  + "]");
			if(mId == id){
				if(mSessionCloseTimeout != null){
					mHandler.removeCallbacks(mSessionCloseTimeout);
					mSessionCloseTimeout = null;
				}
				mCheetahNetworkCloseResult=true;
				changed();
			}else{
				Log.e(TAG, "NetworkDisconnecter : unknown id");
			}

		}

		/**
		 * Runs after either input arrives, so the disconnect fires exactly when the second of the
		 * two conditions becomes true, in whichever order they come.
		 */
		public void changed() {
			Log.i(TAG, "NetworkDisconnecter : changed mPreviousSleep[" + mPreviousSleep +  "], mCheetahNetworkCloseResult[" + mCheetahNetworkCloseResult + "]");
			if(mPreviousSleep && mCheetahNetworkCloseResult){
				disconnectToController(MonitorDisconnectReason.NETWORK_DISCONNECT);
				// Detaching the disconnecter makes later close results fall into the "Time out"
				// warning branch of the outer recvCheetahNetworkCloseResult.
				mNetworkDisconnecter = null;
			}
		}
	}

	private NetworkDisconnecter mNetworkDisconnecter;

	enum PreviousSleep
	{
		NETWORK_DISCONNECT_CONFIRM,
		NETWORK_DISCONNECT
	}
	enum State
	{
		CONNECT,
		NOW_CONNECTING,
		DISCONNECT,
		NOW_DISCONNECTING,
	}
	/**
	 * Pre-increments the counter and wraps back to 1 when it reaches Integer.MAX_VALUE, so the ids
	 * returned run from 1 to MAX_VALUE − 1 and are never 0.
	 */
	private static int getCheetahNetworkCloseReqId() {
		mCheetahNetworkCloseReq++;
		if(mCheetahNetworkCloseReq >= MAX_CHEETAH_NETWORK_CLOSE_REQ){
			mCheetahNetworkCloseReq=1;
		}
		return mCheetahNetworkCloseReq;
	}
	private static final int MAX_CHEETAH_NETWORK_CLOSE_REQ = java.lang.Integer.MAX_VALUE;
	public void setPowerServer(PowerServer powerServer) {
		mPowerServer = powerServer;
	}
	/**
	 * controllerManager and applicationManager are checked for null; queue and handler are stored
	 * without a check. The registration calls wire this object both under the shared panel state
	 * server and above its own IPanelStateClient.
	 */
	public NetworkFacade(ControllerManager controllerManager,
			ApplicationManager applicationManager,
			BlockingQueue<MonitorServiceEvent> queue,
			Handler handler) {
		if(controllerManager == null || applicationManager == null)
			throw new NullPointerException("On NetworkFacade");

		mControllerManager = controllerManager;
		mApplicationManager = applicationManager;
		mQueue = queue;
		mHandler = handler;
		PanelStateServer panelStateServer = ServerManagerHolder.getPanelStateServer();
		panelStateServer.registPanelStateClient(this);
		registPanelStateServer(panelStateServer);
		// The inner client tracks one prepare-sleep item and the disconnect-confirm item. The
		// NETWORK_DISCONNECT item is set just below.
		mIPanelStateClient = new IPanelStateClient<Void, PrepareSleep, PreviousSleep>(LOCAL_TAG, null, PrepareSleep.PREPARE_NETWORK_DISCONNECT, PreviousSleep.NETWORK_DISCONNECT_CONFIRM);
		registPanelStateClient(mIPanelStateClient);
		mIPanelStateClient.registPanelStateServer(this);
		ServerManagerHolder.setNetworkConnectionManager(this);
		// Neither sleep-phase notification has been acknowledged yet, so prepareNetworkDisconnect
		// and networkDisconnectConfirm are allowed to send.
		mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.PREPARE_NETWORK_DISCONNECT, false);
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.NETWORK_DISCONNECT_CONFIRM, false);
		// The link starts out disconnected, so the network-disconnect part of previous sleep
		// starts as ready. It is cleared on connect and set again on every disconnect.
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.NETWORK_DISCONNECT, true);
		ServerManagerHolder.getPanelStateManager().registPanelStateListener(this);
		ServerManagerHolder.getPowerModeManager().registPowerModeListener(this);
	}
	/**
	 * Must be called before the first connection completes or any offline answer or result
	 * arrives, because those paths call mHddServer without a null check.
	 */
	public void setHddServer(HddServer hddServer) {
		mHddServer = hddServer;
	}

	/**
	 * Returns the current value and then advances. When the counter reaches Integer.MAX_VALUE it
	 * goes back to 0, so the ids returned run from 0 to MAX_VALUE − 1 and never overflow.
	 */
	private int getId(){
		int retId=nextId;
		nextId++;
		if(nextId >= java.lang.Integer.MAX_VALUE){
			nextId = 0;
		}
		return retId;
	}

	private void setNextState(State nextState){
		mState = nextState;
		Log.i(TAG, "Set mState[" + mState  + "]");
	}
	private void setReceivedPanelWakeup(boolean use){
		mReceivedPanelWakeup = use;
		Log.i(TAG, "Set mReceivedPanelWakeup[" + mReceivedPanelWakeup + "]");
	}
	private void setReceivedNetworkDisconnectConfirm(boolean use){
		mReceivedNetworkDisconnectConfirm = use;
		Log.i(TAG, "Set mReceivedNetworkDisconnectConfirm[" + mReceivedNetworkDisconnectConfirm + "]");
	}
	public void registNetworkStateListener(NetworkStateListener closeListener)
	{
		mNetworkStateListenerList.add(closeListener);
	}
	public interface NetworkStateListener
	{
		void onNetworkDisconnectedOnFirst();
		void onCatsConnected();
		void onNetworkDisconnectedRetryOver();
		void onRecvAppliOfflineResult(AppliOfflineMode appliOfflineMode);
		void onPrepareNetworkDisconnect();
		void onNetworkDisconnectConfirm();
		void onNetworkDisconnectConfirmAns();
	}
	private void setConnectReason(MonitorConnectReason reason){
		Log.i(TAG, "setConnectReason : reason[" + reason + "]");
		mConnectReason = reason;
	}
	private void resetConnectReason(){
		Log.i(TAG, "resetConnectReason");
		mConnectReason = null;
	}
	private MonitorConnectReason getConnectReason(){
		return mConnectReason;
	}
	@Override
	public boolean isConnect() {
		return State.CONNECT.equals(mState);
	}
	@Override
	public void connectToController(EventTryConnectController tryConnectController) {
		MonitorConnectReason reason = tryConnectController.getReason();
		if(!MonitorConnectReason.RETRY_CONNECT.equals(reason))
			Log.i(TAG, "connectToController : reason[" + reason + "]");
		switch(reason){
		case POWER_MODE:
		case CONTROLLER_BOOT:
		case CONTROLLER_BOOT_PANEL_WAKEUP:
		case CONTROLLER_BOOT_PANEL_QUICK:
			connectToControllerForFirst(reason);
			break;
		case RETRY_CONNECT:
			mControllerManager.connect();
			break;
		default:
			Log.e(TAG, "connectToController : Unknown Reason");
			break;
		}
	}
	/**
	 * In NOW_CONNECTING, a newer connect request overrides a disconnect request that has not yet
	 * been carried out. In NOW_DISCONNECTING, the request is remembered and the reconnect happens
	 * when the disconnect completes.
	 */
	private void connectToControllerForFirst(MonitorConnectReason reason){
		Log.i(TAG, "connectToControllerForFirst : mState[" + mState + "]");
		switch(mState){
		case CONNECT:
			Log.e(TAG, "Cant Happen");
			break;
		case NOW_CONNECTING:
			setConnectReason(reason);
			if(mReceivedNetworkDisconnectConfirm){
				// NetworkDisconnectConfirmを受信して、NetworkDisconnectConfirmAnsを未だ送信していないので、なかったことにする。
				setReceivedNetworkDisconnectConfirm(false);
			}
			break;
		case DISCONNECT:
			setConnectReason(reason);
			// Connect
			setNextState(State.NOW_CONNECTING);
			mControllerManager.connect();
			break;
		// The reason is stored now, so it is still available when recvDisconnectedControllerSelf
		// or recvDisconnectedControllerError reconnects.
		case NOW_DISCONNECTING:
			setConnectReason(reason);
			// 切断完了後にもう一度Connectする
			setReceivedPanelWakeup(true);
			break;
		default:
			Log.e(TAG, "Unknown State");
			break;
		}
	}
	@Override
	public void disconnectToController(MonitorDisconnectReason reason) {
		Log.i(TAG, "disconnectToController : reason[" + reason + "]");
		switch(reason){
		case NETWORK_DISCONNECT:
			disconnectToControllerNetworkDisconnectConfirm();
			break;
		default:
			Log.e(TAG, "Unknown Reason");
			break;
		}
	}
	/**
	 * A disconnect cannot interrupt a connect in progress, so NOW_CONNECTING only sets a flag.
	 * Repeated requests in either disconnected state are ignored.
	 */
	private void disconnectToControllerNetworkDisconnectConfirm(){
		Log.i(TAG, "disconnectToControllerNetworkDisconnectConfirm : mState[" + mState + "]");
		switch(mState){
		case CONNECT:
			setNextState(State.NOW_DISCONNECTING);
			mControllerManager.disconnect();
			break;
		case NOW_CONNECTING:
			setReceivedNetworkDisconnectConfirm(true);
			break;
		case DISCONNECT:
			Log.i(TAG, "Event Ignore");
			break;
		case NOW_DISCONNECTING:
			Log.i(TAG, "Event Ignore");
			break;
		default:
			Log.e(TAG, "Unknown State");
			break;
		}
	}
	/**
	 * Every connection attempt ends in one of the receive methods, so the retry and exception
	 * counters restart here on success.
	 */
	public void recvConnectedController(EventConnectedController connectedController) {
		Log.i(TAG, "recvConnectedController : mState[" + mState + "]");
		mNotifyConnectionRetryCount = 0;
		mSocketTimeoutExceptionRetryCount = 0;
		mConnectExceptionRetryCount = 0;
		// The reason is read before it is cleared, so it can still choose the log trace delay and
		// the reboot-ready notice below.
		MonitorConnectReason connectReason = getConnectReason();
		resetConnectReason();
		switch(mState){
		case CONNECT:
			Log.e(TAG, "Cant Happen");
			break;
		case NOW_CONNECTING:
			// Network Disconnect Confirmを受信済みの場合は、接続完了とせずに切断する
			if(mReceivedNetworkDisconnectConfirm){
				// This is the deferred disconnect requested while connecting. The link goes
				// straight to NOW_DISCONNECTING, and none of the connected notifications are sent.
				setNextState(State.NOW_DISCONNECTING);
				setReceivedNetworkDisconnectConfirm(false);
				mControllerManager.disconnect();
			} else {
				setNextState(State.CONNECT);
				// Order on success: mount the HDD, schedule log tracing, notify the application
				// manager and the listeners, then open high-speed communication.
				mHddServer.recvHddMount(new EventTryHddMount(EventTryHddMount.Reason.CONNECTED_TO_CONTROLLER,null));
				mLogtraceStartManager.startLogTraceDelayed(connectReason);
				mApplicationManager.onNotifyCatsConnected();
				for(NetworkStateListener networkStateListener: mNetworkStateListenerList){
					networkStateListener.onCatsConnected();
				}
				// Sent only when the connect was started by CONTROLLER_BOOT_PANEL_WAKEUP.
				if(connectReason == MonitorConnectReason.CONTROLLER_BOOT_PANEL_WAKEUP)
					mApplicationManager.sendControllerRebootReady(true);
				mHighSpeedControllerCommunicationManager.setCommunicationAvailable(true);
			}
			break;
		case DISCONNECT:
			Log.e(TAG, "Cant Happen");
			break;
		case NOW_DISCONNECTING:
			Log.e(TAG, "Cant Happen");
			break;
		default:
			Log.e(TAG, "Unknown State");
			break;
		}
		// Runs in every state branch, marking that a disconnect is now needed before previous
		// sleep counts as ready.
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.NETWORK_DISCONNECT,false);
	}
	/**
	 * OK is not expected here; it is logged and then handled as ERROR. After any reason, the link
	 * counts as down for sleep readiness, and a previous-sleep confirm deferred by onPreviousSleep
	 * is sent now.
	 */
	public void recvDisconnectedController(EventDisconnectedController disconnectedController) {
		DisconnectReason reason = disconnectedController.getReason();
		switch(reason){
		case OK:
			Log.e(TAG, "Cant Happen : recvDisconnectedController : reason[" + reason + "]");
			/* FALL THROUGH */
		case ERROR:
			recvDisconnectedControllerError(disconnectedController);
			break;
		case SELF:
			recvDisconnectedControllerSelf(disconnectedController);
			break;
		default:
			Log.e(TAG, "Unknown Reason : recvDisconnectedController : mState[" + mState + "]");
			break;
		}
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.NETWORK_DISCONNECT,true);

		if(mNeedPreviousSleepNetworkDisconnectConfirm){
			// networkDisconnectConfirm itself drops repeat calls once the confirm has been
			// acknowledged, so the flag staying true until wakeup causes no resend after that.
			networkDisconnectConfirm(EventPrepareNetworkDisconnect.Reason.PANEL_SLEEP);
		}
	}
	/**
	 * A self-initiated close is only expected in NOW_DISCONNECTING. It clears the retry counters
	 * and either reconnects for a pending wakeup or settles in DISCONNECT.
	 */
	private void recvDisconnectedControllerSelf(EventDisconnectedController disconnectedController){
		Log.i(TAG, "recvDisconnectedControllerSelf : mState[" + mState + "]");
		Log.i(TAG, "Disconnected : Reason[" + disconnectedController.getReason() + "], Throwable[" + disconnectedController.getThrowable() + "]");
		mNotifyConnectionRetryCount = 0;
		mSocketTimeoutExceptionRetryCount = 0;
		mConnectExceptionRetryCount = 0;
		switch(mState){
		case CONNECT:
			Log.e(TAG, "Cant Happen");
			break;
		case NOW_CONNECTING:
			Log.e(TAG, "Cant Happen");
			break;
		case DISCONNECT:
			Log.e(TAG, "Cant Happen");
			break;
		case NOW_DISCONNECTING:
			if(mReceivedPanelWakeup){
				setNextState(State.NOW_CONNECTING);
				setReceivedPanelWakeup(false);
				mControllerManager.connect();
			} else {
				resetConnectReason();
				setNextState(State.DISCONNECT);
			}
			break;
		default:
			Log.e(TAG, "Unknown State");
			break;
		}
	}
	/**
	 * Runs for every failed or lost connection. It counts the failure, may trigger the eco switch,
	 * reports retry exhaustion, then moves the state machine on.
	 */
	private void recvDisconnectedControllerError(EventDisconnectedController disconnectedController){
		mNotifyConnectionRetryCount++;
		Throwable throwable = disconnectedController.getThrowable();
		MonitorConnectReason reason = getConnectReason();
		// Detailed logs and AndroidFW.getPokusb() happen on failures 1, 50, 100, 150 and so on,
		// not on every retry.
		if(mNotifyConnectionRetryCount == 1 || (mNotifyConnectionRetryCount%RETRY_TIME_NOTIFY_CONNECTION == 0)){
			Log.i(TAG, "recvDisconnectedControllerError : mState[" + mState + "], ConnectReason[" + reason + "]");
			Log.i(TAG, "Disconnected : Reason[" + disconnectedController.getReason() + "], Throwable[" + disconnectedController.getThrowable() + "]");
			Log.i(TAG, "mNotifyConnectionRetryCount : " + mNotifyConnectionRetryCount + "/MAX[" + MAX_RETRY_CONNECTION + "]");
			AndroidFW.getPokusb();
		}

		// The two exception counters count consecutive failures of one type. A failure of any
		// other type resets the counter, so 4 timeouts, then a ConnectException, then 1 timeout
		// leaves the timeout count at 1.
		if(throwable instanceof SocketTimeoutException){
			mSocketTimeoutExceptionRetryCount ++;
			if(isNeedEcoKeyDisconnected(reason))
				Log.i(TAG, "recvDisconnectedControllerError SocketTimeoutException : count[" + mSocketTimeoutExceptionRetryCount + "], reason[" + reason + "], throwable[" + throwable + "]");
		}
		else{
			mSocketTimeoutExceptionRetryCount = 0;
		}

		if(throwable instanceof ConnectException){
			mConnectExceptionRetryCount ++;
			if(isNeedEcoKeyDisconnected(reason))
				Log.i(TAG, "recvDisconnectedControllerError ConnectExceptionRetryCount : count[" + mConnectExceptionRetryCount + "], reason[" + reason + "], throwable[" + throwable + "]");
		}
		else{
			mConnectExceptionRetryCount = 0;
		}

		boolean needEcoKey = false;
		// The counter is reset at the threshold whether or not the eco switch is sent. For
		// example, the 5th timeout in a row resets it to 0, and the next trigger comes at the
		// 10th.
		if(mSocketTimeoutExceptionRetryCount != 0 &&
				mSocketTimeoutExceptionRetryCount % ECO_SW_COUNT_SOCKET_TIMEOUT_EXCEPTION == 0){
			if(isNeedEcoKeyDisconnected(reason))
				needEcoKey = true;
			mSocketTimeoutExceptionRetryCount = 0;
		}
		if(mConnectExceptionRetryCount != 0 &&
				mConnectExceptionRetryCount % ECO_SW_COUNT_CONNECT_EXCEPTION == 0){
			if(isNeedEcoKeyDisconnected(reason))
				needEcoKey = true;
			mConnectExceptionRetryCount = 0;
		}
		if(needEcoKey)
			AndroidFW.sendEcoSW();

		// When the limit is reached, the error is reported once and the counter restarts at 0. The
		// next failure then counts as 1 again, which can fire onNetworkDisconnectedOnFirst again.
		if(MAX_RETRY_CONNECTION <= mNotifyConnectionRetryCount){
			mApplicationManager.sendFlairErrorOccurred();
			mNotifyConnectionRetryCount = 0;
			for(NetworkStateListener l: mNetworkStateListenerList){
				l.onNetworkDisconnectedRetryOver();
			}
		}
		switch(mState){
		case CONNECT:
			// 接続されていたが、通信の問題で切断が通知されたので、状態を変更して再接続する
			setNextState(State.NOW_CONNECTING);
			// A link lost while connected goes back to NOW_CONNECTING and retries 50 ms later.
			putRetryConnectTask();
			break;
		case NOW_CONNECTING:
			// Network Disconnect Confirmを受信済みの場合は、Panelの動作を無視して勝手に遷移する
			if(mReceivedNetworkDisconnectConfirm){
				// A pending disconnect request ends the connect attempt here instead of retrying.
				setNextState(State.DISCONNECT);
				setReceivedNetworkDisconnectConfirm(false);
			} else {
				putRetryConnectTask();
			}
			break;
		case DISCONNECT:
			Log.e(TAG, "Cant Happen : recvDisconnectedControllerError : mState[" + mState + "]");
			break;
		case NOW_DISCONNECTING:
			// Same completion rule as recvDisconnectedControllerSelf: reconnect for a pending
			// wakeup, otherwise clear the reason and settle in DISCONNECT.
			if(mReceivedPanelWakeup){
				setNextState(State.NOW_CONNECTING);
				setReceivedPanelWakeup(false);
				mControllerManager.connect();
			} else {
				resetConnectReason();
				setNextState(State.DISCONNECT);
			}
			break;
		default:
			Log.e(TAG, "Unknown State");
			break;
		}
		// 接続理由がないまま最初に切断された場合のみ通知する
		if(mNotifyConnectionRetryCount == 1){
			// Fires only on the first failure of a run when no first-time connect reason is set.
			// For example, a link lost after a successful connect finds the reason already cleared
			// by recvConnectedController.
			if(reason == null){
				for(NetworkStateListener l: mNetworkStateListenerList){
					l.onNetworkDisconnectedOnFirst();
				}
				return;
			}
		}
	}
	/**
	 * Only an LCD_ON panel can return true, and then only when the connect reason is null,
	 * POWER_MODE or RETRY_CONNECT. SLEEP, LCD_OFF and the two boot reasons return false.
	 */
	private boolean isNeedEcoKeyDisconnected(MonitorConnectReason reason) {
		boolean needEcoKey = false;
		PowerPanelServer.PanelState panelState = getPanelState();
		switch(panelState){
		case SLEEP:
		case LCD_OFF:
			break;
		case LCD_ON:
			if(reason == null)
				needEcoKey = true;
			else{
				switch(reason){
				case POWER_MODE:
				case RETRY_CONNECT:
					needEcoKey = true;
					break;
				}
			}
			break;
		default:
			Log.e(TAG, "isNeedEcoKeyDisconnected : unknown PanelState[" + panelState  + "]");
			break;

		}

		Log.i(TAG, "isNeedEcoKeyDisconnected : needEcoKey[" + needEcoKey + "] PanelState[" + panelState  + "], reason[" + reason + "]");
		return needEcoKey;
	}
	/**
	 * The retry goes through mQueue as an EventTryConnectController event instead of calling
	 * connect() directly, so it is handled by the event consumer like any other request.
	 */
	private void putRetryConnectTask(){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventTryConnectController tryConnect =
							new EventTryConnectController(MonitorConnectReason.RETRY_CONNECT);
					MonitorServiceEvent retry = new MonitorServiceEvent();
					retry.setName(EventTryConnectController.getResourceName());
					retry.setObject(tryConnect);
					try {
						// If put is interrupted, the stack trace is printed and this retry event
						// is not queued.
						mQueue.put(retry);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}, RETRY_TIME_NOTIFY_CONNECTION);
	}
	private void setNowAskingAppliOfflineMode(AppliOfflineMode mode){
		Log.i(TAG, "Set mNowAskingAppliOfflineMode[" + mNowAskingAppliOfflineMode + " -> " + mode + "]");
		mNowAskingAppliOfflineMode = mode;
	}
	/**
	 * Adding or removing a refusal replaces or deletes the whole mode set for its key. The full
	 * table is logged after every change.
	 */
	public void setRejectAppliOffline(AppliOfflineServer.RejectAppliOfflineModeReason reason,
			String detailReason,
			boolean reject,
			Set<AppliOfflineMode.AdvopAppliOfflineMode> modeList){
		Log.i(TAG,"setRejectAppliOffline : reason[" + reason + "], detailReason[" + detailReason + "], reject[" + reject + "], mode[" + modeList + "]");
		// Built by string concatenation, so a null detailReason gives a key such as "R:null", and
		// the same pair always maps to the same entry.
		String key = reason + ":" + detailReason;
		if(reject){
			if(modeList == null){
				Log.e(TAG,"modeList is null");
				return;
			}
			// A null mode set is rejected only when adding. Removing does not look at modeList.
			mRejectAppliOfflineModeList.put(key,modeList);
		} else {
			mRejectAppliOfflineModeList.remove(key);
		}

		if(mRejectAppliOfflineModeList.isEmpty()){
			Log.i(TAG,"mRejectAppliOfflineModeList is empty");
		} else {
			Log.i(TAG,"show mRejectAppliOfflineModeList");
			for(Map.Entry<String,Set<AppliOfflineMode.AdvopAppliOfflineMode>> rejectList:mRejectAppliOfflineModeList.entrySet()){
				Log.i(TAG,rejectList.getKey() + " : " + rejectList.getValue());
			}
		}
	}
	/**
	 * The ask is handled in one of three ways: a malformed ask is answered as allowed, an ask for
	 * a refused mode is answered as rejected, and any other ask is forwarded to applications, with
	 * its mode remembered for the later answer and result.
	 */
	public void recvAppliOfflineAsk(AppliOfflineAsk appliOfflineAsk) {
		Log.i(TAG, "AppliOfflineAsk");
		// Null fields are filled with UNKNOWN_VALUE so the answer echoes a complete id, mode and
		// kind back to the controller.
		if(!isAppliOfflineAskCorrectArg(appliOfflineAsk)){
			if(appliOfflineAsk.getId() == null)
				appliOfflineAsk.setId(UNKNOWN_VALUE);
			if(appliOfflineAsk.getModeRaw() ==null)
				appliOfflineAsk.setModeRaw(UNKNOWN_VALUE);
			if(appliOfflineAsk.getAppliKindRaw() == null )
				appliOfflineAsk.setAppliKindRaw(UNKNOWN_VALUE);
			// Illigal ParamsからALLOW_ASKとして、AppliOfflineAnsをCoreに送り返す。
			Log.i(TAG, "    Responce to Controller");
			AppliOfflineAns appliOfflineAns = new AppliOfflineAns();
			appliOfflineAns.setId(appliOfflineAsk.getId());
			appliOfflineAns.setModeRaw(appliOfflineAsk.getModeRaw());
			appliOfflineAns.setAppliKindRaw(appliOfflineAsk.getAppliKindRaw());
			appliOfflineAns.setAnsRaw(AdvopBoolean.TRUE);
			recvAppliOfflineAns(appliOfflineAns);
		} else if(isMyselfRejectAppliOfflineState(appliOfflineAsk.getMode().getAdvopAppliOfflineMode())){
			// The rejection is answered here. mNowAskingAppliOfflineMode is left unchanged, so no
			// HDD unmount can follow from this answer.
			AppliOfflineAns appliOfflineAns = new AppliOfflineAns(appliOfflineAsk);
			appliOfflineAns.setAnsRaw(AdvopBoolean.FALSE);
			recvAppliOfflineAns(appliOfflineAns);
		} else {
			setNowAskingAppliOfflineMode(appliOfflineAsk.getMode());
			mApplicationManager.recvAppliOfflineAsk(appliOfflineAsk);
		}
	}
	/**
	 * Checks id, modeRaw and appliKindRaw for null in that order and reports only the first null
	 * found. It then accepts the mode only if convRawToEnum does not throw
	 * IllegalArgumentException.
	 */
	private boolean isAppliOfflineAskCorrectArg(AppliOfflineAsk appliOfflineAsk){
		boolean isCorrect = true;
		Integer id = appliOfflineAsk.getId();
		Integer modeRaw = appliOfflineAsk.getModeRaw();
		Integer appliKindRaw = appliOfflineAsk.getAppliKindRaw();
		if(id == null){
			isCorrect = false;
			Log.e(TAG,"ERR : AppliOfflineAsk Id is null");
		} else if(modeRaw == null){
			isCorrect = false;
			Log.e(TAG,"ERR : AppliOfflineAsk modeRaw is null");
		} else if(appliKindRaw == null){
			isCorrect = false;
			Log.e(TAG,"ERR : AppliOfflineAsk appliKindRaw is null");
		} else {
			try{
				AppliOfflineMode.convRawToEnum(modeRaw);
			}
			catch(IllegalArgumentException e)
			{
				Log.w(TAG,"ERR : AppliOfflineAsk mode is illegal[" + modeRaw +  "]");
				e.printStackTrace();
				isCorrect = false;
			}
		}
		return isCorrect;
	}
	/**
	 * True as soon as any registered refusal set contains the target mode. An empty table never
	 * refuses.
	 */
	private boolean isMyselfRejectAppliOfflineState(AppliOfflineMode.AdvopAppliOfflineMode targetMode){
		boolean isRejecter = false;
		if(mRejectAppliOfflineModeList.isEmpty()){
			Log.i(TAG,"isMyselfRejectAppliOfflineState is Empty");
		} else {
			Log.i(TAG,"isMyselfRejectAppliOfflineState search");
		}
		for(Map.Entry<String,Set<AppliOfflineMode.AdvopAppliOfflineMode>> rejectAppliOfflineMode:mRejectAppliOfflineModeList.entrySet()){
			Set<AppliOfflineMode.AdvopAppliOfflineMode> rejectModeList = rejectAppliOfflineMode.getValue();
			Log.i(TAG,"show : reason[" + rejectAppliOfflineMode.getKey() + "], rejectModeList[" + rejectModeList +  "]");
			if(rejectModeList.contains(targetMode)){
				isRejecter = true;
				break;
			}
		}
		return isRejecter;
	}
	/**
	 * Before the answer goes to the controller, an accepted OFFLINE_SYS ask blocks HDD access and
	 * unmounts the drive. Any other mode or answer is just forwarded.
	 */
	public void recvAppliOfflineAns(AppliOfflineAns appliOfflineAns) {
		if(AppliOfflineMode.OFFLINE_SYS.equals(mNowAskingAppliOfflineMode) &&
				appliOfflineAns.getAns()){
			mHddServer.setCanAccessHdd(false);
			mHddServer.recvHddUnmount(new EventTryHddUnmount(EventTryHddUnmount.Reason.APPLI_OFFLINE,null));
			// Hddアンマウントを実行する
		}

		mControllerManager.recvAppliOfflineAns(appliOfflineAns);
	}
	/**
	 * A result with an unknown mode skips every notification and HDD action, but the asking mode
	 * is still reset to ONLINE below.
	 */
	public void recvAppliOfflineResult(AppliOfflineResult appliOfflineResult) {
		try{
			// 未知のモードの場合はIllegalArgumentExceptionになる
			appliOfflineResult.getMode().getAdvopAppliOfflineMode();
			mApplicationManager.recvAppliOfflineResult(appliOfflineResult);
			for(NetworkStateListener listener: mNetworkStateListenerList){
				listener.onRecvAppliOfflineResult(appliOfflineResult.getMode());
			}
			if(AppliOfflineMode.OFFLINE_SYS.equals(appliOfflineResult.getMode())){
				Log.i(TAG, "### AppliOfflline: Reboot!");
				// An OFFLINE_SYS result starts the prepare-disconnect notification with
				// CONTROLLER_REBOOT, reports panel sleep ready, and unmounts the HDD.
				prepareNetworkDisconnect(EventPrepareNetworkDisconnect.Reason.CONTROLLER_REBOOT);
				mApplicationManager.sendPanelSleepReady();
				mHddServer.setCanAccessHdd(false);
				mHddServer.recvHddUnmount(new EventTryHddUnmount(EventTryHddUnmount.Reason.APPLI_OFFLINE,null));
			}
			// An OFFLINE_SYS ask that ended in a different mode undoes the unmount done in
			// recvAppliOfflineAns by allowing HDD access and mounting again.
			if(AppliOfflineMode.OFFLINE_SYS.equals(mNowAskingAppliOfflineMode) &&
				!AppliOfflineMode.OFFLINE_SYS.equals(appliOfflineResult.getMode())
			){
				// Hddマウントを実行する
				mHddServer.setCanAccessHdd(true);
				mHddServer.recvHddMount(new EventTryHddMount(EventTryHddMount.Reason.APPLI_OFFLINE_SYS_FLASE,null));
			}
		}
		catch(IllegalArgumentException e){
			Log.w(TAG, "    Unknown AppliOfflineMode");
			Log.i(TAG,"    Not notify to Applications");
			e.printStackTrace();
		}
		// Runs on both the normal and the exception path, so the next ask starts from ONLINE.
		setNowAskingAppliOfflineMode(AppliOfflineMode.ONLINE);
	}

	// PanelState

	@Override
	public void registPanelStateServer(PanelStateServer panelStateServer) {
		// The field this sets is the target for every acknowledgement that the inner
		// IPanelStateClient relays back.
		mPanelStateServer = panelStateServer;
	}
	private PanelStateServer mPanelStateServer;

	@Override
	public void onStartSleep(PanelStateClient.PanelStateChangeReason reason) {
	}
	@Override
	public void onPrepareSleep(PanelStateClient.PanelStateChangeReason reason, List<String> needWaitAppNameList) {
		Log.i(TAG,"onPrepareSleep");
		mIPanelStateClient.onPrepareSleep(reason,needWaitAppNameList);
		//ここでAppsに通知してACKがかえってくるのをまつ
		prepareNetworkDisconnect(EventPrepareNetworkDisconnect.Reason.PANEL_SLEEP);
		switch(reason){
		case CONTROLLER_TIMER:
		case CONTROLLER_SAVE_BUTTON:
		case MONITOR_SERVICE_SAVE_BUTTON:
		case MONITOR_SERVICE_TIMER:
			mNetworkDisconnecter = new NetworkDisconnecter();
			break;
		// FORCE_REASON creates no disconnecter, and the later onPreviousSleep disconnects
		// directly.
		case FORCE_REASON:
			break;
		default:
			Log.e(TAG,"onPrepareSleep : illigal reason[" + reason + "]");
			mNetworkDisconnecter = new NetworkDisconnecter();
			break;
		}
	}
	/**
	 * Skipped once PREPARE_NETWORK_DISCONNECT has been acknowledged, until a panel wakeup clears
	 * the flag. When it does run, high-speed communication is closed and every holder or waiter is
	 * released.
	 */
	private void prepareNetworkDisconnect(EventPrepareNetworkDisconnect.Reason reason) {
		if(!mIPanelStateClient.getReadyToPrepareSleepList().get(PrepareSleep.PREPARE_NETWORK_DISCONNECT)){
			Log.i(TAG,"prepareNetworkDisconnect : reason[" + reason + "]");
			mApplicationManager.onPrepareNetworkDisconnect(new EventPrepareNetworkDisconnect(getId(), reason));
			for(NetworkStateListener networkStateListener: mNetworkStateListenerList){
				networkStateListener.onPrepareNetworkDisconnect();
			}
			mHighSpeedControllerCommunicationManager.setCommunicationAvailable(false);
			mHighSpeedControllerCommunicationManager.releaseAllPermission();
		}
	}
	@Override
	public void prepareNetworkDisconnectAns(EventPrepareNetworkDisconnectAns prepareNetworkDisconnectAns) {
		mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.PREPARE_NETWORK_DISCONNECT, true);
		switch(prepareNetworkDisconnectAns.getReason()){
		case SHUTDOWN:
			JniWrapper.getInstance().notifyPrepareNetworkDisconnect();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPreviousSleep(PanelStateClient.PanelStateChangeReason reason, List<String> needWaitAppNameList) {
		Log.i(TAG,"onPreviousSleep");
		mIPanelStateClient.onPreviousSleep(reason,needWaitAppNameList);
		if(mState == State.DISCONNECT){
			networkDisconnectConfirm(EventPrepareNetworkDisconnect.Reason.PANEL_SLEEP);
		} else {
			Log.i(TAG,"Do NetworkDisconnectConfirm after disconnected.");
			mNeedPreviousSleepNetworkDisconnectConfirm = true;
		}
		switch(reason){
		default:
			// An unknown reason is logged and then handled the same way as the timer and
			// save-button reasons.
			Log.e(TAG,"onPrepareSleep : unknown reason[" + reason + "]");
			/* FALL THROUGH */
		case CONTROLLER_TIMER:
		case CONTROLLER_SAVE_BUTTON:
		case MONITOR_SERVICE_SAVE_BUTTON:
		case MONITOR_SERVICE_TIMER:
		case FORCE_REASON_SLEEPING:
			if(mNetworkDisconnecter != null){
				mNetworkDisconnecter.recvPreviousSleep();
			} else {
				disconnectToController(MonitorDisconnectReason.NETWORK_DISCONNECT);
			}
			break;
		// FORCE_REASON disconnects immediately, even if a disconnecter exists.
		case FORCE_REASON:
			disconnectToController(MonitorDisconnectReason.NETWORK_DISCONNECT);
			break;
		}
		// Runs after either disconnect path, whatever the sleep reason.
		mApplicationManager.onRemoveNotifyCatsConnected();
	}
	@Override
	public void notifyWillWakeupNextTime() {
	}
	/**
	 * A result that arrives after the disconnecter has finished, or when none was started, is only
	 * logged.
	 */
	public void recvCheetahNetworkCloseResult(CheetahNetworkCloseResult cheetahNetworkCloseResult) {
		if(mNetworkDisconnecter!=null){
			mNetworkDisconnecter.recvCheetahNetworkCloseResult(cheetahNetworkCloseResult.getReqId());
		} else {
			Log.w(TAG, "recvCheetahNetworkCloseResult : Time out[" + cheetahNetworkCloseResult  + "]");
		}
	}
	/**
	 * Sent at most once per sleep cycle, because the acknowledgement sets
	 * NETWORK_DISCONNECT_CONFIRM and only notifyPanelWakeupInfo clears it. It also cancels any log
	 * trace start still pending.
	 */
	private void networkDisconnectConfirm(EventPrepareNetworkDisconnect.Reason reason){
		if(!mIPanelStateClient.getReadyToPreviousSleepList().get(PreviousSleep.NETWORK_DISCONNECT_CONFIRM)){
			mLogtraceStartManager.cancelStartLogTraceDelayed();
			Log.i(TAG,"networkDisconnectConfirm : reason[" + reason + "]");
			mApplicationManager.onNetworkDisconnectConfirm(new EventNetworkDisconnectConfirm(getId(), reason));
			for(NetworkStateListener networkStateListener: mNetworkStateListenerList){
				networkStateListener.onNetworkDisconnectConfirm();
			}
			mApplicationManager.removeAppliOfflineResult();
		}
	}
	@Override
	public void networkDisconnectConfirmAns(EventNetworkDisconnectConfirmAns networkDisconnectConfirmAns) {
		Log.d("MoniServ:Debug", "### mPanelStateServer("+ mPanelStateServer.getClass().getSimpleName() + ") to SLEEP_CONFIRMED!");
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.NETWORK_DISCONNECT_CONFIRM, true);
		switch(networkDisconnectConfirmAns.getReason()){
		case SHUTDOWN:
			JniWrapper.getInstance().notifyNetworkDisconnectConfirm();
			break;
		default:
			break;
		}
		for(NetworkStateListener networkStateListener: mNetworkStateListenerList){
			networkStateListener.onNetworkDisconnectConfirmAns();
		}
	}


	// PanelState

	@Override
	public void registPanelStateClient(PanelStateClient panelStateClient) {
	}

	@Override
	public boolean isLcdOffCompleted() {
		// Panel queries and acknowledgements from the inner client are relayed unchanged to the
		// shared server.
		return mPanelStateServer.isLcdOffCompleted();
	}

	@Override
	public void onLcdOffCompletedAns(String AppName) {
		mPanelStateServer.onLcdOffCompletedAns(AppName);
	}

	@Override
	public void onLcdOffCompleted(PanelStateClient.PanelStateChangeReason reason, List<String> needWaitAppNameList) {
	}
	@Override
	public void onPrepareSleepAns(String AppName) {
		mPanelStateServer.onPrepareSleepAns(AppName);
	}
	@Override
	public void onPreviousSleepAns(String AppName) {
		mPanelStateServer.onPreviousSleepAns(AppName);
	}

	@Override
	public void notifyPanelWakeupInfo(EventPanelWakeupInfo.State state) {
		Log.i(TAG,"notifyPanelWakeupInfo");
		mIPanelStateClient.setReadyToPrepareSleepList(PrepareSleep.PREPARE_NETWORK_DISCONNECT, false);
		mIPanelStateClient.setReadyToPreviousSleepList(PreviousSleep.NETWORK_DISCONNECT_CONFIRM, false);
		mNeedPreviousSleepNetworkDisconnectConfirm = false;
	}
	@Override
	public void askPanelState(PowerPanelServer.PanelState state,
			PanelStateClient.PanelStateChangeReason reason, List<String> filterdAskResourceNameList) {
	}

	public PowerPanelServer.PanelState getPanelState() {
		return mPanelState;
	}

	public void setPanelState(PowerPanelServer.PanelState panelState) {
		this.mPanelState = panelState;
	}



	@Override
	public void notifyPanelState(PowerPanelServer.PanelState state) {
		setPanelState(state);
	}


	@Override
	public void onOriginalPanelManagement(boolean isEnable) {
	}



	@Override
	public void notifyPowerMode(PowerModeListener.ControllerPowerMode controllerPowerMode) {

	}
	@Override
	public void notifySuppressAns(SuppressMode suppressMode) {
		if(SuppressMode.ACT_STOP.equals(suppressMode)){
			prepareNetworkDisconnect(EventPrepareNetworkDisconnect.Reason.SHUTDOWN);
		}
	}
	/**
	 * Sends the disconnect confirm with the SHUTDOWN reason, subject to the same send-once guard.
	 */
	public void notifyNetworkDisconnectConfirmForShutdown(){
		networkDisconnectConfirm(EventPrepareNetworkDisconnect.Reason.SHUTDOWN);
	}

	/**
	 * Hands out the controller high-speed communication slot to applications. Holders are kept in
	 * a background list and a foreground list, plus pending foreground requests that wait for a
	 * displaced background holder to finish. Every request is answered through
	 * mApplicationManager, not through return values.
	 */
	public class HighSpeedControllerCommunicationManager{
		private boolean mIsAvailable = false;
		/**
		 * With a limit of 1, the three lists together can hold at most one entry, whether a holder
		 * or a pending request.
		 */
		private static final int MAXIMUM_APP_NUMBER = 1;
		private static final int WAIT_TIME = 100;
		private static final int TIME_OUT = 3000;

		public static final int TYPE_BACKGROUND = 0;
		public static final int TYPE_FOREGROUND = 1;

		private List<String> mBackgroundAppList = new ArrayList<String>();
		private List<String> mForegroundAppList = new ArrayList<String>();
		private List<PendingApp> mPendingAppList = new ArrayList<PendingApp>();

		/**
		 * Pairs a waiting foreground requester with the background app it displaced. It is posted
		 * as a 3000 ms timeout and removed from the handler when the displaced app reports that it
		 * has finished.
		 */
		private class PendingApp implements Runnable {
			public String pendingAppName;	/* 回答待ち実行要求依頼アプリ */
			public String finishingAppName;	/* 終了待ちアプリ */

			PendingApp(String appName, String finishAppName) {
				this.pendingAppName = appName;
				this.finishingAppName = finishAppName;
			}

			@Override
			public void run() {
				Log.w(TAG, "HigSpeedCtl PendingApp timeout pendingAppName[" + pendingAppName + "], finishingAppName[" + finishingAppName + "]");
				/* タイムアウトしたので、終了待ちアプリを強制開放する */
				releasePermission(finishingAppName);
			}
		}
		public void setCommunicationAvailable(boolean isAvailable){
			mIsAvailable = isAvailable;
		}
		/**
		 * With the limit of 1, this is true only when all three lists are empty.
		 */
		private boolean hasVacancy(){
			return mBackgroundAppList.size() + mForegroundAppList.size() + mPendingAppList.size() < MAXIMUM_APP_NUMBER;
		}
		private String dumpAppList() {
			StringBuilder sb = new StringBuilder();
			sb.append("back:");
			sb.append(mBackgroundAppList.toString());
			sb.append(" fore:");
			sb.append(mForegroundAppList.toString());
			sb.append(" pending:");
			for (PendingApp app : mPendingAppList) {
				sb.append(app.pendingAppName);
				sb.append("<-");
				sb.append(app.finishingAppName);
				sb.append(" ");
			}
			return new String(sb);
		}
		/**
		 * A request from an app that already holds the slot succeeds. If the type differs, the app
		 * is moved between the background and foreground lists instead of being counted twice.
		 */
		private boolean isAlreadyRegisterd(String appName, int type) {
			boolean ret = false;
			List<String> newTargetAppList = (type ==TYPE_FOREGROUND ? mForegroundAppList: mBackgroundAppList);
			List<String> oldTargetAppList = (type ==TYPE_FOREGROUND ? mBackgroundAppList: mForegroundAppList);

			if (newTargetAppList.contains(appName)) {
				Log.w(TAG, "HigSpeedCtl isAlreadyRegisterd already using askApp[" + appName + "]");
				ret = true;
			} else if(oldTargetAppList.contains(appName)) {
				// タイプのみを変更する
				oldTargetAppList.remove(appName);
				newTargetAppList.add(appName);
				Log.w(TAG, "HigSpeedCtl isAlreadyRegisterd change askApp[" + appName + "] type to " + type);
				ret = true;
			}
			return ret;
		}
		/**
		 * Either a request is answered at once, or a foreground request displaces the background
		 * holder and is answered later from releasePermission. usingAppName names the current
		 * holder when a request is refused.
		 */
		public void getPermission(String appName, int type) {
			String usingAppName = "";
			boolean ret = true;

			// An empty name, an unknown type, or communication being closed (before the first
			// connect, or after prepareNetworkDisconnect) is refused with an empty holder name.
			if(TextUtils.isEmpty(appName) || (type != TYPE_BACKGROUND && type != TYPE_FOREGROUND)
			    || !mIsAvailable) {
				// パラメータが正しくないか、通信が利用できない状態
				Log.e(TAG, "HigSpeedCtl getPermission mIsAvailable=[" + mIsAvailable + "] ret=[false], appName=[" + appName + "], type=[" + type + "]");
				mApplicationManager.sendHighSpeedControllerCommunicationAvailabilityResult(appName, false, WAIT_TIME, usingAppName);
				return;
			} else {
				ret = isAlreadyRegisterd(appName, type);
				if (!ret) {
					if (hasVacancy()) {
						// Vacancyがある
						if (type == TYPE_FOREGROUND)
							mForegroundAppList.add(appName);
						else
							mBackgroundAppList.add(appName);
						ret = true;
					} else if (type == TYPE_FOREGROUND && mBackgroundAppList.size() > 0) {
						// 後ろのアプリを終了待ち状態にする
						String finishingAppName = mBackgroundAppList.remove(0);
						// The oldest background holder is told to terminate, and the requester
						// waits as a PendingApp with no reply yet.
						mApplicationManager.sendHighSpeedControllerCommunicationForcedTermination(finishingAppName);
						PendingApp r = new PendingApp(appName, finishingAppName);
						mPendingAppList.add(r);
						mHandler.postDelayed(r, TIME_OUT);
						// この場合は戻すべき値はない
						return;
					}
				}
				// On refusal, the holder reported is looked up in order: first background entry,
				// then first foreground entry, then first pending requester.
				if (!ret) {
					if (mBackgroundAppList.size() > 0)
						usingAppName = mBackgroundAppList.get(0);
					else if (mForegroundAppList.size() > 0)
						usingAppName = mForegroundAppList.get(0);
					else if (mPendingAppList.size() > 0)
						usingAppName = mPendingAppList.get(0).pendingAppName;
				}
			}
			Log.i(TAG, "HigSpeedCtl getPermission isAvailable=[" + ret+ "], askApp[" + appName + "] " + dumpAppList());
			mApplicationManager.sendHighSpeedControllerCommunicationAvailabilityResult(appName, ret, WAIT_TIME, usingAppName);
		}
		/**
		 * A direct holder is simply removed. If the name belongs to an app displaced by a pending
		 * request, the timeout is cancelled and the waiting requester is promoted to foreground
		 * and granted the slot. Unknown names change nothing.
		 */
		public void releasePermission(String appName){

			if(TextUtils.isEmpty(appName)){
				Log.e(TAG,"HigSpeedCtl releasePermission invalid appName=[" + appName + "]");
				return;
			}
			String finishApp="";
			String addApp="";

			if (mBackgroundAppList.remove(appName)) {
				finishApp += "back:" + appName;
			} else if(mForegroundAppList.remove(appName)) {
				finishApp += "fore:" + appName;
			} else {
				// 終了待ちのアプリの場合も考慮する
				if (mPendingAppList.size() > 0) {
					// The loop stops right after removing the matched entry from the list it is
					// iterating.
					for (PendingApp pendingApp : mPendingAppList) {
						if (appName.equals(pendingApp.finishingAppName)) {
							String pendingAppName = pendingApp.pendingAppName;
							mHandler.removeCallbacks(pendingApp);
							finishApp += "finishing:" + pendingApp.finishingAppName;
							/* 終了したので次のタスクの権限状態を進める、実質前面設定とする */
							mPendingAppList.remove(pendingApp);
							mForegroundAppList.add(pendingAppName);
							addApp+=pendingAppName;
							mApplicationManager.sendHighSpeedControllerCommunicationAvailabilityResult(pendingAppName, true, WAIT_TIME, "");
							break;
						}
					}
				}
			}

			Log.i(TAG, "HigSpeedCtl releasePermission finishApp[" + finishApp + "], addApp[" + addApp + "] " + dumpAppList());
		}

		/*
		 * 全て開放する
		 */
		public void releaseAllPermission(){
			// Called when the link is going down. Pending requesters are refused, naming the app
			// they waited on, and current holders are sent a forced termination. The snapshot is
			// taken before the lists are cleared, so the log shows what was released.
			String releaseApps = dumpAppList();

			for (PendingApp pendingApp : mPendingAppList) {
				mHandler.removeCallbacks(pendingApp);
				mApplicationManager.sendHighSpeedControllerCommunicationAvailabilityResult(pendingApp.pendingAppName, false, WAIT_TIME, pendingApp.finishingAppName);
			}
			for (String appName : mBackgroundAppList) {
				mApplicationManager.sendHighSpeedControllerCommunicationForcedTermination(appName);
			}
			for (String appName : mForegroundAppList) {
				mApplicationManager.sendHighSpeedControllerCommunicationForcedTermination(appName);
			}
			mPendingAppList.clear();
			mBackgroundAppList.clear();
			mForegroundAppList.clear();

			Log.i(TAG, "HigSpeedCtl releaseAllPermission " + releaseApps);
		}
	}
	public void recvHighSpeedControllerCommunicationAvailabilityAsk(String appName, int type) {
		mHighSpeedControllerCommunicationManager.getPermission(appName, type);
	}

	public void recvHighSpeedControllerCommunicationTermination(String appName) {
		mHighSpeedControllerCommunicationManager.releasePermission(appName);
	}

	/**
	 * A forced-termination result releases the slot in the same way as a normal termination.
	 */
	public void recvHighSpeedControllerCommunicationForcedTerminationResult(String appName) {
		mHighSpeedControllerCommunicationManager.releasePermission(appName);
	}

	/**
	 * Schedules the broadcast that starts log tracing. It posts a single Runnable instance, so
	 * cancelStartLogTraceDelayed removes every pending post of it at once.
	 */
	public class LogtraceStartManager{
		private static final int LOGTRACE_DELAY_TIME_MSEC_DEFAULT = 0;
		private static final int LOGTRACE_DELAY_TIME_MSEC_WAKEUP = 15000;
		private static final int LOGTRACE_DELAY_TIME_MSEC_QUICK_BOOT = 35000;
		private static final int LOGTRACE_DELAY_TIME_MSEC_STOP_REQUEST_FAIL_SAFE = 15000;
		private Runnable mStartLogtraceTask = new Runnable() {
			@Override
			public void run(){
				mApplicationManager.sendStartLogTraceBroadCast();
			}
		};
		/**
		 * The delay depends on why the connection was made: 35000 ms for
		 * CONTROLLER_BOOT_PANEL_QUICK, 15000 ms for POWER_MODE, and 0 for the boot reasons, null,
		 * retries and anything else.
		 */
		public void startLogTraceDelayed(MonitorConnectReason connectReason){
			int delayTime = LOGTRACE_DELAY_TIME_MSEC_DEFAULT;
			if(connectReason == null)
				Log.e(TAG, "LogTraceDelay connectReason is null");
			else{
				switch(connectReason){
				case CONTROLLER_BOOT:
				case CONTROLLER_BOOT_PANEL_WAKEUP:
					delayTime = LOGTRACE_DELAY_TIME_MSEC_DEFAULT;
					break;
				case CONTROLLER_BOOT_PANEL_QUICK:
					delayTime = LOGTRACE_DELAY_TIME_MSEC_QUICK_BOOT;
					break;
				case POWER_MODE:
					delayTime = LOGTRACE_DELAY_TIME_MSEC_WAKEUP;
					break;
				case RETRY_CONNECT:
					Log.w(TAG, "CH:logtDelayed r=" + connectReason);
					break;
				default:
					Log.e(TAG, "logtDelayed r=" + connectReason);
					break;
				}
			}
			postStartLogTraceDelayed(delayTime);
		}
		private void postStartLogTraceDelayed(int delayTime){
			Log.i(TAG, "LogTraceDelay:" + delayTime + "ms");
			mHandler.postDelayed(mStartLogtraceTask, delayTime);
		}
		/**
		 * Stops tracing now and schedules a restart in 15000 ms, so tracing resumes even if no
		 * START control arrives. A later START or a disconnect confirm cancels that restart.
		 */
		public void pauseLogtrace() {
			cancelStartLogTraceDelayed();
			mApplicationManager.sendStopLogTraceBroadCast();
			postStartLogTraceDelayed(LOGTRACE_DELAY_TIME_MSEC_STOP_REQUEST_FAIL_SAFE);
		}
		/**
		 * Any pending delayed start is replaced by an immediate one.
		 */
		public void startLogtrace() {
			cancelStartLogTraceDelayed();
			postStartLogTraceDelayed(LOGTRACE_DELAY_TIME_MSEC_DEFAULT);
		}
		public void cancelStartLogTraceDelayed(){
			Log.i(TAG, "LogTD:rmTask");
			mHandler.removeCallbacks(mStartLogtraceTask);
		}
	}

	/**
	 * Control values other than START and STOP are ignored.
	 */
	public void recvLogtraceControl(EventLogtraceControl logtraceControl){
		switch(logtraceControl.getControl()){
		case START:
			mLogtraceStartManager.startLogtrace();
			break;
		case STOP:
			mLogtraceStartManager.pauseLogtrace();
			break;
		default:
			break;
		}
	}
}
