/*
 * Event holding an id and a raw stop-unit value, both copied from an IntShiftReq in the
 * constructor. That argument must be non-null, and both values stay Integer and may be null.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.cats.resources.command.IntShiftReq;
import jp.co.velralio.advop.cats.utils.IntStopUnitType;

public class EventIntShiftAsk {
    private Integer id = null;
    private Integer stop_unit = null;

    public static String getResourceName() {
        return EventIntShiftAsk.class.toString();
    }

    public EventIntShiftAsk(IntShiftReq intShiftReq) {
        id = intShiftReq.getId();
        stop_unit = intShiftReq.getStopUnitRaw();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStopUnitRaw() {
        return stop_unit;
    }

    public void setStopUnitRaw(Integer stop_unit) {
        this.stop_unit = stop_unit;
    }

    @Override
    public String toString() {
        return "EIntShiftAsk[id=" + id + ", mode=" + stop_unit + "]";
    }

    /**
     * Converts on each call through IntStopUnitType.convRawToEnum, so a value changed by
     * setStopUnitRaw is reflected in the next result.
     */
    public IntStopUnitType getStopUnit() {
        return IntStopUnitType.convRawToEnum(stop_unit);
    }

}
