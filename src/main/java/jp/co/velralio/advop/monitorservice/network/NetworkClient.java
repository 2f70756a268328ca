/*
 * Declares the callbacks a network client receives: a prepare-disconnect event, a Cats-connected
 * notice that should prompt AWAKE, and a disconnect-confirm event.
 */
package jp.co.velralio.advop.monitorservice.network;

import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirm;
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnect;

public interface NetworkClient {
    /** CatsClientが保持するネットワーク開放タスクをキャンセルする。
     */
    void onPrepareNetworkDisconnect(EventPrepareNetworkDisconnect e);

    /** AWAKEの開始を促す
     */
    void onNotifyCatsConnected();
    
    /** ネットワーク開放タスクの終了を通知する。
     */
    void onNetworkDisconnectConfirm(EventNetworkDisconnectConfirm e);
}
