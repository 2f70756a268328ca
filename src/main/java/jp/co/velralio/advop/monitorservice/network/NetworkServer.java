/*
 * Declares what the network server accepts. This covers high-speed controller communication
 * notices keyed by NIC name, requests to connect to or disconnect from the controller, logtrace
 * control, and the answers in the network-release exchange. A connection check is exposed
 * alongside these, and two nested enums name the causes of connecting and disconnecting.
 */
package jp.co.velralio.advop.monitorservice.network;

import jp.co.velralio.advop.monitorservice.event.EventLogtraceControl;
import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirmAns;
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnectAns;
import jp.co.velralio.advop.monitorservice.event.EventTryConnectController;

public interface NetworkServer {

    /**
     * Each of these three calls identifies the interface by its NIC name; the availability ask
     * also carries an int skey.
     */
    void recvHighSpeedControllerCommunicationTermination(String nicName);
    void recvHighSpeedControllerCommunicationForcedTerminationResult(String nicName);
    void recvHighSpeedControllerCommunicationAvailabilityAsk(String nicName, int skey);
    
    boolean isConnect();
    
    /** CatsServiceを開始し、Controllerへの接続試行を開始する。
     */
    void connectToController(EventTryConnectController e);

    /** Controllerへの接続を切断する。
     * <p> 切断要因を記録する。OTA起因の場合は設定変更を促す。
     */
    void disconnectToController(MonitorDisconnectReason reason);
    
    /** レポート制御の開始を促す
     */
    void recvLogtraceControl(EventLogtraceControl e);

    /** ネットワーク開放要求への返答を通知する。
     */
    void prepareNetworkDisconnectAns(EventPrepareNetworkDisconnectAns e);
    
    /** 開放要求であることの確認要求に対する返答を通知する。
     */
    void networkDisconnectConfirmAns(EventNetworkDisconnectConfirmAns e);

    /**
     * Causes for starting a controller connection, from boot detection to mode changes and
     * retries.
     */
    public enum MonitorConnectReason {
        CONTROLLER_BOOT, // コントローラ起動検知
        CONTROLLER_BOOT_PANEL_QUICK, // コントローラ電源キー起動要求受取り
        CONTROLLER_BOOT_PANEL_WAKEUP, // コントローラDeepSleep復帰検知
        POWER_MODE, // モード移行検知
        RETRY_CONNECT, // 接続リトライ
    }
    
    /**
     * Its only value is NETWORK_DISCONNECT, passed to disconnectToController as the cause to
     * record.
     */
    public enum MonitorDisconnectReason {
        NETWORK_DISCONNECT, // ネットワーク開放要求による切断
    }
}
