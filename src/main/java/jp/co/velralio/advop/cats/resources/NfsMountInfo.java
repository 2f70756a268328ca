package jp.co.velralio.advop.cats.resources;

import java.util.Map;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Whether the controller's hard disk ("hdd_info") and RAM disk ("ram_disk_info") are ready to be
 * mounted over NFS. Each is a map whose "mount_ready" is 1 when ready; numbers arrive as Double,
 * and a missing value reads as ERROR_NO_VALUE.
 */
public class NfsMountInfo extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_HDD_INFO = "hdd_info";

	private static final String KEY_RAM_DISK_INFO = "ram_disk_info";

	/**
	 * Both parts use this key inside their own map.
	 */
	private static final String KEY_MOUNT_READY = "mount_ready";

	public static final int ERROR_NO_VALUE = -1;

	public NfsMountInfo(Map<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return NfsMountInfo.class.getSimpleName();
	}

	/**
	 * Null when the map holds no "hdd_info" map.
	 */
	public HddInfo getHddInfo() {
		// Only a nested map counts; a missing key or another value gives null.
		Map<String, Object> map = getMap(KEY_HDD_INFO);
		return (map != null) ? new HddInfo(map) : null;
	}

	public void setHddInfo(HddInfo hddInfo) {
		if (data != null) {
			// A null hddInfo stores null under the key, so getHddInfo then returns null.
			data.put(KEY_HDD_INFO, (hddInfo != null) ? hddInfo.getData() : null);
		}
	}

	/**
	 * Null when the map holds no "ram_disk_info" map.
	 */
	public RamDiskInfo getRamDiskInfo() {
		Map<String, Object> map = getMap(KEY_RAM_DISK_INFO);
		return (map != null) ? new RamDiskInfo(map) : null;
	}

	private Map<String, Object> getMap(String key) {
		Object value = (data != null) ? data.get(key) : null;
		// The instanceof check keeps a number or string under the key from causing a
		// ClassCastException; such a value reads as null.
		return (value instanceof Map) ? CastUtils.<Map<String, Object>>automaticCast(value) : null;
	}

	/**
	 * Sticky, so a late receiver still learns whether mounting is possible.
	 */
	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return data == null ? "" : "NfsMountInfo[" + data.toString() + "]";
	}

	/**
	 * The hard disk part ("hdd_info"). setMountReady stores a Double, as the controller sends it.
	 */
	public static class HddInfo extends ResourceMap {

		private static final long serialVersionUID = 1L;

		public HddInfo(Map<String, Object> data) {
			super(data);
		}

		/**
		 * 1 when ready. ERROR_NO_VALUE when "mount_ready" is missing.
		 */
		public int getMountReady() {
			return getInt(KEY_MOUNT_READY, ERROR_NO_VALUE);
		}

		public void setMountReady(int mountReady) {
			if (data != null) {
				// Stored as Double, e.g. 1 becomes 1.0, so getMountReady reads it back.
				data.put(KEY_MOUNT_READY, Double.valueOf(mountReady));
			}
		}

		@Override
		public String toString() {
			return data == null ? "" : "HddInfo[" + data.toString() + "]";
		}
	}

	/**
	 * The RAM disk part ("ram_disk_info").
	 */
	public static class RamDiskInfo extends ResourceMap {

		private static final long serialVersionUID = 1L;

		public RamDiskInfo(Map<String, Object> data) {
			super(data);
		}

		public int getMountReady() {
			return getInt(KEY_MOUNT_READY, ERROR_NO_VALUE);
		}

		@Override
		public String toString() {
			return data == null ? "" : "RamDiskInfo[" + data.toString() + "]";
		}
	}
}
