/*
 * Base for broadcast receivers that build an outgoing Intent in startBroadCastTask and handle
 * replies in onReceive. It requires a Handler that subclasses use to schedule work, and it reads
 * the correlation ID that a reply carries under the "ID" extra.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public abstract class AbstractAppReceiver
	extends BroadcastReceiver {

	protected static final String INTENT_EXTRA_KEY_ID = "ID";

	protected static final int INTENT_EXTRA_VALUE_ILLEGAL_ID = -1;

	private static final String LOCAL_TAG = "AbstAppRecv";

	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag( LOCAL_TAG );

	protected final Handler mHandler;

	public AbstractAppReceiver( Handler handler ) {
		// Fails fast here so subclasses can use mHandler without null checks.
		if ( handler == null ) {
			throw new IllegalArgumentException();
		}
		mHandler = handler;
	}

	public abstract Intent startBroadCastTask( Object aryObject );

	protected int getReceivedId( Intent intent ) {
		int id = intent.getIntExtra( INTENT_EXTRA_KEY_ID, INTENT_EXTRA_VALUE_ILLEGAL_ID );
		// -1 is both the default and the illegal marker, so an absent ID and an ID of -1 both
		// throw.
		if ( id == INTENT_EXTRA_VALUE_ILLEGAL_ID ) {
			Log.e( TAG_RECEIVER, "KEY_ID is not set" );
			throw new IllegalStateException();
		}
		return id;
	}

	public Bundle getResultBundle() {
		return new Bundle();
	}
}
