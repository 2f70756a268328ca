package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The USB devices the controller lists by vendor and product id: device_id_info.array holds one
 * DeviceIdInfo per device. Filled by Gson.
 */
public class UgendevIdInfo extends Resource {

	private DeviceIdInfoList device_id_info;

	public static String getResourceName() {
		return UgendevIdInfo.class.getSimpleName();
	}

	/**
	 * Never null: a missing device_id_info or array reads as an empty list.
	 */
	public List<DeviceIdInfo> getDeviceIdInfo() {
		if (device_id_info == null || device_id_info.array == null) {
			// A new list on each call, so adding to it changes nothing here.
			return new ArrayList<DeviceIdInfo>();
		}
		// The stored list itself is returned, so changes to it alter this resource.
		return device_id_info.array;
	}

	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		// Prints the array, or null when device_id_info is missing.
		return "UgendevIdInfo[device_id_info="
				+ (device_id_info == null ? null : device_id_info.array) + "]";
	}

	/**
	 * One device; a missing id reads as null.
	 */
	public static class DeviceIdInfo extends Resource {

		private Integer vendor_id;

		private Integer product_id;

		public Integer getVendorId() {
			return vendor_id;
		}

		public Integer getProductId() {
			return product_id;
		}

		@Override
		public String toString() {
			return "DeviceIdInfo[vendor_id=" + vendor_id + ", product_id=" + product_id + "]";
		}
	}

	/**
	 * The list object on the wire; its only key is "array".
	 */
	private static class DeviceIdInfoList extends Resource {

		/**
		 * Gson fills this by reflection, so the field name must stay "array" to match the key.
		 */
		private List<DeviceIdInfo> array;
	}
}
