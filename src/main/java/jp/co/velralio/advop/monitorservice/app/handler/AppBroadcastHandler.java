/*
 * Receives application broadcasts for the monitor service, turns each recognised action and its
 * extras into a typed event or query, and hands it to the ApplicationManager passed to the
 * constructor. createIntentFilter supplies the actions a registration listens for, and onReceive
 * compares the incoming action against a chain of string checks, calling one private handler per
 * action. Raw integer extras are mapped to enums through index-ordered lists or key maps, and
 * out-of-range or missing values are logged and dropped. Query actions answer the sender through
 * the ordered-broadcast result code and result extras, and a few actions also call JniWrapper
 * directly. Public builders create the outgoing intents for resource changes and interrupt mode
 * status.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.cats.resources.command.IntModeStat;
import jp.co.velralio.advop.cats.resources.command.SystemResetInfo;
import jp.co.velralio.advop.monitorservice.R;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventCerState;
import jp.co.velralio.advop.monitorservice.event.EventControllerLcdState;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequest;
import jp.co.velralio.advop.monitorservice.event.EventDispCheetahHome;
import jp.co.velralio.advop.monitorservice.event.EventEngineOffTop;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyPressed;
import jp.co.velralio.advop.monitorservice.event.EventLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventLogoutAsk;
import jp.co.velralio.advop.monitorservice.event.EventLogoutResult;
import jp.co.velralio.advop.monitorservice.event.EventLogtraceControl;
import jp.co.velralio.advop.monitorservice.event.EventNotifyConnectError;
import jp.co.velralio.advop.monitorservice.event.EventNotifyLogoutStart;
import jp.co.velralio.advop.monitorservice.event.EventNotifyMediaSlotInfo;
import jp.co.velralio.advop.monitorservice.event.EventNotifySuppressSleep;
import jp.co.velralio.advop.monitorservice.event.EventNotifyWaitingControllerReboot;
import jp.co.velralio.advop.monitorservice.event.EventOcsSuppressInfo;
import jp.co.velralio.advop.monitorservice.event.EventOverlayRegister;
import jp.co.velralio.advop.monitorservice.event.EventOverlayUnregister;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateReady;
import jp.co.velralio.advop.monitorservice.event.EventPanelTouch;
import jp.co.velralio.advop.monitorservice.event.EventPowerOnHdd;
import jp.co.velralio.advop.monitorservice.event.EventResetOriginalPanelOffTimer;
import jp.co.velralio.advop.monitorservice.event.EventSaveDebugLog;
import jp.co.velralio.advop.monitorservice.event.EventSetDisableDispChange;
import jp.co.velralio.advop.monitorservice.event.EventSetPanelStateOnAck;
import jp.co.velralio.advop.monitorservice.event.EventShutdownWindowDisplayed;
import jp.co.velralio.advop.monitorservice.event.EventSystemPowermodeState;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetInfo;
import jp.co.velralio.advop.monitorservice.event.EventTemporarilyWirelessSettingsEnable;
import jp.co.velralio.advop.monitorservice.event.EventTopMfpiconRegisted;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;
import jp.co.velralio.advop.monitorservice.event.EventTwinLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventUnitBootShutdownRequest;
import jp.co.velralio.advop.monitorservice.event.EventUnsupportedUsbDeviceInfo;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;
import jp.co.velralio.advop.monitorservice.jni.JniWrapper;
import jp.co.velralio.advop.monitorservice.panel.OverlayType;
import jp.co.velralio.advop.monitorservice.panel.PanelFacade;
import jp.co.velralio.advop.monitorservice.panel.PanelServer;
import jp.co.velralio.advop.monitorservice.panel.led.LedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.LedNo;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedNo;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Action names and extra keys are public constants so that senders and the builders below share
 * one spelling. Several keys reuse the same string: REQUEST_APPLI_NAME is read for panel state,
 * controller state, HDD power, LED and mount target requests, and APP_NAME for the high speed
 * communication, debug log and unit boot requests, so on the wire those keys are interchangeable.
 */
public class AppBroadcastHandler extends AbstractAppReceiver {
	public static final String INTENT_ACTION_TOP_MFPICON_REGISTED = "com.android.launcher.action.TOP_MFPICON_REGISTED";
	/**
	 * Actions are matched with String.equals, so a spelling such as ACTIVTY must stay exactly as
	 * the sender writes it; correcting it here alone would make onReceive stop matching.
	 */
	public static final String INTENT_ACTION_START_ACTIVTY_INFO =  "com.android.launcher.action.START_ACTIVTY_INFO";
	public static final String INTENT_EXTRA_KEY_COMPONENT_NAME = "COMPONENT_NAME";
	/**
	 * Same key string as INTENT_EXTRA_KEY_REQUEST_APPLI_NAME; onStartActivtyInfo reads it only for
	 * logging.
	 */
	public static final String INTENT_EXTRA_KEY_START_ACTIVTY_INFO_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
	public static final String INTENT_EXTRA_KEY_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
	public static final String INTENT_EXTRA_KEY_RESULT = "result";
	/**
	 * The three high speed controller communication actions each carry the requester's APP_NAME
	 * and are passed to the manager without validation.
	 */
	public static final String INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK = "jp.co.velralio.advop.monitorservice.action.HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK";
	public static final String INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_TERMINATION = "jp.co.velralio.advop.monitorservice.action.HIGH_SPEED_CONTROLLER_COMMUNICATION_TERMINATION";
	public static final String INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_RESULT = "jp.co.velralio.advop.monitorservice.action.HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_RESULT";
	public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK_APP_NAME = "APP_NAME";
	public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK_TYPE = "TYPE";
	public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_TERMINATION_APP_NAME = "APP_NAME";
	public static final String EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_RESULT_APP_NAME = "APP_NAME";
	public static final String INTENT_ACTION_NOTIFY_PACKAGE_UPDATE_START = "jp.co.velralio.advop.installer.NOTIFY_PACKAGE_UPDATE_START";
	public static final String INTENT_ACTION_NOTIFY_PACKAGE_UPDATE_END = "jp.co.velralio.advop.installer.NOTIFY_PACKAGE_UPDATE_END";
	/**
	 * UPDATED_DISPLAY carries a display name and a SHOW flag; onUpdatedDisplay forwards both
	 * unchanged, with SHOW defaulting to false when absent.
	 */
	public static final String INTENT_ACTION_UPDATED_DISPLAY = "jp.co.velralio.advop.monitorservice.UPDATED_DISPLAY";
	public static final String INTENT_EXTRA_KEY_UPDATED_DISPLAY_DISPLAY_NAME = "DISPLAY_NAME";
	public static final String INTENT_EXTRA_KEY_UPDATED_DISPLAY_SHOW = "SHOW";
	public static final String INTENT_EXTRA_VALUE_UPDATED_DISPLAY_ANNOUNCE_MEDIA_CONFLICT = "ANNOUNCE_MEDIA_CONFLICT";
	/**
	 * The kind values below describe what the sender may put in the kind extra; onDispAnnounce
	 * does not compare against them and forwards the string as received.
	 */
	public static final String INTENT_ACTION_DISP_ANNOUNCE = "jp.co.rioch.advop.announce.DISP_ANNOUNCE";
	public static final String INTENT_EXTRA_KEY_ANNOUNCE_KIND = "kind";
	public static final String INTENT_EXTRA_KEY_ANNOUNCE_SHOW = "show";
	public static final String INTENT_EXTRA_VALUE_ANNOUNCE_ECO = "eco";
	public static final String INTENT_EXTRA_VALUE_ANNOUNCE_WEEKLY_CLEAR = "weekly_clear";
	public static final String INTENT_EXTRA_VALUE_ANNOUNCE_MEDIA_CONFLICT = "media_conflict";
	/**
	 * DISP_STATE_INFO and DISP_STATE_PRE_INFO both end in onDispStateInfo, so the manager cannot
	 * tell from the call which of the two actions arrived.
	 */
	public static final String INTENT_ACTION_DISP_STATE_INFO = "jp.co.rioch.advop.stateinfo.DISP_STATE_INFO";
	public static final String INTENT_ACTION_DISP_STATE_PRE_INFO = "jp.co.rioch.advop.stateinfo.DISP_STATE_PRE_INFO";
	public static final String INTENT_EXTRA_KEY_STATE_INFO_KIND = "kind";
	public static final String INTENT_EXTRA_KEY_STATE_INFO_SHOW = "show";
	public static final String INTENT_EXTRA_VALUE_STATE_INFO_SYS_STATE = "sys_state";
	public static final String INTENT_EXTRA_VALUE_STATE_INFO_SYS_ERROR = "sys_error";
	public static final String INTENT_EXTRA_VALUE_STATE_INFO_SUPPLY_INFO = "supply_info";
	public static final String INTENT_EXTRA_VALUE_STATE_INFO_JOB_STATE = "job_state";
	public static final String INTENT_EXTRA_VALUE_STATE_INFO_JOB_HISTORY = "job_history";
	public static final String INTENT_ACTION_CURRENT_APPLI_ASK = "jp.co.velralio.advop.legacyappmanager.CURRENT_APPLI_ASK";
	/**
	 * The disp, on and off constants are not checked here; onDispCheetahHome copies every extra of
	 * this action into a map and lets the manager interpret it.
	 */
	public static final String INTENT_ACTION_DISP_CHEETAH_HOME = "jp.co.velralio.advop.legacyappmanager.ACTION_DISPLAY_HOME";
	public static final String INTENT_EXTRA_KEY_DiSP_HOME_DISP = "disp";
	public static final String INTENT_EXTRA_VALUE_DiSP_HOME_ON = "on";
	public static final String INTENT_EXTRA_VALUE_DiSP_HOME_OFF = "off";
	public static final String INTENT_ACTION_GET_SPECIALTY_DISP_STATE =  "jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE";
	/**
	 * Result extra key filled by onGetSpecialtyDispState in the ordered-broadcast result bundle.
	 */
	public static final String INTENT_EXTRA_KEY_SPECIALTY_DISP_STATE = "SPECIALTY_DISP_STATE";
	public static final String INTENT_ACTION_NOTIFY_WAITING_CONTROLLER_REBOOT = "jp.co.velralio.advop.monitorservice.NOTIFY_WAITING_CONTROLLER_REBOOT";
	public static final String INTENT_ACTION_SET_PANEL_STATE_ON_ACK = "jp.co.velralio.advop.monitorservice.SET_PANEL_STATE_ON_ACK";

	/**
	 * Read by onNotifyWaitingControllerReboot without a null or empty check, so the event may
	 * carry a null name.
	 */
	public static final String INTENT_EXTRA_KEY_NOTIFY_WAITING_CONTROLLER_REBOOT_APPLI_NAME = "APP_NAME";
	public static final String INTENT_ACTION_SYSTEM_RESET = "com.android.launcher.action.SYSTEM_RESET";
	public static final String INTENT_ACTION_POWER_ON_HDD = "jp.co.velralio.advop.monitorservice.POWER_ON_HDD";
	public static final String INTENT_EXTRA_KEY_POWER_ON_HDD_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";

	public static final String INTENT_ACTION_PANEL_STATE_REQUEST = "jp.co.velralio.advop.monitorservice.PANEL_STATE_REQUEST";
	public static final String INTENT_EXTRA_KEY_PANEL_STATE_REQUEST_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
	public static final String INTENT_EXTRA_KEY_PANEL_STATE_REQUEST_STATE = "STATE";
	public static final String INTENT_EXTRA_KEY_PANEL_STATE_REQUEST_FAIL_REASON = "FAIL_REASON";
	/**
	 * FAIL_REASON values for PANEL_STATE_REQUEST; 0 covers a missing name or a STATE other than 0,
	 * 1 and 3 come from the manager's answer.
	 */
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_REQUEST_FAIL_REASON_ILLEGAL_PARAM = 0;
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_REQUEST_FAIL_REASON_ALREADY_LCD_ON = 1;
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_REQUEST_FAIL_REASON_NOT_ACCEPTED = 3;
	/**
	 * Ordered-broadcast result codes for PANEL_STATE_REQUEST: 0 accepted, -1 refused, with
	 * FAIL_REASON added only for -1.
	 */
	private static final int INTENT_PANEL_STATE_REQUEST_RESULT_CODE_OK = 0;
	private static final int INTENT_PANEL_STATE_REQUEST_RESULT_CODE_NG = -1;

	public static final String INTENT_ACTION_PANEL_STATE_READY = "jp.co.velralio.advop.monitorservice.PANEL_STATE_READY";
	public static final String INTENT_EXTRA_KEY_PANEL_STATE_READY_PANEL_STATE = "PANEL_STATE";
	/**
	 * The name check in onPanelStateReady uses APPLI_NAME, while most other requests use
	 * REQUEST_APPLI_NAME; senders must use the key of the action they send.
	 */
	public static final String INTENT_EXTRA_KEY_PANEL_STATE_READY_APPL_NAME = "APPLI_NAME";
	public static final String INTENT_EXTRA_KEY_PANEL_STATE_READY_READY = "READY";

	public static final String INTENT_ACTION_GET_PANEL_STATE = "jp.co.velralio.advop.monitorservice.GET_PANEL_STATE";
	public static final String INTENT_EXTRA_KEY_GET_PANEL_STATE_APPLI_NAME = "REQUEST_APPLI_NAME";
	public static final String INTENT_EXTRA_KEY_GET_PANEL_STATE_PANEL_STATE = "PANEL_STATE";
	/**
	 * GET_PANEL_STATE is answered through sendGetPanelStateResult on the manager, not through
	 * result extras of the received broadcast.
	 */
	public static final String INTENT_ACTION_GET_PANEL_STATE_RESULT = "jp.co.velralio.advop.monitorservice.GET_PANEL_STATE_RESULT";
	/**
	 * Equals the only STATE value that onPanelStateRequest accepts; any other value is reported as
	 * an illegal parameter.
	 */
	public static final int INTENT_EXTRA_VALUE_STATE_LCD_ON = 0;

	public static final String INTENT_ACTION_CONTROLLER_STATE_REQUEST = "jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST";
	/**
	 * The one-way variant reaches the same handler; if the broadcast is not ordered, the answer is
	 * sent back as a separate CONTROLLER_STATE_REQUEST_ONE_WAY_RES carrying the request ID.
	 */
	public static final String INTENT_ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY = "jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST_ONE_WAY";
	public static final String INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
	public static final String INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_STATE = "STATE";
	public static final String INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_FAIL_REASON = "FAIL_REASON";
	/**
	 * -1 is the starting reason in onControllerStateRequest and stays in place for accepted
	 * requests, so a one-way response for an accepted request reports RESULT true with reason -1.
	 */
	public static final int INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_UNKNOWN = -1;
	public static final int INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ILLEGAL_PARAM = 0;
	public static final int INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ALREADY_REQUESTED_STATE = 1;
	public static final String INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_ONE_WAY_REQUEST_ID = "REQUEST_ID";
	public static final String INTENT_ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY_RES = "jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST_ONE_WAY_RES";
	public static final String INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_ONE_WAY_RES_RESULT = "RESULT";

	/**
	 * LCD_STATE and SYS_PWR_STATE carry list indexes decoded through the lists further down.
	 */
	public static final String INTENT_ACTION_CONTROLLER_LCD_STATE = "jp.co.velralio.advop.legacy.LCD_STATE";
	public static final String INTENT_EXTRA_KEY_CONTROLLER_LCD_STATE_LCD_STATE = "LCD_STATE";
	public static final String INTENT_ACTION_SYSTEM_POWERMODE_STATE = "jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE";
	public static final String INTENT_EXTRA_KEY_SYSTEM_POWERMODE_STATE_SYS_PWR_STATE = "SYS_PWR_STATE";
	public static final String INTENT_EXTRA_KEY_SYSTEM_POWERMODE_STATE_POWERMODE_RESULT = "POWERMODE_RESULT";
	public static final String INTENT_ACTION_ENGINE_OFF_TOP = "jp.co.velralio.advop.legacy.ENGINE_OFF_TOP";
	public static final String INTENT_ACTION_COLD_BOOT_ONCE = "jp.co.velralio.advop.monitorservice.COLD_BOOT_ONCE";

