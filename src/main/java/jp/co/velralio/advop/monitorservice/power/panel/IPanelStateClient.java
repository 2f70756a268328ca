/*
 * Tracks, for each of three sleep phases (LCD off completed, prepare sleep, previous sleep), which
 * enum-keyed parts are ready, and answers the registered PanelStateServer as they become ready.
 * Each phase has a map from every constant of its enum to a readiness flag, starting false. When
 * the server calls a phase callback, every unready key is reported in the caller's list and the
 * client waits on that phase. Later set calls that turn a key true each send one answer.
 * registPanelStateServer must be called before any such answer is sent.
 */
package jp.co.velralio.advop.monitorservice.power.panel;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * PanelStateManager Client Interface implements class
 *
 */
public class IPanelStateClient<LCD_OFF_COMPLETED, PREPARE_SLEEP, PREVIOUS_SLEEP> implements PanelStateClient {

	private static final String LOCAL_TAG = "IPnlStateC";
	/**
	 * Replaced in the constructor by a tag that includes the caller's prefix.
	 */
	private String TAG = MonitorUtils.getTag(LOCAL_TAG);

	/**
	 * The phase whose answers are still owed to the server; only one phase is awaited at a time,
	 * and NON means none.
	 */
	enum State {
		NON,
		NEED_ANS_TO_LCD_OFF_COMPLETEDE,
		NEED_ANS_TO_PREPARE_SLEEP,
		NEED_ANS_TO_PREVIOUS_SLEEP
	}

	private PanelStateServer mPanelStateServer;

	private State mState = State.NON;

	private Map<LCD_OFF_COMPLETED, Boolean> mReadyToLcdOffCompletedList = new HashMap<LCD_OFF_COMPLETED, Boolean>() ;
	private Map<PREPARE_SLEEP, Boolean> mReadyToPrepareSleepList = new HashMap<PREPARE_SLEEP, Boolean>() ;
	private Map<PREVIOUS_SLEEP, Boolean> mReadyToPreviousSleepList = new HashMap<PREVIOUS_SLEEP, Boolean>() ;

	/**
	 * Any one constant of each enum is enough, because getEnumConstants fills the map with all of
	 * its siblings. A null argument leaves that map empty, so that phase's callback never asks the
	 * server to wait.
	 */
	public IPanelStateClient(String tag, LCD_OFF_COMPLETED eLcdOffCompleted, PREPARE_SLEEP ePrepareSleep, PREVIOUS_SLEEP ePreviousSleep) {
		TAG = MonitorUtils.getTag(tag + ":" + LOCAL_TAG);

		if (eLcdOffCompleted != null) {
			Class<?> enumClass = eLcdOffCompleted.getClass();
			for (Object e : enumClass.getEnumConstants()) {
				mReadyToLcdOffCompletedList.put((LCD_OFF_COMPLETED)e, false) ;
			}
		}
		if (ePrepareSleep != null) {
			Class<?> enumClass = ePrepareSleep.getClass();
			for (Object e : enumClass.getEnumConstants()) {
				mReadyToPrepareSleepList.put((PREPARE_SLEEP)e, false) ;
			}
		}
		if (ePreviousSleep != null) {
			Class<?> enumClass = ePreviousSleep.getClass();
			for (Object e : enumClass.getEnumConstants()) {
				mReadyToPreviousSleepList.put((PREVIOUS_SLEEP)e, false) ;
			}
		}
	}

	/**
	 * Logs and assigns only on a real change, so repeated entries into the same state stay quiet.
	 */
	private void setNextState(State next) {
		if (!next.equals(mState) ) {
			Log.i(TAG, "State : " + mState + " -> " + next);
			mState = next;
		}
	}
	private boolean isState(State eCheck) {
		return mState.equals(eCheck);
	}

	private <T> void show(String name, Map<T, Boolean> listMap) {
		Log.i(TAG, "show " + name);
		for (Entry<T, Boolean> entries : listMap.entrySet()) {
			Log.i(TAG, entries.getKey() + " : " + entries.getValue());
		}
	}

