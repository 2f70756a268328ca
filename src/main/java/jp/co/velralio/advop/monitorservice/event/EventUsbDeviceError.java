/*
 * Event reporting a USB device error of one KIND together with a flag saying whether it occurred.
 * Both values are fixed at construction, and getEventName returns the Class.toString() form of
 * this class.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventUsbDeviceError implements AbstractEvent {

    public static enum KIND {
        UNSUPPORTED_CONNECTION,
        FAILED_ENUMERATION_CONNECTION,
        SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION
    }

    private KIND mKind;
    private boolean mOccured;

    @Override
    public String getEventName() {
        return getResourceName();
    }

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventUsbDeviceError.class.toString();
    }

    /**
     * Neither argument is checked, so kind may be null.
     */
    public EventUsbDeviceError(KIND kind, boolean occured) {
        this.mKind = kind;
        this.mOccured = occured;
    }

    public KIND getKind() {
        return mKind;
    }

    public boolean isOccured() {
        return mOccured;
    }

    @Override
    public String toString() {
        return "EventUsbDeviceError[mKind=" + mKind + ", mOccured=" + mOccured
                + "]";
    }
}
