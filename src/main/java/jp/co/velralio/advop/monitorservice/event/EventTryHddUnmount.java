/*
 * Request to try unmounting the HDD, mirroring EventTryHddMount: it holds the Reason for the
 * unmount and a client whose recvTryHddUnmountResult receives the outcome. Neither field has a
 * setter, and a null client is stored unchanged.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventTryHddUnmount {

    /** HDDアンマウントするタイミングの理由 */
    public enum Reason {
        POWER_MODE, // 省電力モードへの遷移
        APPLI_OFFLINE, // alwaysアプリのオフライン時
        SHUTDOWN, // 完電モード、RebootモードなどのShutdown時
        PACKAGE_UPDATE, // Package更新前
        HDD_UNMOUNT_RETRY // HDDアンマウントのリトライ
    }

    public interface TryHddUnmountClient {
        public void recvTryHddUnmountResult(boolean result);
    }

    private Reason mReason;
    private TryHddUnmountClient mClient;

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventTryHddUnmount.class.toString();
    }

    public EventTryHddUnmount(Reason reason, TryHddUnmountClient client) {
        mReason = reason;
        mClient = client;
    }

    public Reason getReason() {
        return mReason;
    }

    public TryHddUnmountClient getClient() {
        return mClient;
    }

    /**
     * The client is printed with its own toString, which for a plain Object is its class name and
     * hash code.
     */
    @Override
    public String toString() {
        return "EventTryHddUnmount["
                + "mReason=" + mReason + ", "
                + "mClient=" + mClient + "]";
    }
}
