package jp.co.velralio.advop.monitorservice.power.panel;

/**
* PanelStateManager Server/Client Interface
*
*/
public interface PanelStateServerClient extends PanelStateServer, PanelStateClient {
}
