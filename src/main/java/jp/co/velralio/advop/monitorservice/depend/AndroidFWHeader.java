/*
 * Static accessors: getTag delegates to MonitorUtils.getTag, and getSystemPath returns a fixed
 * sysfs directory path.
 */
package jp.co.velralio.advop.monitorservice.depend;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class AndroidFWHeader {

    private static final String PATH = "/sys/devices/platform/mfppanel_power/";

    public static String getTag(String aplTag) {
        return MonitorUtils.getTag(aplTag);
    }

    public static String getSystemPath() {
        return PATH;
    }
}
