/*
 * Joins PowerClient and PowerServer so one implementation serves both.
 */
package jp.co.velralio.advop.monitorservice.power;

public interface PowerServerClient extends PowerClient, PowerServer {
}
