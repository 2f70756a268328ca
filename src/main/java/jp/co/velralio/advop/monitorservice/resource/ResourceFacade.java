/*
 * Acts as the hub for resources and commands between the controller, the applications and the
 * panel, power and display servers. It forwards resource changes and job-stop, mode and power
 * events, and caches machine attributes such as language code and colour models, fetching each
 * from the controller while its cached value is -1. It runs the interrupt-shift handshake. A
 * request becomes the single pending request, is asked of the applications at once and again every
 * 5 seconds through the event queue, and is closed by a unit answer, a mode status or a 50-second
 * timeout. The pending request is the shared state, and delayed tasks on the handler compare its
 * id with their own to detect staleness. An inner manager checks eMMC erase counts daily and
 * pauses for two minutes after each panel wakeup. The display, power, panel and auth servers must
 * be set before the events that use them arrive.
 */
package jp.co.velralio.advop.monitorservice.resource;

import android.content.ComponentName;
import android.os.Handler;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.resources.CheetahLangInfo;
import jp.co.velralio.advop.cats.resources.JobStopSetting;
import jp.co.velralio.advop.cats.resources.ParamSolPowerInfo;
import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.cats.resources.command.IntModeStat;
import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.resources.command.IntShiftReq;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.cats.utils.IntMode;
import jp.co.velralio.advop.cats.utils.IntStopUnitType;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.EventIntShiftAsk;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyAcceptAns;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyPressed;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;
import jp.co.velralio.advop.monitorservice.event.EventPowerOnHdd;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.fw.AndroidFW;
import jp.co.velralio.advop.monitorservice.fw.CommandWrapper;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.panel.AuthServer;
import jp.co.velralio.advop.monitorservice.panel.DispServer;
import jp.co.velralio.advop.monitorservice.panel.PanelServer;
import jp.co.velralio.advop.monitorservice.panel.SoundGenerator;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * The network, panel and power state managers call back into this class through the listener
 * interfaces it implements. Several network callbacks below have empty bodies.
 */
public class ResourceFacade implements NetworkFacade.NetworkStateListener, PanelStateListener, PowerFacade.PowerStateListener, ResourceServerClient {
	public static final int INT_SHIFT_ANS_TIME_OUT = -1;
	
	private static final String LOCAL_TAG = "ResourceF";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    /**
     * TAG_HANDLER is used for log lines written from inside runnables posted to mHandler, and TAG
     * for everything else.
     */
    private static final String TAG_HANDLER = MonitorUtils.getHandlerTag(LOCAL_TAG);
    
	private ApplicationManager mApplicationManager;
	private ControllerManager mControllerManager;
	/**
	 * Every delayed task in this class is posted here: interrupt-shift timeouts, interrupt-shift
	 * re-asks and the eMMC check tasks.
	 */
	Handler mHandler;
	
	private static final int RETRY_TIME_MARGIN_INT_SHIFT_REQ = 5000; // 5sec
	/**
	 * Both stop units use a 50,000 ms timeout. setIntShiftTimeoutAll picks one according to the
	 * request's stop unit.
	 */
	private static final int TIME_OUT_INT_SHIFT_REQ_PLOTTER = (int)(1000 * 50); // 50sec
	private static final int TIME_OUT_INT_SHIFT_REQ_SCANNER = (int)(1000 * 50); // 50sec

	/**
	 * The interrupt-shift request now being negotiated, or null when none is pending. It is
	 * guarded by mLockIntShiftNowReq. Queued tasks compare its id with their own to see whether
	 * they still apply.
	 */
	private IntShiftReq mIntShiftNowReq = null;
	private Object mLockIntShiftNowReq = new Object();
	private PanelServer mPanelServer;
	private PowerServer mPowerServer;
	private DispServer mDispServer;
	private AuthServer mAuthServer;

	/**
	 * For these cached attributes, -1 means not yet known. The getters for language code,
	 * destination and colour models then query the controller.
	 */
	private int mLangcode = -1;
	private int mMachineDestination = -1;
	private int mColorModel = -1;
	private int mPlotColorModel = -1;
	private int mScanColorModel = -1;
	private int mJobStopTarget = -1;
	
	public static final int RESORCE_NOT_FOUND = -1;

	/**
	 * Each cached attribute has its own lock, so a slow controller query for one value does not
	 * block readers of another.
	 */
	private Object lockLangcode = new Object();
	private Object lockMachineDestination = new Object();
	private Object lockColorModel = new Object();
	private Object lockPlotColorModel = new Object();
	private Object lockScanColorModel = new Object();
	
	/**
	 * Re-ask events for a pending interrupt shift are put here instead of being handled directly.
	 */
	BlockingQueue<MonitorServiceEvent> mQueue;
	
	/**
	 * Runs the daily eMMC erase-count check on mHandler, and suppresses it for a period after
	 * panel wakeups.
	 */
	private EmmcCheckCountManager mEmmcCheckCountManager;

