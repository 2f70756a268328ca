package jp.co.velralio.advop.cats;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.flairclient.event.DisconnectReason;

/**
 * Receives what CatsEventReceiver gets on the controller's notice session.
 */
public interface CatsEventListener {

	/**
	 * Called on the receiver's thread after the notice_session line is sent; every callback comes
	 * on that thread.
	 */
	void connected();

	/**
	 * SELF when stop() ended the session, OK when the controller closed it, ERROR (with the
	 * cause) when it could not be opened or broke.
	 */
	void disconnected(DisconnectReason reason, Throwable throwable);

	/**
	 * @param resourceName the resource class's getResourceName()
	 */
	void onChangeResource(String resourceName, Resource resource);
}
