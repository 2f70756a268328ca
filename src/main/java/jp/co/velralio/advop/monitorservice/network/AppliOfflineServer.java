package jp.co.velralio.advop.monitorservice.network;

import java.util.Set;

import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;

/**
 * Relays Appli Offline answers toward the Controller and controls whether a switch to Offline
 * modes is accepted, per reason.
 */
public interface AppliOfflineServer {
    
    /**
     * CatsClientからControllerへ返答するAppli Offline切り替え指示に対する回答を転送
     * @param ans 切り替え指示に対する回答
     */
    void recvAppliOfflineAns(AppliOfflineAns ans);

    /**
     * 要因による AppliOfflineModeの受付制御
     * @param reason 要因
     * @param id 処理を実行したアプリケーションのID
     * @param reject IOfflineモードへの移行を受付けない場合はtrue,受付けける場合はfalse
     * @param mode 移行を受付けない場合のOfflineモードの種別
     */
    void setRejectAppliOffline(RejectAppliOfflineModeReason reason,
            String id, boolean reject, Set<AppliOfflineMode.AdvopAppliOfflineMode> mode);
    
    /**
     * Offline移行制御の禁止要因 
     */
    enum RejectAppliOfflineModeReason {
        /**
         * The only reason defined so far. Every caller of setRejectAppliOffline passes this value.
         */
        CONTROLLER_HDD_ACCESS // Controller HDDアクセス中による、AppliOfflineModesTargetSystemHddのOnline復帰禁止
    }
}