	/**
	 * R/C ResourceFacade Constructor
	 * 
	 * @param contollerManagher
	 * @param applicationManager
	 * @param queue R/C queue
	 * @param handler
	 */
	public ResourceFacade(ControllerManager contollerManagher,
			ApplicationManager applicationManager, BlockingQueue<MonitorServiceEvent> queue, Handler handler) {
		// All four collaborators are dereferenced later without checks, so a missing one fails
		// here at construction.
		if (contollerManagher == null || applicationManager == null || queue == null || handler == null) {
			throw new NullPointerException("On ResourceFacade");
		}
		mControllerManager = contollerManagher;
		mApplicationManager = applicationManager;
		mHandler = handler;
		mQueue = queue;
		
		// Set listener to state manager
		ServerManagerHolder.getNetworkStateManager().registNetworkStateListener(this);
		// After these registrations, the state managers invoke the listener methods at the end of
		// this class.
		ServerManagerHolder.getPanelStateManager().registPanelStateListener(this);
		ServerManagerHolder.getPowerStateManager().registPowerStateListener(this);
		
		mEmmcCheckCountManager = new EmmcCheckCountManager();
	}

	/**
	 * R/C getIntShiftNowReq
	 * 
	 * @return now request state
	 */
	public IntShiftReq getIntShiftNowReq() {
		// Synchronized because handler tasks read this value while command handlers set and clear
		// it.
		synchronized (mLockIntShiftNowReq) {
			return mIntShiftNowReq;
		}
	}

	/**
	 * R/C setIntShiftNowReq
	 * can set null
	 * 
	 * @param intShiftReqNowState request state
	 */
	public void setIntShiftNowReq(IntShiftReq intShiftReqNowState) {
		synchronized (mLockIntShiftNowReq) {
			mIntShiftNowReq = intShiftReqNowState;
		}
	}
	
	/**
	 * R/C setDispServer
	 * @param dispServer
	 */
	public void setDispServer(DispServer dispServer) {
		mDispServer = dispServer;
	}
	
	/**
	 * setPowerServer
	 * @param powerServer
	 */
	public void setPowerServer(PowerServer powerServer) {
		mPowerServer = powerServer;
	}

	/**
	 * R/C setPanelServer
	 * @param panelServer
	 */
	public void setPanelServer(PanelServer panelServer) {
		mPanelServer = panelServer;
	}

	/**
	 * R/C setAuthServer
	 * @param authServer
	 */
	public void setAuthServer(AuthServer authServer) {
		mAuthServer = authServer;
	}

	/**
	 * R/C doDidChangeResource
	 * 
	 * @param resourceName
	 * @param resourceObject
	 */
	public void doDidChangeResource(String resourceName, Resource resourceObject) {
		// The applications receive the broadcast first, and the internal servers are updated
		// afterwards.
		mApplicationManager.sendDidChangeResourceBroadCast(resourceName, resourceObject);
		doDidChangeResourceDetail(resourceName, resourceObject);
	}

	/**
	 * doDidChangeResourceDetail
	 * 
	 * @param resourceName
	 * @param resourceObject
	 */
	private void doDidChangeResourceDetail(String resourceName, Resource resourceObject) {
		// Dispatches on the resource name. The cast in each branch assumes the object matches its
		// name. Names not listed here are only broadcast.
		if (Sysparam.getResourceName().equals(resourceName)) {
			Sysparam sysparam = (Sysparam)resourceObject;
			doDidChangeResourceDetailJobStopSetting(sysparam); // Set JobStopSetting
		} else if (ParamSolPowerInfo.getResourceName().equals(resourceName)) {
			// mPowerServer and mPanelServer must already be set, or this branch throws.
			mPowerServer.notifyParamSolPowerInfo((ParamSolPowerInfo)resourceObject);
			mPanelServer.notifyPrimacyAplTimer((ParamSolPowerInfo)resourceObject);
		} else if (Sysconfig.getResourceName().equals(resourceName)) {
			mPanelServer.notifySystemConfiguration((Sysconfig)resourceObject);
		} else if (CheetahLangInfo.getResourceName().equals(resourceName)) {
			CheetahLangInfo cheetahLangInfo = (CheetahLangInfo)resourceObject;
			// Set langcode.
			setLangcode(cheetahLangInfo.getLangcode());
			// Broadcasts through getLangcode rather than the raw value. A -1 from the resource is
			// therefore replaced by the controller's language code before apps see it.
			mApplicationManager.sendDidChangeResourceLangcodeBroadCast(this.getLangcode());
		}
	}

	/**
	 * Set langcode on doDidChangeResourceDetail
	 * 
	 * @param sysparam 
	 * deprecated set by Resource/cheetah_lang_info
	 */
	@SuppressWarnings("unused")
	private void doDidChangeResourceDetailLangcode(Sysparam sysparam) {
		// When the sysparam has no language code, -1 is stored, so the next getLangcode asks the
		// controller.
		int langcode = -1;
		if (sysparam.getLangcode() != null) {
			langcode = sysparam.getLangcode();
		}
		// Set langcode.
		this.setLangcode(langcode);
		mApplicationManager.sendDidChangeResourceLangcodeBroadCast(this.getLangcode());
	}

