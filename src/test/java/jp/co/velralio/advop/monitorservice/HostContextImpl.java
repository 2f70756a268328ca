/*
 * Makes the as-user sticky broadcast calls act like their plain counterparts under Robolectric. A
 * sticky broadcast to a user is stored as a plain sticky broadcast, and a sticky ordered one goes
 * out as an ordered broadcast to that user. Removal deletes the stored intent by its action from
 * ShadowInstrumentation's private stickyIntents map.
 */
package jp.co.velralio.advop.monitorservice;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of Android that Robolectric leaves out: sticky broadcasts sent to a user (the
 * service sends every broadcast to the current user), which Robolectric would drop. Registered for
 * every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    protected void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        // The user is dropped and the plain sticky send is used, so receivers registered later can
        // still get the intent.
        sendStickyBroadcast(intent);
    }

    @Implementation
    protected void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        // Sent with no permission and not kept as sticky, so only receivers registered at this
        // moment see it.
        sendOrderedBroadcastAsUser(intent, user, null, resultReceiver, scheduler, initialCode, initialData,
                initialExtras);
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        // The sticky intents live on the instrumentation's shadow, which is why the shadow is
        // extracted here rather than taken from this context.
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        try {
            // The map is keyed by action, so removal ignores the intent's extras and the user.
            Field sticky = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
            sticky.setAccessible(true);
            ((Map<String, Intent>) sticky.get(instrumentation)).remove(intent.getAction());
        } catch (ReflectiveOperationException e) {
            // If the field is missing or cannot be read, the test fails here instead of leaving
            // the sticky intent in place.
            throw new IllegalStateException(e);
        }
    }
}
