package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import jp.co.velralio.advop.monitorservice.MonitorService;
import jp.co.velralio.advop.monitorservice.MonitorServiceHost;
import jp.co.velralio.advop.monitorservice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A slot settings2 reports off stays off without new asks; a USB stick and an SD card are
 * attached, asked for and mounted through the code's path (the host's StorageManager lacks the
 * hidden mount methods, so the vold error is reported); the media button's select dialog, OK and
 * the unmount ask, the "remove safely" dialog and the warning after a bad removal.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovableMediaTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String APP = "jp.co.velralio.advop.copy";
    private static final String PANEL_ERROR = "jp.co.velralio.advop.stateinfo.APL_STATE_PANEL_ERROR";
    private static final String LOCK_BANNER = "jp.co.velralio.advop.banner.INVALIDATE_LOWER_BANNER";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private final Application application = RuntimeEnvironment.getApplication();
    private ShadowWindowManagerImpl windows;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Fills the ordered broadcast's result extras for every matching ask. Each receiver stays
     * registered for the whole test.
     */
    private void answer(String action, Consumer<Bundle> result) {
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.accept(getResultExtras(true));
            }
        }, new IntentFilter(action));
    }

    /**
     * The count must match exactly, so a surplus send also ends in false once the 5 s run out.
     */
    private boolean sent(String action, int count) throws InterruptedException {
        return host.runUntil(() -> host.sent(action).size() == count, 5000);
    }

    private Bundle mediaState(int type) throws InterruptedException {
        // An array, so the anonymous receiver can store the answer.
        Bundle[] result = new Bundle[1];
        application.sendOrderedBroadcast(new Intent(MS + "GET_MEDIA_STATE").putExtra("MEDIA_TYPE", type), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultExtras(true);
                    }
                }, null, 0, null, null);
        assertTrue(host.runUntil(() -> result[0] != null, 5000));
        return result[0];
    }

    private String text(int id) {
        // Reads from the first window. The asserts expect only one dialog on screen at a time.
        return ((TextView) windows.getViews().get(0).findViewById(id)).getText().toString();
    }

    @Test
    public void slotOffThenAttachMountSelectUnmountAndBadRemoval() throws Exception {
        host.start();
        assertTrue(host.runUntil(() -> host.service(MonitorService.class) != null, 10000));
        windows = Shadow.extract(application.getSystemService(Context.WINDOW_SERVICE));
        // The mount asks below are answered under APP's name, and this task makes APP the
        // foreground app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(APP, APP + ".Main");
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // false reports the SD slot as off.
        answer("jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO", result -> result.putBoolean("SD_SLOT_INFO", false));
        // The foreground app keeps both media for itself (CHEETAH).
        answer(MS + "MEDIA_USB_MOUNT_ASK", result -> result.putInt(APP, 0));
        answer(MS + "MEDIA_SD_MOUNT_ASK", result -> result.putInt(APP, 0));

        // The SD slot is answered off: recorded OFF, so a second card is refused without asking.
        host.broadcast("-a android.intent.action.MEDIA_ATTACH -d file:///mnt/extsd");
        assertTrue(sent("jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO", 1));
        // Used only to let a second pass. The result is ignored.
        host.runUntil(() -> false, 1000);
        host.broadcast("-a android.intent.action.MEDIA_ATTACH -d file:///mnt/extsd");
        host.runUntil(() -> false, 1000);
        // Still one: the recorded OFF slot is not asked about again.
        assertEquals(1, host.sent("jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO").size());
        assertEquals(0, host.sent(MS + "MEDIA_SD_MOUNT_ASK").size());

        // Both slots turned on; a USB stick is attached, its owner asked, the mount tried and the
        // OS's MEDIA_MOUNTED passed on.
        host.broadcast("-a jp.co.velralio.advop.settings2.NOTIFY_SD_SLOT_INFO --ez SD_SLOT_INFO true");
        host.broadcast("-a jp.co.velralio.advop.settings2.NOTIFY_USB_SLOT_INFO --ez USB_SLOT_INFO true");
        host.broadcast("-a android.intent.action.MEDIA_ATTACH -d file:///mnt/udisk");
        // Works only because the USB slot was switched on just above.
        assertTrue(sent(MS + "MEDIA_USB_MOUNT_ASK", 1));
        // The host's StorageManager has no mountVolume: the code reports the vold error.
        assertTrue(sent(PANEL_ERROR, 1));
        assertEquals(1, host.sent(PANEL_ERROR).get(0).getIntExtra("err_stat", -1));
        host.broadcast("-a android.intent.action.MEDIA_MOUNTED -d file:///mnt/udisk");
        assertTrue(sent(MS + "MEDIA_MOUNTED", 1));
        Intent mounted = host.sent(MS + "MEDIA_MOUNTED").get(0);
        assertEquals(1, mounted.getIntExtra("MEDIA_TYPE", -1));
        assertEquals(0, mounted.getIntExtra("MOUNT_TARGET", -1));
        assertEquals("/mnt/udisk", mounted.getStringExtra("MEDIA_PATH"));
        // The media error is sent again in the new language on a locale change.
        host.broadcast("-a android.intent.action.LOCALE_CHANGED");
        assertTrue(sent(PANEL_ERROR, 2));

        host.broadcast("-a android.intent.action.MEDIA_ATTACH -d file:///mnt/extsd");
        assertTrue(sent(MS + "MEDIA_SD_MOUNT_ASK", 1));
        host.broadcast("-a android.intent.action.MEDIA_MOUNTED -d file:///mnt/extsd");
        assertTrue(sent(MS + "MEDIA_MOUNTED", 2));

        // GET_MEDIA_STATE: the USB stick is mounted; an unknown MEDIA_TYPE gets no answer extras.
        assertEquals(1, mediaState(1).getInt("MOUNT_STATE", -1));
        // 7 is no media type the code knows, so the result carries no extras.
        assertTrue(mediaState(7).isEmpty());

        // The media button opens the select dialog with both media; the banner and keys lock.
        host.broadcast("-a jp.co.velralio.advop.banner.PRESSED_MEDIA_BUTTON");
        assertTrue(host.runUntil(() -> windows.getViews().size() == 1, 5000));
        View dialog = windows.getViews().get(0);
        // These texts come from the default English resources.
        assertEquals("Select the media to remove,", text(R.id.main_message1));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.usb).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sd).getVisibility());
        assertEquals("Cancel", text(R.id.btn_left));
        assertEquals("OK", text(R.id.btn_right));
        assertTrue(host.sent(MS + "DISP_MEDIA_DIALOG").get(0).getBooleanExtra("disp", false));
        assertEquals(1, host.sent(LOCK_BANNER).get(0).getIntExtra("invalidation", -1));
        assertTrue(host.sent("com.android.launcher.action.REQUEST_INVALIDATE_FUNCTION_KEY").get(0)
                .getBooleanExtra("invalidation", false));

        // OK asks the apps about the preselected USB stick; its unmount ends in "remove safely".
        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(sent(MS + "MEDIA_UNMOUNT_ASK", 1));
        // Type 1 is the USB stick: /mnt/udisk was announced with MEDIA_TYPE 1 above.
        assertEquals(1, host.sent(MS + "MEDIA_UNMOUNT_ASK").get(0).getIntExtra("MEDIA_TYPE", -1));
        host.broadcast("-a android.intent.action.MEDIA_UNMOUNTED -d file:///mnt/udisk");
        assertTrue(sent(MS + "MEDIA_UNMOUNTED", 1));
        // Polls the same first window until it holds media_name, which shows that the "remove
        // safely" dialog has replaced the select dialog.
        assertTrue(host.runUntil(() -> windows.getViews().get(0).findViewById(R.id.media_name) != null, 5000));
        assertEquals("USB memory", text(R.id.media_name));
        assertEquals("The media can now", text(R.id.main_message1));

        // The SD card pulled without unmount: the warning, closed by its button.
        host.broadcast("-a android.intent.action.MEDIA_BAD_REMOVAL -d file:///mnt/extsd");
        // main_message4 shows that the bad-removal warning layout is on screen.
        assertTrue(host.runUntil(() -> windows.getViews().get(0).findViewById(R.id.main_message4) != null, 5000));
        assertEquals("The media was removed without being stopped.", text(R.id.main_message1));
        windows.getViews().get(0).findViewById(R.id.btn_right).performClick();
        assertTrue(host.runUntil(() -> windows.getViews().isEmpty(), 5000));
        List<Intent> lock = host.sent(LOCK_BANNER);
        // The last LOCK_BANNER carries 0: closing the warning unlocks the banner again.
        assertEquals(0, lock.get(lock.size() - 1).getIntExtra("invalidation", -1));
    }
}
