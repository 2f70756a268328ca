/*
 * Keeps a unit_info section inside the inherited data map and turns its array of name entries into
 * a UnitInfo. setUnitInfo replaces that section, and each getUnitInfo call builds a fresh UnitInfo
 * from whatever is stored at that moment.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UnitSetInfo
 */
public class UnitSetInfo  extends ResourceMap {

    /** serial version id */
    private static final long serialVersionUID = 1L;
    private static final String KEY_UNIT_INFO = "unit_info";
    private static final String KEY_ARRAY = "array";
    private static final String KEY_NEME = "name";

    /**
     * リソース名取得
     *
     * @return リソース名
     */
    public static String getResourceName() {
        return UnitSetInfo.class.getSimpleName();
    }

    /**
     * コンストラクタ
     *
     * @param data
     */
    public UnitSetInfo(HashMap<String, Object> data) {
        super(data);
    }

    /**
     * unit_info の配列から UnitInfo を生成
     *
     * @return UnitInfo
     */
    public UnitInfo getUnitInfo() {
        // Expects unit_info to be a HashMap whose array entry is an ArrayList of HashMaps. A
        // missing unit_info or array throws NullPointerException and any other type throws
        // ClassCastException; unlike the other resources, no NoSuchValueException is thrown.
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, Object>> object = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) data.get(KEY_UNIT_INFO)).get(KEY_ARRAY);
        ArrayList<UnitInfoDetail> detailList = new ArrayList<>();
        for (HashMap<String, Object> cell : object) {
            UnitInfoDetail detail = new UnitInfoDetail();
            // A missing name gives a detail with a null name; a non-String name throws
            // ClassCastException.
            detail.setName((String) cell.get(KEY_NEME));
            detailList.add(detail);
        }
        UnitInfo info = new UnitInfo();
        info.setArray(detailList);
        return info;
    }

    /**
     * Fixed to true, unlike SmartSettingStartupState, which returns false.
     */
    @Override
    public boolean isSticky() {
        return true;
    }

    /**
     * データを設定
     *
     * @param unit_info データ
     */
    public void setUnitInfo(HashMap<String, Object> unit_info) {
        // When there is no data map the update is silently dropped; otherwise any existing
        // unit_info is overwritten.
        if (data != null) {
            data.put(KEY_UNIT_INFO, unit_info);
        }
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("UnitSetInfo");
        strBuilder.append("[");
        strBuilder.append(this.data.toString());
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
