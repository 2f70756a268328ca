/*
 * Holds one public result_ans field, paired with REJECTED (0) and ACCEPTED (1).
 */
package jp.co.velralio.advop.cats.resources;

public class RollPaperSettingResultAns {

	public int result_ans;

	public static final int REJECTED = 0;
	public static final int ACCEPTED = 1;
}
