/*
 * Holds one tray's name, unit and status, copied out of a key/value map when it is built. Setters
 * can change each field afterwards, and toString renders all three.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/**
 * TrayState
 */
public class TrayState extends Resource {
    private static final String KEY_TRAY_UNIT = "tray_unit";
    private static final String KEY_TRAY_NAME = "tray_name";
    private static final String KEY_TRAY_STAT = "tray_stat";

    public static final int VALUE_ACTIVE = 1;
    public static final int VALUE_INACTIVE = 0;

    private String tray_name;
    private String tray_unit;
    private Integer tray_stat;

    /**
     * Reads all three keys once, so later changes to the map are not seen. tray_name and tray_unit
     * may be absent and become null, but tray_stat must be a Double: a missing key throws
     * NullPointerException and an Integer throws ClassCastException. A null map also throws
     * NullPointerException.
     */
    public TrayState(HashMap<String, Object> hash) {
        tray_name = (String)hash.get(KEY_TRAY_NAME);
        tray_unit = (String)hash.get(KEY_TRAY_UNIT);
        tray_stat = ((Double)hash.get(KEY_TRAY_STAT)).intValue();
    }

    /**
     * DataModel名称取得
     *
     * @return DataModel名
     */
    public static String getResourceName() {
        // Class.toString adds the "class " prefix and the package, giving "class
        // jp.co.velralio.advop.cats.resources.TrayState", unlike the simple name used by
        // SmartSettingStartupState.
        return TrayState.class.toString();
    }

    /**
     * 給紙トレイ名称取得
     *
     * @return 給紙トレイ名称
     */
    public String getTrayName() {
        return tray_name;
    }

    /**
     * 給紙状態取得
     *
     * @return 給紙状態
     */
    public Integer getTrayStat() {
        return tray_stat;
    }

    /**
     * 給紙トレイユニット取得
     *
     * @return 給紙トレイユニット
     */
    public String getTrayUnit() {
        return tray_unit;
    }

    /**
     * 給紙トレイ名称設定
     *
     * @param tray_name 給紙トレイ名称
     */
    public void setTrayName(String tray_name) {
        this.tray_name = tray_name;
    }

    /**
     * 給紙トレイステート設定
     *
     * @param tray_stat 給紙トレイステート
     */
    public void setTrayStat(Integer tray_stat) {
        this.tray_stat = tray_stat;
    }

    /**
     * 給紙トレイユニット設定
     *
     * @param tray_unit 給紙トレイユニット
     */
    public void setTrayUnit(String tray_unit) {
        this.tray_unit = tray_unit;
    }

    /**
     * With name T1, unit U and status 1 the result is "TrayState : [ tray_name=T1, tray_unit=U,
     * tray_stat=1]"; null fields print as null.
     */
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("TrayState : [ tray_name=");
        strBuilder.append(this.tray_name);
        strBuilder.append(", ");
        strBuilder.append("tray_unit=");
        strBuilder.append(this.tray_unit);
        strBuilder.append(", ");
        strBuilder.append("tray_stat=");
        strBuilder.append(this.tray_stat);
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
