package jp.co.velralio.advop.cats.resources;

/**
 * The controller's request that the panel reboot. Only its arrival matters, so it carries no
 * fields.
 */
public class CheetahRebootReq extends Resource {

	/**
	 * CatsClient maps cheetah_reboot_req to this class name, so keep the name.
	 */
	public static String getResourceName() {
		return CheetahRebootReq.class.getSimpleName();
	}
}
