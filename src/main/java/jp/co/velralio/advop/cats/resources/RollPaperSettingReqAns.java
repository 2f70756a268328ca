/*
 * Public-field holder for a roll paper request answer. req_ans pairs with FAILED (0) and SUCCESS
 * (1).
 */
package jp.co.velralio.advop.cats.resources;

public class RollPaperSettingReqAns {

	public int req_ans;
	public int tray;
	public int auto_paper_selection;
	public String paper_kind;
	public String paper_thick;

	public static final int FAILED = 0;
	public static final int SUCCESS = 1;
}