	/**
	 * Answered by onMonitorServiceStateAsk with an increasing counter under the modified key.
	 */
	public static final String INTENT_ACTION_MONITOR_SERVICE_STATE_ASK = "jp.co.velralio.advop.legacy.MONITOR_SERVICE_STATE_ASK";

	/**
	 * The eMMC query replies with three strings taken from PanelServer.EmmcErasedBlockCount.
	 */
	private static final String INTENT_ACTION_GET_EMMC_ERASED_BLOCK_COUNT = "jp.co.velralio.advop.monitorservice.GET_EMMC_ERASED_BLOCK_COUNT";
	private static final String INTENT_EXTRA_KEY_EMMC_MINIMUM = "MINIMUM";
	private static final String INTENT_EXTRA_KEY_EMMC_MAXIMUM = "MAXIMUM";
	private static final String INTENT_EXTRA_KEY_EMMC_AVERAGE = "AVERAGE";

	/**
	 * SD and USB slot notifications carry their enable flag under different keys, chosen in
	 * onNotifyMediaSlotInfo from the media path.
	 */
	public static final String INTENT_ACTION_NOTIFY_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.NOTIFY_SD_SLOT_INFO";
	public static final String INTENT_ACTION_NOTIFY_USB_SLOT_INFO = "jp.co.velralio.advop.settings2.NOTIFY_USB_SLOT_INFO";
	public static final String INTENT_EXTRA_KEY_SD_SLOT_INFO = "SD_SLOT_INFO";
	public static final String INTENT_EXTRA_KEY_USB_SLOT_INFO = "USB_SLOT_INFO";
	
	public static final String INTENT_ACTION_ADVOP_OWNER_FORCE_TRANSITION ="jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION";
	public static final String INTENT_ACTION_ADVOP_CANCEL_OWNER_FORCE_TRANSITION = "jp.co.velralio.advop.legacy.ADVOP_CANCEL_OWNER_FORCE_TRANSITION";
	/**
	 * SUPPRESS_INFO and NOTIFY_SEND_OCSREADY carry no extras that are read here.
	 */
	public static final String INTENT_ACTION_SUPPRESS_INFO = "jp.co.velralio.advop.legacy.SUPPRESS_INFO";
	public static final String INTENT_ACTION_NOTIFY_SEND_OCSREADY ="jp.co.velralio.advop.legacy.NOTIFY_SEND_OCSREADY";
	
	/**
	 * These four USB actions are decoded by the onUnsupportedUsbDeviceInfo family of handlers.
	 */
	public static final String INTENT_ACTION_FAILED_ENUMERATION_USB_DEVICE_CONNECTION = "com.android.usb.FAILED_ENUMERATION_USB_DEVICE_CONNECTION";
	public static final String INTENT_ACTION_UNSUPPORTED_USB_DEVICE_INFO = "com.android.usb.UNSUPPORTED_USB_DEVICE_INFO";
	public static final String INTENT_ACTION_UNSUPPORTED_USB_DEVICE_CONNECTION = "com.android.usb.UNSUPPORTED_USB_DEVICE_CONNECTION";
	public static final String INTENT_ACTION_SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION = "com.android.usb.SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION";

	/**
	 * The class ID extra is an int array and the status extra a string, which must be add or
	 * remove to be accepted.
	 */
	public static final String INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_NAME = "extra.usb.device.name";
	public static final String INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_VENDER_ID = "extra.usb.device.vender.id";
	public static final String INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_PRODUCT_ID = "extra.usb.device.product.id";
	public static final String INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_CLASS_ID = "extra.usb.device.class.id";
	public static final String INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_STATUS = "extra.usb.device.status";

	/**
	 * Only ERR_STAT_NORMAL and ERR_STAT_ERROR are written by onGetAplStatePanelError; err_message
	 * is added only with ERR_STAT_ERROR and result is always true.
	 */
	private static final String INTENT_ACTION_APL_STATE_PANEL_ERROR = "jp.co.velralio.advop.stateinfo.APL_STATE_PANEL_ERROR_ASK";
	private static final String INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_RESULT = "result";
	private static final String INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_STAT = "err_stat";
	private static final String INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_MESSAGE = "err_message";
	private static final int INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_NORMAL = 0;
	private static final int INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_ERROR = 1;
	private static final int INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_WARNING = 2;
	
	public static final String INTENT_EXTRA_VALUE_UNSUPPORTED_USB_DEVICE_INFO_STATUS_ADD = "add";
	public static final String INTENT_EXTRA_VALUE_UNSUPPORTED_USB_DEVICE_INFO_STATUS_REMOVE = "remove";
	
	/**
	 * Each USB error extra is a boolean read with default false, so a missing extra reads the same
	 * as a false one.
	 */
	public static final String INTENT_EXTRA_KEY_UNSUPPORTED_CONNECTION = "extra.un.supported.connection";
	public static final String INTENT_EXTRA_KEY_FAILED_ENUMERATION_CONNECTION = "extra.failed.enumeration.connection";
	public static final String INTENT_EXTRA_SKIP_MASS_STORAGE_CONNECTION = "extra.skip.mass.storage.connection";

	/**
	 * GET_RESOURCE_DETAIL answers with an int under RESOURCE_OBJECT for the names LANGCODE,
	 * MACHINE_DESTINATION, COLOR_MODEL, PLOT_COLOR_MODEL and SCAN_COLOR_MODEL.
	 */
	public static final String INTENT_ACTION_GET_RESOURCE_DETAIL = "jp.co.velralio.advop.monitorservice.GET_RESOURCE_DETAIL";
	public static final String INTENT_ACTION_DID_CHANGE_RESOURCE_DETAIL = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE_DETAIL";
	/**
	 * DID_CHANGE_RESOURCE is a prefix; startDidChangeResourceBroadCastTask appends a dot and the
	 * resource name to build the real action.
	 */
	public static final String INTENT_ACTION_DID_CHANGE_RESOURCE = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE";
	public static final String INTENT_EXTRA_KEY_RESOURCE_NAME = "RESOURCE_NAME";
	public static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";
	public static final String INTENT_EXTRA_VALUE_LANGCODE = "LANGCODE";
	public static final String INTENT_EXTRA_VALUE_MACHINE_DESTINATION = "MACHINE_DESTINATION";
	public static final String INTENT_EXTRA_VALUE_COLOR_MODEL = "COLOR_MODEL";
	public static final String INTENT_EXTRA_VALUE_PLOT_COLOR_MODEL = "PLOT_COLOR_MODEL";
	public static final String INTENT_EXTRA_VALUE_SCAN_COLOR_MODEL = "SCAN_COLOR_MODEL";
	public static final String INTENT_ACTION_NOTIFY_GOTOSLEEP_READY = "jp.co.velralio.advop.legacy.NOTIFY_GOTOSLEEP_READY";

	/**
	 * PRESSED_STOP_BUTTON forwards its state int to JniWrapper, while PRE_TOUCH_STOP_BUTTON raises
	 * a job stop event in the manager.
	 */
	public static final String INTENT_ACTIN_PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";
	public static final String INTENT_KEY_PRESSED_STOP_BUTTON = "state";
	public static final String INTENT_ACTION_PRE_TOUCH_STOP_BUTTON = "jp.co.velralio.advop.legacy.PRE_TOUCH_STOP_BUTTON";

	/**
	 * Application overlays take a display level from 0 to 99 with default 50; system overlays are
	 * always registered at 110, above any application level.
	 */
	public static final String INTENT_ACTION_OVERLAY_REGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_REGISTER";
	public static final String INTENT_ACTION_OVERLAY_UNREGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_UNREGISTER";
	public static final String INTENT_ACTION_OVERLAY_SYSTEM_REGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_SYSTEM_REGISTER";
	public static final String INTENT_ACTION_OVERLAY_SYSTEM_UNREGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_SYSTEM_UNREGISTER";
	public static final String INTENT_EXTRA_KEY_OVERLAY_ID = "ID";
	public static final String INTENT_EXTRA_KEY_OVERLAY_RESULT = "RESULT";
	/**
	 * Overlay register and unregister set this code whenever the broadcast is ordered, before the
	 * extras are validated.
	 */
	private static final int INTENT_OVERLAY_RESULT_CODE_OK = 0;
	public static final String INTENT_EXTRA_KEY_OVERLAY_DISPLAY_LEVEL = "DISPLAY_LEVEL";

	public static final String INTENT_ACTION_SAVE_DEBUG_LOG = "jp.co.velralio.advop.monitorservice.SAVE_DEBUG_LOG";
	/**
	 * The constant name is spelled NEMA but the key itself is APP_NAME.
	 */
	public static final String INTENT_EXTRA_KEY_SAVE_DEBUG_LOG_APP_NEMA = "APP_NAME";

	/**
	 * onSendKeyEvent reads the action and code extras, and forwards only the back key to
	 * JniWrapper.
	 */
	public static final String INTENT_ACTION_SEND_KEY_EVENT = "com.android.SEND_KEY_EVENT";
	public static final String INTENT_EXTRA_KEY_SEND_KEY_EVENT_ACTION = "action";
	public static final String INTENT_EXTRA_KEY_SEND_KEY_EVENT_CODE = "code";
	public static final String INTENT_EXTRA_KEY_SEND_KEY_EVENT_FLAGS = "flags";

	public static final String INTENT_ACTION_SEND_KEYCODE_STATE = "jp.co.velralio.advop.legacy.SENDKEYCODE_STATE";
	/**
	 * Index into mIntentExtraValueSendKeycodeStateFlag, 0 for UP and 1 for DOWN.
	 */
	public static final String INTENT_EXTRA_KEY_SEND_KEYCODE_STATE_FLAG = "SENDKEYCODE_STATE_FLAG";

	public static final String INTENT_ACTION_RESET_ORIGINAL_PANEL_OFF_TIMER = "jp.co.velralio.advop.monitorservice.RESET_ORIGINAL_PANEL_OFF_TIMER";
	public static final String INTENT_EXTRA_KEY_RESET_ORIGINAL_PANEL_OFF_TIMER_APPLI_NAME = "REQUEST_APPLI_NAME";

	/**
	 * DRAWING_SHUTDOWN_WINDOW and NOTIFY_EMERGENCY_WINDOW_PAINT both finish by notifying the
	 * native layer through JniWrapper.
	 */
	public static final String INTENT_ACTION_DRAWING_SHUTDOWN_WINDOW = "jp.co.velralio.advop.legacy.DRAWING_SHUTDOWN_WINDOW";
	public static final String INTENT_ACTION_NOTIFY_EMERGENCY_WINDOW_PAINT = "jp.co.velralio.advop.legacy.NOTIFY_EMERGENCY_WINDOW_PAINT";

	public static final String INTENT_ACTION_NOTIFY_CONNECT_ERROR = "jp.co.velralio.advop.legacy.NOTIFY_CONNECT_ERROR";
	/**
	 * Looked up in mIntentExtraValueNotifyConnectErrorScNo; codes outside that map are dropped.
	 */
	public static final String INTENT_EXTRA_KEY_NOTIFY_CONNECT_ERROR_SC_NO = "sc_no";

	public static final String INTENT_ACTION_LED_WRITE = "jp.co.velralio.advop.monitorservice.LED_WRITE";
	/**
	 * LED_NO and CTRL_FLAG are raw ints validated by the LedNo and LedCtrlFlag conversions for
	 * single LEDs, and passed unchecked for twin LEDs.
	 */
	public static final String INTENT_EXTRA_KEY_LED_NO = "LED_NO";
	public static final String INTENT_EXTRA_KEY_CTRL_FLAG = "CTRL_FLAG";
	public static final String INTENT_ACTION_TOUCH_ENERGY_SAVE_BUTTON = "jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON";
	public static final String INTENT_ACTION_TWIN_LED_WRITE = "jp.co.velralio.advop.monitorservice.TWIN_LED_WRITE";

	public static final String INTENT_ACTION_GET_MEDIA_STATE = "jp.co.velralio.advop.monitorservice.GET_MEDIA_STATE";
	/**
	 * MEDIA_TYPE selects SD with 0 and USB with 1; any other value makes GET_MEDIA_STATE return
	 * nothing and CHANGE_MOUNT_TARGET return FAIL_ILLIGAL_PRAM.
	 */
	public static final String INTENT_EXTRA_KEY_MEDIA_TYPE = "MEDIA_TYPE";
	public static final int INTENT_EXTRA_VALUE_MEDIA_TYPE_SD = 0;
	public static final int INTENT_EXTRA_VALUE_MEDIA_TYPE_USB = 1;
	/**
	 * MOUNT_STATE reduces the internal mount state to two values, and MOUNT_TARGET reduces the
	 * internal user to CHEETAH 0 or GW 1.
	 */
	public static final String INTENT_EXTRA_KEY_MOUNT_STATE = "MOUNT_STATE";
	public static final int INTENT_EXTRA_VALUE_MOUNT_STATE_UNMOUNTED = 0;
	public static final int INTENT_EXTRA_VALUE_MOUNT_STATE_MOUNTED = 1;
	public static final String INTENT_EXTRA_KEY_MOUNT_TARGET = "MOUNT_TARGET";
	public static final int INTENT_EXTRA_VALUE_MOUNT_TARGET_CHEETAH = 0;
	public static final int INTENT_EXTRA_VALUE_MOUNT_TARGET_GW = 1;
	public static final String INTENT_EXTRA_KEY_MEDIA_PATH = "MEDIA_PATH";
	public static final String INTENT_EXTRA_KEY_STORAGE_STATE = "STORAGE_STATE";
	public static final String INTENT_EXTRA_VALUE_MEDIA_PATH_GW_MOUNT_PATH = "";

	public static final String INTENT_ACTION_GET_CTL_RAMDISK_AVAILABILITY = "jp.co.velralio.advop.monitorservice.GET_CTL_RAMDISK_AVAILABILITY";
	public static final String INTENT_ACTION_GET_CTL_HDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.GET_CTL_HDD_AVAILABILITY";
	/**
	 * Both controller availability queries answer with one boolean under is_available.
	 */
	public static final String INTENT_EXTRA_KEY_IS_AVAILABLE = "is_available";

	public static final String INTENT_ACTION_HARD_KEY_INFO = "jp.co.velralio.advop.legacy.HARD_KEY_INFO";
	/**
	 * HARD_KEY_INFO extras default to 0 when absent, so a missing STATE reads as UP.
	 */
	private static final String INTENT_EXTRA_KEY_HARD_KEY_INFO_STATE = "STATE";
	private static final String INTENT_EXTRA_KEY_HARD_KEY_INFO_KEY_CODE = "KEY_CODE";

	public static final String INTENT_ACTION_CHANGE_MOUNT_TARGET = "jp.co.velralio.advop.monitorservice.CHANGE_MOUNT_TARGET";
	public static final String INTENT_EXTRA_KEY_CHANGE_MOUNT_TARGET_RESULT = "RESULT";
	/**
	 * RESULT codes written by onChangeMountTarget: 0 switched, 1 state not readable, 2 already
	 * used by the requested target, 3 manager refused, 4 bad parameter, 5 media busy mounting or
	 * changing.
	 */
	public static final int INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_SUCCESS = 0;
	public static final int INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_UNREADABLE = 1;
	public static final int INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_MOUNT_TARGET_OVERLAP = 2;
	public static final int INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_CHANGE_MOUNT_TARGET = 3;
	public static final int INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_ILLIGAL_PRAM = 4;
	public static final int INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_BUSY = 5;

	public static final String INTENT_ACTION_GET_DISABLE_DISP_CHANGE = "jp.co.velralio.advop.monitorservice.GET_DISABLE_DISP_CHANGE";
	/**
	 * The same key disable is used both for the GET reply and the SET request.
	 */
	public static final String INTENT_EXTRA_KEY_GET_DISABLE_DISP_CHANGE_DISABLE = "disable";
	public static final String INTENT_ACTION_SET_DISABLE_DISP_CHANGE = "jp.co.velralio.advop.monitorservice.SET_DISABLE_DISP_CHANGE";
	public static final String INTENT_EXTRA_KEY_SET_DISABLE_DISP_CHANGE_APPLI_NAME = "appli_name";
	public static final String INTENT_EXTRA_KEY_SET_DISABLE_DISP_CHANGE_DISABLE = "disable";

