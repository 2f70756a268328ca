/*
 * Joins the server and client contracts so one implementation serves both.
 */
package jp.co.velralio.advop.monitorservice.panel;

public interface PanelServerClient extends PanelServer, PanelClient {

}
