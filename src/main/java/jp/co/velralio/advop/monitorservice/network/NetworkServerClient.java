/*
 * One interface joining the network server and client contracts.
 */
package jp.co.velralio.advop.monitorservice.network;

public interface NetworkServerClient extends NetworkServer, NetworkClient {
 
}