	/**
	 * Set JobStopSetting on doDidChangeResourceDetail
	 * @param sysparam
	 */
	private void doDidChangeResourceDetailJobStopSetting(Sysparam sysparam) {
		// A Sysparam without a job-stop setting keeps the previous target. A setting whose stop
		// target is null stores -1.
		if (sysparam.getJobStopSetting() != null) {
			int jobStopTarget = -1;
			JobStopSetting jobStopSetting = sysparam.getJobStopSetting();
			if (jobStopSetting.getStopTarget() != null) {
				jobStopTarget = jobStopSetting.getStopTarget();
			}
			// Set JobStopSetting.
			this.setJobStopTarget(jobStopTarget);
		}
	}

	/**
	 * R/C setLangcode
	 * can set illegal argument
	 * @param langcode
	 */
	public void setLangcode(int langcode) {
		// Values below -1 are logged but still stored. The other setters here ignore such values.
		if (langcode < -1) {
			Log.e(TAG, "langcode is illegal!");
		}
		synchronized (lockLangcode) {
			mLangcode = langcode;
			Log.i(TAG, "Set Resource:mLangcode[" + mLangcode + "]");
		}
	}
	
	/**
	 * R/C getLangcode
	 * @return langcode
	 */
	@Override
	public int getLangcode() {
		synchronized (lockLangcode) {
			// Lazy fetch: -1 triggers a controller query. The lock is reentrant, so the nested
			// setLangcode call does not deadlock. If the controller also returns -1, the query
			// repeats on every call.
			if(mLangcode == -1) {
				this.setLangcode(mControllerManager.getLangcode());
			}
			return mLangcode;
		}
	}
	
	/**
	 * R/C setMachineDestination
	 * @param machineDestination
	 */
	public void setMachineDestination(int machineDestination) {
		// Values below -1 are dropped silently. Storing -1 clears the cache, so the next getter
		// call queries the controller again.
		if (machineDestination >= -1) {
			synchronized (lockMachineDestination) {
				mMachineDestination = machineDestination;
				// Only real values are logged; a reset to -1 is not.
				if(mMachineDestination != -1) {
					Log.i(TAG, "Set mMachineDestination[" + mMachineDestination + "]");
				}
			}
		}
	}
	
	/**
	 * R/C getMachineDestination
	 * @return MachineDestination
	 */
	@Override
	public int getMachineDestination() {
		synchronized (lockMachineDestination) {
			// Same lazy pattern as getLangcode: while the value is -1, each call asks the
			// controller.
			if(mMachineDestination == -1) {
				this.setMachineDestination(mControllerManager.getMachineDestination());
			}
			return mMachineDestination;
		}
	}
	
	/**
	 * R/C setColorModel
	 * @param colorModel
	 */
	public void setColorModel(int colorModel) {
		// Values below -1 are ignored, and -1 resets the cache so the controller is asked again.
		if (colorModel >= -1) {
			synchronized (lockColorModel) {
				mColorModel = colorModel;
				if(mColorModel != -1) {
					Log.i(TAG, "Set mColorModel[" + mColorModel + "]");
				}
			}
		}
	}
	
	/**
	 * R/C getColorModel
	 * @return ColorModel
	 */
	@Override
	public int getColorModel() {
		synchronized (lockColorModel) {
			// Fetches from the controller only while the cached value is -1.
			if(mColorModel == -1) {
				this.setColorModel(mControllerManager.getColorModel());
			}
			return mColorModel;
		}
	}

	/**
	 * R/C setPlotColorModel
	 * @param plotColorModel
	 */
	public void setPlotColorModel(int plotColorModel) {
		// Values below -1 are ignored, and -1 resets the cache so the controller is asked again.
		if (plotColorModel >= -1) {
			synchronized (lockPlotColorModel) {
				mPlotColorModel = plotColorModel;
				if(mPlotColorModel != -1) {
					Log.i(TAG, "Set mPlotColorModel[" + mPlotColorModel + "]");
				}
			}
		}
	}
	
	/**
	 * R/C getPlotColorModel
	 * @return PlotColorModel
	 */
	@Override
	public int getPlotColorModel() {
		synchronized (lockPlotColorModel) {
			// Fetches from the controller only while the cached value is -1.
			if(mPlotColorModel == -1) {
				this.setPlotColorModel(mControllerManager.getPlotColorModel());
			}
			return mPlotColorModel;
		}
	}

	/**
	 * R/C setScanColorModel
	 * @param scanColorModel
	 */
	public void setScanColorModel(int scanColorModel) {
		// Values below -1 are ignored, and -1 resets the cache so the controller is asked again.
		if (scanColorModel >= -1) {
			synchronized (lockPlotColorModel) {
				mScanColorModel = scanColorModel;
				if(mScanColorModel != -1) {
					Log.i(TAG, "Set mScanColorModel[" + mScanColorModel + "]");
				}
			}
		}
	}
	
