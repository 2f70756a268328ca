/*
 * Joins PanelManager and PanelListener into one type and adds no members.
 */
package jp.co.velralio.advop.monitorservice.panel;

public interface PanelManagerListener extends PanelManager, PanelListener {
}
