/*
 * Answer event holding a single enable flag fixed at construction; getEventName returns the
 * getResourceName class string.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventGetSuppressSleepAns implements AbstractEvent {

    private boolean mEnable = false;

    public static String getResourceName() {
        return EventGetSuppressSleepAns.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    public EventGetSuppressSleepAns(boolean enable) {
        mEnable = enable;
    }

    public boolean getEnable() {
        return mEnable;
    }

    @Override
    public String toString() {
        return "EventGetSuppressSleepAns[" +
                "Enable=" + mEnable + "]";
    }
}