	public static final String INTENT_ACTION_UNIT_BOOT_SHUTDOWN_REQUEST = "jp.co.velralio.advop.monitorservice.UNIT_BOOT_SHUTDOWN_REQUEST";
	/**
	 * The app name is only checked for being non-empty; the event passed on carries no fields.
	 */
	public static final String INTENT_EXTRA_KEY_UNIT_BOOT_SHUTDOWN_REQUEST_APP_NAME = "APP_NAME";

	public static final String INTENT_ACTION_INT_MODE_STAT = "jp.co.velralio.advop.monitorservice.INT_MODE_STAT";
	/**
	 * MODE holds the ordinal of IntModeStat's mode, so reordering that enum changes the numbers
	 * receivers see.
	 */
	public static final String INTENT_EXTRA_KEY_MODE = "MODE";

	/**
	 * Key of the counter returned by onMonitorServiceStateAsk.
	 */
	public static final String INTENT_KEY_MODIFIED = "modified";

	public static final String INTENT_ACTION_NOTIFY_NOTIFY_SUPPRESS_SLEEP = "jp.co.velralio.advop.settings2.NOTIFY_SUPPRESS_SLEEP";
	/**
	 * ENABLE defaults to false when absent.
	 */
	public static final String INTENT_EXTRA_KEY_NOTIFY_SUPPRESS_SLEEP_ENABLE = "ENABLE";

	public static final String INTENT_ACTION_NOTIFY_LOGOUT_START = "jp.co.velralio.advop.auth.NOTIFY_LOGOUT_START";
	public static final String INTENT_ACTION_LOGOUT_ASK = "jp.co.velralio.advop.auth.LOGOUT_ASK";
	public static final String INTENT_ACTION_LOGOUT_RESULT = "jp.co.velralio.advop.auth.LOGOUT_RESULT";
	public static final String INTENT_ACTION_CER_STATE = "jp.co.velralio.advop.auth.CER_STATE";
	/**
	 * CER_STATE is dropped when reason is null or empty.
	 */
	public static final String INTENT_EXTRA_KEY_CER_STATE_REASON = "reason";

	public static final String INTENT_ACTION_NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE = "com.android.settings.NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE";
	/**
	 * Both extras of the wireless settings notice default to true when absent.
	 */
	public static final String INTENT_EXTRA_KEY_NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE = "enable";
	public static final String INTENT_EXTRA_KEY_NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE_RESULT = "result";
	public static final String INTENT_ACTION_SET_TEMPORARILY_WIRELESS_SETTINGS_ENABLE = "com.android.settings.SET_TEMPORARILY_WIRELESS_SETTINGS_ENABLE";
	public static final String INTENT_EXTRA_KEY_SET_TEMPORARILY_WIRELESS_SETTINGS_ENABLE = "enable";

	/**
	 * Default passed to getIntExtra so that a missing extra becomes -1 and fails the lower bound
	 * of every index check.
	 */
	public static final int INTENT_EXTRA_ILLEGA_VALUE_INT = -1;
	/**
	 * A boolean default cannot be told apart from a real false, so handlers that need the value
	 * present also call hasExtra.
	 */
	public static final boolean INTENT_EXTRA_ILLEGA_VALUE_BOOLEAN = false;

	/**
	 * CONTROL values accepted by onSetLogtraceControl; anything else, including the -1 default for
	 * a missing extra, is rejected.
	 */
	public static final int INTENT_EXTRA_VALUE_LOGTRACE_CONTROL_STOP = 0;
	public static final int INTENT_EXTRA_VALUE_LOGTRACE_CONTROL_START = 1;
	public static final String INTENT_ACTION_SET_LOGTRACE_CONTROL = "jp.co.velralio.advop.monitorservice.SET_LOGTRACE_CONTROL";
	public static final String INTENT_EXTRA_KEY_SET_LOGTRACE_CONTROL_APPLI_NAME = "REQUEST_APPLI_NAME";
	public static final String INTENT_EXTRA_KEY_SET_LOGTRACE_CONTROL_CONTROL = "CONTROL";
	public static final String INTENT_EXTRA_KEY_SET_PANEL_STATE_ON_ACK_APPLI_NAME = "APPLI_NAME";

	public static final String INTENT_ACTION_PRESSED_MEDIA_BUTTON = "jp.co.velralio.advop.banner.PRESSED_MEDIA_BUTTON";

	/**
	 * Required extra of SET_PANEL_STATE_ON_ACK, checked with hasExtra before it is read.
	 */
	public static final String INTENT_EXTRA_KEY_SET_PANEL_STATE_ON_ACK_PANEL_STATE_ON_ACK_ENABLE = "PANEL_STATE_ON_ACK_ENABLE";
	

	/**
	 * Every log line here goes to TAG_RECEIVER, built once from the short name by
	 * MonitorUtils.getReceiverTag.
	 */
	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag("AppBrdcastHndl");
	private static final String LOCAL_TAG = "AppBrdcastHndl";

	/**
	 * Decodes SENDKEYCODE_STATE_FLAG by position: the list index is the wire value, so 0 gives UP
	 * and 1 gives DOWN, and any value outside 0 to size minus 1 is rejected by the caller.
	 */
	private static final List<EventPanelTouch.State> mIntentExtraValueSendKeycodeStateFlag = new ArrayList<EventPanelTouch.State>() {
		private static final long serialVersionUID = 1L;
    {
		add(0,EventPanelTouch.State.UP);
		add(1,EventPanelTouch.State.DOWN);
    }};

	// ハードキーのキーコード値との対応
	private static final Map<Integer, EventPanelTouch.KeyCode> mIntentExtraValueHardKeyInfoKeyCode = new HashMap<Integer, EventPanelTouch.KeyCode>() {
		private static final long serialVersionUID = 1L;
	{
		// Raw KEY_CODE values of HARD_KEY_INFO; a lookup of any other value returns null, which
		// onHardKeyInfo turns into KeyCode.DUMMY rather than dropping the key press.
		put(59, EventPanelTouch.KeyCode.EX1);
		put(60, EventPanelTouch.KeyCode.EX2);
		put(61, EventPanelTouch.KeyCode.EX3);
		put(143, EventPanelTouch.KeyCode.ECO_KEY);
	}};

	/**
	 * Same index rule as the keycode state list: STATE 0 is UP, 1 is DOWN, and other values are
	 * logged and dropped after the native layer has already been told.
	 */
	private static final List<EventPanelTouch.State> mIntentExtraValueHardKeyInfoState = new ArrayList<EventPanelTouch.State>() {
		private static final long serialVersionUID = 1L;
		{
			add(0,EventPanelTouch.State.UP);
			add(1,EventPanelTouch.State.DOWN);
		}};

	/**
	 * Raw sc_no values are sparse keys, not indexes; for example 11 maps to SC672_11, while 2 or
	 * the missing-extra default -1 find no entry and the notice is dropped.
	 */
	private static final Map<Integer, EventNotifyConnectError.SC_NO> mIntentExtraValueNotifyConnectErrorScNo = new HashMap<Integer, EventNotifyConnectError.SC_NO>() {
		private static final long serialVersionUID = 1L;
		{
			put(0, EventNotifyConnectError.SC_NO.SC672_00);
			put(1, EventNotifyConnectError.SC_NO.SC673_10);
			put(10, EventNotifyConnectError.SC_NO.SC672_10);
			put(11, EventNotifyConnectError.SC_NO.SC672_11);
			put(12, EventNotifyConnectError.SC_NO.SC672_12);
			put(13, EventNotifyConnectError.SC_NO.SC672_13);
		}};



	/**
	 * The index-decoding lists below are instance fields but never changed after construction;
	 * each position must stay at the number the sender uses.
	 */
	private List<EventControllerLcdState.LcdState> mIntentExtraValueControllerLcdStateLcdState = new ArrayList<EventControllerLcdState.LcdState>() {
		private static final long serialVersionUID = 1L;
		{
			add(0, EventControllerLcdState.LcdState.OFF);
			add(1, EventControllerLcdState.LcdState.ON);
		}};

	/**
	 * SYS_PWR_STATE 0 to 4 maps in order; for example 3 gives EMERGENCY, and 5 or a missing extra
	 * is rejected.
	 */
	private List<EventSystemPowermodeState.Status> mIntentExtraValueSystemPowermodeStateSysPwrState = new ArrayList<EventSystemPowermodeState.Status>() {
		private static final long serialVersionUID = 1L;
		{
			add(0, EventSystemPowermodeState.Status.SHUTDOWN);
			add(1, EventSystemPowermodeState.Status.ENGINE_OFF);
			add(2, EventSystemPowermodeState.Status.PREPARE_SHUTDOWN);
			add(3, EventSystemPowermodeState.Status.EMERGENCY);
			add(4, EventSystemPowermodeState.Status.REBOOT);
		}};

	/**
	 * Order must match the 0, 1, 2 numbering produced in onGetPanelState, so that a value reported
	 * there decodes to the same state here.
	 */
	private List<PowerPanelServer.PanelState> mIntentExtraValuePanelStateReadyPanelState = new ArrayList<PowerPanelServer.PanelState>() {
		private static final long serialVersionUID = 1L;
		{
			add(0, PowerPanelServer.PanelState.LCD_ON);
			add(1, PowerPanelServer.PanelState.LCD_OFF);
			add(2, PowerPanelServer.PanelState.SLEEP);
		}};

	/**
	 * Only these three states can reach the power mode checks in onControllerStateRequest; STATE 1
	 * is STANBY and 2 is OPE_ON.
	 */
	private List<EventControllerStateRequest.State> mIntentExtraValueControllerStateRequestState = new ArrayList<EventControllerStateRequest.State>() {
		private static final long serialVersionUID = 1L;
		{
			add(0, EventControllerStateRequest.State.HEATER_OFF);
			add(1, EventControllerStateRequest.State.STANBY);
			add(2, EventControllerStateRequest.State.OPE_ON);
		}};

	/**
	 * Target of every decoded event and query; set once in the constructor, which rejects null.
	 */
	private ApplicationManager mApplicationManager ;

	/**
	 * Callers must use the specific builder methods below; the generic entry inherited from
	 * AbstractAppReceiver always throws IllegalAccessError.
	 */
	@Override
	public Intent startBroadCastTask(Object obj) {
		throw new IllegalAccessError();
	}

