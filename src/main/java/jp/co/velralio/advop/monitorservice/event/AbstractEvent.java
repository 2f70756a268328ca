package jp.co.velralio.advop.monitorservice.event;

/**
 * Base of the event.
 */
public interface AbstractEvent {
    public String getEventName();
}
