/*
 * Wraps a list of TrayState objects as a single resource, with toString rendering every element.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.List;

/**
 * TrayStateList
 */
public class TrayStateList extends Resource {

    private List<TrayState> array;

    /**
     * Constructor
     */
    public TrayStateList(List<TrayState> array) {
        // Stores the caller's list itself, so the caller's later changes show through getArray and
        // toString.
        this.array = array;
    }

    /**
     * DataModel名称取得
     *
     * @return DataModel名
     */
    public static String getResourceName() {
        return TrayStateList.class.toString();
    }

    /**
     * 給紙トレイステートを返却
     *
     * @return 給紙トレイステート
     */
    public List<TrayState> getArray() {
        return array;
    }

    /**
     * 給紙トレイステート設定
     *
     * @param array 給紙トレイステート
     */
    public void setArray(List<TrayState> array) {
        this.array = array;
    }

    /**
     * Throws NullPointerException when the list is null, because toString is called on it
     * directly.
     */
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("TrayStateList : [");
        strBuilder.append(this.array.toString());
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
