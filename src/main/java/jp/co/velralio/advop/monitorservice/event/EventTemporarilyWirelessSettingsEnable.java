/*
 * Event reporting a temporary enable or disable of wireless settings, together with whether that
 * change succeeded. Both flags are fixed at construction; they are package-private fields with no
 * setters.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventTemporarilyWirelessSettingsEnable implements AbstractEvent {

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventTemporarilyWirelessSettingsEnable.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

	/** 有効/無効 */
	boolean mIsEnable;
	/** 実行結果 */
	boolean mIsSuccess;

	public EventTemporarilyWirelessSettingsEnable(boolean enable, boolean result) {
		mIsEnable = enable;
		mIsSuccess = result;
	}

	public boolean isEnable() {
		return mIsEnable;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}
	public String toString() {
		return "EventTemporarilyWirelessSettingsEnable[enable="+mIsEnable + ", result=" + mIsSuccess + "]";
	}
}
