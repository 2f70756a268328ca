package jp.co.velralio.advop.monitorservice.panel;

/**
 * This is a registration point for receivers of panel events.
 */
public interface PanelManager {
	/**
	 * 指定されたUI部品をリスナーとして登録する.
	 *
	 * @param reciver
	 *            UIのリスナー
	 */
	void registPanelListener(PanelListener reciver);
}
