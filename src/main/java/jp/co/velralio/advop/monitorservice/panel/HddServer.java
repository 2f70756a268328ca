package jp.co.velralio.advop.monitorservice.panel;

import jp.co.velralio.advop.cats.resources.NfsMountInfo;
import jp.co.velralio.advop.monitorservice.event.EventTryHddMount;
import jp.co.velralio.advop.monitorservice.event.EventTryHddUnmount;

/**
 * HDDサーバーIF
 */
public interface HddServer {

    /**
     * The HDD mount state machine. The *_WAITING_* states record a request that arrived while the
     * opposite operation was still pending.
     */
    enum HddMountState {
        UNMOUNT, // アンマウント後
        MOUNT_REQUESTING, // マウント要求済
        MOUNT, // マウント後
        UNMOUNT_REQUESTING, // アンマウント要求済
        MOUNT_REQUESTING_WAITING_UNMOUNT, // Unmount待ち状態で、要求されたMount
        UNMOUNT_REQUESTING_WAITING_MOUNT, // Mount待ち状態で、要求されたUnmount
        /**
         * Unmount failed, so the HDD is kept mounted.
         */
        UNMOUNT_GIVEUP, // Unmountに失敗してMountする
    }

    /**
     * HDDマウント要求受信
     * <p>
     * HDDマウント要求があった際に実行されます。
     * 
     * @param e HDDマウント要求イベント
     * @return 起動成功/失敗
     */
    boolean recvHddMount(EventTryHddMount e);

    /**
     * HDDアンマウント要求受信
     * <p>
     * HDDアンマウントあった際に実行されます。
     * 
     * @param e HDDアンマウント要求イベント
     * @return アンマウント成功/失敗
     */
    boolean recvHddUnmount(EventTryHddUnmount e);

    /**
     * マウント状態管理
     * <p>
     * マウント状態がセットされます。
     * 
     * @param nfsMountInfo マウント状態
     */
     void recvNfsMountInfo(NfsMountInfo nfsMountInfo);

    /**
     * HDDアプリデータ消去
     * <p>
     * 一度クライアントから呼ばれると、複数回呼ばれることなく、処理結果が返されるまでは無視されます。<br>
     * 先に結果が完了後、次の操作が行えます。
     * 
     * @param client HDDクライアント
     * @param appid アプリケーションID
     */
    void removeApplicationDataFromHdd(HddClient client, String appid);

    /**
     * HDD操作可/不可 許可
     * 
     * @param isOk HDD操作可 HDD操作不可を指定する
     */
    void setCanAccessHdd(boolean isOk);

    /**
     * システムHDDの空き容量確認結果取得
     * 
     * @return システムHDDの使用可否
     */
    public boolean getCtlHddAvailability();

    /**
     * システムRAMDISKの空き容量確認結果取得
     * 
     * @return システムRAMDISKの使用可否
     */
    public boolean getCtlRamdiskAvailability();

    /**
     * HDD状態取得
     * <p>
     * 保持している現在のマウント状態を取得する
     * 
     * @return 現在のマウント状態
     */
    HddMountState getHddMountState();
}
