package jp.co.velralio.advop.cats.resources;

/**
 * The controller's answer to registering the frequently used manual tray settings. Only a Gson
 * type token names it; its content is not read, so it has no fields.
 */
public class RegisterFreqUsedManualTraySettingsRes {
}
