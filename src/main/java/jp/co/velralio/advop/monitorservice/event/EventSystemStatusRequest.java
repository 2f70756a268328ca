package jp.co.velralio.advop.monitorservice.event;

/**
 * A warm-up or energy-save request; the comment on each value names its source.
 */
public class EventSystemStatusRequest implements AbstractEvent {
    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventSystemStatusRequest.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    public enum Request {
        OPE_ON,          // Warm up request from OPE
        POLYGON_START,   // Warm up request from Plotter
        PLOT_READY,      // Warm up request from Plotter
        SENS_ON,         // Warm up request from SCAN
        POWER_LOW,       // Energy save request from VOLT_CNT
        POWER_NIGHT,     // Energy save request from VOLT_CNT
        POWER_CUT,       // Energy save request from VOLT_CNT
        OPE_ON_HEATER_OFF,  // Warm up request from P_MAIN
        OPE_ON_PLOT_READY  // Warm up request from P_MAIN
    }

    private Request mRequest;

    @Override
    public String toString() {
        return "EventSystemStatusRequest[" + "mRequest=" + mRequest + "]";
    }

    public EventSystemStatusRequest(Request request) {
        this.mRequest = request;
    }

    public Request getRequest() {
        return mRequest;
    }

    public void setRequest(Request request) {
        this.mRequest = request;
    }

}
