package jp.co.velralio.advop.cats.resources;

/**
 * The controller's answer to a paper setting, parsed by Gson; the counterpart of
 * RollPaperSettingResultAns for cut paper.
 */
public class PaperSettingResultAns {

	/**
	 * Public and named as the JSON key so Gson fills it; a missing key leaves 0.
	 */
	public int result_ans;
}
