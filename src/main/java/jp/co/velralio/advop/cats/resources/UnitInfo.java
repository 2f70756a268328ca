/*
 * Carries the list of UnitInfoDetail entries that UnitSetInfo.getUnitInfo builds.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.List;

/**
 * UnitInfo<br>
 * unit_info
 */
public class UnitInfo extends Resource {

    /**
     * Null until setArray is called, because no constructor sets it.
     */
    private List<UnitInfoDetail> array;

    /**
     * リソース名取得
     *
     * @return リソース名
     */
    public static String getResourceName() {
        return UnitInfo.class.toString();
    }

    /**
     * 配列取得
     *
     * @return 配列
     */
    public List<UnitInfoDetail> getArray() {
        return array;
    }

    /**
     * 配列設定
     *
     * @param array 配列
     */
    public void setArray(List<UnitInfoDetail> array) {
        this.array = array;
    }

    /**
     * append(Object) prints a null list as "UnitInfo[null]"; two details named A and B give
     * "UnitInfo[[[name=A], [name=B]]]".
     */
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("UnitInfo");
        strBuilder.append("[");
        strBuilder.append(this.array);
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
