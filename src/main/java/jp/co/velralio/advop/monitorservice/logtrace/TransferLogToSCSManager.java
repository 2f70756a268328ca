/*
 * Manages at most one TransferLogToSCSThread. start creates and starts the thread only if none
 * exists, so repeated calls are ignored. stop asks the thread to stop and waits briefly for it.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.util.Log;

public class TransferLogToSCSManager {

	private static String LOG_TAG = "OPE_LOGTRACE";
	private TransferLogToSCSThread transferLogToSCSThread = null;

	public void start() {
		Log.i( LOG_TAG, "TransferLogToSCSManager#start" );
		if ( this.transferLogToSCSThread == null ) {
			this.transferLogToSCSThread = new TransferLogToSCSThread();
			this.transferLogToSCSThread.start();
			Log.i( LOG_TAG, "TransferLogToSCSTread#start" );
		}
	}

	public void stop() {
		Log.i( LOG_TAG, "TransferLogToSCSManager#stop" );
		if ( this.transferLogToSCSThread != null ) {
			this.transferLogToSCSThread.requestStop();
			try {
				// Waits at most 100 ms, so the thread may still be running when stop returns; an
				// interrupt during the wait is ignored.
				this.transferLogToSCSThread.join( 100 );
			}
			catch (InterruptedException localInterruptedException) {
			}
			// Clearing the reference lets a later start create a fresh thread.
			this.transferLogToSCSThread = null;
			Log.i( LOG_TAG, "TransferLogToSCSTread#stop" );
		}
	}
}
