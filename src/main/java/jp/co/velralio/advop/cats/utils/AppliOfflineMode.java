package jp.co.velralio.advop.cats.utils;

/**
 * Application offline mode the controller asks for. The raw value is the position of the constant.
 */
public enum AppliOfflineMode {
	/**
	 * The order is the raw value, ONLINE 0 through REBOOT_OFFLINE_APL 7. Several raw modes
	 * collapse onto one AdvopAppliOfflineMode: 1, 2 and 3 are all OFFLINE.
	 */
	ONLINE(AdvopAppliOfflineMode.ONLINE),
	OFFLINE_SYS(AdvopAppliOfflineMode.OFFLINE),
	OFFLINE_APL(AdvopAppliOfflineMode.OFFLINE),
	OFFLINE_NW(AdvopAppliOfflineMode.OFFLINE),
	COND_OFFLINE_SYS(AdvopAppliOfflineMode.COND_OFFLINE),
	COND_OFFLINE_APL(AdvopAppliOfflineMode.COND_OFFLINE),
	REBOOT_OFFLINE_SYS(AdvopAppliOfflineMode.REBOOT_OFFLINE),
	REBOOT_OFFLINE_APL(AdvopAppliOfflineMode.REBOOT_OFFLINE);

	/**
	 * The mode as apps see it. The ordinal is sent to apps.
	 */
	public enum AdvopAppliOfflineMode {
		ONLINE,
		OFFLINE,
		COND_OFFLINE,
		REBOOT_OFFLINE
	}

	private final AdvopAppliOfflineMode advopMode;

	private AppliOfflineMode(AdvopAppliOfflineMode advopMode) {
		this.advopMode = advopMode;
	}

	public static AppliOfflineMode convRawToEnum(final int raw) {
		AppliOfflineMode[] list = AppliOfflineMode.values();
		// Accepts 0 to 7; 8 or -1 throws.
		if (raw < 0 || list.length <= raw) {
			throw new IllegalArgumentException("illegal AppliOfflineMode[" + raw + "]");
		}
		return list[raw];
	}

	public AdvopAppliOfflineMode getAdvopAppliOfflineMode() {
		return advopMode;
	}
}
