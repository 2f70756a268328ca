/*
 * Event carrying a SystemResetInfo command result together with the Owner that raised the reset:
 * the controller, the monitor service or the launcher. Both fields are set only in the constructor
 * and have no setters.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.cats.resources.command.SystemResetInfo;

public class EventSystemResetInfo implements AbstractEvent {
    public static enum Owner {
        CONTROLLER,
        MONITOR_SERVICE,
        LAUNCHER
    }

    private SystemResetInfo mSystemResetInfo;
    private Owner mOwner;

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventSystemResetInfo.class.toString();
    }

    @Override
    public String toString() {
        return "EventSystemResetInfo["
                + "mSystemResetInfo=" + mSystemResetInfo
                + ", mOwner=" + mOwner + "]";
    }

    /**
     * Neither argument is checked, and toString relies on SystemResetInfo's own toString for the
     * info part.
     */
    public EventSystemResetInfo(SystemResetInfo systemResetInfo, Owner owner) {
        this.mSystemResetInfo = systemResetInfo;
        this.mOwner = owner;
    }

    public SystemResetInfo getSystemResetInfo() {
        return mSystemResetInfo;
    }

    public Owner getOwner() {
        return mOwner;
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

}
