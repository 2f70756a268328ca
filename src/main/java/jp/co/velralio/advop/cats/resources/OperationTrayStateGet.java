/*
 * Plain holder for a feed and an exit TrayStateList, filled only through the setters and never
 * parsed from a map.
 */
package jp.co.velralio.advop.cats.resources;

public class OperationTrayStateGet {

	private TrayStateList feed_tray_state_list;
	private TrayStateList exit_tray_state_list;

	public TrayStateList getExitTrayStateList() {
		return this.exit_tray_state_list;
	}

	public TrayStateList getFeedTrayStateList() {
		return this.feed_tray_state_list;
	}

	public void setExitTrayStateList(TrayStateList exit_tray_state_list) {
		this.exit_tray_state_list = exit_tray_state_list;
	}

	public void setFeedTrayStateList(TrayStateList feed_tray_state_list) {
		this.feed_tray_state_list = feed_tray_state_list;
	}

	/**
	 * Calls toString on both lists, so a NullPointerException is thrown unless both setters have
	 * been called with non-null lists.
	 */
	@Override
	public String toString() {
		return "OperationTrayStateGet : [ feed_tray_state_list : [ "
				+ feed_tray_state_list.toString() + "], exit_tray_state_list : ["
				+ exit_tray_state_list.toString() + "] ]";
	}

}