	/**
	 * R/C getScanColorModel
	 * @return ScanColorModel
	 */
	@Override
	public int getScanColorModel() {
		synchronized (lockScanColorModel) {
			// Fetches from the controller only while the cached value is -1.
			if(mScanColorModel == -1) {
				this.setScanColorModel(mControllerManager.getScanColorModel());
			}
			return mScanColorModel;
		}
	}

	/**
	 * R/C setJobStopTarget
	 * @param jobStopTarget
	 */
	public void setJobStopTarget(int jobStopTarget) {
		// Values below -1 are ignored. Unlike the other attributes, this value is only fed by
		// Sysparam changes and is never fetched from the controller.
		if (jobStopTarget >= -1) {
			synchronized (lockLangcode) {
				mJobStopTarget = jobStopTarget;
				Log.i(TAG, "Set Resource:mJobStopTarget[" + mJobStopTarget + "]");
			}
		}
	}
	
	/**
	 * R/C getJobStopTarget
	 * @return jobStopTarget
	 */
	@Override
	public int getJobStopTarget() {
		// Returns -1 until a Sysparam with a job-stop setting has arrived. recvJobStopKeyPressed
		// compares this value with an enum ordinal.
		synchronized (lockLangcode) {
			return mJobStopTarget;
		}
	}

	/**
	 * R/C receive IntShiftReq(Command), set timeout task and pass the Ask on
	 * @param intShiftReq request arg
	 */
	@Override
	public void recvIntShiftReq(final IntShiftReq intShiftReq) {
		Log.i(TAG, "IntShiftReq");
		// An invalid request is logged and dropped, and any request already pending is left
		// untouched.
		if (isInitShiftReqCorrectArg(intShiftReq)) {
			Log.i(TAG, "Set IntShiftReqNowState[" + intShiftReq + "]");
			// This order matters: recvIntShiftAsk does nothing while the pending request is null,
			// so the first Ask would be lost if this line came later.
			setIntShiftNowReq(intShiftReq); // Set Requesting State. Must execute before the Ask is handled.
			// The 50-second timeout is armed before the first Ask goes out. A request with a new
			// id replaces the old one, and the old timeout then finds a different id and does
			// nothing.
			setIntShiftTimeoutAll(intShiftReq);
			// send Ask to self
			EventIntShiftAsk intShiftAsk = new EventIntShiftAsk(intShiftReq);
			// The first Ask is handled synchronously. Later Asks come from the 5-second task
			// scheduled inside recvIntShiftAsk.
			recvIntShiftAsk(intShiftAsk);
		}
	}

	/**
	 * R/C Check IntShiftReq arg
	 * @param intShiftReq request arg
	 * @return correct arg
	 */
	private boolean isInitShiftReqCorrectArg(IntShiftReq intShiftReq) {
		boolean isCorrect = true;
		// Checks run in order, id, then raw stop unit, then its conversion, and the first failure
		// decides the result.
		Integer id = intShiftReq.getId();
		Integer stopUnitRaw = intShiftReq.getStopUnitRaw();
		
		if (id == null) {
			Log.e(TAG, "ERR : IntShiftReq Id is null");
			isCorrect = false;
		} else if (stopUnitRaw == null) {
			Log.e(TAG, "ERR : IntShiftReq stopUnitRaw is null");
			isCorrect = false;
		} else {
			try {
				// The converted value is discarded. The call only tests that the raw stop unit
				// maps to a known IntStopUnitType, and an unknown one throws
				// IllegalArgumentException.
				IntStopUnitType.convRawToEnum(stopUnitRaw);
			} catch(IllegalArgumentException e) {
				Log.w(TAG, "ERR : IntShiftReq stopUnitRaw is illegal[" + stopUnitRaw + "]");
				e.printStackTrace();
				isCorrect = false;
			}
		}
		
		return isCorrect;
	}

