/*
 * Payload-free marker for a touch on the energy-save button; it does not implement AbstractEvent.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventTouchEnergySaveButton {

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventTouchEnergySaveButton.class.toString();
    }

    @Override
    public String toString() {
        return "ETouchEnergySaveButton";
    }
}
