package jp.co.velralio.advop.monitorservice.power.panel;

/**
 * PowerPanelManager MonitorService Client Interface
 *
 */
public interface PowerPanelServerClient extends PowerPanelServer, PowerPanelClient {
}
