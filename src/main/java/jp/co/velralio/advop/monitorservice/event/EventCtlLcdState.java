/*
 * Event holding an LCD state, plus an enum that maps the raw values 0x00 and 0x01 to OFF and ON.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventCtlLcdState {
    public static String getResourceName() {
        return EventCtlLcdState.class.toString();
    }

    public enum CtlLcdState {
        OFF(0x00), 
        ON(0x01);

        /**
         * The raw value is fixed by each constant's constructor; the 0x00 default is overwritten
         * for both constants.
         */
        private int mStateRaw = 0x00;

        private CtlLcdState(int state) {
            mStateRaw = state;
        }

        private int getStateRaw() {
            return mStateRaw;
        }

        /**
         * Scans the constants in declaration order and returns the first match. For example, 0x01
         * gives ON, while an unmatched value such as 0x02 leaves result null, so callers must
         * handle null.
         */
        public static CtlLcdState convState(int stateRaw) {
            CtlLcdState result = null;
            for (CtlLcdState state : CtlLcdState.values()) {
                if (state.getStateRaw() == stateRaw) {
                    result = state;
                    break;
                }
            }
            return result;
        }
    }

    private CtlLcdState mState = null;

    public EventCtlLcdState(CtlLcdState state) {
        this.setState(state);
    }

    public CtlLcdState getState() {
        return mState;
    }

    public void setState(CtlLcdState state) {
        this.mState = state;
    }

    @Override
    public String toString() {
        return "EventCtlLcdState[mState=" + mState + "]";
    }
}
