package jp.co.velralio.advop.cats.resources;

import java.util.Map;

/**
 * One entry of MachineStateInfo's sub_param.array, kept as the map the controller sent.
 */
public class MachineStateInfoSubParam extends ResourceMap {

	private static final long serialVersionUID = 1L;

	/**
	 * The one-map constructor that CatsClient looks for to fill a ResourceMap.
	 */
	public MachineStateInfoSubParam(Map<String, Object> data) {
		super(data);
	}

	@Override
	public String toString() {
		return data == null ? "" : "MachineStateInfoSubParam[" + data.toString() + "]";
	}
}
