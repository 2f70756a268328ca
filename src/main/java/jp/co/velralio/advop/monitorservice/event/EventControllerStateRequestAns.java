package jp.co.velralio.advop.monitorservice.event;

/**
 * Answer event pairing a State from EventControllerStateRequest with a boolean result, which
 * defaults to false. getEventName returns the same class string as getResourceName, so the
 * interface name and the static key match. Both fields stay mutable through setters.
 */
public class EventControllerStateRequestAns implements AbstractEvent {

    private EventControllerStateRequest.State mState = null;
    private boolean mResult = false;

    public static String getResourceName() {
        return EventControllerStateRequestAns.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventControllerStateRequestAns[mState=" + mState + ", mResult="
                + mResult + "]";
    }

    public EventControllerStateRequestAns(
            EventControllerStateRequest.State state, boolean result) {
        mState = state;
        mResult = result;
    }

    public boolean isResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        mResult = result;
    }

    public EventControllerStateRequest.State getState() {
        return mState;
    }

    public void setState(EventControllerStateRequest.State state) {
        mState = state;
    }
}
