/*
 * Request to try connecting to the controller, carrying the NetworkServer.MonitorConnectReason
 * that triggered it. The constructor stores the reason through setReason, so both paths share one
 * assignment, and the reason can be replaced later.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.network.NetworkServer;

public class EventTryConnectController {
    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventTryConnectController.class.toString();
    }

    @Override
    public String toString() {
        return "ETryConnectController[mRreason=" + mRreason + "]";
    }

    private NetworkServer.MonitorConnectReason mRreason;

    public EventTryConnectController(NetworkServer.MonitorConnectReason reason) {
        setReason(reason);
    }

    public void setReason(NetworkServer.MonitorConnectReason reason) {
        this.mRreason = reason;
    }

    public NetworkServer.MonitorConnectReason getReason() {
        return mRreason;
    }

}
