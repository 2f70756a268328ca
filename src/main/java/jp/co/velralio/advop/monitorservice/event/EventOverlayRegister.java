/*
 * Request to show an overlay on the panel, naming the overlay type, a display id and a display
 * level. All three fields are final and set once in the constructor, so the event cannot be
 * changed after it is built. EventOverlayUnregister uses the same type and id pair to remove an
 * overlay.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.OverlayType;

/**
 * パネルにオーバーレイを出す要求のEvent
 *
 *
 */
public class EventOverlayRegister {
    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventOverlayRegister.class.toString();
    }

    /**
     * Final references; the OverlayType value is held as passed, and a null is kept.
     */
    private final OverlayType type;
    private final String id;
    private final int displayLevel;

    /**
     * コンストラクタ
     * @param type オーバーレイはどのtypeの物かを指定
     * @param id オーバーレイの表示id
     * @param displayLevel オーバーレイのdisplayLevel
     */
    public EventOverlayRegister(OverlayType type, String id, int displayLevel) {
        this.type = type;
        this.id = id;
        this.displayLevel = displayLevel;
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

    /**
     * 要求のdisplayLevelの値を返す.
     * @return displayLevelの値
     */
    public int getDisplayLevel() {
        return this.displayLevel;
    }

    @Override
    public String toString() {
        // Takes the prefix from getClass().getSimpleName(), so a subclass instance prints its own
        // class name rather than EventOverlayRegister.
        return new StringBuilder(getClass().getSimpleName()).append("[")
                .append("overlayType=").append(this.type).append("id=").append(this.id).append(",")
                .append("displayLevel=").append(this.displayLevel).append("]")
                .toString();
    }
}
