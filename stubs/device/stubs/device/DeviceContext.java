// The device's part under Robolectric: Robolectric refuses every implicit service intent, while a
// device lets an app that targets an SDK below 21 (as this one does) start services by action.
package stubs.device;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class DeviceContext extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        // Below SDK 21 an implicit intent passes here with no output, while Android's ContextImpl
        // still logs a warning for it.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
