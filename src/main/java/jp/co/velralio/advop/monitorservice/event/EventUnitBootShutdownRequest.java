/*
 * Payload-free event requesting a unit boot or shutdown; getEventName returns the Class.toString()
 * form of this class.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventUnitBootShutdownRequest implements AbstractEvent {

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventUnitBootShutdownRequest.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

	@Override
	public String toString() {
		return "EventUnitBootShutdownRequest";
	}
}
