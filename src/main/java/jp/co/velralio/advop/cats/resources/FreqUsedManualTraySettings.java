package jp.co.velralio.advop.cats.resources;

/**
 * The frequently used manual tray settings read from the controller. Only a Gson type token names
 * it; its content is not read, so it has no fields.
 */
public class FreqUsedManualTraySettings {
}
