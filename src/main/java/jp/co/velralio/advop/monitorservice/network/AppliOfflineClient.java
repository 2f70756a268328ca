package jp.co.velralio.advop.monitorservice.network;

import jp.co.velralio.advop.cats.resources.command.AppliOfflineAsk;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineResult;

/**
 * Receives notices coming from the Controller about switching to Appli Offline and the outcome of
 * that switch.
 */
public interface AppliOfflineClient {

    /**
     * Controllerが要求するAppli Offline切り替え指示を受信した際の通知
     * @param ask 切り替え指示
     */
    void recvAppliOfflineAsk(AppliOfflineAsk ask);
    
    /**
     * Controllerが要求するAppli Offline状態移行処理の結果を受信した際の通知
     * @param result 処理結果
     */
    void recvAppliOfflineResult(AppliOfflineResult result);
}
