/*
 * Request to try mounting the HDD, carrying the Reason for the attempt and a callback client. The
 * handler reports the outcome by calling recvTryHddMountResult on the client returned by
 * getClient. A null client is stored as given, and calling back on it would throw
 * NullPointerException.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventTryHddMount {

    /** HDDマウントするタイミングの理由 */
    public enum Reason {
        CONNECTED_TO_CONTROLLER, // コントローラ接続確認後
        TOP_MFPICON_REGISTED, // TopMfpIcon登録直後
        NFS_MOUNT_READY, // NFS専用サービスの起動直後
        APPLI_OFFLINE_SYS_FLASE, // alwaysアプリのオフライン後(system.lflags == false)
        PACKAGE_UPDATE, // Package更新後
        HDD_MOUNT_RETRY // HDDマウントのリトライ
    }

    /**
     * Callback that receives true or false as the result of the mount attempt.
     */
    public interface TryHddMountClient {
        public void recvTryHddMountResult(boolean result);
    }

    private Reason mReason;
    private TryHddMountClient mClient;

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventTryHddMount.class.toString();
    }

    public EventTryHddMount(Reason reason, TryHddMountClient client) {
        mReason = reason;
        mClient = client;
    }

    public Reason getReason() {
        return mReason;
    }

    public TryHddMountClient getClient() {
        return mClient;
    }

    @Override
    public String toString() {
        return "EventTryHddMount["
                + "mReason=" + mReason + ", "
                + "mClient=" + mClient + "]";
    }
}
