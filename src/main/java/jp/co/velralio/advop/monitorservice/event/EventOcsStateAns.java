package jp.co.velralio.advop.monitorservice.event;

/**
 * The OCS's answer to EventOcsStateAsk; -1 means no or an illegal answer.
 */
public class EventOcsStateAns {
    /**
     * Defaults to 0 until setAns is called; -1 for no answer must be set explicitly.
     */
    private int mAns;

    public static String getResourceName() {
        return EventOcsStateAns.class.toString();
    }

    public int getAns() {
        return mAns;
    }

    public void setAns(int ans) {
        mAns = ans;
    }

    @Override
    public String toString() {
        return "EOcsStateAns[ans=" + mAns + "]";
    }
}
