/*
 * Joins ResourceServer and ResourceClient into one type without adding members.
 */
package jp.co.velralio.advop.monitorservice.resource;

public interface ResourceServerClient extends ResourceServer, ResourceClient{

}