	/**
	 * Builds the action from the DID_CHANGE_RESOURCE prefix plus the name, for example resource
	 * LANGCODE gives the action ending in DID_CHANGE_RESOURCE.LANGCODE; with a null object the
	 * intent carries no RESOURCE_OBJECT extra at all.
	 */
	public Intent startDidChangeResourceBroadCastTask(String resourceName, Serializable resourceObject) {
		Intent intent = new Intent(INTENT_ACTION_DID_CHANGE_RESOURCE + "." + resourceName);
		if (resourceObject != null) {
			intent.putExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT, resourceObject);
		}
		return intent ;
	}

	/**
	 * The mode travels as an enum ordinal, and a null argument or null mode throws before an
	 * intent is returned.
	 */
	public Intent startIntModeStatBroadCastTask(IntModeStat intModeStat) {
		Intent intent = new Intent(INTENT_ACTION_INT_MODE_STAT) ;
		intent.putExtra(INTENT_EXTRA_KEY_MODE, intModeStat.getMode().ordinal()) ;
		return intent ;
	}

	/**
	 * Uses the same RESOURCE_NAME and RESOURCE_OBJECT layout that onGetResourceDetail reads and
	 * answers with.
	 */
	private Intent createDidChangeResourceDetailIntent(String resourceName) {
		Intent intent = new Intent(INTENT_ACTION_DID_CHANGE_RESOURCE_DETAIL);
		intent.putExtra(INTENT_EXTRA_KEY_RESOURCE_NAME, resourceName);
		return intent;
	}

	/**
	 * Sends the language code as an int, the same type onGetResourceDetail puts under
	 * RESOURCE_OBJECT for LANGCODE.
	 */
	public Intent createDidChangeResourceLangcode(int langcode) {
		Intent intent = createDidChangeResourceDetailIntent(INTENT_EXTRA_VALUE_LANGCODE);
		intent.putExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT, langcode);
		return intent;
	}

	/**
	 * The handler is passed to AbstractAppReceiver; the manager is required because every handler
	 * below dereferences it.
	 */
	public AppBroadcastHandler(ApplicationManager applicationManager, Handler executeHandler) {
		super(executeHandler);
		if (applicationManager == null) {
			throw new NullPointerException("On AppBroadcastHandler");
		}
		mApplicationManager = applicationManager;
	}

	/**
	 * The filter and the onReceive chain are kept in step by hand: a new action needs an addAction
	 * here and a branch there. onReceive also tests some actions that are not added here, such as
	 * SYSTEM_POWERMODE_STATE, LED_WRITE, TWIN_LED_WRITE, SET_DISABLE_DISP_CHANGE, SAVE_DEBUG_LOG
	 * and the four USB actions.
	 */
	public IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENT_ACTION_TOP_MFPICON_REGISTED);
		intentFilter.addAction(INTENT_ACTION_TOUCH_ENERGY_SAVE_BUTTON);
		intentFilter.addAction(INTENT_ACTION_CONTROLLER_LCD_STATE);
		intentFilter.addAction(INTENT_ACTION_PANEL_STATE_REQUEST);
		intentFilter.addAction(INTENT_ACTION_PANEL_STATE_READY);
		intentFilter.addAction(INTENT_ACTION_GET_PANEL_STATE);
		intentFilter.addAction(INTENT_ACTION_CONTROLLER_STATE_REQUEST);
		intentFilter.addAction(INTENT_ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY);
		intentFilter.addAction(INTENT_ACTION_POWER_ON_HDD);
		intentFilter.addAction(INTENT_ACTION_COLD_BOOT_ONCE);
		intentFilter.addAction(INTENT_ACTION_SUPPRESS_INFO);
		intentFilter.addAction(INTENT_ACTION_ENGINE_OFF_TOP);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_WAITING_CONTROLLER_REBOOT);
		intentFilter.addAction(INTENT_ACTION_START_ACTIVTY_INFO);
		intentFilter.addAction(INTENT_ACTION_CURRENT_APPLI_ASK);
		intentFilter.addAction(INTENT_ACTION_DISP_CHEETAH_HOME);
		intentFilter.addAction(INTENT_ACTION_GET_SPECIALTY_DISP_STATE);
		intentFilter.addAction(INTENT_ACTION_UPDATED_DISPLAY);
		intentFilter.addAction(INTENT_ACTION_DISP_ANNOUNCE);
		intentFilter.addAction(INTENT_ACTION_DISP_STATE_PRE_INFO);
		intentFilter.addAction(INTENT_ACTION_DISP_STATE_INFO);
		intentFilter.addAction(INTENT_ACTION_SYSTEM_RESET);
		intentFilter.addAction(INTENT_ACTION_SEND_KEYCODE_STATE);
		intentFilter.addAction(INTENT_ACTION_RESET_ORIGINAL_PANEL_OFF_TIMER);
		intentFilter.addAction(INTENT_ACTION_ADVOP_OWNER_FORCE_TRANSITION);
		intentFilter.addAction(INTENT_ACTION_ADVOP_CANCEL_OWNER_FORCE_TRANSITION);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_SD_SLOT_INFO);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_USB_SLOT_INFO);
		intentFilter.addAction(INTENT_ACTION_GET_MEDIA_STATE);
		intentFilter.addAction(INTENT_ACTION_CHANGE_MOUNT_TARGET);
		intentFilter.addAction(INTENT_ACTION_APL_STATE_PANEL_ERROR);
		intentFilter.addAction(INTENT_ACTION_GET_CTL_RAMDISK_AVAILABILITY);
		intentFilter.addAction(INTENT_ACTION_GET_CTL_HDD_AVAILABILITY);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_PACKAGE_UPDATE_START);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_PACKAGE_UPDATE_END);
		intentFilter.addAction(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK);
		intentFilter.addAction(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_TERMINATION);
		intentFilter.addAction(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_RESULT);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_LOGOUT_START);
		intentFilter.addAction(INTENT_ACTION_LOGOUT_ASK);
		intentFilter.addAction(INTENT_ACTION_LOGOUT_RESULT);
		intentFilter.addAction(INTENT_ACTION_CER_STATE);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_NOTIFY_SUPPRESS_SLEEP);
		intentFilter.addAction(INTENT_ACTION_GET_DISABLE_DISP_CHANGE);
		intentFilter.addAction(INTENT_ACTION_GET_RESOURCE_DETAIL);
		intentFilter.addAction(INTENT_ACTION_PRE_TOUCH_STOP_BUTTON);
		intentFilter.addAction(INTENT_ACTION_OVERLAY_REGISTER);
		intentFilter.addAction(INTENT_ACTION_OVERLAY_UNREGISTER);
		intentFilter.addAction(INTENT_ACTION_OVERLAY_SYSTEM_REGISTER);
		intentFilter.addAction(INTENT_ACTION_OVERLAY_SYSTEM_UNREGISTER);
		intentFilter.addAction(INTENT_ACTION_GET_EMMC_ERASED_BLOCK_COUNT);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_SEND_OCSREADY);
		intentFilter.addAction(INTENT_ACTION_HARD_KEY_INFO);
		intentFilter.addAction(INTENT_ACTION_SEND_KEY_EVENT);
		intentFilter.addAction(INTENT_ACTION_DRAWING_SHUTDOWN_WINDOW);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_EMERGENCY_WINDOW_PAINT);
		intentFilter.addAction(INTENT_ACTIN_PRESSED_STOP_BUTTON);
		intentFilter.addAction(INTENT_ACTION_MONITOR_SERVICE_STATE_ASK);
		intentFilter.addAction(INTENT_ACTION_SET_LOGTRACE_CONTROL);
		intentFilter.addAction(INTENT_ACTION_PRESSED_MEDIA_BUTTON);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_CONNECT_ERROR);
		intentFilter.addAction(INTENT_ACTION_NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE);
		intentFilter.addAction(INTENT_ACTION_SET_PANEL_STATE_ON_ACK);
		intentFilter.addAction(INTENT_ACTION_UNIT_BOOT_SHUTDOWN_REQUEST);
		return intentFilter;
	}

	/**
	 * Tests the action against each constant in turn and calls the first matching handler; the
	 * order only matters for speed because no two constants are equal.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no equals call and ends in the unknown-action warning.
		String actionName = intent.getAction();
		Log.i(TAG_RECEIVER, "Recv[" + actionName + "]");
		if(INTENT_ACTION_TOP_MFPICON_REGISTED.equals(actionName)) {
			onTopMfpiconRegisted();
		} else if(INTENT_ACTION_TOUCH_ENERGY_SAVE_BUTTON.equals(actionName)) {
			onTouchEnergySaveButton();
		} else if(INTENT_ACTION_CONTROLLER_LCD_STATE.equals(actionName)) {
			onControllerLcdState(intent);
		} else if(INTENT_ACTION_SYSTEM_POWERMODE_STATE.equals(actionName)) {
			onSystemPowermodeState(intent);
		} else if(INTENT_ACTION_PANEL_STATE_REQUEST.equals(actionName)) {
			onPanelStateRequest(intent);
		} else if(INTENT_ACTION_PANEL_STATE_READY.equals(actionName)) {
			onPanelStateReady(intent);
		} else if(INTENT_ACTION_GET_PANEL_STATE.equals(actionName)) {
			onGetPanelState(intent);
		} else if(INTENT_ACTION_CONTROLLER_STATE_REQUEST.equals(actionName) || INTENT_ACTION_CONTROLLER_STATE_REQUEST_ONE_WAY.equals(actionName)) {
			onControllerStateRequest(intent);
		} else if(INTENT_ACTION_POWER_ON_HDD.equals(actionName)) {
			onPowerOnHdd(intent);
		} else if (INTENT_ACTION_COLD_BOOT_ONCE.equals(actionName)) {
			onColdBootOnce(intent);
		} else if(INTENT_ACTION_ENGINE_OFF_TOP.equals(actionName)) {
			onEngineOffTop();
		} else if(INTENT_ACTION_SUPPRESS_INFO.equals(actionName)) {
			onOcsSuppressInfo();
		} else if(INTENT_ACTION_NOTIFY_WAITING_CONTROLLER_REBOOT.equals(actionName)) {
			onNotifyWaitingControllerReboot(intent);
		} else if(INTENT_ACTION_START_ACTIVTY_INFO.equals(actionName)){
			onStartActivtyInfo(intent);
		} else if(INTENT_ACTION_CURRENT_APPLI_ASK.equals(actionName)){
			onCurrentAppliAsk(intent);
		} else if(INTENT_ACTION_DISP_CHEETAH_HOME.equals(actionName)){
			onDispCheetahHome(intent);
		} else if(INTENT_ACTION_GET_SPECIALTY_DISP_STATE.equals(actionName)){
			onGetSpecialtyDispState();
		} else if(INTENT_ACTION_UPDATED_DISPLAY.equals(actionName)){
			onUpdatedDisplay(intent);
		} else if(INTENT_ACTION_DISP_ANNOUNCE.equals(actionName)){
			onDispAnnounce(intent);
		} else if(INTENT_ACTION_DISP_STATE_PRE_INFO.equals(actionName)){
			onDispStateInfo(intent);
		} else if(INTENT_ACTION_DISP_STATE_INFO.equals(actionName)){
			onDispStateInfo(intent);
		} else if (INTENT_ACTION_SYSTEM_RESET.equals(actionName)){
			onSystemReset(intent);
		} else if(INTENT_ACTION_SEND_KEYCODE_STATE.equals(actionName)) {
			onSendKeycodeState(intent);
		} else if(INTENT_ACTION_RESET_ORIGINAL_PANEL_OFF_TIMER.equals(actionName)){
			onResetOriginalPanelOffTimer(intent);
		} else if(INTENT_ACTION_ADVOP_OWNER_FORCE_TRANSITION.equals(actionName)) {
			onAdvopOwnerForceTransition();
		} else if(INTENT_ACTION_ADVOP_CANCEL_OWNER_FORCE_TRANSITION.equals(actionName)) {
			onCancelAdvopOwnerForceTransition();
		} else if (INTENT_ACTION_NOTIFY_SD_SLOT_INFO.equals(actionName)) {
			onNotifyMediaSlotInfo(intent, MediaControllerWrapper.Type.SD_CARD.getPath());
		} else if (INTENT_ACTION_NOTIFY_USB_SLOT_INFO.equals(actionName)) {
			onNotifyMediaSlotInfo(intent, MediaControllerWrapper.Type.USB_MEMORY.getPath());
		} else if (INTENT_ACTION_LED_WRITE.equals(actionName)) {
			onLedWrite(intent);
		} else if (INTENT_ACTION_TWIN_LED_WRITE.equals(actionName)) {
			onTwinLedWrite(intent);
		} else if (INTENT_ACTION_GET_MEDIA_STATE.equals(actionName)) {
			onGetMediaState(intent);
		} else if (INTENT_ACTION_CHANGE_MOUNT_TARGET.equals(actionName)) {
			onChangeMountTarget(intent);
		} else if (INTENT_ACTION_APL_STATE_PANEL_ERROR.equals(actionName)) {
			onGetAplStatePanelError();
		} else if(INTENT_ACTION_GET_CTL_RAMDISK_AVAILABILITY.equals(actionName)){
			onGetCtlRamdiskAvailability();
		} else if(INTENT_ACTION_GET_CTL_HDD_AVAILABILITY.equals(actionName)){
			onGetCtlHddAvailability();
		} else if (INTENT_ACTION_NOTIFY_PACKAGE_UPDATE_START.equals(actionName)) {
			notifyPackageUpdateStart();
		} else if (INTENT_ACTION_NOTIFY_PACKAGE_UPDATE_END.equals(actionName)) {
			notifyPackageUpdateEnd();
		} else if(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK.equals(actionName)){
			onHighSpeedControllerCommunicationAvailabilityAsk(intent);
		} else if(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_TERMINATION.equals(actionName)){
			onHighSpeedControllerCommunicationTermination(intent);
		} else if(INTENT_ACTION_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_RESULT.equals(actionName)){
			onHighSpeedControllerCommunicationForcedTerminationResult(intent);
		} else if (INTENT_ACTION_NOTIFY_LOGOUT_START.equals(actionName)) {
			onNotifyLogoutStart();
		} else if (INTENT_ACTION_LOGOUT_ASK.equals(actionName)) {
			onLogoutAsk(intent);
		} else if (INTENT_ACTION_LOGOUT_RESULT.equals(actionName)) {
			onLogoutResult(intent);
		} else if (INTENT_ACTION_CER_STATE.equals(actionName)) {
			onCerState(intent);
		} else if (INTENT_ACTION_NOTIFY_NOTIFY_SUPPRESS_SLEEP.equals(actionName)) {
			onNotifySuppressSleep(intent);
		} else if (INTENT_ACTION_UNSUPPORTED_USB_DEVICE_INFO.equals(actionName)) {
			onUnsupportedUsbDeviceInfo(intent);
		} else if (INTENT_ACTION_UNSUPPORTED_USB_DEVICE_CONNECTION.equals(actionName)) {
			onUnsupportedUsbDeviceConnection(intent);
		} else if (INTENT_ACTION_FAILED_ENUMERATION_USB_DEVICE_CONNECTION.equals(actionName)) {
			onFailedEnumerationUsbDeviceConnection(intent);
		} else if (INTENT_ACTION_SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION.equals(actionName)) {
			onSkipUsbMassStorageDeviceConnection(intent);
		} else if (INTENT_ACTION_SET_DISABLE_DISP_CHANGE.equals(actionName)) {
			onSetDisableDispChange(intent);
		} else if (INTENT_ACTION_GET_DISABLE_DISP_CHANGE.equals(actionName)) {
			onGetDisableDispChange(intent);
		} else if (INTENT_ACTION_GET_RESOURCE_DETAIL.equals(actionName)) {
			onGetResourceDetail(intent);
		} else if (INTENT_ACTION_PRE_TOUCH_STOP_BUTTON.equals(actionName)) {
			onJobStopKeyPressed(intent);
		} else if (INTENT_ACTION_OVERLAY_REGISTER.equals(actionName)) {
			onOverlayRegister(intent);
		} else if (INTENT_ACTION_OVERLAY_UNREGISTER.equals(actionName)) {
			onOverlayUnregister(intent);
		} else if (INTENT_ACTION_OVERLAY_SYSTEM_REGISTER.equals(actionName)) {
			onOverlaySystemRegister(intent);
		} else if (INTENT_ACTION_OVERLAY_SYSTEM_UNREGISTER.equals(actionName)) {
			onOverlaySystemUnregister(intent);
		} else if (INTENT_ACTION_SAVE_DEBUG_LOG.equals(actionName)) {
			onSaveDebugLog(intent);
		} else if (INTENT_ACTION_GET_EMMC_ERASED_BLOCK_COUNT.equals(actionName)) {
			onGetEmmcErasedBlockCount(intent);
		} else if (INTENT_ACTION_NOTIFY_SEND_OCSREADY.equals(actionName)) {
			onOcsReadySent();
		} else if (INTENT_ACTION_HARD_KEY_INFO.equals(actionName)) {
			onHardKeyInfo(intent);
		} else if (INTENT_ACTION_SEND_KEY_EVENT.equals(actionName)) {
			onSendKeyEvent(intent);
		} else if (INTENT_ACTION_DRAWING_SHUTDOWN_WINDOW.equals(actionName)) {
			onShutdownWindowDisplayed();
		} else if (INTENT_ACTION_NOTIFY_EMERGENCY_WINDOW_PAINT.equals(actionName)) {
			onDrawScReceived(intent);
		} else if (INTENT_ACTIN_PRESSED_STOP_BUTTON.equals(actionName)) {
			onKeyStopInfo(intent);
		} else if (INTENT_ACTION_MONITOR_SERVICE_STATE_ASK.equals(actionName)){
			onMonitorServiceStateAsk();
		} else if (INTENT_ACTION_SET_LOGTRACE_CONTROL.equals(actionName)) {
			onSetLogtraceControl(intent);
		} else if (INTENT_ACTION_PRESSED_MEDIA_BUTTON.equals(actionName)) {
			onPressedMediaButton();
		} else if (INTENT_ACTION_NOTIFY_CONNECT_ERROR.equals(actionName)) {
			onNotifyConnectError(intent);
		} else if (INTENT_ACTION_SET_PANEL_STATE_ON_ACK.equals(actionName)) {
			onSetPanelStateOnAck(intent);
		} else if(INTENT_ACTION_NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE.equals(actionName)) {
			notifyTemporarilyWirelessSettingsEnable(intent);
		} else if (INTENT_ACTION_UNIT_BOOT_SHUTDOWN_REQUEST.equals(actionName)) {
			onUnitBootShutdownRequest(intent);
		} else {
			Log.w(TAG_RECEIVER, "Unknown action name[" + actionName +"]");
		}
	}

	/**
	 * Carries no data; the event only signals that the top icon was registered.
	 */
	private void onTopMfpiconRegisted() {
		EventTopMfpiconRegisted event = new EventTopMfpiconRegisted() ;
		mApplicationManager.recvTopMfpiconRegisted(event) ;
	}

	private void onTouchEnergySaveButton() {
		EventTouchEnergySaveButton event = new EventTouchEnergySaveButton() ;
		mApplicationManager.recvTouchEnergySaveButton(event) ;
	}

	/**
	 * LCD_STATE is an index into mIntentExtraValueControllerLcdStateLcdState, so 1 gives ON and 0
	 * gives OFF, while a missing extra reads -1 and is logged and dropped.
	 */
	private void onControllerLcdState(Intent intent) {
		EventControllerLcdState event ;
		int lcdState = intent.getIntExtra(INTENT_EXTRA_KEY_CONTROLLER_LCD_STATE_LCD_STATE, INTENT_EXTRA_ILLEGA_VALUE_INT) ;
		if( lcdState < 0 || mIntentExtraValueControllerLcdStateLcdState.size() <= lcdState ) {
			Log.e(TAG_RECEIVER, INTENT_EXTRA_KEY_CONTROLLER_LCD_STATE_LCD_STATE + " is unknown(" + lcdState + ")]");
			return  ;
		}
		event = new EventControllerLcdState(mIntentExtraValueControllerLcdStateLcdState.get(lcdState)) ;
		Log.i(TAG_RECEIVER, event + "");
		mApplicationManager.recvControllerLcdState(event) ;
	}

	/**
	 * Same index decoding as the LCD state; for example SYS_PWR_STATE 4 gives REBOOT and the event
	 * goes to recvSystemPowermodeState.
	 */
	private void onSystemPowermodeState(Intent intent) {
		EventSystemPowermodeState event ;
		int sysPwrState = intent.getIntExtra(INTENT_EXTRA_KEY_SYSTEM_POWERMODE_STATE_SYS_PWR_STATE, INTENT_EXTRA_ILLEGA_VALUE_INT) ;
		if( sysPwrState < 0 || mIntentExtraValueSystemPowermodeStateSysPwrState.size() <= sysPwrState ) {
			Log.e(TAG_RECEIVER, INTENT_EXTRA_KEY_SYSTEM_POWERMODE_STATE_SYS_PWR_STATE + " is unknown(" + sysPwrState + ")" ) ;
			return  ;
		}
		event = new EventSystemPowermodeState(mIntentExtraValueSystemPowermodeStateSysPwrState.get(sysPwrState)) ;
		Log.i(TAG_RECEIVER, event + "");
		mApplicationManager.recvSystemPowermodeState(event) ;
	}

	/**
	 * Answers through the ordered-broadcast result: code 0 when accepted, or -1 with FAIL_REASON
	 * in the result extras. Parameters are checked first, and the manager is asked only when both
	 * the name and STATE pass.
	 */
	private void onPanelStateRequest(Intent intent) {
		// All parameter checks run before deciding, so a bad name and a bad STATE both log, but
		// the reply gives only reason 0.
		boolean isIlligalParam = false;
		Bundle resultExtras = getResultExtras(true);
		String appliName = intent.getStringExtra(INTENT_EXTRA_KEY_PANEL_STATE_REQUEST_REQUEST_APPLI_NAME) ;
		int     state        = intent.getIntExtra(INTENT_EXTRA_KEY_PANEL_STATE_REQUEST_STATE, -1);
		Log.i(TAG_RECEIVER, "PanelStateRequest: REQUEST_APPLI_NAME="+appliName + "   STATE="+state);

		if (appliName == null) {
			Log.e(TAG_RECEIVER, "REQUEST_APPLI_NAME is null");
			isIlligalParam = true;
		} else if (appliName.isEmpty()) {
			Log.e(TAG_RECEIVER, "REQUEST_APPLI_NAME is Empty");
			isIlligalParam = true;
		}
		// STATE must be exactly 0; the -1 default makes a missing extra fail here too.
		if (state != 0) {
			Log.e(TAG_RECEIVER, "STATE is illegal :"+state);
			isIlligalParam = true;
		}

		if (isIlligalParam) {
			setResultCode(INTENT_PANEL_STATE_REQUEST_RESULT_CODE_NG);
			resultExtras.putInt(INTENT_EXTRA_KEY_PANEL_STATE_REQUEST_FAIL_REASON,
					INTENT_EXTRA_VALUE_PANEL_STATE_REQUEST_FAIL_REASON_ILLEGAL_PARAM);
		} else {
			// Start with OK and no reason; a manager answer outside the three known cases keeps
			// code 0 and reason -1.
			int returnResultCode = INTENT_PANEL_STATE_REQUEST_RESULT_CODE_OK;
			int reason = -1;

			PowerPanelServer.PanelStateRequestResult eResPanelStateRequest = mApplicationManager.recvPanelStateRequest();
			Log.i(TAG_RECEIVER, "recvPanelStateRequest: eResPanelStateRequest="+eResPanelStateRequest );
			// For example ALREADY_LCD_ON gives code -1 with FAIL_REASON 1, and NOT_ACCEPT_LCD_ON
			// gives code -1 with FAIL_REASON 3.
			switch (eResPanelStateRequest) {
				case LCD_ON_EXEC:
					returnResultCode = INTENT_PANEL_STATE_REQUEST_RESULT_CODE_OK;
					break;

				case ALREADY_LCD_ON:
					returnResultCode = INTENT_PANEL_STATE_REQUEST_RESULT_CODE_NG;
					reason = INTENT_EXTRA_VALUE_PANEL_STATE_REQUEST_FAIL_REASON_ALREADY_LCD_ON;
					break;

				case NOT_ACCEPT_LCD_ON:
					returnResultCode = INTENT_PANEL_STATE_REQUEST_RESULT_CODE_NG;
					reason = INTENT_EXTRA_VALUE_PANEL_STATE_REQUEST_FAIL_REASON_NOT_ACCEPTED;
					break;

				default:
					Log.e(TAG_RECEIVER, "unknown ResPanelStateRequest:" + eResPanelStateRequest);
					break;
			}
			setResultCode(returnResultCode);
			// FAIL_REASON is written only with code -1, so an accepted request leaves the result
			// extras without it.
			if (INTENT_PANEL_STATE_REQUEST_RESULT_CODE_NG == returnResultCode) {
				resultExtras.putInt(INTENT_EXTRA_KEY_PANEL_STATE_REQUEST_FAIL_REASON, reason);
			}

			Log.i(TAG_RECEIVER, "PanelStateRequest result : code="+returnResultCode+", reason="+reason);
		}
	}


	/**
	 * Requires a non-empty APPLI_NAME and a PANEL_STATE index from 0 to 2; READY defaults to true
	 * when absent, so a sender that omits it reports the panel as ready.
	 */
	private void onPanelStateReady(Intent intent) {
		String appliName = intent.getStringExtra(INTENT_EXTRA_KEY_PANEL_STATE_READY_APPL_NAME) ;
		if (appliName == null) {
			Log.e(TAG_RECEIVER, "APPLI_NAME is null");
		} else if (appliName.isEmpty()) {
			Log.e(TAG_RECEIVER, "APPLI_NAME is Empty");
		} else {
			int     panelStateVal = intent.getIntExtra(INTENT_EXTRA_KEY_PANEL_STATE_READY_PANEL_STATE, INTENT_EXTRA_ILLEGA_VALUE_INT);
			if (panelStateVal < 0 || mIntentExtraValuePanelStateReadyPanelState.size() <= panelStateVal) {
				Log.e(TAG_RECEIVER, INTENT_EXTRA_KEY_PANEL_STATE_READY_PANEL_STATE + " is unknown(" + panelStateVal + ")");
			} else {
				PowerPanelServer.PanelState panelState = mIntentExtraValuePanelStateReadyPanelState.get(panelStateVal);
				boolean     ready           = intent.getBooleanExtra(INTENT_EXTRA_KEY_PANEL_STATE_READY_READY, true);

				EventPanelStateReady event = new EventPanelStateReady(appliName, panelState, ready);
				Log.i(TAG_RECEIVER, event + "");

				mApplicationManager.recvPanelStateReady(event);
			}
		}
	}

	/**
	 * Maps the manager's panel state back to the same 0, 1, 2 numbering used by PANEL_STATE_READY,
	 * and sends it to the named app through the manager instead of result extras.
	 */
	private void onGetPanelState(Intent intent) {
		String appliName = intent.getStringExtra(INTENT_EXTRA_KEY_GET_PANEL_STATE_APPLI_NAME) ;
		if (TextUtils.isEmpty(appliName)) {
			Log.e(TAG_RECEIVER, INTENT_EXTRA_KEY_GET_PANEL_STATE_APPLI_NAME + " is " + appliName);
		} else {
			PowerPanelServer.PanelState panelState = mApplicationManager.recvGetPanelState();
			// 0:LCD_ON 1:LCD_OFF 2:SLEEP
			int panelStateVal = 0;
			// A state other than the three listed keeps the initial value 0, so it is reported as
			// LCD_ON.
			switch (panelState) {
				case LCD_ON:
					panelStateVal = 0;
					break;
				case LCD_OFF:
					panelStateVal = 1;
					break;
				case SLEEP:
					panelStateVal = 2;
					break;
				default:
					Log.e(TAG_RECEIVER, "PanelState is unknown(" + panelState + ")");
					break;
			}
			mApplicationManager.sendGetPanelStateResult(appliName, panelStateVal);
		}
	}

	/**
	 * Decides whether a controller power state request is accepted, then either forwards it to the
	 * manager or reports why not. Ordered broadcasts get the answer in the result code and extras,
	 * one-way ones through sendControllerStateRequestOneWayRes.
	 */
	private void onControllerStateRequest(Intent intent) {
		// Checks run one after another and each failure overwrites requestFailReason, so the last
		// failing check decides the reported reason.
		boolean isRequestReceived = true;
		int requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_UNKNOWN;
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_REQUEST_APPLI_NAME) ;
		if (appName == null) {
			Log.e(TAG_RECEIVER, "REQUEST_APPLI_NAME is null");
			isRequestReceived = false;
			requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ILLEGAL_PARAM;
		} else if (appName.isEmpty()) {
			Log.e(TAG_RECEIVER, "REQUEST_APPLI_NAME is Empty");
			isRequestReceived = false;
			requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ILLEGAL_PARAM;
		}
		int stateVal = intent.getIntExtra(INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_STATE, INTENT_EXTRA_ILLEGA_VALUE_INT) ;
		EventControllerStateRequest.State state = null;
		// STATE is an index into mIntentExtraValueControllerStateRequestState; a missing extra
		// reads -1 and is rejected with reason 0.
		if (stateVal < 0 || mIntentExtraValueControllerStateRequestState.size() <= stateVal ) {
			Log.e(TAG_RECEIVER, INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_STATE + " is unknown(" + stateVal + ")") ;
			isRequestReceived = false;
			requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ILLEGAL_PARAM;
		} else {
			state = mIntentExtraValueControllerStateRequestState.get(stateVal);
			// The request is compared with the current controller power mode so that asking for a
			// state already in effect is refused with reason 1 instead of being forwarded.
			PowerModeListener.ControllerPowerMode controllerPowerMode = mApplicationManager.getNowPowerMode();
			switch (state) {
				case STANBY:
					// STANBY is refused only when the controller is already in STANBY; for example
					// STATE 1 while in STANBY gives code -1 with FAIL_REASON 1 on an ordered
					// broadcast.
					switch (controllerPowerMode) {
						case STANBY:
							Log.w(TAG_RECEIVER, "Already Requested state : Request[" + state + "], Now[" + controllerPowerMode + "]");
							isRequestReceived = false;
							requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ALREADY_REQUESTED_STATE;
							break;
						case HEATER_OFF:
						case NIGHT__OR__NIGHT_PRINT:
						case STR:
						case ENGINE_OFF:
						default:
							break;
					}
					break;
				case OPE_ON:
					// OPE_ON is refused while the controller is in STANBY or HEATER_OFF, and
					// passed on from night, STR or engine off.
					switch (controllerPowerMode) {
						case STANBY:
						case HEATER_OFF:
							Log.w(TAG_RECEIVER, "Already Requested state : Request[" + state + "], Now[" + controllerPowerMode + "]");
							isRequestReceived = false;
							requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ALREADY_REQUESTED_STATE;
							break;
						case NIGHT__OR__NIGHT_PRINT:
						case STR:
						case ENGINE_OFF:
						default:
							break;
					}
					break;
				case HEATER_OFF:
					// A HEATER_OFF request follows the same rule as OPE_ON: refused in STANBY or
					// HEATER_OFF.
					switch (controllerPowerMode) {
						case STANBY:
						case HEATER_OFF:
							Log.w(TAG_RECEIVER, "Already Requested state : Request[" + state + "], Now[" + controllerPowerMode + "]");
							isRequestReceived = false;
							requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ALREADY_REQUESTED_STATE;
							break;
						case NIGHT__OR__NIGHT_PRINT:
						case STR:
						case ENGINE_OFF:
						default:
							break;
					}
					break;
				case NIGHT:
					switch (controllerPowerMode) {
						case NIGHT__OR__NIGHT_PRINT:
						case ENGINE_OFF:
						case STR:
							Log.w(TAG_RECEIVER, "Already Requested state : Request[" + state + "], Now[" + controllerPowerMode + "]");
							isRequestReceived = false;
							requestFailReason = INTENT_EXTRA_VALUE_CONTROLLER_STATE_REQUEST_FAIL_REASON_ALREADY_REQUESTED_STATE;
							break;
						case HEATER_OFF:
						case STANBY:
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

		// The event is built only when every check passed, so state is never null here.
		if (isRequestReceived) {
			EventControllerStateRequest event = new EventControllerStateRequest(mApplicationManager, appName, state);
			Log.i(TAG_RECEIVER, event + "");
			mApplicationManager.recvControllerStateRequest(event);
			if (isOrderedBroadcast()) {
				// ordered broadcastの返値はセットすることで通知されます。
				setResultCode(0);
			} else {
				// A one-way request without REQUEST_ID is answered with ID -1.
				int requestId = intent.getIntExtra(INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_ONE_WAY_REQUEST_ID, -1) ;
				mApplicationManager.sendControllerStateRequestOneWayRes(appName, requestId, isRequestReceived, requestFailReason);
			}
		} else {
			Log.i(TAG_RECEIVER, "Fail : " + requestFailReason);
			// FAIL_REASON is set before the code so that an ordered sender reading code -1 always
			// finds the reason beside it.
			if (isOrderedBroadcast()) {
				getResultExtras(true).putInt(INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_FAIL_REASON, requestFailReason);
				// ordered broadcastの返値はセットすることで通知されます。
				setResultCode(-1);
			} else {
				int requestId = intent.getIntExtra(INTENT_EXTRA_KEY_CONTROLLER_STATE_REQUEST_ONE_WAY_REQUEST_ID, -1) ;
				mApplicationManager.sendControllerStateRequestOneWayRes(appName, requestId, isRequestReceived, requestFailReason);
			}
		}
	}

	/**
	 * A missing or empty REQUEST_APPLI_NAME drops the request with only a log entry; no result
	 * code is set either way.
	 */
	private void onPowerOnHdd(Intent intent) {
		boolean isRequestReceived = true;
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_POWER_ON_HDD_REQUEST_APPLI_NAME) ;
		if (appName == null) {
			Log.e(TAG_RECEIVER, "REQUEST_APPLI_NAME is null");
			isRequestReceived = false;
		} else if (appName.isEmpty()) {
			Log.e(TAG_RECEIVER, "REQUEST_APPLI_NAME is Empty");
			isRequestReceived = false;
		}

		if (isRequestReceived) {
			EventPowerOnHdd event = new EventPowerOnHdd(appName);
			Log.i(TAG_RECEIVER, event + "");
			mApplicationManager.recvPowerOnHdd(event);
		}
	}

	/**
	 * The intent carries nothing that is read; the request goes straight to the manager.
	 */
	private void onColdBootOnce(Intent intent) {
		mApplicationManager.requestColdBootOnce();
	}

	private void onEngineOffTop() {
		Log.i(TAG_RECEIVER, "Receive EngineOffTop");
		EventEngineOffTop event = new EventEngineOffTop();
		mApplicationManager.recvEngineOffTop(event);
	}

	private void onOcsSuppressInfo() {
		EventOcsSuppressInfo event = new EventOcsSuppressInfo() ;
		mApplicationManager.recvOcsSuppressInfo(event) ;
	}

	private void onNotifyWaitingControllerReboot(Intent intent) {
		Log.i(TAG_RECEIVER, "onNotifyWaitingControllerReboot");
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_NOTIFY_WAITING_CONTROLLER_REBOOT_APPLI_NAME);
		Log.i(TAG_RECEIVER, "    appName [" + appName + "]");
		EventNotifyWaitingControllerReboot event = new EventNotifyWaitingControllerReboot(appName);
		mApplicationManager.recvNotifyWaitingControllerReboot(event);
	}

	/**
	 * Stores the component name in the manager, where onCurrentAppliAsk later reads it back; the
	 * requesting app name is only logged.
	 */
	private void onStartActivtyInfo(Intent intent){
		ComponentName compName = intent.getParcelableExtra(INTENT_EXTRA_KEY_COMPONENT_NAME);
		String reqAppName = intent.getStringExtra(INTENT_EXTRA_KEY_START_ACTIVTY_INFO_REQUEST_APPLI_NAME);
		Log.i(TAG_RECEIVER, "recv compName["+compName+"] reqAppName["+reqAppName+"]");

		mApplicationManager.setStartActivityInfo(compName);
	}

	/**
	 * getResultExtras(true) creates the extras map when none exists; the stored component name is
	 * returned under result, and may be null if none was stored.
	 */
	private void onCurrentAppliAsk(Intent intent) {
		Bundle resultExtras = getResultExtras(true);
		if ( resultExtras == null ) {
			Log.w(TAG_RECEIVER, "    ERR : extras is null");
			return ;
		}

		ComponentName compName = mApplicationManager.getStartActivityInfo();
		Log.i(TAG_RECEIVER, "onCurrentAppliAsk : out param [compName="+compName+"]");
		resultExtras.putParcelable(INTENT_EXTRA_KEY_RESULT, compName);
	}

	/**
	 * Copies every extra into a map with getStringExtra, so an extra that is not a String arrives
	 * in the map as null.
	 */
	private void onDispCheetahHome(Intent intent){
		Bundle bundle = intent.getExtras();
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : bundle.keySet()) {
			String val = intent.getStringExtra(key);
			Log.i(TAG_RECEIVER, "key[" + key + "] val[" + val + "]");
			map.put(key, val);
		}

		EventDispCheetahHome event = new EventDispCheetahHome(map);
		mApplicationManager.recvDispCheetahHome(event);
	}

	/**
	 * Returns the manager's specialty display flag in the ordered-broadcast result.
	 */
	private void onGetSpecialtyDispState(){
		Bundle resultExtras = getResultExtras(true);
		if ( resultExtras == null ) {
			Log.w(TAG_RECEIVER, "    ERR : extras is null");
			return ;
		}

		boolean show = mApplicationManager.getSpecialtyDisp();
		Log.i(TAG_RECEIVER, "GetSpecialtyDispState : out param [show="+show+"]");
		resultExtras.putBoolean(INTENT_EXTRA_KEY_SPECIALTY_DISP_STATE, show);
	}

	/**
	 * Forwards the display name and SHOW flag unchanged; SHOW defaults to false.
	 */
	private void onUpdatedDisplay(Intent intent){
		String displayName = intent.getStringExtra(INTENT_EXTRA_KEY_UPDATED_DISPLAY_DISPLAY_NAME);
		boolean show = intent.getBooleanExtra(INTENT_EXTRA_KEY_UPDATED_DISPLAY_SHOW, false);
		Log.i(TAG_RECEIVER, "Receive UpdateDisplay[displayName="+displayName + ", show="+show+"]");
		mApplicationManager.recvUpdateDisplay(displayName, show);
	}

	/**
	 * The kind string is passed through without checking it against the eco, weekly_clear or
	 * media_conflict values.
	 */
	private void onDispAnnounce(Intent intent){
		String kind = intent.getStringExtra(INTENT_EXTRA_KEY_ANNOUNCE_KIND);
		boolean show = intent.getBooleanExtra(INTENT_EXTRA_KEY_ANNOUNCE_SHOW, false);
		Log.i(TAG_RECEIVER, "Receive DispAnnounce[kind="+kind + ", show="+show+"]");
		mApplicationManager.setAnnounceDisp(kind, show);
	}

	/**
	 * Serves both the pre-info and the info action; SHOW defaults to false.
	 */
	private void onDispStateInfo(Intent intent){
		String kind = intent.getStringExtra(INTENT_EXTRA_KEY_STATE_INFO_KIND);
		boolean show = intent.getBooleanExtra(INTENT_EXTRA_KEY_STATE_INFO_SHOW, false);
		Log.i(TAG_RECEIVER, "Receive DispStateInfo[kind="+kind + ", show="+show+"]");
		mApplicationManager.setStateInfoDisp(kind, show);
	}

	/**
	 * Ignores the intent's extras and builds a fixed reset record: mode SYSTEM_RESET, not an
	 * interrupt, owned by the launcher.
	 */
	private void onSystemReset(Intent intent){
		Log.i(TAG_RECEIVER, "Receive SystemReset from Launcher");

		SystemResetInfo info = new SystemResetInfo();
		info.setModeRaw(SystemResetInfo.Mode.SYSTEM_RESET.getId());
		info.setInterrupt(SystemResetInfo.Interrupt.NOT_INTERRUPT.getId());

		mApplicationManager.recvCheetahSystemResetInfo(new EventSystemResetInfo(info, EventSystemResetInfo.Owner.LAUNCHER));
	}

	/**
	 * Raises a panel touch with KeyCode.DUMMY, so only the UP or DOWN state matters; for example
	 * flag 1 gives a DOWN touch.
	 */
	private void onSendKeycodeState(Intent intent) {
		Log.i(TAG_RECEIVER, "Receive SendKeycodeState");
		EventPanelTouch.State eventKeycodeState;
		int flag = intent.getIntExtra(INTENT_EXTRA_KEY_SEND_KEYCODE_STATE_FLAG, INTENT_EXTRA_ILLEGA_VALUE_INT);
		if (flag < 0 || mIntentExtraValueSendKeycodeStateFlag.size() <= flag) {
			Log.e(TAG_RECEIVER, "flag is nuknown(" + flag + ")");
		} else {
			eventKeycodeState =  mIntentExtraValueSendKeycodeStateFlag.get(flag);

			Log.i(TAG_RECEIVER, "flag["+eventKeycodeState+"("+flag+")]");
			EventPanelTouch event = new EventPanelTouch(EventPanelTouch.KeyCode.DUMMY, eventKeycodeState);
			mApplicationManager.onPanelTouch(event);
		}
	}

	/**
	 * An empty or missing app name is logged and nothing is forwarded.
	 */
	private void onResetOriginalPanelOffTimer(Intent intent) {
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_RESET_ORIGINAL_PANEL_OFF_TIMER_APPLI_NAME);
		if (TextUtils.isEmpty(appName)) {
			Log.e(TAG_RECEIVER, "app is " + appName);
		} else {
			Log.i(TAG_RECEIVER, "ResetOriginalPanelOffTimer[" + appName + "]");
			mApplicationManager.onResetOriginalPanelOffTimer(new EventResetOriginalPanelOffTimer(appName));
		}
	}

	/**
	 * The owner force transition and its cancel carry no extras.
	 */
	private void onAdvopOwnerForceTransition() {
		Log.i(TAG_RECEIVER, "Receive AdvopOwnerForceTransition");
		mApplicationManager.recvAdvopOwnerForceTransition();
	}

	private void onCancelAdvopOwnerForceTransition() {
		Log.i(TAG_RECEIVER, "Receive CancelAdvopOwnerForceTransition");
		mApplicationManager.recvCancelAdvopOwnerForceTransition();
	}

	/**
	 * The extra key defaults to the SD one and switches to the USB one only when the path equals
	 * the USB memory path.
	 */
	private void onNotifyMediaSlotInfo(Intent intent, String mediaPath) {
		String extraKey = INTENT_EXTRA_KEY_SD_SLOT_INFO;
		if (MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
			extraKey = INTENT_EXTRA_KEY_USB_SLOT_INFO;
		}
		boolean enable = intent.getBooleanExtra(extraKey, false);
		Log.i(TAG_RECEIVER, "Receive NotifyMediaSlotInfo[mediaPath=" + mediaPath + ", enable=" + enable + "]");
		EventNotifyMediaSlotInfo eventNotifyMediaSlotInfo = new EventNotifyMediaSlotInfo(mediaPath, enable);
		mApplicationManager.recvNotifyMediaSlotInfo(eventNotifyMediaSlotInfo);

	}

	/**
	 * Validates the raw values before converting them, so the conversions below run only on values
	 * already known to convert.
	 */
	private void onLedWrite(Intent intent) {
		Log.i(TAG_RECEIVER,"onLedWrite");
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_APPLI_NAME);
		int ledNo = intent.getIntExtra(INTENT_EXTRA_KEY_LED_NO, -1) ;
		int ctrlFlg = intent.getIntExtra(INTENT_EXTRA_KEY_CTRL_FLAG, -1) ;
		Log.i(TAG_RECEIVER,"    appName ["+appName+"]");
		Log.i(TAG_RECEIVER,"    ledNo   ["+ledNo+"]");
		Log.i(TAG_RECEIVER,"    ctrlFlag["+ctrlFlg+"]");
		if ( !isLedWriteCorrectArg(appName, ledNo, ctrlFlg) ) {
			Log.w(TAG_RECEIVER, "ERR : Illegal param");
			return ;
		}

		// パラメータチェックエラーでない前提
		LedNo        lNo = LedNo.convLedType(ledNo);
		LedCtrlFlag  lFlg = LedCtrlFlag.convCtrlFlag(ctrlFlg);
		EventLedWrite event = new EventLedWrite();
		event.setAppName(appName);
		event.setLedNo(lNo);
		event.setCtrlFlag(lFlg);
		mApplicationManager.recvLedWrite(event);

	}

	/**
	 * Uses the conversions themselves as the check: an IllegalArgumentException from either means
	 * a bad value. A null app name also fails, though both conversions are still tried.
	 */
	private boolean isLedWriteCorrectArg(String appName, int ledNoRawVal, int ctrlFlgRawVal) {
		boolean isCorrect = true;
		if (appName == null) {
			isCorrect = false;
		}
		try {
			LedNo.convLedType(ledNoRawVal);
			LedCtrlFlag.convCtrlFlag(ctrlFlgRawVal);
		} catch (IllegalArgumentException e) {
			isCorrect = false;
			e.printStackTrace();
		}

		return isCorrect;
	}

	/**
	 * Reads the same keys as LED_WRITE but passes them to the twin LED types.
	 */
	private void onTwinLedWrite(Intent intent) {
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_APPLI_NAME);
		int ledNo = intent.getIntExtra(INTENT_EXTRA_KEY_LED_NO, -1) ;
		int ctrlFlg = intent.getIntExtra(INTENT_EXTRA_KEY_CTRL_FLAG, -1) ;
		Log.i(TAG_RECEIVER,"onTwinLedWrite[appName="+appName + ", ledNo="+ledNo+", ctrlFlag="+ctrlFlg+"]");
		if (!isTwinLedWriteCorrectArg(appName, ledNo, ctrlFlg)) {
			Log.w(TAG_RECEIVER, "ERR : Illegal param");
			return ;
		}
		TwinLedNo        lNo = TwinLedNo.convLedType(ledNo);
		TwinLedCtrlFlag  lFlg = TwinLedCtrlFlag.convCtrlFlag(ctrlFlg);
		EventTwinLedWrite event = new EventTwinLedWrite();
		event.setAppName(appName);
		event.setLedNo(lNo);
		event.setCtrlFlag(lFlg);
		mApplicationManager.recvTwinLedWrite(event);
	}

	/**
	 * Returns true for every input, so onTwinLedWrite hands raw LED_NO and CTRL_FLAG values
	 * straight to TwinLedNo.convLedType and TwinLedCtrlFlag.convCtrlFlag; any range handling rests
	 * with those conversions.
	 */
	private boolean isTwinLedWriteCorrectArg(String appName, int ledNoRawVal, int ctrlFlgRawVal) {
		// パラメータチェックは行わない
		return true;
	}

	/**
	 * Fills four result extras for SD or USB media; with a bad MEDIA_TYPE none are written and the
	 * sender gets whatever the result extras already held.
	 */
	private void onGetMediaState(Intent intent) {
		Bundle resultExtras = getResultExtras(true);
		if ( resultExtras == null ) {
			Log.w(TAG_RECEIVER, "onGetMediaState ERR : extras is null");
			return ;
		}

		int mediaType = intent.getIntExtra(INTENT_EXTRA_KEY_MEDIA_TYPE, -1);
		Log.i(TAG_RECEIVER,"onGetMediaState[mediaType=" + mediaType + "]");

		// MEDIA_TYPE取得
		MediaControllerWrapper.Type inputMediaType = null;
		switch (mediaType) {
			case INTENT_EXTRA_VALUE_MEDIA_TYPE_SD:		// SD 0
				inputMediaType = MediaControllerWrapper.Type.SD_CARD;
				break;

			case INTENT_EXTRA_VALUE_MEDIA_TYPE_USB:		// USB 1
				inputMediaType = MediaControllerWrapper.Type.USB_MEMORY;
				break;

			default:		// Illigal parameter
				Log.w(TAG_RECEIVER, "ERR : Illegal param mediaType=" + mediaType);
				return ;
		}

		// MOUNT_STATE取得
		int mountState = INTENT_EXTRA_VALUE_MOUNT_STATE_UNMOUNTED;			// 0 none_mounted
		// Any of the three mounted states reports 1; attached, mounting, changing or other states
		// report 0.
		PanelFacade.MediaMountState internalMountState = mApplicationManager.getMountState(inputMediaType);
		if (internalMountState == PanelFacade.MediaMountState.MOUNTED_CHEETAH
			|| internalMountState == PanelFacade.MediaMountState.MOUNTED_GW
			|| internalMountState == PanelFacade.MediaMountState.NG_MOUNTED_CHEETAH) {
			// NG_MOUNTED_CHEETAHもマウント済み
			mountState = INTENT_EXTRA_VALUE_MOUNT_STATE_MOUNTED;			// 1 mounted
		}
		resultExtras.putInt(INTENT_EXTRA_KEY_MOUNT_STATE, mountState);

		// MOUNT_TARGET取得
		int mountTarget = INTENT_EXTRA_VALUE_MOUNT_TARGET_CHEETAH;			// 0 cheetah
		// Only the GW user maps to 1; every other value, including null, reports the cheetah
		// target 0.
		MediaUsedByType internalMountTarget = mApplicationManager.getMountTarget(inputMediaType);
		if (internalMountTarget == MediaUsedByType.GW) {
			mountTarget = INTENT_EXTRA_VALUE_MOUNT_TARGET_GW;				// 1 gw
		}
		resultExtras.putInt(INTENT_EXTRA_KEY_MOUNT_TARGET, mountTarget);

		// MEDIA_PATH取得
		String mediaPath = mApplicationManager.getMediaPath(inputMediaType);
		resultExtras.putString(INTENT_EXTRA_KEY_MEDIA_PATH, mediaPath);

		// STORAGE_STATE取得
		String storageState = mApplicationManager.getStorageState(inputMediaType);
		resultExtras.putString(INTENT_EXTRA_KEY_STORAGE_STATE, storageState);

		Log.i(TAG_RECEIVER,"    Out mountState=" + mountState + ", mountTarget=" + mountTarget + ", mediaPath=" + mediaPath + ", storageState=" + storageState);
	}

	/**
	 * Validates the app name, MEDIA_TYPE and MOUNT_TARGET in that order, stopping at the first bad
	 * one with RESULT 4, then decides from the current mount state whether to switch.
	 */
	private void onChangeMountTarget(Intent intent) {
		Bundle resultExtras = getResultExtras(true);
		if ( resultExtras == null ) {
			Log.w(TAG_RECEIVER, "onChangeMountTarget ERR : extras is null");
			return ;
		}

		// REQUEST_APPLI_NAME取得
		String appname = intent.getStringExtra(INTENT_EXTRA_KEY_REQUEST_APPLI_NAME);
		// Same rule as TextUtils.isEmpty: a null or empty name is a bad parameter.
		if (appname == null || "".equals(appname)) {
			resultExtras.putInt(INTENT_EXTRA_KEY_CHANGE_MOUNT_TARGET_RESULT, INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_ILLIGAL_PRAM);
			Log.e(TAG_RECEIVER, "Illegal param appname is null or empty.");
			return ;
		}
		Log.i(TAG_RECEIVER,"onChangeMountTarget[appname=" + appname + "]");

		// MEDIA_TYPE取得
		int mediaType = intent.getIntExtra(INTENT_EXTRA_KEY_MEDIA_TYPE, -1);
		Log.i(TAG_RECEIVER,"onChangeMountTarget[mediaType=" + mediaType + "]");
		MediaControllerWrapper.Type inputMediaType = null;
		switch (mediaType) {
			case INTENT_EXTRA_VALUE_MEDIA_TYPE_SD:		// SD 0
				inputMediaType = MediaControllerWrapper.Type.SD_CARD;
				break;

			case INTENT_EXTRA_VALUE_MEDIA_TYPE_USB:		// USB 1
				inputMediaType = MediaControllerWrapper.Type.USB_MEMORY;
				break;

			default:		// Illigal parameter
				resultExtras.putInt(INTENT_EXTRA_KEY_CHANGE_MOUNT_TARGET_RESULT, INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_ILLIGAL_PRAM);
				Log.e(TAG_RECEIVER, "Illegal param mediaType=" + mediaType);
				return ;
		}

		// MOUNT_TARGET取得
		int mountTarget = intent.getIntExtra(INTENT_EXTRA_KEY_MOUNT_TARGET, -1);
		Log.i(TAG_RECEIVER,"onChangeMountTarget[mountTarget=" + mountTarget + "]");
		MediaUsedByType inputMountTarget = null;
		switch (mountTarget) {
			case INTENT_EXTRA_VALUE_MOUNT_TARGET_CHEETAH:		// cheetah 0
				inputMountTarget = MediaUsedByType.CHEETAH;
				break;

			case INTENT_EXTRA_VALUE_MOUNT_TARGET_GW:		// GW 1
				inputMountTarget = MediaUsedByType.GW;
				break;

			default:		// Illigal parameter
				resultExtras.putInt(INTENT_EXTRA_KEY_CHANGE_MOUNT_TARGET_RESULT, INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_ILLIGAL_PRAM);
				Log.e(TAG_RECEIVER, "Illegal param mountTarget=" + mountTarget);
				return ;
		}

		// Both the state and the current user are read before the switch, so the overlap test
		// compares against the user at the time of the request.
		PanelFacade.MediaMountState mountState = mApplicationManager.getMountState(inputMediaType);
		MediaUsedByType mediaUsedByType = mApplicationManager.getMountTarget(inputMediaType);

		int result =  INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_CHANGE_MOUNT_TARGET;
		// For example SD with MOUNT_TARGET 1 while MOUNTED_CHEETAH and used by CHEETAH calls
		// changeMountTarget and gives RESULT 0 on true or 3 on false; asking for CHEETAH in that
		// state gives 2.
		switch (mountState) {
			case ATTACHED:
			case MOUNTING_CHEETAH:
			case MOUNTING_GW:
			case CHANGING_CHEETAH:
			case CHANGING_GW:
				// While the media is attached or still mounting or changing, the request is
				// refused as busy without asking the manager.
				result = INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_BUSY;
				resultExtras.putInt(INTENT_EXTRA_KEY_CHANGE_MOUNT_TARGET_RESULT, result);
				Log.i(TAG_RECEIVER, "CHANGE_MOUNT_TARGET res :" + result);
				break;
			case MOUNTED_CHEETAH:
			case MOUNTED_GW:
			case NG_MOUNTED_CHEETAH:
				if (inputMountTarget == mediaUsedByType) {
					result =  INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_MOUNT_TARGET_OVERLAP;
				} else {
					boolean isChangeMountTarget = mApplicationManager.changeMountTarget(inputMediaType, inputMountTarget);
					if (isChangeMountTarget) {
						result = INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_SUCCESS;
					} else {
						result = INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_CHANGE_MOUNT_TARGET;
					}
				}
				resultExtras.putInt(INTENT_EXTRA_KEY_CHANGE_MOUNT_TARGET_RESULT, result);
				Log.i(TAG_RECEIVER, "CHANGE_MOUNT_TARGET res :" + result);
				break;
			default:
				// Any state not listed, such as unmounted, is reported as unreadable.
				result = INTENT_EXTRA_VALUE_CHANGE_MOUNT_TARGET_RESULT_FAIL_UNREADABLE;
				resultExtras.putInt(INTENT_EXTRA_KEY_CHANGE_MOUNT_TARGET_RESULT, result);
				Log.i(TAG_RECEIVER, "CHANGE_MOUNT_TARGET res :" + result);
				break;
		}
	}

	/**
	 * Reports the media error state from the manager's vold state: mountable gives ERR_STAT 0,
	 * otherwise 1 with the localized media error text from the service context.
	 */
	private void onGetAplStatePanelError(){
		Bundle resultExtras = getResultExtras(true);
		if ( resultExtras == null ) {
			Log.w(TAG_RECEIVER, "    ERR : extras is null");
			return ;
		}

		boolean isMountable = mApplicationManager.getVoldState();
		int stat;
		if (isMountable) {
			stat = INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_NORMAL;
		} else {
			stat = INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_ERROR;
		}

		resultExtras.putInt(INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_STAT, stat);

		if (stat == INTENT_EXTRA_VALUE_APL_STATE_PANEL_ERROR_ERR_STAT_ERROR) {
			String message = ServerManagerHolder.getContext().getString(R.string.stateinfo_text_media_error);
			resultExtras.putString(INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_ERR_MESSAGE, message);
		}
		resultExtras.putBoolean(INTENT_EXTRA_KEY_APL_STATE_PANEL_ERROR_RESULT, true);

		Log.i(TAG_RECEIVER, "AplStatePanelError : out param ["+stat+"]");
	}

	private void onGetCtlRamdiskAvailability() {
		Bundle resultExtras = getResultExtras(true);
		if ( resultExtras == null ) {
			Log.w(TAG_RECEIVER, "    ERR : extras is null");
			return ;
		}

		// Returns the manager's RAM disk availability under is_available.
		boolean isAvailability = mApplicationManager.getCtlRamdiskAvailability();
		Log.i(TAG_RECEIVER, "GetCtlRamdiskAvailability : out param [isAvailability=" + isAvailability + "]");
		resultExtras.putBoolean(INTENT_EXTRA_KEY_IS_AVAILABLE, isAvailability);
	}

	private void onGetCtlHddAvailability() {
		Bundle resultExtras = getResultExtras(true);
		if ( resultExtras == null ) {
			Log.w(TAG_RECEIVER, "    ERR : extras is null");
			return ;
		}

		// Same reply layout as the RAM disk query, with the HDD availability.
		boolean isAvailability = mApplicationManager.getCtlHddAvailability();
		Log.i(TAG_RECEIVER, "GetCtlHddAvailability : out param [isAvailability=" + isAvailability + "]");
		resultExtras.putBoolean(INTENT_EXTRA_KEY_IS_AVAILABLE, isAvailability);
	}

	/**
	 * Package update start and end carry no extras; both only signal the manager.
	 */
	private void notifyPackageUpdateStart() {
		mApplicationManager.recvPackageUpdateStart();
	}

	private void notifyPackageUpdateEnd() {
		mApplicationManager.recvPackageUpdateEnd();
	}

	/**
	 * A missing TYPE reads as 0, and a missing APP_NAME is passed on as null.
	 */
	private void onHighSpeedControllerCommunicationAvailabilityAsk(Intent intent){
		String appName = intent.getStringExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK_APP_NAME);
		int type = intent.getIntExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_AVAILABILITY_ASK_TYPE,0);
		Log.i(TAG_RECEIVER, "Receive onHighSpeedControllerCommunicationAvailabilityAsk appName[" + appName + "], type[" + type + "]");

		mApplicationManager.recvHighSpeedControllerCommunicationAvailabilityAsk(appName,type);
	}

	/**
	 * The app name is passed on even when null.
	 */
	private void onHighSpeedControllerCommunicationTermination(Intent intent){
		String appName = intent.getStringExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_TERMINATION_APP_NAME);
		Log.i(TAG_RECEIVER, "Receive onHighSpeedControllerCommunicationTermination appName[" + appName + "]");

		mApplicationManager.recvHighSpeedControllerCommunicationTermination(appName);
	}

	private void onHighSpeedControllerCommunicationForcedTerminationResult(Intent intent){
		String appName = intent.getStringExtra(EXTRA_HIGH_SPEED_CONTROLLER_COMMUNICATION_FORCED_TERMINATION_RESULT_APP_NAME);
		Log.i(TAG_RECEIVER, "Receive onHighSpeedControllerCommunicationForcedTerminationResult appName[" + appName + "]");

		mApplicationManager.recvHighSpeedControllerCommunicationForcedTerminationResult(appName);
	}

	/**
	 * The three logout actions carry nothing that is read; each becomes an empty event.
	 */
	private void onNotifyLogoutStart() {
		mApplicationManager.recvNotifyLogoutStart(new EventNotifyLogoutStart());
	}

	private void onLogoutAsk(Intent intent) {
		mApplicationManager.recvLogoutAsk(new EventLogoutAsk());
	}

	private void onLogoutResult(Intent intent) {
		mApplicationManager.recvLogoutResult(new EventLogoutResult());
	}

	/**
	 * Drops the notice when reason is null or empty.
	 */
	private void onCerState(Intent intent) {
		String reason = intent.getStringExtra(INTENT_EXTRA_KEY_CER_STATE_REASON);
		if (TextUtils.isEmpty(reason)) {
			Log.w(TAG_RECEIVER, "CerState reason is empty.");
		} else {
			mApplicationManager.recvCerState(new EventCerState(reason));
		}
	}

	/**
	 * A missing ENABLE reads false, so the event says sleep is not suppressed.
	 */
	private void onNotifySuppressSleep(Intent intent) {
		boolean isSuppressed = intent.getBooleanExtra(INTENT_EXTRA_KEY_NOTIFY_SUPPRESS_SLEEP_ENABLE, false);
		Log.i(TAG_RECEIVER, "Receive NotifySuppressSleep[enable=" + isSuppressed + "]");
		EventNotifySuppressSleep eventNotifySuppressSleep = new EventNotifySuppressSleep(isSuppressed);
		mApplicationManager.recvNotifySuppressSleep(eventNotifySuppressSleep);
	}

	/**
	 * Builds a USB device record from the extras; missing IDs read -1 and a missing class list
	 * stays null. The status string must be add or remove, otherwise nothing is sent.
	 */
	private void onUnsupportedUsbDeviceInfo(Intent intent) {
		String name = intent.getStringExtra(INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_NAME);
		int venderId = intent.getIntExtra(INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_VENDER_ID, -1);
		int productId = intent.getIntExtra(INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_PRODUCT_ID, -1);
		int[] cidList = intent.getIntArrayExtra(INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_CLASS_ID);
		String statusVal = intent.getStringExtra(INTENT_EXTRA_KEY_UNSUPPORTED_USB_DEVICE_INFO_STATUS);
		
		String cids = "";
		if (cidList != null){
			StringBuilder cidtmp = new StringBuilder();
			for(int cid:cidList){
				cidtmp.append(cid + ",");
			}
			cids = cidtmp.toString();
		}

		Log.i(TAG_RECEIVER, "USB device : status[" + statusVal +
	    		"], name[" + name + "], vid[" + venderId + "], pid[" + productId +
	    		"], cidList[" + Arrays.toString(cidList) + "]");
		
		// Starts as REMOVE, but every path that reaches the event below sets it from the status
		// string.
		EventUnsupportedUsbDeviceInfo.Status status = EventUnsupportedUsbDeviceInfo.Status.REMOVE;
		
		if (statusVal == null) {
			Log.e(TAG_RECEIVER, "Status is null");
			return;
		}

		if (INTENT_EXTRA_VALUE_UNSUPPORTED_USB_DEVICE_INFO_STATUS_ADD.equals(statusVal)) {
			status = EventUnsupportedUsbDeviceInfo.Status.ADD;
		} else if (INTENT_EXTRA_VALUE_UNSUPPORTED_USB_DEVICE_INFO_STATUS_REMOVE.equals(statusVal)) {
			status = EventUnsupportedUsbDeviceInfo.Status.REMOVE;
		} else {
			Log.e(TAG_RECEIVER, "Status is unknown");
			return;
		}
		
		// The device record takes the class ID array as received, including null.
		EventUnsupportedUsbDeviceInfo event = new EventUnsupportedUsbDeviceInfo(new PanelFacade.UsbDevice(name, venderId, productId, cidList), status);
		mApplicationManager.recvUnsupportedUsbDeviceInfo(event);
	}

	/**
	 * Each of the three USB error handlers reads one boolean under its own key and sends a
	 * EventUsbDeviceError of the matching kind.
	 */
	private void onUnsupportedUsbDeviceConnection(Intent intent) {
		boolean isConnection = intent.getBooleanExtra(INTENT_EXTRA_KEY_UNSUPPORTED_CONNECTION, false);
		Log.i(TAG_RECEIVER, "isConnection[" + isConnection + "]");
		
		EventUsbDeviceError event = new EventUsbDeviceError(EventUsbDeviceError.KIND.UNSUPPORTED_CONNECTION, isConnection);
		mApplicationManager.recvUsbDeviceError(event);
	}
	
	/**
	 * A missing extra reads false.
	 */
	private void onFailedEnumerationUsbDeviceConnection(Intent intent) {
		boolean isConnection = intent.getBooleanExtra(INTENT_EXTRA_KEY_FAILED_ENUMERATION_CONNECTION, false);
		Log.i(TAG_RECEIVER, "isConnection[" + isConnection + "]");
		
		EventUsbDeviceError event = new EventUsbDeviceError(EventUsbDeviceError.KIND.FAILED_ENUMERATION_CONNECTION, isConnection);
		mApplicationManager.recvUsbDeviceError(event);
	}
	
	/**
	 * A missing extra reads false.
	 */
	private void onSkipUsbMassStorageDeviceConnection(Intent intent) {
		boolean isConnection = intent.getBooleanExtra(INTENT_EXTRA_SKIP_MASS_STORAGE_CONNECTION, false);
		Log.i(TAG_RECEIVER, "isConnection[" + isConnection + "]");
		
		EventUsbDeviceError event = new EventUsbDeviceError(EventUsbDeviceError.KIND.SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION, isConnection);
		mApplicationManager.recvUsbDeviceError(event);
	}

	/**
	 * Requires a non-empty appli_name and an explicit disable extra; without hasExtra a missing
	 * disable would read as false and enable display changes.
	 */
	private void onSetDisableDispChange(Intent intent) {
		Log.i(TAG_RECEIVER, "onSetDisableDispChange");
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_SET_DISABLE_DISP_CHANGE_APPLI_NAME);
		if (appName == null || appName.equals("")) {
			Log.w(TAG_RECEIVER, "ERR : Illegal param : appName[" + appName + "]");
			return ;
		}
		Log.i(TAG_RECEIVER, "appName [" + appName + "]");

		boolean disable = intent.getBooleanExtra(INTENT_EXTRA_KEY_SET_DISABLE_DISP_CHANGE_DISABLE,INTENT_EXTRA_ILLEGA_VALUE_BOOLEAN);
		if (!intent.hasExtra(INTENT_EXTRA_KEY_SET_DISABLE_DISP_CHANGE_DISABLE)) {
			Log.w(TAG_RECEIVER, "ERR : Illegal param : disable[" + "null" + "]");
			return ;
		}
		Log.i(TAG_RECEIVER, INTENT_EXTRA_KEY_SET_DISABLE_DISP_CHANGE_DISABLE + " [" + disable + "]");

		EventSetDisableDispChange event = new EventSetDisableDispChange();
		event.setAppName(appName);
		event.setDisable(disable);
		mApplicationManager.recvSetDisableDispChange(event);
	}

	/**
	 * Writes the manager's flag into the result extras and sets them back explicitly with
	 * setResultExtras.
	 */
	private void onGetDisableDispChange(Intent intent) {
		Bundle b = getResultExtras(true);
		if (b == null) {
			b = new Bundle();
		}

		boolean disable = mApplicationManager.recvGetDisableDispChange();
		Log.i(TAG_RECEIVER, "onGetDisableDispChange disable[" + disable + "]");

		b.putBoolean(INTENT_EXTRA_KEY_GET_DISABLE_DISP_CHANGE_DISABLE, disable);

		setResultExtras(b);
	}

	/**
	 * Answers with an int under RESOURCE_OBJECT for the five known resource names; an unknown or
	 * missing name leaves the result extras unchanged.
	 */
	private void onGetResourceDetail(Intent intent) {
		Bundle resultExtras = getResultExtras(true);
		if (resultExtras == null) {
			Log.w(TAG_RECEIVER, "    ERR : extras is null");
			return;
		}

		String resourceName = intent.getStringExtra(INTENT_EXTRA_KEY_RESOURCE_NAME);
		if (INTENT_EXTRA_VALUE_LANGCODE.equals(resourceName)) {
			int langcode = mApplicationManager.getLangcode();
			Log.i(TAG_RECEIVER, "    Out langcode " + langcode);
			resultExtras.putInt(INTENT_EXTRA_KEY_RESOURCE_OBJECT, langcode);
		} else if (INTENT_EXTRA_VALUE_MACHINE_DESTINATION.equals(resourceName)) {
			int machineDestination = mApplicationManager.getMachineDestination();
			Log.i(TAG_RECEIVER, "    Out machineDestination " + machineDestination);
			resultExtras.putInt(INTENT_EXTRA_KEY_RESOURCE_OBJECT, machineDestination);
		} else if (INTENT_EXTRA_VALUE_COLOR_MODEL.equals(resourceName)) {
			int colorModel = mApplicationManager.getColorModel();
			Log.i(TAG_RECEIVER, "    Out colorModel " + colorModel);
			resultExtras.putInt(INTENT_EXTRA_KEY_RESOURCE_OBJECT, colorModel);
		} else if (INTENT_EXTRA_VALUE_PLOT_COLOR_MODEL.equals(resourceName)) {
			int plotColorModel = mApplicationManager.getPlotColorModel();
			Log.i(TAG_RECEIVER, "    Out plotColorModel " + plotColorModel);
			resultExtras.putInt(INTENT_EXTRA_KEY_RESOURCE_OBJECT, plotColorModel);
		} else if (INTENT_EXTRA_VALUE_SCAN_COLOR_MODEL.equals(resourceName)) {
			int scanColorModel = mApplicationManager.getScanColorModel();
			Log.i(TAG_RECEIVER, "    Out scanColorModel " + scanColorModel);
			resultExtras.putInt(INTENT_EXTRA_KEY_RESOURCE_OBJECT, scanColorModel);
		} else {
			Log.w(TAG_RECEIVER, "    ERR : Unknown resource name[" + resourceName + "]");
		}
	}

	/**
	 * Carries no data; raised from PRE_TOUCH_STOP_BUTTON.
	 */
	private void onJobStopKeyPressed(Intent intent) {
		EventJobStopKeyPressed event = new EventJobStopKeyPressed();
		mApplicationManager.recvJobStopKeyPressed(event);
	}

	/**
	 * On an ordered broadcast the OK code is set before the extras are checked, so a sender sees
	 * code 0 even when the request is dropped below.
	 */
	private void onOverlayRegister(Intent intent) {
		if (isOrderedBroadcast()) {
			int resultCode = INTENT_OVERLAY_RESULT_CODE_OK;

			Log.i(TAG_RECEIVER, "result code=" + resultCode);
			setResultCode(resultCode);
		}

		String id = intent.getStringExtra(INTENT_EXTRA_KEY_OVERLAY_ID);
		// DISPLAY_LEVEL defaults to 50 and must lie in 0 to 99; for example 100 is logged and
		// dropped.
		int displayLevel = intent.getIntExtra(INTENT_EXTRA_KEY_OVERLAY_DISPLAY_LEVEL, 50);
		if (id == null || "".equals(id)) {
			Log.w(TAG_RECEIVER, "id is null or empty.");
			return;
		}
		if (displayLevel < 0) {
			Log.w(TAG_RECEIVER, "displayLevel < 0");
			return;
		} else if (displayLevel >= 100) {
			Log.w(TAG_RECEIVER, "displayLevel >= 100");
			return;
		}
		Log.i(TAG_RECEIVER, "id=" + id + ", displayLevel=" + displayLevel);

		EventOverlayRegister event = new EventOverlayRegister(OverlayType.APPLICATION, id, displayLevel);
		mApplicationManager.recvOverlayRegister(event);
	}

	/**
	 * Sets the OK code before checking the ID, like the register handler.
	 */
	private void onOverlayUnregister(Intent intent) {
		if (isOrderedBroadcast()) {
			int resultCode = INTENT_OVERLAY_RESULT_CODE_OK;

			Log.i(TAG_RECEIVER, "result code=" + resultCode);
			setResultCode(resultCode);
		}

		String id = intent.getStringExtra(INTENT_EXTRA_KEY_OVERLAY_ID);
		if (id == null || "".equals(id)) {
			Log.w(TAG_RECEIVER, "id is null or empty.");
			return;
		}
		Log.i(TAG_RECEIVER, "id=" + id);

		EventOverlayUnregister event = new EventOverlayUnregister(OverlayType.APPLICATION, id);
		mApplicationManager.recvOverlayUnregister(event);
	}

	/**
	 * System overlays take no level from the intent and set no result code.
	 */
	private void onOverlaySystemRegister(Intent intent) {
		String id = intent.getStringExtra(INTENT_EXTRA_KEY_OVERLAY_ID);
		// Fixed at 110, above the 0 to 99 range allowed for application overlays.
		int displayLevel = 110;
		if (id == null || "".equals(id)) {
			Log.w(TAG_RECEIVER, "id is null or empty.");
			return;
		}
		Log.i(TAG_RECEIVER, "id=" + id + ", displayLevel=" + displayLevel);

		EventOverlayRegister event = new EventOverlayRegister(OverlayType.SYSTEM, id, displayLevel);
		mApplicationManager.recvOverlayRegister(event);
	}

	/**
	 * Unregisters a system overlay by ID; a null or empty ID is dropped.
	 */
	private void onOverlaySystemUnregister(Intent intent) {
		String id = intent.getStringExtra(INTENT_EXTRA_KEY_OVERLAY_ID);
		if (id == null || "".equals(id)) {
			Log.w(TAG_RECEIVER, "id is null or empty.");
			return;
		}
		Log.i(TAG_RECEIVER, "id=" + id);

		EventOverlayUnregister event = new EventOverlayUnregister(OverlayType.SYSTEM, id);
		mApplicationManager.recvOverlayUnregister(event);
	}

	/**
	 * A null or empty APP_NAME is dropped before the debug log event is built.
	 */
	private void onSaveDebugLog(Intent intent) {
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_SAVE_DEBUG_LOG_APP_NEMA);
		if (appName == null || "".equals(appName)) {
			Log.w(TAG_RECEIVER, "name is null or empty.");
			return;
		}
		Log.i(TAG_RECEIVER, "appName=" + appName);

		EventSaveDebugLog event = new EventSaveDebugLog(appName);
		mApplicationManager.saveDebugLog(event);
	}

	/**
	 * Copies the three eMMC counters as strings into the result extras; the manager's result is
	 * dereferenced directly, so it must not be null.
	 */
	private void onGetEmmcErasedBlockCount(Intent intent) {
		Bundle resultExtras = getResultExtras(true);
		if (resultExtras == null) {
			Log.w(TAG_RECEIVER, "onGetEmmcErasedBlockCount ERR : extras is null");
			return;
		}

		Log.i(TAG_RECEIVER, "onGetEmmcErasedBlockCount");
		PanelServer.EmmcErasedBlockCount emmcErasedBlockCount = mApplicationManager.getEmmcErasedBlockCount();
		resultExtras.putString(INTENT_EXTRA_KEY_EMMC_MINIMUM, emmcErasedBlockCount.minimum);
		resultExtras.putString(INTENT_EXTRA_KEY_EMMC_MAXIMUM, emmcErasedBlockCount.maximum);
		resultExtras.putString(INTENT_EXTRA_KEY_EMMC_AVERAGE, emmcErasedBlockCount.average);
		Log.i(TAG_RECEIVER,"    Out minimum=" + emmcErasedBlockCount.minimum
				+ ", maximum=" + emmcErasedBlockCount.maximum
				+ ", average=" + emmcErasedBlockCount.average);
    }

	/**
	 * Sets the TIMER2 watchdog in the native layer before telling the manager the controller
	 * reboot is ready.
	 */
	private void onOcsReadySent() {
		JniWrapper wrapper = JniWrapper.getInstance();
		wrapper.setWatchdogTimer(JniWrapper.WatchdogTimerType.TIMER2);

		boolean isWaiting = true;
		mApplicationManager.sendControllerRebootReady(isWaiting);
	}

	/**
	 * Reports the raw STATE and KEY_CODE to the native layer first, before any check, then raises
	 * a panel touch; an unknown key code becomes DUMMY, while an unknown state only skips the
	 * panel touch.
	 */
	private void onHardKeyInfo(Intent intent) {
		int stateRawVal = intent.getIntExtra(INTENT_EXTRA_KEY_HARD_KEY_INFO_STATE, 0);
		int keyCodeRawVal = intent.getIntExtra(INTENT_EXTRA_KEY_HARD_KEY_INFO_KEY_CODE, 0);
		JniWrapper wrapper = JniWrapper.getInstance();
		wrapper.notifyKeyExtInfo(stateRawVal, keyCodeRawVal);

		EventPanelTouch.KeyCode keycode = mIntentExtraValueHardKeyInfoKeyCode.get(keyCodeRawVal);

		if (keycode == null) {
			Log.e(TAG_RECEIVER, "keycode is unknow["+keycode+"]");
			keycode = EventPanelTouch.KeyCode.DUMMY;
		}
		if (stateRawVal < 0 || mIntentExtraValueHardKeyInfoState.size() <= stateRawVal) {
			Log.e(TAG_RECEIVER, "stateRaw is unknow["+stateRawVal+"]");
		} else {
			EventPanelTouch.State state = mIntentExtraValueHardKeyInfoState.get(stateRawVal);
			EventPanelTouch event = new EventPanelTouch(keycode, state);
			mApplicationManager.onPanelTouch(event);
		}
	}

	/**
	 * Tells the manager first and then the native layer that the shutdown window is shown.
	 */
	private void onShutdownWindowDisplayed() {
		EventShutdownWindowDisplayed event = new EventShutdownWindowDisplayed();
		mApplicationManager.recvShutdownWindowDisplayed(event);

		JniWrapper wrapper = JniWrapper.getInstance();
		wrapper.notifyShutdownWindowDisplayed();
	}

	/**
	 * MESSAGE defaults to 0; the paint request goes to the manager before the native SC shutdown
	 * notice.
	 */
	private void onDrawScReceived(Intent intent) {
		int message = intent.getIntExtra("MESSAGE",0);
		mApplicationManager.sendRequestEmergencyWindowPaint(message);

		JniWrapper.getInstance().notifyShutdown(JniWrapper.KernelShutdownMode.SC_SHUTDOWN);
	}

	/**
	 * Passes the state to the native layer unchecked, with -1 when it is missing.
	 */
	private void onKeyStopInfo(Intent intent) {
		int stat = intent.getIntExtra(INTENT_KEY_PRESSED_STOP_BUTTON, -1);
		JniWrapper wrapper = JniWrapper.getInstance() ;
		wrapper.notifyKeyStopInfo(stat) ;
	}

	/**
	 * Only the back key is forwarded, with its action value; other key codes are ignored.
	 */
	private void onSendKeyEvent(Intent intent) {
		int action = intent.getIntExtra(INTENT_EXTRA_KEY_SEND_KEY_EVENT_ACTION, 0);
		int code = intent.getIntExtra(INTENT_EXTRA_KEY_SEND_KEY_EVENT_CODE, 0);
		if (code == KeyEvent.KEYCODE_BACK) {
			JniWrapper.getInstance().notifyKeyBackInfo(action);
		}
	}

	/**
	 * Counter returned to MONITOR_SERVICE_STATE_ASK; it starts at 0, so the first answer is 1.
	 */
	private int stateValue = 0;
    private void onMonitorServiceStateAsk() {
		Bundle resultExtras = getResultExtras(true);
		// At Integer.MAX_VALUE the counter restarts at 2 instead of overflowing to a negative
		// value, so after wrapping the answers never go back to 0 or 1.
		if (stateValue == Integer.MAX_VALUE) {
			stateValue = 2;
		} else {
			stateValue++;
		}
		resultExtras.putInt(INTENT_KEY_MODIFIED, stateValue);
    }

	/**
	 * Needs a non-empty app name and CONTROL 0 for STOP or 1 for START; anything else is logged
	 * and dropped.
	 */
	private void onSetLogtraceControl(Intent intent) {
		String appname = intent.getStringExtra(INTENT_EXTRA_KEY_SET_LOGTRACE_CONTROL_APPLI_NAME);
		int controlValue = intent.getIntExtra(INTENT_EXTRA_KEY_SET_LOGTRACE_CONTROL_CONTROL, -1);
		Log.i(TAG_RECEIVER, "LogtraceControl: REQUEST_APPLI_NAME=" + appname + " CONTROL=" + controlValue);
		if (null==appname || "".equals(appname)) {
			Log.e(TAG_RECEIVER, "LogtraceControl:AppName ERROR ");
			return;
		}
		EventLogtraceControl.Control control;
		if (INTENT_EXTRA_VALUE_LOGTRACE_CONTROL_STOP == controlValue) {
			control = EventLogtraceControl.Control.STOP;
		} else if (INTENT_EXTRA_VALUE_LOGTRACE_CONTROL_START == controlValue) {
			control = EventLogtraceControl.Control.START;
		} else {
			Log.e(TAG_RECEIVER, "LogtraceControl:ControlValue ERROR ");
			return;
		}
		EventLogtraceControl event = new EventLogtraceControl(appname, control);
		mApplicationManager.recvLogtraceControl(event);
	}

	/**
	 * Carries no extras; only signals the manager.
	 */
	private void onPressedMediaButton() {
		mApplicationManager.recvPressedMediaButton();
	}

	/**
	 * sc_no is looked up as a map key; for example 10 gives SC672_10, and the missing-extra
	 * default -1 finds no entry.
	 */
	private void onNotifyConnectError(Intent intent) {
		int scNoRawVal = intent.getIntExtra(INTENT_EXTRA_KEY_NOTIFY_CONNECT_ERROR_SC_NO, -1);
		Log.i(TAG_RECEIVER, "NotifyConnectError: sc_no=" + scNoRawVal);

		EventNotifyConnectError.SC_NO scNo = mIntentExtraValueNotifyConnectErrorScNo.get(scNoRawVal);

		if (scNo == null) {
			Log.e(TAG_RECEIVER, "scNo is unknow["+scNoRawVal+"]");
		} else {
			EventNotifyConnectError event = new EventNotifyConnectError(scNo);
			mApplicationManager.recvNotifyConnectError(event);
		}

	}

	/**
	 * Needs a non-empty APPLI_NAME and the enable extra present; the hasExtra check keeps a
	 * missing flag from reading as false.
	 */
	private void onSetPanelStateOnAck(Intent intent) {
		Log.i(TAG_RECEIVER, "onSetPanelStateOnAck");
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_SET_PANEL_STATE_ON_ACK_APPLI_NAME);
		if (TextUtils.isEmpty(appName)) {
			Log.w(TAG_RECEIVER, "ERR : Illegal param : appName[" + appName + "]");
			return;
		}

		if (!intent.hasExtra(INTENT_EXTRA_KEY_SET_PANEL_STATE_ON_ACK_PANEL_STATE_ON_ACK_ENABLE)) {
			Log.w(TAG_RECEIVER, "ERR : Illegal param : enable[" + "null" + "]");
			return;
		}

		boolean enable = intent.getBooleanExtra(INTENT_EXTRA_KEY_SET_PANEL_STATE_ON_ACK_PANEL_STATE_ON_ACK_ENABLE,INTENT_EXTRA_ILLEGA_VALUE_BOOLEAN);
		Log.i(TAG_RECEIVER, "appName [" + appName + "]enable [" + enable + "]");

		EventSetPanelStateOnAck event = new EventSetPanelStateOnAck(appName, enable);
		mApplicationManager.recvSetPanelStateOnAck(event);
	}

	/**
	 * Both the enable flag and the result flag default to true when absent.
	 */
	private void notifyTemporarilyWirelessSettingsEnable(Intent intent) {
		boolean enable = intent.getBooleanExtra(INTENT_EXTRA_KEY_NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE,true);
		boolean result = intent.getBooleanExtra(INTENT_EXTRA_KEY_NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE_RESULT,true);

		Log.i(TAG_RECEIVER, "notifyTemporarilyWirelessSettingsEnable enable=" + enable+ ", result=" + result);

		EventTemporarilyWirelessSettingsEnable event = new EventTemporarilyWirelessSettingsEnable(enable,result);
		mApplicationManager.recvTemporarilyWirelessSettingsEnable(event);
	}

	/**
	 * The app name is only checked for being non-empty and logged; the event sent carries no
	 * fields.
	 */
	private void onUnitBootShutdownRequest(Intent intent) {
		String appName = intent.getStringExtra(INTENT_EXTRA_KEY_UNIT_BOOT_SHUTDOWN_REQUEST_APP_NAME);
		if (TextUtils.isEmpty(appName)) {
			Log.e(TAG_RECEIVER, "onUnitBootShutdownRequest : appName is empty!");
		}else{
			Log.i(TAG_RECEIVER, "onUnitBootShutdownRequest[" + appName + "]");

			mApplicationManager.recvUnitBootShutdownRequest(new EventUnitBootShutdownRequest());
		}
	}
}
