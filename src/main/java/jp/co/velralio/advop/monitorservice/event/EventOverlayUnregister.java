/*
 * Request to remove a panel overlay, identified by its OverlayType and display id, which mirror
 * the values given to EventOverlayRegister. Both fields are final and set once in the constructor.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.OverlayType;

/**
 * パネルのオーバーレイを削除する要求のEvent
 *
 *
 */
public class EventOverlayUnregister {
    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventOverlayUnregister.class.toString();
    }

    private final OverlayType type;
    private final String id;

    /**
     * コンストラクタ
     * @param type オーバーレイはどのtypeの物かを指定
     * @param id オーバーレイの表示id
     */
    public EventOverlayUnregister(OverlayType type, String id) {
        // Stores the values without checks; null type or id are kept as given.
        this.type = type;
        this.id = id;
    }

    /**
     * オーバーレイのtypeを返す.
     * @return オーバーレイのtype
     */
    public OverlayType getOverlayType() {
        return this.type;
    }

    /**
     * イベントのIDを返す.
     * @return EventのID
     */
    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        // Uses the runtime simple class name as the prefix, so subclasses print their own names.
        return new StringBuilder(getClass().getSimpleName()).append("[")
                .append("tyep=").append(this.type).append("id=").append(this.id)
                .append("]")
                .toString();
    }

}
