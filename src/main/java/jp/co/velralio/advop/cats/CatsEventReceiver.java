package jp.co.velralio.advop.cats;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.flairclient.FlairClient;
import jp.co.velralio.advop.flairclient.event.DisconnectReason;

/**
 * The controller's notice session. start() connects on a thread of its own and sends the line
 * {"notice_session":{}}; then each line {"resource_name": {fields}} the controller sends is
 * handed to the listener as its resource class.
 */
public class CatsEventReceiver {

	private static final String TAG = "CatsEventReceiver";
	private static final String NOTICE_SESSION = "{\"notice_session\":{}}";

	private final CatsEventListener mListener;
	private final FlairClient mClient;
	/** reads the notices the way CatsClient reads its answers */
	private final CatsClient mCatsClient = new CatsClient();
	private Thread mThread;
	/**
	 * Volatile because the receiver thread writes it and isConnected reads it from other threads.
	 */
	private volatile boolean mConnected;
	/**
	 * Volatile because stop() writes it on the caller's thread and the receiver thread reads it.
	 */
	private volatile boolean mStopped;

	public CatsEventReceiver(CatsEventListener listener, FlairClient client) {
		mListener = listener;
		mClient = client;
	}

	/**
	 * Opens the session unless it is open or opening; the listener hears connected() or
	 * disconnected(ERROR, cause).
	 */
	public synchronized void start() {
		// This also returns when the thread of a stopped session has not ended yet.
		if (mThread != null && mThread.isAlive()) {
			return;
		}
		// Reset before the thread starts, so the new session is not seen as stopped.
		mStopped = false;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		}, TAG);
		mThread.start();
	}

	/**
	 * Closes the session; the listener hears disconnected(SELF, null).
	 */
	public synchronized void stop() {
		mStopped = true;
		mClient.close();
	}

	public boolean isConnected() {
		return mConnected;
	}

	private void receive() {
		try {
			mClient.connect();
			mClient.writeLine(NOTICE_SESSION);
		} catch (IOException e) {
			mClient.close();
			// A connect broken by stop() is reported as SELF with no cause.
			mListener.disconnected(mStopped ? DisconnectReason.SELF : DisconnectReason.ERROR, mStopped ? null : e);
			return;
		}
		mConnected = true;
		mListener.connected();

		// Stays OK when readLine returns null, that is, when the controller closed the line.
		DisconnectReason reason = DisconnectReason.OK;
		Throwable cause = null;
		try {
			String line;
			while ((line = readLine()) != null) {
				deliver(line);
			}
		} catch (IOException e) {
			reason = DisconnectReason.ERROR;
			cause = e;
		}
		mConnected = false;
		mClient.close();
		// Once stop() was called, the reason is SELF, whatever ended the loop.
		if (mStopped) {
			mListener.disconnected(DisconnectReason.SELF, null);
		} else {
			mListener.disconnected(reason, cause);
		}
	}

	/**
	 * A quiet session is no error: the read timeout only lets a stopped session end.
	 */
	private String readLine() throws IOException {
		while (true) {
			try {
				return mClient.readLine();
			} catch (SocketTimeoutException e) {
				if (mStopped) {
					throw e;
				}
			}
		}
	}

	private void deliver(String line) {
		// A bad notice is logged and dropped so the session goes on.
		try {
			Resource resource = mCatsClient.toResource(line);
			// getResourceName is static, so it is invoked with a null target.
			String name = (String) resource.getClass().getMethod("getResourceName").invoke(null);
			mListener.onChangeResource(name, resource);
		} catch (IOException e) {
			Log.e(TAG, "ignored notice: " + line, e);
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "ignored notice: " + line, e);
		}
	}
}
