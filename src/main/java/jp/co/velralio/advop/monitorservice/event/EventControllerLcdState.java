package jp.co.velralio.advop.monitorservice.event;

/**
 * Event carrying an OFF or ON LCD state, which may be null and can be replaced through
 * setLcdState.
 */
public class EventControllerLcdState implements AbstractEvent {
    public enum LcdState {
        OFF, ON
    }

    private LcdState mLcdState = null;

    public static String getResourceName() {
        return EventControllerLcdState.class.toString();
    }

    /**
     * Matches getResourceName, so the AbstractEvent name and the static key are the same string.
     */
    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventLcdState[mLcdState=" + mLcdState + "]";
    }

    public EventControllerLcdState(LcdState lcdState) {
        mLcdState = lcdState;
    }

    public LcdState getLcdState() {
        return mLcdState;
    }

    public void setLcdState(LcdState lcdState) {
        this.mLcdState = lcdState;
    }
}
