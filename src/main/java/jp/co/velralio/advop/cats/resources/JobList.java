/*
 * Turns a nested job-list map into SystemJob objects and exposes three top-level numeric values.
 * getDetail walks detail, then array, and copies each entry map into a SystemJob field by field.
 * The numeric getters require the map to hold Double values.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobList extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_ARRAY = "array";
	private static final String KEY_DETAIL = "detail";
	private static final String KEY_GUEST_ENTRY_ID = "guest_entry_id";
	private static final String KEY_JOB_NUM = "job_num";
	private static final String KEY_QUEUE_ID = "queue_id";

	public JobList(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return JobList.class.getSimpleName();
	}

	@SuppressWarnings("unchecked")
	public List<SystemJob> getDetail() {
		// Returns null when the map, detail or array is missing, but returns an empty list when
		// array is present and empty.
		List<SystemJob> list = null;

		if (data == null) return null;
		Map<String, Object> detail = (Map<String, Object>) data.get(KEY_DETAIL);
		if (detail == null) return null;
		List<Map<String, Object>> array = (List<Map<String, Object>>) detail.get(KEY_ARRAY);
		if (array == null) return null;

		list = new ArrayList<SystemJob>();
		for (Map<String, Object> jsonJob : array) {
			SystemJob sysJob = new SystemJob();
			// Each numeric field is cast to Double, unboxed, then narrowed. A missing key throws
			// NullPointerException during unboxing and a non-Double value throws
			// ClassCastException, so one bad entry aborts the whole list. For example, 12.0
			// becomes 12, and 1.5E9 for finish_time becomes 1500000000L.
			sysJob.apli_id = (int) (double) (Double) jsonJob.get("apli_id");
			sysJob.doc_name = (String) jsonJob.get("doc_name");
			sysJob.finish_time = (long) (double) (Double) jsonJob.get("finish_time");
			sysJob.job_entry_id = (long) (double) (Double) jsonJob.get("job_entry_id");
			sysJob.job_id = (int) (double) (Double) jsonJob.get("job_id");
			sysJob.job_list_operable = (int) (double) (Double) jsonJob.get("job_list_operable");
			sysJob.job_stat = (int) (double) (Double) jsonJob.get("job_stat");
			sysJob.org_num = (int) (double) (Double) jsonJob.get("org_num");
			sysJob.printed_page = (int) (double) (Double) jsonJob.get("printed_page");
			sysJob.printed_set = (int) (double) (Double) jsonJob.get("printed_set");
			sysJob.rsv_id = (int) (double) (Double) jsonJob.get("rsv_id");
			sysJob.rsv_time = (int) (double) (Double) jsonJob.get("rsv_time");
			sysJob.set = (int) (double) (Double) jsonJob.get("set");
			sysJob.usr_name = (String) jsonJob.get("usr_name");
			list.add(sysJob);
		}

		return list;
	}

	public long getGuestEntryId() {
		// Returns -1 only when the map is null; a missing key still throws NullPointerException on
		// unboxing.
		return (data == null) ? -1 : (long) (double) (Double) data.get(KEY_GUEST_ENTRY_ID);
	}

	public int getJobNum() {
		return (data == null) ? -1 : (int) (double) (Double) data.get(KEY_JOB_NUM);
	}

	public int getQueueId() {
		return (data == null) ? -1 : (int) (double) (Double) data.get(KEY_QUEUE_ID);
	}

	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return "JobList : [" + data.toString() + "]";
	}

}
