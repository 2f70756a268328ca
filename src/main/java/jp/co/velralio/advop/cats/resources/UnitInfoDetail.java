/*
 * Holds a single name, and equality and hashing depend only on that name, so two details with the
 * same name, or both with a null name, are equal.
 */
package jp.co.velralio.advop.cats.resources;

/**
 * UnitInfoDetail
 */
public class UnitInfoDetail extends Resource {

    private String name;

    /**
     * リソース名取得
     *
     * @return リソース名
     */
    public static String getResourceName() {
        return UnitInfoDetail.class.toString();
    }

    /**
     * instanceof also accepts subclasses, and a null name equals only another null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UnitInfoDetail)) return false;
        UnitInfoDetail detail = (UnitInfoDetail) o;
        return (name == null ? detail.getName() == null : name.equals(detail.getName()));
    }

    /**
     * 名前取得
     *
     * @return 名前
     */
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Equal names give equal hashes, as equals requires; a null name gives 31, and "A" gives
        // 31 + 65 = 96.
        int hash = 31;
        hash += ((name == null) ? 0 : name.hashCode());
        return hash;
    }

    /**
     * 名前設定
     *
     * @param name 名前
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[");
        strBuilder.append("name=");
        strBuilder.append(this.name);
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
