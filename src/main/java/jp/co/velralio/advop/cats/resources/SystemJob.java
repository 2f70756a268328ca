package jp.co.velralio.advop.cats.resources;

/**
 * One job of JobList.getDetail(). The fields are named after the keys of job_list.detail.array
 * and are filled by JobList.
 */
public class SystemJob {

	/**
	 * Primitive fields: a key JobList does not set stays 0 or null, never an absent marker.
	 */
	public int apli_id;

	public String doc_name;

	public long finish_time;

	public long job_entry_id;

	public int job_id;

	public int job_list_operable;

	public int job_stat;

	public int org_num;

	public int printed_page;

	public int printed_set;

	public int rsv_id;

	public int rsv_time;

	public int set;

	public String usr_name;
}
