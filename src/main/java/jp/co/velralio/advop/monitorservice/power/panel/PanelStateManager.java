package jp.co.velralio.advop.monitorservice.power.panel;

/**
 * Panel State Manager Interface for Other Instance
 *
 */
public interface PanelStateManager {

	/**
	 * Panel Management Mode ?
	 * @return true or false
	 */
	public boolean isOriginalPanelManagement();

	/**
	 * Regist to Listener
	 * @param listener
	 */
	public void registPanelStateListener(PanelStateListener listener);

}
