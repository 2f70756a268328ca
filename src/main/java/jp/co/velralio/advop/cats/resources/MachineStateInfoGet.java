/*
 * Plain holder pairing a type string with a SubParamList, which wraps a list of
 * MachineStateInfoSubParam entries.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.List;

public class MachineStateInfoGet {
	private String type;
	private SubParamList sub_param;

	public SubParamList getSubParam() {
		return sub_param;
	}

	public String getType() {
		return type;
	}

	public void setSubParam(SubParamList sub_param) {
		this.sub_param = sub_param;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Calls sub_param.toString, so sub_param and its array must be set before printing.
		return "machine_state_info : { type : " + type + ", " + sub_param.toString() + "}";
	}

	/**
	 * An inner, non-static class, so it is created through an existing instance, as in holder.new
	 * SubParamList(list).
	 */
	public class SubParamList extends Resource {
		private List<MachineStateInfoSubParam> array;

		public SubParamList(List<MachineStateInfoSubParam> array) {
			this.array = array;
		}

		public List<MachineStateInfoSubParam> getArray() {
			return array;
		}

		public void setArray(List<MachineStateInfoSubParam> array) {
			this.array = array;
		}

		@Override
		public String toString() {
			return "array : [ " + array.toString() + "]";
		}
	}
}
