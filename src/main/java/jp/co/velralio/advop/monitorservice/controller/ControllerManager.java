/*
 * Connects the monitor service to the controller through the Cats client and receiver, in both
 * directions. Callbacks from the receiver become MonitorServiceEvent objects. They go into the
 * shared queue directly or through PendingEventManager. Outgoing answers and requests go through
 * CatsClient on AsyncTasks, threads or a high-priority executor, and most are tried up to twice.
 * Sysparam and Sysconfig reads block the caller until a helper thread finishes. Mount, unmount and
 * delete run shell commands off the caller's thread, and mount and unmount report back through the
 * Handler. setHander must be called before those Handler paths are used, and connect starts the
 * receiver whose connected and disconnected callbacks start and end the pending manager.
 */
package jp.co.velralio.advop.monitorservice.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.CatsEventListener;
import jp.co.velralio.advop.cats.CatsEventReceiver;
import jp.co.velralio.advop.cats.resources.BootState;
import jp.co.velralio.advop.cats.resources.CheetahNetworkCloseResult;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.resources.SysStatReqAns;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressAns;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.flairclient.FlairClient;
import jp.co.velralio.advop.flairclient.event.DisconnectReason;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.event.EventConnectedController;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest;
import jp.co.velralio.advop.monitorservice.event.EventDisconnectedController;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyAcceptAns;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyPressed;
import jp.co.velralio.advop.monitorservice.event.EventNotifyWaitingControllerReboot;
import jp.co.velralio.advop.monitorservice.event.EventPowerOnHdd;
import jp.co.velralio.advop.monitorservice.event.EventRebootInfo;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAns;
import jp.co.velralio.advop.monitorservice.event.EventShutdownWindowDisplayed;
import jp.co.velralio.advop.monitorservice.event.EventSystemPowermodeState;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequest;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventTopMfpiconRegisted;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServer;
import jp.co.velralio.advop.monitorservice.panel.HddClient;
import jp.co.velralio.advop.monitorservice.power.PowerClient;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorDebug;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;
import jp.co.velralio.advop.monitorservice.utils.TestCatsEventReceiver;

/**
 *
 * FlairAPI(Cats)の実装部。
 *
 */
public class ControllerManager implements CatsEventListener, PowerServer, AppliOfflineServer, ResourceServer {
	private static final String LOCAL_TAG = "CtrlMng";
	/**
	 * TAG is used for outgoing requests and local work, and TAG_FLAIR for callbacks coming from
	 * the receiver; both are built from the same local tag.
	 */
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
	private static final String TAG_FLAIR = MonitorUtils.getFlairTag(LOCAL_TAG);

	/**
	 * Every retry loop runs i from 1 to this value, so a request is attempted at most twice and a
	 * second IOException is only logged.
	 */
	private static final int REQUEST_RETRY_COUNT_MAX = 2;

	/**
	 * The Cheetah paths are local mount points, and the controller paths are the remote sources
	 * handed to the mount command. For HDD the local point is "/mnt/hdd" and the source is
	 * CONTROLLER_ADDR_PATH followed by "/hdd/ts".
	 */
	public static final String MOUNT_CHEETAH_PATH = "/mnt";
	public static final String HDD_MOUNT_CHEETAH_PATH = MOUNT_CHEETAH_PATH + "/hdd";
	public static final String RAMDISK_MOUNT_CHEETAH_PATH = MOUNT_CHEETAH_PATH + "/ramdisk";

	public static final String CONTROLLER_ADDR_PATH = "[fe80::0226:73ff:fe0c:d60f%usb0]:";
	public static final String HDD_MOUNT_CONTROLLER_PATH = CONTROLLER_ADDR_PATH + "/hdd/ts";
	public static final String RAMDISK_MOUNT_CONTROLLER_PATH = CONTROLLER_ADDR_PATH + "/ramdisk3";

	public static final String IS_ALREADY_MOUNTED_CHECK_FILE = "tmp";

	public static final String SC_KIND_EMMC_LIMIT = "emmc_rewriting_limit_over";

	/**
	 * Selects which local/remote path pair getMountCheetahPath and getMountControllerPath return.
	 */
	public enum MountTarget {
		HDD,
		RAM_DISK
	}

