/*
 * Event reporting that an unsupported USB device was added or removed, holding the
 * PanelFacade.UsbDevice and the Status. Both fields are fixed at construction.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.PanelFacade;

public class EventUnsupportedUsbDeviceInfo implements AbstractEvent {

    public static enum Status {
        ADD,
        REMOVE
    }

    private PanelFacade.UsbDevice mUsbDevice;
    private Status mStatus;

    @Override
    public String getEventName() {
        return getResourceName();
    }

    /** リソース名を取得します。 */
    public static String getResourceName() {
        // Unlike most events in this package, the name here is the simple class name
        // "EventUnsupportedUsbDeviceInfo", without the "class " prefix and the package; calling
        // toString on a String returns it unchanged.
        return EventUnsupportedUsbDeviceInfo.class.getSimpleName().toString();
    }

    public EventUnsupportedUsbDeviceInfo(PanelFacade.UsbDevice usbDevice, Status status) {
        this.mUsbDevice = usbDevice;
        this.mStatus = status;
    }

    public PanelFacade.UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    public Status getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "EventUnsupportedUsbDeviceInfo[" + mUsbDevice + ", status="
                + mStatus
                + "]";
    }
}
