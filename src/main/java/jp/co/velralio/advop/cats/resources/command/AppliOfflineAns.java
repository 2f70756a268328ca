package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;

/**
 * The answer to an AppliOfflineAsk: the ask's id, mode and appli_kind, and ans (AdvopBoolean.TRUE
 * when the applications may change).
 */
public class AppliOfflineAns extends Resource {

	private Integer id;

	private Integer mode;

	private Integer appli_kind;

	/**
	 * Stays null until setAnsRaw is called.
	 */
	private Integer ans;

	/**
	 * For filling field by field with the setters.
	 */
	public AppliOfflineAns() {
	}

	/**
	 * Copies the ask's raw values, so an unknown mode or kind is echoed unchanged. A null ask
	 * throws NullPointerException.
	 */
	public AppliOfflineAns(AppliOfflineAsk ask) {
		this.id = ask.getId();
		this.mode = ask.getModeRaw();
		this.appli_kind = ask.getAppliKindRaw();
	}

	public static String getResourceName() {
		return AppliOfflineAns.class.getSimpleName();
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setModeRaw(Integer mode) {
		this.mode = mode;
	}

	public void setAppliKindRaw(Integer appli_kind) {
		this.appli_kind = appli_kind;
	}

	public void setAnsRaw(Integer ans) {
		this.ans = ans;
	}

	public boolean getAns() {
		// False while ans is null or holds any value other than 1.
		return AdvopBoolean.TRUE.equals(ans);
	}

	@Override
	public String toString() {
		return "AppliOfflineAns[id=" + id + ", mode=" + mode + ", appli_kind=" + appli_kind
				+ ", ans=" + ans + "]";
	}
}