	/** Flair(Cats)関係 */
	private static final String FLAIR_CONNECT_ADD = "gw.machine.address";
	/**
	 * Port and both timeouts are passed unchanged to the FlairClient that the receiver uses; the
	 * read timeout is 30 * 1000 = 30000 and the connect timeout is 100.
	 */
	private static final int FLAIR_CONNECT_PORT = 18305;
	private static final int FLAIR_NOTIFYCATION_CONNECT_TIMEOUT = 100;
	private static final int FLAIR_NOTIFYCATION_READ_TIMEOUT = 30 * 1000;

	/** Flair(Cats)受信イベントを伝えるためのキュー */
	BlockingQueue<MonitorServiceEvent> mQueue;
	private Context mContext;
	private CatsEventReceiver mCatsEventReceiver;
	private CatsClient mCatsClient;
	/** Flair(Cats)送信待ちイベントの管理 */
	private PendingEventManager mPendingManager;
	/**
	 * Null until setHander is called. The system status, mount and unmount paths post their
	 * results through it.
	 */
	private Handler mHandler;
	/**
	 * A single worker thread at maximum priority, so system status requests run one at a time in
	 * arrival order and do not wait behind AsyncTask work.
	 */
	private final ExecutorService mHighPriorityExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setPriority(Thread.MAX_PRIORITY);
			return thread;
		}
	});

	/**
	 * Being private, this leaves the two-argument constructor as the only way to build an instance
	 * from outside.
	 */
	private ControllerManager() {
	}

	/**
	 * Fails fast on a missing context or queue. The receiver is given this object as its listener,
	 * so connected, disconnected and resource callbacks arrive here. Nothing opens a connection
	 * until connect is called.
	 */
	public ControllerManager(Context context, BlockingQueue<MonitorServiceEvent> queue) {
		if (context == null || queue == null) {
			throw new NullPointerException("On ControllerManager");
		}

		mContext = context;
		mQueue = queue;

		FlairClient flairClient = new FlairClient(FLAIR_CONNECT_ADD, FLAIR_CONNECT_PORT,
				FLAIR_NOTIFYCATION_CONNECT_TIMEOUT, FLAIR_NOTIFYCATION_READ_TIMEOUT);
		// The debug flag swaps in a test receiver that gets the context as well; both kinds share
		// the same FlairClient and listener.
		mCatsEventReceiver = MonitorDebug.ENABLE_DEBUG_CATS_EVENT_RECEIVER ? new TestCatsEventReceiver(context, this, flairClient)
				: new CatsEventReceiver(this, flairClient);
		mCatsClient = new CatsClient();
		// The pending manager holds the same queue, so the resource events it releases and the
		// events this class puts go to one consumer.
		mPendingManager = new PendingEventManager(mQueue);
	}

	public void setHander(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Starts the receiver; the connected callback follows from it.
	 */
	public void connect() {
		mCatsEventReceiver.start();
	}

	/**
	 * Sends the close request on a background thread with up to two attempts. If both attempts
	 * fail, onPostExecute puts a locally built result on the queue, so whoever waits on this id
	 * still gets a CheetahNetworkCloseResult.
	 */
	public void cheetahNetworkCloseReq(final int id) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean res = false;
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Set to cats(" + i + ") : cheetahNetworkCloseReq[" + id + "]");
					try {
						mCatsClient.cheetahNetworkCloseReq(id);
						res = true;
						break;
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
					}
				}
				return res;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.i(TAG, "CheetahNetworkCloseReq : request[" + result + "]");
				// Only the failure path makes the local result; on success the controller's own
				// result is expected through onChangeResource.
				if (!result) {
					nowCheetahNetworkCloseResult(id);
				}
			}
		}.execute();
	}

	/**
	 * Builds a result with an empty attribute map, the given request id and result 1.0, and queues
	 * it under the same resource name a received result uses. put blocks while the queue is full;
	 * an interrupt drops the event after printing the stack trace.
	 */
	private void nowCheetahNetworkCloseResult(int id) {
		CheetahNetworkCloseResult cheetahNetworkCloseResult = new CheetahNetworkCloseResult(
				new HashMap<>());
		cheetahNetworkCloseResult.setReqId(id);
		cheetahNetworkCloseResult.setResult(1.0);

		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(CheetahNetworkCloseResult.getResourceName());
		event.setObject(cheetahNetworkCloseResult);

		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries session close up to twice, then stops the receiver. onPostExecute runs whether or not
	 * a close attempt succeeded, so the receiver is always stopped.
	 */
	public void disconnect() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Set to cats(" + i + "):Flair API : notify session close");
					try {
						mCatsClient.sessionClose();
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
						// continue retries after a failure; the break below is reached only when
						// sessionClose returned normally.
						continue;
					}
					break;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.i(TAG, "Flair API : disconnect");
				mCatsEventReceiver.stop();
			}
		}.execute();
	}

	@Override
	public void connected() {
		Log.i(TAG_FLAIR, "Connected Flair API");
		ServerManagerHolder.showVersion();

		EventConnectedController connectedController = new EventConnectedController();

		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(EventConnectedController.getResourceName());
		event.setObject(connectedController);

		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mPendingManager.start();
	}

	@Override
	public void disconnected(DisconnectReason reason, Throwable throwable) {
		// Only a SELF disconnect is logged here, but every reason is queued with its throwable.
		if (DisconnectReason.SELF.equals(reason)) {
			Log.i(TAG_FLAIR, "Disconnected Flair API[" + reason + "], Throwable[" + throwable + "]");
		}

		EventDisconnectedController disconnectedController = new EventDisconnectedController(reason, throwable);

		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(EventDisconnectedController.getResourceName());
		event.setObject(disconnectedController);

		try {
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The pending manager is ended after the disconnected event has been queued.
		mPendingManager.end();
	}

	@Override
	public void onChangeResource(String resourceName, Resource resourceObject) {
		Log.i(TAG_FLAIR, "Name  [" + resourceName + "]");
		Log.d(TAG_FLAIR, "Object[" + resourceObject + "]");

		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(resourceName);
		event.setObject(resourceObject);

		mPendingManager.onChangeResource(event);
	}

	@Override
	public void recvBootState(final BootState bootState) {
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... name) {
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Ans to cats(" + i + ") : BootStateAns[" + String.valueOf(bootState) + "]");
					try {
						mCatsClient.bootStateAns();
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
						continue;
					}
					break;
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void recvTopMfpiconRegisted(EventTopMfpiconRegisted topMfpiconRegisted) {
		// This class does not handle this PowerServer call, so it throws; the same holds for each
		// interface method below whose body is a single throw.
		throw new UnsupportedOperationException("recvTopMfpiconRegisted");
	}

	@Override
	public void recvTouchEnergySaveButton(EventTouchEnergySaveButton touchEnergySaveButton) {
		throw new UnsupportedOperationException("recvTouchEnergySaveButton");
	}

	@Override
	public void recvPowerModeAns(final PowerModeAns powerModeAns) {
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... name) {
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Ans to cats(" + i + ") :PowerModeAns[" + String.valueOf(powerModeAns) + "]");
					try {
						mCatsClient.setPowerModeAns(powerModeAns);
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
						continue;
					}
					break;
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void setRejectPowerMode(PowerServer.RejectPowerModeReason reason, String detailReason, boolean reject,
			Set<PowerMode> modeList) {
		throw new UnsupportedOperationException("setRejectPowerMode");
	}

	@Override
	public void recvPowerModeResultAns(final PowerModeResultAns powerModeResultAns) {
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... name) {
				try {
					Log.i(TAG, "Ans to cats:PowerModeResultAns[" + String.valueOf(powerModeResultAns) + "]");
					mCatsClient.setPowerModeResultAns(powerModeResultAns);
				} catch (IOException e) {
					MonitorUtils.printThrowable(TAG, e);
				}
				return null;
			}
		}.execute();
	}

	@Override
	public PowerModeListener.ControllerPowerMode getNowPowerMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void notifyParamSolPowerInfo(ParamSolPowerInfo paramSolPowerInfo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void recvControllerStateRequest(EventControllerStateRequest controllerStateRequest) {
		throw new UnsupportedOperationException();
	}

	/**
	 * A request's position in this list is the raw value sent to setSysStatReq, so the order must
	 * not change. OPE_ON is 0, POWER_NIGHT is 5 and OPE_ON_PLOT_READY is 8; any request not listed
	 * gives -1.
	 */
	private List<EventSystemStatusRequest.Request> mSystemStatusRequestStat = new ArrayList<EventSystemStatusRequest.Request>() {
		{
			add(EventSystemStatusRequest.Request.OPE_ON);
			add(EventSystemStatusRequest.Request.POLYGON_START);
			add(EventSystemStatusRequest.Request.PLOT_READY);
			add(EventSystemStatusRequest.Request.SENS_ON);
			add(EventSystemStatusRequest.Request.POWER_LOW);
			add(EventSystemStatusRequest.Request.POWER_NIGHT);
			add(EventSystemStatusRequest.Request.POWER_CUT);
			add(EventSystemStatusRequest.Request.OPE_ON_HEATER_OFF);
			add(EventSystemStatusRequest.Request.OPE_ON_PLOT_READY);
		}
	};

	@Override
	public void recvSystemStatusRequest(EventSystemStatusRequest systemStatusRequest) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Runs on the high-priority executor. Maps the request to its list index, sends it and turns
	 * the reply into a boolean answer for powerClient. A timeout, an IOException or a missing
	 * reply all give false.
	 */
	public void recvSystemStatusRequest(final EventSystemStatusRequest systemStatusRequest, final PowerClient powerClient) {
		mHighPriorityExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				final EventSystemStatusRequest.Request request = systemStatusRequest.getRequest();
				final int statRaw = mSystemStatusRequestStat.indexOf(request);
				// An unlisted request is logged and dropped, and powerClient gets no answer for
				// it.
				if (statRaw == -1) {
					Log.e(TAG, "unknown state(" + request + ")");
					return;
				}

				SysStatReqAns sysStatReqAns = null;

				try {
					Log.i(TAG, "Set to recvSystemStatusRequest[" + String.valueOf(systemStatusRequest) + "]");
					sysStatReqAns = mCatsClient.setSysStatReq(statRaw);
				} catch (SocketTimeoutException e) {
					Log.i(TAG, "Can't ControllerStateRequest to cats(time out)");
					MonitorUtils.printThrowable(TAG, e);
				} catch (IOException e) {
					Log.i(TAG, "Can't ControllerStateRequest to cats");
					MonitorUtils.printThrowable(TAG, e);
				}

				boolean result = false;

				if (sysStatReqAns != null) {
					// True only when the controller replied with AdvopBoolean.TRUE.
					result = sysStatReqAns.getReturnVal().equals(AdvopBoolean.TRUE);
				}

				final EventSystemStatusRequestAns systemStatusRequestAns = new EventSystemStatusRequestAns(systemStatusRequest);
				systemStatusRequestAns.setResult(result);

				Log.i(TAG, "Ans from cats [" + systemStatusRequestAns + "]");
				// Posted at the front of the Handler's queue, so powerClient handles the answer
				// before messages already waiting there, on the Handler's thread.
				mHandler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "in postAtFrontOfQueue");
						powerClient.recvSystemStatusRequestAns(systemStatusRequestAns);
					}
				});
			}
		});
	}

	@Override
	public void recvControllerLcdState(EventControllerLcdState controllerLcdState) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void recvSystemPowermodeState(EventSystemPowermodeState systemPowermodeState) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Turns the panel state into the controller's number: LCD_ON gives 0, LCD_OFF gives 1 and
	 * SLEEP gives 2. Any other value keeps the initial 0. The number is then sent with up to two
	 * attempts.
	 */
	public void recvPanelState(final PowerPanelServer.PanelState panelState) {
		int panelStateRaw = 0;
		switch (panelState) {
		case LCD_ON:
			panelStateRaw = 0;
			break;
		case LCD_OFF:
			panelStateRaw = 1;
			break;
		case SLEEP:
			panelStateRaw = 2;
			break;
		}

		// A final copy is needed so the anonymous AsyncTask can capture the value chosen by the
		// switch.
		final int notifyPanelState = panelStateRaw;
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... name) {
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Set to cats(" + i + ") : PanelState[" + String.valueOf(panelState) + "(" + notifyPanelState + ")]");
					try {
						mCatsClient.setOpePanleStausInfo(notifyPanelState);
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
						continue;
					}
					break;
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void recvSuppressAns(final SuppressAns suppressAns) {
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... name) {
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Ans to cats(" + i + "):SuppressAns[" + String.valueOf(suppressAns) + "]");
					try {
						mCatsClient.setSuppressAns(suppressAns);
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
						continue;
					}
					break;
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void setRejectSuppress(PowerServer.RejectSuppressReason reason, String detailReason, boolean reject) {
		throw new UnsupportedOperationException("setRejectSuppress");
	}

	/**
	 * Read through JNI rather than over the Cats connection: true when the SD mode equals
	 * CONTROLLER_ON.
	 */
	public boolean isControllerAlive() {
		return JniWrapper.getInstance().getSdmode() == JniWrapper.SDModeNState.CONTROLLER_ON;
	}

	@Override
	public void setRejectAppliOffline(AppliOfflineServer.RejectAppliOfflineModeReason reason, String detailReason,
			boolean reject, Set<AppliOfflineMode.AdvopAppliOfflineMode> modeList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void recvAppliOfflineAns(final AppliOfflineAns appliOfflineAns) {
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... name) {
				try {
					Log.i(TAG, "Ans to cats:AppliOfflineAns[" + String.valueOf(appliOfflineAns) + "]");
					mCatsClient.setAppliOfflineAns(appliOfflineAns);
				} catch (IOException e) {
					MonitorUtils.printThrowable(TAG, e);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Set only while startCatsParamGetter is running. The worker runnable reads it to hand back
	 * its result.
	 */
	CatsParamGetter mCatsParamGetter = null;

	/**
	 * A one-shot hand-off between threads. The worker stores a resource and sets mEnd through end,
	 * while the caller blocks in waitEnd on this object's monitor until then.
	 */
	class CatsParamGetter {
		private boolean mEnd = false;
		private Resource mResource = null;

		private void start(Runnable runnable) {
			new Thread(runnable).start();
		}

		/**
		 * The while loop re-checks mEnd after each wake-up. An interrupt leaves the loop and
		 * returns at once, and the stored resource may then still be null.
		 */
		private synchronized void waitEnd() {
			try {
				while (!mEnd) {
					Log.i(TAG, "CatsParamGetter : wait");
					this.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Log.i(TAG, "CatsParamGetter : waitEnd");
		}

		/**
		 * Stores the result before setting the flag and wakes all waiters under the same lock, so
		 * a waiter that sees mEnd also sees the resource.
		 */
		private synchronized void end(Resource resource) {
			mResource = resource;
			mEnd = true;
			this.notifyAll();
		}

		/**
		 * Returns whatever end stored: null when not connected, when the fetch threw, or when end
		 * was never called.
		 */
		private Resource get() {
			return mResource;
		}
	}

	/**
	 * Blocks the calling thread until the helper thread finishes. Returns null if the receiver is
	 * not connected or getSysparam throws IOException.
	 */
	public Sysparam getSysparam() {
		Log.i(TAG, "getSysparam");
		return (Sysparam) startCatsParamGetter(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Cats access start");
				Sysparam sysparam = null;
				if (mCatsEventReceiver.isConnected()) {
					try {
						sysparam = mCatsClient.getSysparam();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "getSysparam : is not connected");
				}
				Log.i(TAG, "Cats access end");

				// If the field has already been cleared, the result has nowhere to go and is only
				// logged.
				if (mCatsParamGetter != null) {
					mCatsParamGetter.end(sysparam);
				} else {
					Log.e(TAG, "waitEnd is Interrupted");
				}
			}
		});
	}

	/**
	 * Same blocking pattern as getSysparam, fetching Sysconfig instead.
	 */
	public Sysconfig getSysconfig() {
		Log.i(TAG, "getSysconfig");
		return (Sysconfig) startCatsParamGetter(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Cats access start");
				Sysconfig sysconfig = null;
				if (mCatsEventReceiver.isConnected()) {
					try {
						sysconfig = mCatsClient.getSysconfig();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "getSysconfig : is not connected");
				}
				Log.i(TAG, "Cats access end");

				if (mCatsParamGetter != null) {
					mCatsParamGetter.end(sysconfig);
				} else {
					Log.e(TAG, "waitEnd is Interrupted");
				}
			}
		});
	}

	/**
	 * Synchronized on this instance, so only one fetch runs at a time and mCatsParamGetter is
	 * never shared by two callers. The field is cleared after the result is read. Callers cast the
	 * result, so the runnable must pass the matching resource type to end.
	 */
	private synchronized Resource startCatsParamGetter(Runnable runnable) {
		mCatsParamGetter = new CatsParamGetter();
		mCatsParamGetter.start(runnable);
		mCatsParamGetter.waitEnd();
		Resource resource = mCatsParamGetter.get();
		mCatsParamGetter = null;
		return resource;
	}

	/**
	 * -1 means no value: the Sysparam could not be read or its langcode is null. Otherwise the
	 * Integer is unboxed.
	 */
	@Override
	public int getLangcode() {
		int langcode = -1;
		Sysparam sysparam = getSysparam();
		if (sysparam != null && sysparam.getLangcode() != null) {
			langcode = sysparam.getLangcode().intValue();
		}
		return langcode;
	}

	/**
	 * Returns -1 only when no Sysconfig could be read; otherwise it returns the machine
	 * destination as is.
	 */
	@Override
	public int getMachineDestination() {
		int machineDestination = -1;
		Sysconfig sysconfig = getSysconfig();
		if (sysconfig != null) {
			machineDestination = sysconfig.getMachine_destination();
		}
		return machineDestination;
	}

	/**
	 * Each of these getters does its own blocking fetch, so asking for color, plot and scan models
	 * costs three round trips; -1 means no Sysconfig or a null field.
	 */
	@Override
	public int getColorModel() {
		int colorModel = -1;
		Sysconfig sysconfig = getSysconfig();
		if (sysconfig != null && sysconfig.getColorModel() != null) {
			colorModel = sysconfig.getColorModel();
		}
		return colorModel;
	}

	@Override
	public int getPlotColorModel() {
		int plotColorModel = -1;
		Sysconfig sysconfig = getSysconfig();
		if (sysconfig != null && sysconfig.getPlotColorModel() != null) {
			plotColorModel = sysconfig.getPlotColorModel();
		}
		return plotColorModel;
	}

	@Override
	public int getScanColorModel() {
		int scanColorModel = -1;
		Sysconfig sysconfig = getSysconfig();
		if (sysconfig != null && sysconfig.getScanColorModel() != null) {
			scanColorModel = sysconfig.getScanColorModel();
		}
		return scanColorModel;
	}

	/**
	 * Not handled by this class; each method below that only throws IllegalStateException is
	 * likewise unhandled here.
	 */
	@Override
	public int getJobStopTarget() {
		throw new IllegalStateException();
	}

	@Override
	public void recvShutdownAns(EventShutdownAns shutdownAsk) {
		throw new IllegalStateException();
	}

	@Override
	public void recvIntShiftAns(final IntShiftAns intShiftAns) {
		new AsyncTask<String, Integer, Long>() {
			@Override
			protected Long doInBackground(String... name) {
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Ans to cats(" + i + ") : recvIntShiftAns[" + String.valueOf(intShiftAns) + "]");
					try {
						mCatsClient.setIntShiftAns(intShiftAns);
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
						continue;
					}
					break;
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void doRebootInfo(EventRebootInfo eventDoReboot) {
		throw new IllegalStateException();
	}

	@Override
	public void recvNotifyWaitingControllerReboot(EventNotifyWaitingControllerReboot notifyWaitingControllerReboot) {
		throw new IllegalStateException();
	}

	@Override
	public void recvShutdownWindowDisplayed(EventShutdownWindowDisplayed shutdownWindowDisplayed) {
		throw new IllegalStateException();
	}

	@Override
	public void recvJobStopKeyPressed(EventJobStopKeyPressed jobStopKeyPressed) {
		throw new IllegalStateException();
	}

	@Override
	public void recvJobStopKeyAcceptAns(EventJobStopKeyAcceptAns jobStopKeyAcceptAns) {
		throw new IllegalStateException();
	}

	/**
	 * Runs the mount listing and returns true as soon as any output line contains mountPath as a
	 * substring.
	 */
	private boolean isMounted(String mountPath) {
		boolean isMounted = false;
		final List<String> results = CommandWrapper.getMount().getResult();
		for (String line : results) {
			if (line.contains(mountPath)) {
				isMounted = true;
				break;
			}
		}
		return isMounted;
	}

	/**
	 * Maps a target to its local mount point; the default branch falls back to the HDD path and
	 * logs an error.
	 */
	private String getMountCheetahPath(final MountTarget mountTarget) {
		String mountCheetahPath;
		switch (mountTarget) {
		case HDD:
			mountCheetahPath = HDD_MOUNT_CHEETAH_PATH;
			break;
		case RAM_DISK:
			mountCheetahPath = RAMDISK_MOUNT_CHEETAH_PATH;
			break;
		default:
			mountCheetahPath = HDD_MOUNT_CHEETAH_PATH;
			Log.e(TAG, "getMountCheetahPath mountTarget unknown");
		}
		return mountCheetahPath;
	}

	/**
	 * Maps a target to its remote source path, with the same HDD fallback as getMountCheetahPath.
	 */
	private String getMountControllerPath(final MountTarget mountTarget) {
		String mountControllerPath;
		switch (mountTarget) {
		case HDD:
			mountControllerPath = HDD_MOUNT_CONTROLLER_PATH;
			break;
		case RAM_DISK:
			mountControllerPath = RAMDISK_MOUNT_CONTROLLER_PATH;
			break;
		default:
			mountControllerPath = HDD_MOUNT_CONTROLLER_PATH;
			Log.e(TAG, "getMountControllerPath mountTarget unknown");
		}
		return mountControllerPath;
	}

	/**
	 * Mounts on a new thread and returns true at once, so the return value does not report the
	 * mount outcome. The outcome reaches client through the Handler.
	 */
	public boolean recvHddMount(EventTryHddMount tryHddMount, final MountTarget mountTarget) {
		final EventTryHddMount.TryHddMountClient client = tryHddMount.getClient();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Mount Thread : start /mountTarget[" + String.valueOf(mountTarget) + "]");
				String mountCheetahPath = getMountCheetahPath(mountTarget);
				String mountControllerPath = getMountControllerPath(mountTarget);

				File dir = new File(mountCheetahPath);

				// File.mkdir creates only the last path element. If it fails, false is reported
				// and no mount is attempted.
				if (!dir.exists()) {
					if (!dir.mkdir()) {
						Log.e(TAG, "Cant mkdir[" + dir.getName() + "]");
						recvHddMountResult(false);
						return;
					}
				}

				CommandWrapper.ResHddMount res;
				// A source already present in the mount listing counts as success without running
				// the mount command again.
				if (isMounted(mountControllerPath)) {
					Log.i(TAG, "Mount is Already mount");
					res = CommandWrapper.ResHddMount.SUCCESS;
				} else {

					CommandWrapper.CommandResult commandResult = CommandWrapper.doHddMount(mountControllerPath, mountCheetahPath);

					// The command's exit code is turned into a ResHddMount value; a null command
					// result becomes UNKNOWN, which is reported as false.
					res = commandResult != null ? CommandWrapper.ResHddMount.getInt2Enum(commandResult.getCode())
							: CommandWrapper.ResHddMount.UNKNOWN;

					Log.i(TAG, "res[" + res + "]");
				}

				recvHddMountResult(res.equals(CommandWrapper.ResHddMount.SUCCESS));
			}

			// Posts to the Handler so that client.recvTryHddMountResult runs on the Handler's
			// thread, not on the mount thread.
			private void recvHddMountResult(final boolean result) {
				Log.e(TAG, "Mount Thread : end Result[" + result + "]/mountTarget[" + String.valueOf(mountTarget) + "]");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "Mount Main  : end Result[" + result + "]");
						client.recvTryHddMountResult(result);
					}
				});
			}
		});

		thread.start();

		return true;
	}

	/**
	 * Mirrors recvHddMount: a source absent from the mount listing counts as already unmounted.
	 * Otherwise only the local mount point is passed to the unmount command, and the result goes
	 * through the Handler.
	 */
	public boolean recvHddUnmount(EventTryHddUnmount tryHddunmount, final MountTarget mountTarget) {
		final EventTryHddUnmount.TryHddUnmountClient client = tryHddunmount.getClient();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "Unmount Thread : start" + "mountTarget[" + String.valueOf(mountTarget) + "]");
				String mountCheetahPath = getMountCheetahPath(mountTarget);
				String mountControllerPath = getMountControllerPath(mountTarget);

				CommandWrapper.ResHddUnmount res;
				if (!isMounted(mountControllerPath)) {
					Log.i(TAG, "Mount is Already Unmount");
					res = CommandWrapper.ResHddUnmount.SUCCESS;
				} else {
					CommandWrapper.CommandResult commandResult = CommandWrapper.doHddUnmount(mountCheetahPath);

					res = commandResult != null ? CommandWrapper.ResHddUnmount.getInt2Enum(commandResult.getCode())
							: CommandWrapper.ResHddUnmount.UNKNOWN;

					Log.i(TAG, "res[" + res + "]");
				}

				recvHddUnmountResult(res.equals(CommandWrapper.ResHddUnmount.SUCCESS));
			}

			private void recvHddUnmountResult(final boolean result) {
				Log.e(TAG, "Unmount Thread : end Result[" + result + "]/mountTarget[" + String.valueOf(mountTarget) + "]");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "Unmount Main  : end Result[" + result + "]");
						client.recvTryHddUnmountResult(result);
					}
				});
			}
		});

		thread.start();

		return true;
	}

	/**
	 * If the directory is missing, success is reported at once on the caller's thread. Otherwise
	 * the directory is removed on an AsyncTask, and hddClient gets the outcome in onPostExecute.
	 * The path is the local mount point, "/" and targetDirName, e.g. "/mnt/hdd/" followed by the
	 * name for HDD.
	 */
	public void removeApplicationDataFromHdd(final HddClient hddClient, final String targetDirName,
			final MountTarget mountTarget) {
		final String mountCheetahPath = getMountCheetahPath(mountTarget);

		Log.i(TAG, "removeApplicationDataFrom : " + mountCheetahPath + "/" + targetDirName);

		File file = new File(mountCheetahPath + "/" + targetDirName);
		if (!file.exists()) {
			Log.i(TAG, "removeApplicationDataFromHdd : IE (Dir is Not found in HDD)");
			hddClient.removeApplicationDataFromHddResult(targetDirName, true);
			return;
		}

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				CommandWrapper.CommandResult commandResult = CommandWrapper.doRmDir(mountCheetahPath + "/" + targetDirName);

				// True only when the command ran and returned exit code 0; a null result counts as
				// failure.
				return commandResult != null && commandResult.getCode() == 0 ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hddClient.removeApplicationDataFromHddResult(targetDirName, result);
			}
		}.execute();
	}

	@Override
	public void recvPowerOnHdd(EventPowerOnHdd powerOnHdd) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG, "Request to cats : PowerOnHdd");
				if (mCatsEventReceiver.isConnected()) {
					try {
						mCatsClient.setPowerOnHdd();
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
					}
				} else {
					Log.i(TAG, "recvPowerOnHdd : is not connected");
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Checks the connection first and then tries up to twice. When disconnected, nothing is sent.
	 */
	public void notifyCheetahPanelOperation() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG, "Request to cats : notifyCheetahPanelOperation");
				if (mCatsEventReceiver.isConnected()) {
					for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
						Log.i(TAG, "Set to cats(" + i + "):notifyCheetahPanelOperation");
						try {
							mCatsClient.setNotifyCheetahPanelOperation();
						} catch (IOException e) {
							MonitorUtils.printThrowable(TAG, e);
							continue;
						}
						break;
					}
				} else {
					Log.i(TAG, "notifyCheetahPanelOperation : is not connected");
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Sends the given service-call kind with up to two attempts. No connection check is made
	 * first, so a disconnected state shows up only as logged IOExceptions.
	 */
	public void requestSc(final String scKind) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (int i = 1; i <= REQUEST_RETRY_COUNT_MAX; i++) {
					Log.i(TAG, "Ans to cats(" + i + "):requestSc");
					try {
						mCatsClient.notifyScStat(scKind);
					} catch (IOException e) {
						MonitorUtils.printThrowable(TAG, e);
						continue;
					}
					break;
				}
				return null;
			}
		}.execute();
	}
}
