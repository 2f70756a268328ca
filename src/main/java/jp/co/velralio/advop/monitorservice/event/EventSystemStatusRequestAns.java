/*
 * Answer to an EventSystemStatusRequest: it copies the request kind from the request, and the
 * handler records success with setResult. It does not implement AbstractEvent.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventSystemStatusRequestAns {
    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventSystemStatusRequestAns.class.toString();
    }

    private EventSystemStatusRequest.Request mRequest;
    /**
     * Starts false, so an answer whose result was never set reads as a failure.
     */
    private boolean mResult;

    @Override
    public String toString() {
        return "EventSystemStatusRequestAns[" + "mRequest=" + mRequest
                + ", mResult=" + mResult + "]";
    }

    public EventSystemStatusRequestAns(
            EventSystemStatusRequest systemStatusRequest) {
        this.mRequest = systemStatusRequest.getRequest();
    }

    public EventSystemStatusRequest.Request getRequest() {
        return mRequest;
    }

    public void setRequest(EventSystemStatusRequest.Request request) {
        this.mRequest = request;
    }

    public boolean isResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        mResult = result;
    }

}
