/*
 * Event telling whether acknowledgement is enabled for setting the panel state on, tagged with the
 * requesting application's name. Both fields stay mutable after construction through their
 * setters, and getEventName returns the class-derived resource name.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventSetPanelStateOnAck implements AbstractEvent {

	/** アプリ名 */
	private String mAppName;
	private boolean mAckEnable;

	/** リソース名を取得します。 */
	public static String getResourceName() {
		return EventSetPanelStateOnAck.class.toString();
	}

	@Override
	public String getEventName() {
		return getResourceName();
	}

	@Override
	public String toString() {
		return "ESetPanelStateOnAck[" + "appname=" + mAppName + ", "
		        + "ack on=" + mAckEnable + "]";
	}

	public EventSetPanelStateOnAck(String appname, boolean enable) {
		this.mAppName = appname;
		this.mAckEnable = enable;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appname) {
		this.mAppName = appname;
	}

	public boolean getAckEnable() {
		return mAckEnable;
	}

	public void setAckEnable(boolean enable) {
		this.mAckEnable = enable;
	}

}
