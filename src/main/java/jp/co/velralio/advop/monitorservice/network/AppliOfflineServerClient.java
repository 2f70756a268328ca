/*
 * One interface joining the Appli Offline server and client contracts.
 */
package jp.co.velralio.advop.monitorservice.network;

public interface AppliOfflineServerClient extends AppliOfflineServer, AppliOfflineClient {
 
}
