package jp.co.velralio.advop.cats.resources;

/**
 * The machine's system parameters: language code, whether to notify unsupported USB devices
 * (notify_usb_unsupport 1), and the job stop setting. Filled by Gson; a missing key reads as null.
 */
public class Sysparam extends Resource {

	private Integer langcode;

	private Integer notify_usb_unsupport;

	private JobStopSetting job_stop_setting;

	public static String getResourceName() {
		return Sysparam.class.getSimpleName();
	}

	public Integer getLangcode() {
		return langcode;
	}

	public void setLangcode(Integer langcode) {
		this.langcode = langcode;
	}

	/**
	 * Null when missing; 1 asks for the notice, so unboxing a missing value throws
	 * NullPointerException.
	 */
	public Integer getNotifyUsbUnsupport() {
		return notify_usb_unsupport;
	}

	public void setNotifyUsbUnsupport(Integer notify_usb_unsupport) {
		this.notify_usb_unsupport = notify_usb_unsupport;
	}

	/**
	 * Null when job_stop_setting is missing; check before reading its settings.
	 */
	public JobStopSetting getJobStopSetting() {
		return job_stop_setting;
	}

	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return "Sysparam[langcode=" + langcode + ", notify_usb_unsupport=" + notify_usb_unsupport
				+ ", job_stop_setting=" + job_stop_setting + "]";
	}
}
