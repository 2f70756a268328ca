/*
 * Pairs one power-mode ask with one panel-state ask and gathers a yes/no answer to each before
 * settling a combined verdict. A caller starts a round with startParallelAsk, stores the panel
 * query with setPanelStateAsk, then passes answers to recvPowerModeAns and recvPanelStateAns; once
 * both answers are stored the state moves to ASK_END. isResult combines the two answers, and
 * createPowerModeAns wraps a result into a reply to the stored power-mode ask.
 */
package jp.co.velralio.advop.monitorservice.power;

import android.util.Log;

import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAsk;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class ParallelAsk {
	private static final String LOCAL_TAG = "ParallelA";
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	/**
	 * WAITING_ANS lasts until both answers are stored; in ASK_END any further answer is only
	 * logged.
	 */
	enum ParallelAskState {
		WAITING_ANS, ASK_END
	}

	private ParallelAskState mState;

	private PowerModeAsk mPowerModeAsk;
	private EventPanelStateAsk mPanelStateAsk;
	/**
	 * Boxed Booleans so that null can mean "not yet answered", which isEndOfResult and isResult
	 * rely on.
	 */
	private Boolean mResultPowerMode;
	private Boolean mResultPanelState;

	public ParallelAsk() {
		mState = ParallelAskState.WAITING_ANS;
		mPowerModeAsk = null;
		mPanelStateAsk = null;
		mResultPowerMode = null;
		mResultPanelState = null;
	}

	/**
	 * Must run before any power-mode answer arrives, because isTargetPowerModeAns reads the stored
	 * ask's id.
	 */
	public void startParallelAsk(PowerModeAsk ask) {
		mPowerModeAsk = ask;
		mState = ParallelAskState.WAITING_ANS;
		Log.i(TAG, "startParallelAsk : mPowerModeAsk[" + mPowerModeAsk + "]");
	}

	/**
	 * Must run before recvPanelStateAns is called, because isTargetPanelStateAns reads this ask's
	 * id.
	 */
	public void setPanelStateAsk(EventPanelStateAsk ask) {
		mPanelStateAsk = ask;
		Log.i(TAG, "setPanelStateAsk : mPanelStateAsk[" + mPanelStateAsk + "]");
	}

	public boolean isTargetPowerModeAns(PowerModeAns ans) {
		Log.i(TAG, "isTargetPowerModeAns : powerModeAns[" + ans + "]" + "mPowerModeAsk[" + mPowerModeAsk + "]");
		return ans.getId().equals(mPowerModeAsk.getId());
	}

	/**
	 * Answers whose id does not match the stored ask are dropped. While waiting, a second
	 * power-mode answer overwrites the first: power true, then power false with no panel answer
	 * yet, leaves false stored and the state still WAITING_ANS.
	 */
	public void recvPowerModeAns(PowerModeAns ans) {
		if (!isTargetPowerModeAns(ans)) {
			Log.e(TAG, "recvPowerModeAns : PowerModeAns is not Target[" + ans + "]");
			return;
		}

		Log.i(TAG, "recvPowerModeAns : state[" + mState + "]");
		switch (mState) {
		case WAITING_ANS:
			mResultPowerMode = ans.getAns();
			Log.i(TAG, "recvPowerModeAns : mResultPowerMode[" + mResultPowerMode + "]");
			if (isEndOfResult()) {
				mState = ParallelAskState.ASK_END;
			}
			break;
		case ASK_END:
			Log.e(TAG, "recvPowerModeAns : Already PowerModeAns is received");
			break;
		default:
			Log.e(TAG, "recvPowerModeAns : unknown[" + mState + "]");
			break;
		}
	}

	public boolean isTargetPanelStateAns(EventPanelStateAns ans) {
		Log.i(TAG, "isTargetPanelStateAns : panelStateAns[" + ans + "], " +
				"mPanelStateAsk[" + mPanelStateAsk + "]");
		return ans.getId() == mPanelStateAsk.getId();
	}

	public void recvPanelStateAns(EventPanelStateAns ans) {
		if (!isTargetPanelStateAns(ans)) {
			Log.e(TAG, "recvPanelStateAns : panelStateAns is not Target[" + ans + "]");
			return;
		}

		Log.i(TAG, "recvPanelStateAns : state[" + mState + "]");
		switch (mState) {
		case WAITING_ANS:
			mResultPanelState = ans.isAns();
			Log.i(TAG, "recvPanelStateAns : mResultPanelState[" + mResultPanelState + "]");
			if (isEndOfResult()) {
				mState = ParallelAskState.ASK_END;
			}
			break;
		case ASK_END:
			Log.e(TAG, "recvPanelStateAns : Already PanelStateAns is received");
			break;
		default:
			Log.e(TAG, "recvPanelStateAns : unknown[" + mState + "]");
			break;
		}
	}

	public boolean isAskEnd() {
		return ParallelAskState.ASK_END.equals(mState);
	}

	/**
	 * Example: power true with no panel answer yet gives true; power true with panel false gives
	 * false; both true gives true. The last term is reached only when both values are non-null.
	 */
	public boolean isResult() {
		Log.i(TAG, "isResult : mResultPowerMode[" + mResultPowerMode + "], " +
				"mResultPanelState[" + mResultPanelState + "]");
		// a result that has not arrived does not reject
		return (mResultPowerMode == null)	||
				(mResultPanelState == null)	||
				(mResultPowerMode && mResultPanelState);
	}

	/**
	 * Maps the boolean onto AdvopBoolean TRUE or FALSE; startParallelAsk must have stored an ask
	 * first.
	 */
	public PowerModeAns createPowerModeAns(boolean result) {
		PowerModeAns ans = new PowerModeAns(mPowerModeAsk);
		ans.setAnsRaw(result ? AdvopBoolean.TRUE : AdvopBoolean.FALSE);
		Log.i(TAG, "createPowerModeAns : powerModeAns[" + ans + "]");
		return ans;
	}

	public EventPanelStateAsk getTargetPanelStateAsk() {
		return mPanelStateAsk;
	}

	private boolean isEndOfResult() {
		return ((mResultPowerMode != null) && (mResultPanelState != null));
	}
}