	@Override
	public void registPanelStateServer(PanelStateServer panelStateServer) {
		mPanelStateServer = panelStateServer;
	}

	public void setReadyToLcdOffCompletedList(LCD_OFF_COMPLETED eLcdOffCompleted, boolean ready) {

		// The key must be one of the constants loaded in the constructor: get returns null for
		// others, and unboxing it throws. Setting the value it already has does nothing, so no
		// answer is sent twice.
		if (mReadyToLcdOffCompletedList.get(eLcdOffCompleted) != ready) {
			Log.i(TAG, "setReadyToLcdOffCompletedList : " + eLcdOffCompleted + " = " + ready);
			mReadyToLcdOffCompletedList.put(eLcdOffCompleted, ready);
			show("ReadyToLcdOffCompletedList", mReadyToLcdOffCompletedList);

			// Only a change to true while this phase is awaited sends an answer. A change to false
			// only updates the map.
			if (isState(State.NEED_ANS_TO_LCD_OFF_COMPLETEDE) && ready) {
				Log.i(TAG, "Ans to PanelStateServer LcdOffCompleted : " + eLcdOffCompleted);
				// Example with keys A, B and C all waiting: A and B each send an answer and the
				// state stays. C finds no false left, so the state returns to NON before C's
				// answer is sent.
				if ( !mReadyToLcdOffCompletedList.containsValue(false) ) {
					setNextState(State.NON);
				}
				mPanelStateServer.onLcdOffCompletedAns(eLcdOffCompleted.toString());
			}
		}
	}
	/**
	 * Returns the field itself, so changes made through it skip logging and answers.
	 */
	public Map<LCD_OFF_COMPLETED, Boolean> getReadyToLcdOffCompletedList() {
		return mReadyToLcdOffCompletedList;
	}

	/**
	 * Leaves retNgList untouched, which the interface reads as no objection.
	 */
	@Override
	public void askPanelState(PowerPanelServer.PanelState ePanelState,
			PanelStateChangeReason eReason, List<String> retNgList) {
	}

	@Override
	public void onLcdOffCompleted(PanelStateChangeReason mReason,
			List<String> retNeedWaitAppNameList) {
		// Appends the name of each key still false, in HashMap iteration order. If none is false,
		// including an empty map, the state is left unchanged.
		boolean needAnsToLcdOffCompleted = false;
		for (Entry<LCD_OFF_COMPLETED, Boolean> entries : mReadyToLcdOffCompletedList.entrySet()) {
			if ( !entries.getValue() ) {
				LCD_OFF_COMPLETED eLcdOffCompleted = entries.getKey();
				Log.i(TAG, "Please Wait PanelStateServer LcdOff: " + eLcdOffCompleted);
				retNeedWaitAppNameList.add(eLcdOffCompleted.toString());
				needAnsToLcdOffCompleted = true;
			}
		}
		if (needAnsToLcdOffCompleted) {
			setNextState(State.NEED_ANS_TO_LCD_OFF_COMPLETEDE);
		} else {
			Log.i(TAG, "PanelStateServer LcdOff OK");
		}
	}

	@Override
	public void onStartSleep(PanelStateChangeReason mReason) {
		// TODO: Now. No process
	}

	/**
	 * Same rules as setReadyToLcdOffCompletedList, applied to the prepare-sleep map and answered
	 * through onPrepareSleepAns.
	 */
	public void setReadyToPrepareSleepList(PREPARE_SLEEP ePrepareSleep, boolean ready) {

		if (mReadyToPrepareSleepList.get(ePrepareSleep) != ready) {
			Log.i(TAG, "setReadyToPrepareSleepList : " + ePrepareSleep + " = " + ready);
			mReadyToPrepareSleepList.put(ePrepareSleep, ready);
			show("ReadyToPrepareSleepList", mReadyToPrepareSleepList);

			if (isState(State.NEED_ANS_TO_PREPARE_SLEEP) && ready) {
				Log.i(TAG, "Ans to PanelStateServer PrepareSleep : " + ePrepareSleep);
				if ( !mReadyToPrepareSleepList.containsValue(false) ) {
					setNextState(State.NON);
				}
				mPanelStateServer.onPrepareSleepAns(ePrepareSleep.toString());
			}

		}
	}

