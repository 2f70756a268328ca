/*
 * Checks two USB paths in the service: the banner message for an unsupported connection, and the
 * supported verdict for a reported device. The first banner message follows the
 * notify_usb_unsupport sysparam itself, so later messages are counted from one. reportDevice sends
 * a device with vendor 0x1234 and product 0x5678 and reads the IS_SUPPORTED_USB_DEVICE broadcast
 * it causes. The controller's ugendev_id_info gives the same pair in decimal, 4660 and 22136, and
 * the service stores it in setting_reader under the hex key 1234,5678.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the controller's notify_usb_unsupport on, an unsupported USB connection is shown on the
 * banner and shown again on a locale change; a device not in the built-in list is reported
 * unsupported until the controller registers its vendor/product pair.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceCheckTest {

    private static final String MESSAGE = "jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE";
    private static final String SUPPORTED = "com.android.usb.IS_SUPPORTED_USB_DEVICE";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private List<String> lastMessage() {
        List<Intent> sent = host.sent(MESSAGE);
        // Takes the newest banner message; its message extra is a string list, here one entry that
        // contains a newline.
        return sent.get(sent.size() - 1).getStringArrayListExtra("message");
    }

    private boolean reportDevice() throws InterruptedException {
        // Counted before sending, so the verdict at index before is the one this report caused.
        int before = host.sent(SUPPORTED).size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.usb.UNSUPPORTED_USB_DEVICE_INFO")
                .putExtra("extra.usb.device.name", "/dev/bus/usb/001/002")
                .putExtra("extra.usb.device.vender.id", 0x1234)
                .putExtra("extra.usb.device.product.id", 0x5678)
                .putExtra("extra.usb.device.class.id", new int[] {3})
                .putExtra("extra.usb.device.status", "add"));
        assertTrue(host.runUntil(() -> host.sent(SUPPORTED).size() == before + 1, 5000));
        Intent verdict = host.sent(SUPPORTED).get(before);
        assertEquals("/dev/bus/usb/001/002", verdict.getStringExtra("extra.usb.device.name"));
        // The default is false, so a verdict without the flag reads as unsupported.
        return verdict.getBooleanExtra("extra.usb.device.is.supported", false);
    }

    @Test
    public void unsupportedConnectionShownAndRegisteredDeviceSupported() throws Exception {
        host.startConnected();

        host.controller.push("{\"sysparam\":{\"notify_usb_unsupport\":1}}");
        assertTrue(host.runUntil(() -> host.sent(MESSAGE).size() == 1, 5000));
        host.broadcast("-a com.android.usb.UNSUPPORTED_USB_DEVICE_CONNECTION --ez extra.un.supported.connection true");
        assertTrue(host.runUntil(() -> host.sent(MESSAGE).size() == 2, 5000));
        List<String> shown = Arrays.asList("This USB device is not supported.\nRemove the USB device.");
        assertEquals(shown, lastMessage());
        host.broadcast("-a android.intent.action.LOCALE_CHANGED");
        // The locale change resends the shown message as a third broadcast with the same text.
        assertTrue(host.runUntil(() -> host.sent(MESSAGE).size() == 3, 5000));
        assertEquals(shown, lastMessage());

        assertFalse(reportDevice());
        host.controller.push(
                "{\"ugendev_id_info\":{\"device_id_info\":{\"array\":[{\"vendor_id\":4660,\"product_id\":22136}]}}}");
        // Waiting for the stored key stops the second report from running before the registration
        // is saved.
        assertTrue(host.runUntil(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("setting_reader", 0).contains("1234,5678"), 5000));
        assertTrue(reportDevice());
    }
}
