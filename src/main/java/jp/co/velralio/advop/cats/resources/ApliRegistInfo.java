package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Which applications are registered, filled by Gson from the controller's JSON:
 * apli_regist_info.array holds one ApliRegistInfoDetail per application.
 */
public class ApliRegistInfo extends Resource {

	/**
	 * Named as the JSON key so Gson fills it; renaming it breaks parsing.
	 */
	private ApliRegistInfoList apli_regist_info;

	public static String getResourceName() {
		return ApliRegistInfo.class.getSimpleName();
	}

	/**
	 * Never null: a missing apli_regist_info reads as an empty list.
	 */
	public ApliRegistInfoList getApliRegistInfo() {
		// A fresh empty list on each call, so changes to it are not kept.
		return (apli_regist_info != null) ? apli_regist_info : new ApliRegistInfoList();
	}

	/**
	 * Sticky because the registration state stays valid after it is sent.
	 */
	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return "ApliRegistInfo[apli_regist_info=" + apli_regist_info + "]";
	}

	/**
	 * The list object on the wire; its only key is "array".
	 */
	public static class ApliRegistInfoList extends Resource {

		private List<ApliRegistInfoDetail> array;

		/**
		 * Never null: a missing array reads as an empty list.
		 */
		public List<ApliRegistInfoDetail> getArray() {
			// A fresh empty list on each call; adding to it changes nothing stored.
			return (array != null) ? array : new ArrayList<ApliRegistInfoDetail>();
		}

		@Override
		public String toString() {
			return "array=" + array;
		}
	}
}
