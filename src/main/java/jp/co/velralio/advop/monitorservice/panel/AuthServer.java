/*
 * Exposes one query: whether a logout is in progress.
 */
package jp.co.velralio.advop.monitorservice.panel;

public interface AuthServer {
	
    boolean isNowLogouting();
}
