package jp.co.velralio.advop.cats.resources;

/**
 * The machine's fixed configuration: destination, colour models, and whether a hard disk is
 * connected (hdd_connect 1) and a RAM disk exists (ram_disk_exist 1). Filled by Gson; a missing key
 * reads as null, a missing destination as ERROR_NO_VALUE.
 */
public class Sysconfig extends Resource {

	public static final int ERROR_NO_VALUE = -1;

	private Integer machine_destination;

	private Integer color_model;

	private Integer plot_color_model;

	private Integer scan_color_model;

	private Integer hdd_connect;

	private Integer ram_disk_exist;

	public static String getResourceName() {
		return Sysconfig.class.getSimpleName();
	}

	public int getMachine_destination() {
		// Unboxed only when set; a missing key gives ERROR_NO_VALUE (-1), and a destination sent
		// as -1 reads the same.
		return machine_destination == null ? ERROR_NO_VALUE : machine_destination;
	}

	public Integer getColorModel() {
		return color_model;
	}

	public Integer getPlotColorModel() {
		return plot_color_model;
	}

	public Integer getScanColorModel() {
		return scan_color_model;
	}

	/**
	 * Null when missing, and 1 means connected, so compare with equals against 1 rather than
	 * unboxing.
	 */
	public Integer getHddConnect() {
		return hdd_connect;
	}

	public Integer getRamDiskExist() {
		return ram_disk_exist;
	}

	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return "Sysconfig[machine_destination=" + machine_destination
				+ ", color_model=" + color_model + ", plot_color_model=" + plot_color_model
				+ ", scan_color_model=" + scan_color_model + ", hdd_connect=" + hdd_connect
				+ ", ram_disk_exist=" + ram_disk_exist + "]";
	}
}