	public Map<PREPARE_SLEEP, Boolean> getReadyToPrepareSleepList() {
		return mReadyToPrepareSleepList;
	}

	@Override
	public void onPrepareSleep(PanelStateChangeReason mReason,
			List<String> retNeedWaitAppNameList) {
		// Same scan as onLcdOffCompleted, over the prepare-sleep map.
		boolean needAnsToPrepareSleep = false;
		for (Entry<PREPARE_SLEEP, Boolean> entries : mReadyToPrepareSleepList.entrySet()) {
			if ( !entries.getValue() ) {
				PREPARE_SLEEP ePrepareSleep = entries.getKey();
				Log.i(TAG, "Please Wait PanelStateServer PrepareSleep: " + ePrepareSleep);
				retNeedWaitAppNameList.add(ePrepareSleep.toString());
				needAnsToPrepareSleep = true;
			}
		}
		if (needAnsToPrepareSleep) {
			setNextState(State.NEED_ANS_TO_PREPARE_SLEEP);
		} else {
			Log.i(TAG, "PanelStateServer PrepareSleep OK");
		}
	}

	/**
	 * Same rules, applied to the previous-sleep map and answered through onPreviousSleepAns.
	 */
	public void setReadyToPreviousSleepList(PREVIOUS_SLEEP ePreviousSleep, boolean ready) {

		if (mReadyToPreviousSleepList.get(ePreviousSleep) != ready) {
			Log.i(TAG, "setReadyToPreviousSleepList : " + ePreviousSleep + " = " + ready);
			mReadyToPreviousSleepList.put(ePreviousSleep, ready);
			show("ReadyToPreviousSleepList", mReadyToPreviousSleepList);

			if (isState(State.NEED_ANS_TO_PREVIOUS_SLEEP) && ready) {
				Log.i(TAG, "Ans to PanelStateServer PreviousSleep : " + ePreviousSleep);
				if ( !mReadyToPreviousSleepList.containsValue(false) ) {
					setNextState(State.NON);
				}
				mPanelStateServer.onPreviousSleepAns(ePreviousSleep.toString());
			}

		}
	}

	public Map<PREVIOUS_SLEEP, Boolean> getReadyToPreviousSleepList() {
		return mReadyToPreviousSleepList;
	}

	@Override
	public void onPreviousSleep(PanelStateChangeReason mReason,
			List<String> retNeedWaitAppNameList) {
		// Same scan, over the previous-sleep map; a non-empty list means answers will follow later
		// from setReadyToPreviousSleepList.
		boolean needAnsToPreviousSleep = false;
		for (Entry<PREVIOUS_SLEEP, Boolean> entries : mReadyToPreviousSleepList.entrySet()) {
			if ( !entries.getValue() ) {
				PREVIOUS_SLEEP ePreviousSleep = entries.getKey();
				Log.i(TAG, "Please Wait PanelStateServer PreviousSleep: " + ePreviousSleep);
				retNeedWaitAppNameList.add(ePreviousSleep.toString());
				needAnsToPreviousSleep = true;
			}
		}
		if (needAnsToPreviousSleep) {
			setNextState(State.NEED_ANS_TO_PREVIOUS_SLEEP);
		} else {
			Log.i(TAG, "PanelStateServer PreviousSleep OK");
		}
	}

	/**
	 * Has no effect on readiness maps or state.
	 */
	@Override
	public void notifyWillWakeupNextTime() {
		// TODO: Now. No process
	}
}
