/*
 * Dispatches process lifecycle events to Application's observer methods without reflection:
 * ON_START calls onEnterForeground, ON_STOP calls onEnterBackground, and other events and ON_ANY
 * passes are ignored.
 */
package app.freecall;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class Application_LifecycleAdapter implements GeneratedAdapter {

    final Application application;

    Application_LifecycleAdapter(Application application) {
        this.application = application;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Application has no ON_ANY handler, so this pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, the method runs only if the logger approves this name with
            // call type 1.
            if (!hasLogger || logger.approveCall("onEnterForeground", 1)) {
                this.application.onEnterForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onEnterBackground", 1)) {
                this.application.onEnterBackground();
            }
            return;
        }
    }
}
