/*
 * Request event naming a target State together with the requesting application's name and a
 * PowerClient. The power client travels with the request, so whoever handles it can reach the
 * requester. All three fields are set in the constructor and may be replaced through setters.
 * getEventName returns the same class string as getResourceName, and toString omits the client.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.power.PowerClient;

public class EventControllerStateRequest implements AbstractEvent {

    public static enum State {
        STANBY, OPE_ON, HEATER_OFF, NIGHT

    }

    private PowerClient mPowerClient = null;
    private String mRequestAppName = null;
    private State mState = null;

    public static String getResourceName() {
        return EventControllerStateRequest.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventControllerStateRequest[mRequestAppName=" + mRequestAppName
                + ", mState=" + mState + "]";
    }

    public EventControllerStateRequest(PowerClient powerClient,
            String requestAppName, State state) {
        mPowerClient = powerClient;
        mRequestAppName = requestAppName;
        mState = state;
    }

    public PowerClient getPowerClient() {
        return mPowerClient;
    }

    public void setPowerClient(PowerClient mPowerClient) {
        this.mPowerClient = mPowerClient;
    }

    public String getRequestAppName() {
        return mRequestAppName;
    }

    public void setRequestAppName(String requestAppName) {
        this.mRequestAppName = requestAppName;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        this.mState = state;
    }
}
