package jp.co.velralio.advop.flairclient.event;

/**
 * Stand-in for the controller maker's transport library (flairclient), which is not to be had:
 * why a notice session ended.
 */
public enum DisconnectReason {
	/** The controller closed the session. */
	OK,
	/** The session could not be opened or broke. */
	ERROR,
	/** This side closed it. */
	SELF
}
