/*
 * One interface joining the auth server and client contracts.
 */
package jp.co.velralio.advop.monitorservice.panel;

public interface AuthServerClient extends AuthServer, AuthClient {
 
}
