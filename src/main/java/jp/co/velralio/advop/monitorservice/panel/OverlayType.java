/*
 * Two overlay kinds, SYSTEM and APPLICATION, with no added behaviour.
 */
package jp.co.velralio.advop.monitorservice.panel;

/**
 * Overlayの種別を表すenum。
 *
 */
public enum OverlayType {
	SYSTEM,
	APPLICATION
}