	/**
	 * R/C Set IntShiftReq Timeout task
	 * @param intShiftReq request arg
	 */
	private void setIntShiftTimeoutAll(final IntShiftReq intShiftReq) {
		int timeOut = 0;
		// Only SCANNER and PLOTTER get a timeout of 50,000 ms. For any other unit timeOut stays 0
		// and no timeout task is posted.
		switch (intShiftReq.getStopUnit()) {
		case SCANNER : 
			timeOut = TIME_OUT_INT_SHIFT_REQ_SCANNER;
			break;
			
		case PLOTTER : 
			timeOut = TIME_OUT_INT_SHIFT_REQ_PLOTTER;
			break;
			
		default:
			break;
		}
		
		// Set Timeout task
		if (timeOut != 0) {
			Log.i(TAG, "Set TimeoutAll Task");
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					// When the task fires, there are three cases. Null means the request already
					// ended. A different id means a newer request replaced it. The same id means
					// this request is still unanswered after 50 s.
					IntShiftReq intShiftNowReq = getIntShiftNowReq();
					if (intShiftNowReq == null) { // timeout not occured
						Log.i(TAG_HANDLER, "IntShiftReq TimeoutAll is not Requesting : intShiftReq[" + String.valueOf(intShiftReq) + "]");
					} else {
						// The Integer ids are unboxed here. They are non-null because the request
						// passed validation before this task was posted.
						int nowId = intShiftNowReq.getId();
						int stackingId = intShiftReq.getId();
						if (nowId != stackingId) { // timeout other request occured
							Log.i(TAG_HANDLER, "IntShiftReq TimeoutAll is Another State:  nowId[" + nowId + "] stackingId[" + stackingId + "]");
					    } else { // timeout occured
							Log.w(TAG_HANDLER, "IntShiftReq TimeoutAll[" + String.valueOf(intShiftReq) + "]");
							// The pending request is cleared before the answer is sent, so any
							// queued re-ask task for this id finds null and stops the chain.
							setIntShiftNowReq(null); // Reset IntShiftReqNowState.
							// send Ans to controller
							IntShiftAns intShiftAns = new IntShiftAns(intShiftReq);
							// On timeout the controller receives a TRUE result, the same as an
							// explicit acceptance.
							intShiftAns.setResultRaw(AdvopBoolean.TRUE);
							mControllerManager.recvIntShiftAns(intShiftAns);
						}
					}
				}
			}, timeOut);
		}
	}
	
	/**
	 * R/C receive IntShiftAsk(Event) and notify to apps the Ask and set Next IntShiftAsk task
	 * @param intShiftAsk request arg
	 */
	@Override
	public void recvIntShiftAsk(EventIntShiftAsk intShiftAsk) {
		Log.i(TAG, "IntShiftAsk");
		if (isInitShiftAskCorrectArg(intShiftAsk)) {
			// Asks that arrive after the request has been answered, cleared or timed out are
			// dropped here. This is what ends the 5-second re-ask chain.
			if (getIntShiftNowReq() == null) { // Execute only requesting state.
				Log.i(TAG, "Now Not Requesting");
			} else {
				// send IntShiftAsk Event
				mApplicationManager.recvIntShiftAsk(intShiftAsk);
				
				// Each handled Ask schedules exactly one follow-up. A request that stays pending
				// is therefore re-asked at about 5, 10 … seconds until an answer or the 50-second
				// timeout clears it.
				setNextIntShiftAsk(intShiftAsk); // Set Next Request IntShiftAsk task
			}
		}
	}

	/**
	 * R/C Check IntShiftAsk arg
	 * @param intShiftAsk request arg
	 * @return correct arg
	 */
	private boolean isInitShiftAskCorrectArg(EventIntShiftAsk intShiftAsk) {
		boolean isCorrect = true;
		Integer id = intShiftAsk.getId();
		Integer stopUnitRaw = intShiftAsk.getStopUnitRaw();
		
		if (id == null) {
			Log.e(TAG, "ERR : IntShiftReq Id is null");
			isCorrect = false;
		} else if (stopUnitRaw == null) {
			Log.e(TAG, "ERR : IntShiftReq stopUnitRaw is null");
			isCorrect = false;
		} else {
			try {
				IntStopUnitType.convRawToEnum(stopUnitRaw);
			} catch(IllegalArgumentException e) {
				Log.w(TAG, "ERR : IntShiftReq stopUnitRaw is illegal[" + stopUnitRaw + "]");
				e.printStackTrace();
				isCorrect = false;
			}
		}
		
		return isCorrect;
	}

	/**
	 * Set Next IntShiftAsk task
	 * @param intShiftAsk request arg
	 */
	private void setNextIntShiftAsk(final EventIntShiftAsk intShiftAsk) {
		// Set SetNextIntShiftAsk task
		Log.i(TAG, "Set Next IntShiftAsk Task");
		// The follow-up re-enters through mQueue as a MonitorServiceEvent rather than calling
		// recvIntShiftAsk directly from the handler thread.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				IntShiftReq intShiftNowReq = getIntShiftNowReq();
				if (intShiftNowReq == null) { // req is completed
					Log.i(TAG_HANDLER, "Next IntShiftAsk is not need");
				} else {
					// This is the same stale check as the timeout task. The event is queued only
					// if the pending request still has this Ask's id.
					int nowId = intShiftNowReq.getId();
					int taskingId = intShiftAsk.getId();
					if (nowId != taskingId) { // next req(different id) exist
						Log.i(TAG_HANDLER, "Next IntShiftAsk is not need : nowId[" + nowId + "], taskingId[" + taskingId + "]");
					} else { // next req is needed
						Log.i(TAG_HANDLER, "Entry IntShiftAsk to MonitorService");
						MonitorServiceEvent event = new MonitorServiceEvent();
						event.setName(EventIntShiftAsk.getResourceName());
						event.setObject(intShiftAsk);
						try {
							// put blocks while the queue is full. If interrupted, the exception is
							// only printed and this re-ask is lost.
							mQueue.put(event);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, 5000); // every 5secs
	}
	
	/**
	 * R/C receive IntShiftAns(Command)
	 * @param intShiftAns request arg
	 */
	@Override
	public void recvIntShiftAns(final IntShiftAns intShiftAns) {

		Log.i(TAG, "recvIntShiftAns");
		if (isInitShiftAnsCorrectArg(intShiftAns)) {
			// Only SCANNER and PLOTTER answers are acted on. Answers for other units are ignored,
			// and the request stays pending.
			switch (intShiftAns.getStopUnit()) {
			case SCANNER:
				recvIntShiftScannerAns(intShiftAns);
				break;
				
			case PLOTTER:
				recvIntShiftPlotterAns(intShiftAns);
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * R/C Check IntShiftAns arg
	 * @param intShiftAns request arg
	 * @return correct arg
	 */
	private boolean isInitShiftAnsCorrectArg(IntShiftAns intShiftAns) {
		boolean isCorrect = true;
		Integer id = intShiftAns.getId();
		Integer stopUnitRaw = intShiftAns.getStopUnitRaw();
		// Unlike the request check, an answer must also carry a non-null result.
		Integer resultRaw = intShiftAns.getResultRaw();
		
		if (id == null) {
			Log.e(TAG, "ERR : IntShiftAns Id is null");
			isCorrect = false;
		} else if (stopUnitRaw == null) {
			Log.e(TAG, "ERR : IntShiftAns stopUnitRaw is null");
			isCorrect = false;
		} else if (resultRaw == null) {
			Log.e(TAG, "ERR : IntShiftAns resultRaw is null");
			isCorrect = false;
		} else {
			try {
				IntMode.convRawToEnum(stopUnitRaw);
			} catch(IllegalArgumentException e) {
				Log.w(TAG, "ERR : IntShiftAns stopUnitRaw is illegal[" + stopUnitRaw + "]");
				e.printStackTrace();
				isCorrect = false;
			}
		}
		
		return isCorrect;
	}

	/**
	 * R/C receive Scanner IntShiftAns(Command)
	 * @param intShiftAns
	 */
	private void recvIntShiftScannerAns(final IntShiftAns intShiftAns) {
		int resultRaw = intShiftAns.getResultRaw();
		// For the scanner, either TRUE or FALSE is a final answer that clears the request and
		// reaches the controller. Any other raw value leaves the request pending, so re-asks
		// continue.
		if (resultRaw == AdvopBoolean.TRUE.intValue()
				|| resultRaw == AdvopBoolean.FALSE.intValue()){
			Log.i(TAG, "Reset IntShiftReqNowState");
			
			setIntShiftNowReq(null); // Reset IntShiftReqNowState.
			
			mControllerManager.recvIntShiftAns(intShiftAns);
		} else { // retry
			Log.i(TAG, "Wait Next Req");
		}
	}

	/**
	 * R/C receive Plotter IntShiftAns(Command)
	 * @param intShiftAns
	 */
	private void recvIntShiftPlotterAns(final IntShiftAns intShiftAns) {
		int resultRaw = intShiftAns.getResultRaw();
		// For the plotter, only TRUE is final. FALSE keeps the request pending and re-asked until
		// TRUE arrives, or until the 50-second timeout sends TRUE on its behalf.
		if (resultRaw == AdvopBoolean.TRUE.intValue()) {
			Log.i(TAG, "Reset IntShiftReqNowState");
			
			setIntShiftNowReq(null); // Reset IntShiftReqNowState.
			
			mControllerManager.recvIntShiftAns(intShiftAns);
		} else { // retry
			Log.i(TAG, "Wait Next Req");
		}
	}
	
	/**
	 * R/C receive IntModeStat(Event)
	 * @param intModeStat request arg
	 */
	@Override
	public void recvIntModeStat(final IntModeStat intModeStat) {
		
		if (isIntModeStatCorrectArg(intModeStat)) {
			Log.i(TAG, "Reset IntShiftReqNowState");
			
			// A valid mode status clears any pending request whatever its id, which also stops the
			// pending re-ask and timeout tasks from acting.
			setIntShiftNowReq(null); // Reset IntShiftReqNowState.
			// send to apps
			mApplicationManager.recvIntModeStat(intModeStat);
		}
	}

	/**
	 * R/C Check IntModeStat arg
	 * @param intModeStat request arg
	 * @return correct arg
	 */
	private boolean isIntModeStatCorrectArg(IntModeStat intModeStat) {
		boolean isCorrect = true;
		// Only the raw mode is checked, and it must convert to a known IntMode.
		Integer modeRaw = intModeStat.getModeRaw();
		
		if (modeRaw == null) {
			Log.e(TAG, "ERR : IntModeStat modeRaw is null");
			isCorrect = false;
		} else {
			try {
				IntMode.convRawToEnum(modeRaw);
			} catch(IllegalArgumentException e) {
				Log.w(TAG, "ERR : IntModeStat modeRaw is illegal[" + modeRaw + "]");
				e.printStackTrace();
				isCorrect = false;
			}
		}
		
		return isCorrect;
	}

	/**
	 * R/C JobStopKeyPressed
	 * @param jobStopKeyPressed
	 */
	@Override
	public void recvJobStopKeyPressed(EventJobStopKeyPressed jobStopKeyPressed) {
		// Check. Now disp weekly clear.
		Set<DispServer.AnnounceDispType> announceDispSet = mDispServer.getAnnounceDisp();
		for (DispServer.AnnounceDispType type :  announceDispSet) {
			// not execute JobStopping
			if (DispServer.AnnounceDispType.WEEKLY_CLEAR.equals(type)) {
				Log.i(TAG,"Now disp weekly clear");
				return;
			}
		}
		// sendAll Ask
		if (this.getJobStopTarget() == EventJobStopKeyAcceptAns.JobStopTarget.ALL_JOB.ordinal()) {
			Log.i(TAG, "recvJobStopKeyPressed : Now jobStopTarget is All");
			this.recvAllJobStopKeyAcceptAsk();
		} else {
			// During a logout, the key press is dropped instead of being forwarded to the
			// foreground activity.
			if (mAuthServer.isNowLogouting()) {
				Log.i(TAG, "Now Logouting");
			} else {
				// Get Activity Info
				ComponentName compName = mDispServer.getStartActivityInfo();
				// The Ask is addressed by package and class name, so a component missing either
				// part is logged and dropped.
				if (compName == null || compName.getPackageName() == null || compName.getShortClassName() == null) {
					Log.w(TAG, "ComponentName is null");
				} else {
					// sendAskJobStopKeyAccept
					this.recvJobStopKeyAcceptAsk(compName);
				}
			}
		}
		return;
	}
	
	/**
	 * R/C onAllJobStopKeyAccept
	 */
	@Override
	public void recvAllJobStopKeyAcceptAsk() {
		mApplicationManager.recvAllJobStopKeyAcceptAsk();
	}

	/**
	 * R/C onJobStopKeyAccept
	 * @param compName CallingActivity's CallingAppName and ClsName
	 */
	@Override
	public void recvJobStopKeyAcceptAsk(ComponentName compName) {
		mApplicationManager.recvJobStopKeyAcceptAsk(compName);
	}

	/**
	 * R/C recvJobStopKeyAcceptAns
	 * @param jobStopKeyAcceptAns
	 */
	@Override
	public void recvJobStopKeyAcceptAns(EventJobStopKeyAcceptAns jobStopKeyAcceptAns) {
		Log.i(TAG, "recvJobStopKeyAcceptAns" + jobStopKeyAcceptAns);
		// sendJobStopKeyAcceptResult
		mApplicationManager.sendJobStopKeyAcceptResult(jobStopKeyAcceptAns.getJobStopTarget(), jobStopKeyAcceptAns.getResult());
		// If accepted, the stop-button touch is sent. If rejected, only an ALL_JOB target sounds
		// the invalid beep, and a rejection for any other target is silent.
		if(jobStopKeyAcceptAns.getResult()) {
			// send TouchStopButton
			mApplicationManager.sendTouchStopButton();
		} else {
			switch (jobStopKeyAcceptAns.getJobStopTarget()) {
			case ALL_JOB :
				// accept is rejected. sound beep
				SoundGenerator.soundInvalidity();
				break;
			default :
				break;
			}
		}
	}

	/**
	 * R/C recvPowerOnHdd
	 * @param powerOnHdd
	 */
	@Override
	public void recvPowerOnHdd(EventPowerOnHdd powerOnHdd) {
		// send POWERON_HDD(Command) to controller
		mControllerManager.recvPowerOnHdd(powerOnHdd);
	}

	/**
	 * R/C onPrepareNetworkDisconnect
	 */
	@Override
	public void onPrepareNetworkDisconnect() {
		
	}

	/**
	 * R/C onNetworkDisconnectConfirm
	 */
	@Override
	public void onNetworkDisconnectConfirm() {
	}
	
	/**
	 * R/C onNetworkDisconnectConfirmAns
	 */
	@Override
	public void onNetworkDisconnectConfirmAns() {
		
	}

	/**
	 * R/C onNetworkDisconnectedOnFirst
	 */
	@Override
	public void onNetworkDisconnectedOnFirst() {
		
	}

	/**
	 * R/C onNetworkDisconnectedRetryOver
	 */
	@Override
	public void onNetworkDisconnectedRetryOver() {
		
	}


	/**
	 * R/C onCatsConnected
	 */
	@Override
	public void onCatsConnected() {
		Log.i(TAG, "onCatsConnected");
		// Only the first connection starts the daily check. Later calls find the runnable already
		// created and do nothing.
		mEmmcCheckCountManager.checkEmmcEraseCount();
	}

	/**
	 * R/C onRecvAppliOfflineResult
	 * @param offlineMode the result
	 */
	@Override
	public void onRecvAppliOfflineResult(AppliOfflineMode offlineMode) {
		
	}

	/**
	 * R/C notifyPanelWakeupInfo
	 * @param state
	 */
	@Override
	public void notifyPanelWakeupInfo(EventPanelWakeupInfo.State state) {
		// Every wakeup notification, whatever its state, opens or extends the two-minute window
		// during which the eMMC check is postponed.
		mEmmcCheckCountManager.startEmmcAccessProhibition();
	}

	/**
	 * R/C notifyPanelState
	 * @param panelState
	 */
	@Override
	public void notifyPanelState(PowerPanelServer.PanelState panelState) {
		Log.i(TAG, "notifyPanelState:" + panelState);
		// The switch has only a default branch, so apart from the log line a panel state change
		// has no effect here.
		switch(panelState) {
		default:
			break;
		}
	}
	
	/**
	 * R/C onOriginalPanelManagement
	 * @param isEnable
	 */
	@Override
	public void onOriginalPanelManagement(boolean isEnable) {
		
	}

	/**
	 * R/C onStartShutdownAsk
	 */
	@Override
	public void onStartShutdownAsk() {
		// remove emmc limit file
		AndroidFW.deleteEmmcCountLimitFile();
	}
	
	/**
	 * Keeps one self-rescheduling eMMC check runnable and one prohibition-end runnable, both
	 * posted to the outer mHandler.
	 */
	private class EmmcCheckCountManager {
		private static final int EMMC_ERASE_COUNT_LIMIT = 3000;
		/**
		 * 2 × 60 × 1000 = 120,000 ms: two minutes. This is also the first-check delay and the
		 * postponement step.
		 */
		private static final int EMMC_CHECK_PROHIBITED_PERIOD = 2 * 60 * 1000;
		private static final long EMMC_CHECK_DELAY = EMMC_CHECK_PROHIBITED_PERIOD;
		/**
		 * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day between checks.
		 */
		private static final long EMMC_CHECK_INTERVAL = 1000 * 60 * 60 * 24;
		private Runnable mEmmcCheckRunnable = null;
		/**
		 * True from a panel wakeup until mEmmcCheckProhibitedPeriodTask runs two minutes later.
		 */
		private boolean mIsEmmcCheckProhibitedPeriod = false;
		private Runnable mEmmcCheckProhibitedPeriodTask = new Runnable() {
			@Override
			public void run() {
				mIsEmmcCheckProhibitedPeriod = false;
				Log.i(TAG, "set isEmmcProhibition:" + mIsEmmcCheckProhibitedPeriod);
			}
		};
		public void checkEmmcEraseCount() {
			// The null check keeps a single check chain no matter how often the first-connection
			// callback fires.
			if(mEmmcCheckRunnable == null) {
				Log.i(TAG, "checkEmmcEraseCount()");
				mEmmcCheckRunnable = new Runnable() {
					@Override
					public void run() {
						// During the prohibition window the check is not run but reposted two
						// minutes later. After a wakeup it therefore runs once the window has
						// closed, and the daily rhythm shifts accordingly.
						if(mIsEmmcCheckProhibitedPeriod) {
							Log.i(TAG, "skip checkEmmcEraseCount for wakeup");
							mHandler.postDelayed(mEmmcCheckRunnable, EMMC_CHECK_DELAY);
						} else {
							Log.i(TAG, "exec checkEmmcEraseCount");
							// A file limit of 0 or more overrides the default of 3000. A negative
							// value from the file keeps the default.
							long average = CommandWrapper.getEmmcEraseCountAverage();
							long limit = EMMC_ERASE_COUNT_LIMIT;
							long fileLimit = AndroidFW.getEmmcCountLimitFromFile();
							if(fileLimit >= 0) {
								limit = fileLimit;
							}
							Log.i(TAG, "checkEmmcEraseCount() limit: " + limit + " average:" + average);
							// The comparison is strict: an average of 3000 against a limit of 3000
							// is not reported, while 3001 is. The report repeats on every daily
							// run while the average stays above the limit.
							if(average > limit) {
								//send to controller
								mControllerManager.requestSc("emmc_rewriting_limit_over");
							}
							// Reposts itself one day later. The chain has no exit, so it runs for
							// the life of the handler.
							mHandler.postDelayed(mEmmcCheckRunnable, EMMC_CHECK_INTERVAL);
						}
					}
				};
				// The first check runs two minutes after the first connection.
				mHandler.postDelayed(mEmmcCheckRunnable, EMMC_CHECK_DELAY);
			}
		}
		
		public void startEmmcAccessProhibition() {
			mIsEmmcCheckProhibitedPeriod = true;
			Log.i(TAG, "set isEmmcProhibition:" + mIsEmmcCheckProhibitedPeriod);
			
			// The pending end task is removed before reposting, so repeated wakeups extend the
			// window. For example, wakeups at t=0 and t=90 s keep the flag true until t=210 s
			// instead of t=120 s.
			removeEmmcAccessProhibitionTask();
			mHandler.postDelayed(mEmmcCheckProhibitedPeriodTask, EMMC_CHECK_PROHIBITED_PERIOD);
		}
		
		private void removeEmmcAccessProhibitionTask() {
			Log.i(TAG, "rm EmmcCheckProhibitedPeriodTask");
			// Removes every pending post of this runnable from the handler's queue, not just the
			// most recent one.
			mHandler.removeCallbacks(mEmmcCheckProhibitedPeriodTask);
		}
	}
}
