package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;

/**
 * The answer to a PowerModeAsk: the ask's id, save_mode and reason, and ans (AdvopBoolean.TRUE
 * when the mode change is allowed).
 */
public class PowerModeAns extends Resource {

	private Integer id;

	private Integer save_mode;

	private Integer reason;

	/**
	 * Stays null until setAnsRaw is called.
	 */
	private Integer ans;

	/**
	 * The only constructor, so an answer always starts from its ask; ans stays null until
	 * setAnsRaw.
	 */
	public PowerModeAns(PowerModeAsk ask) {
		this.id = ask.getId();
		this.save_mode = ask.getSaveModeRaw();
		this.reason = ask.getReasonRaw();
	}

	public static String getResourceName() {
		return PowerModeAns.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	public void setAnsRaw(Integer ans) {
		this.ans = ans;
	}

	public boolean getAns() {
		// A null ans reads as false, that is, not allowed.
		return AdvopBoolean.TRUE.equals(ans);
	}

	@Override
	public String toString() {
		return "PowerModeAns[id=" + id + ", save_mode=" + save_mode + ", reason=" + reason
				+ ", ans=" + ans + "]";
	}
}
