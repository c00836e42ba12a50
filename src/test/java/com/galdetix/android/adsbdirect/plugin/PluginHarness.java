package com.galdetix.android.adsbdirect.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.maps.MapView;
import com.galdetix.app.ATAKActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import gov.tak.api.plugin.IServiceController;

/**
 * Does the map host's part for the tests and the start example: builds the host activity and map,
 * starts the plug-in as the host does, and runs the main loop, launching the activities the
 * plug-in starts as Android would.
 */
public class PluginHarness {
    public final Context pluginContext = RuntimeEnvironment.getApplication();
    public final ATAKActivity activity = Robolectric.buildActivity(ATAKActivity.class).setup().get();
    public final MapView mapView = MapView.getMapView();
    public final AdsbDirectLifecycle lifecycle;
    public final List<Activity> launched = new ArrayList<>();
    private long lastIdleMs = System.currentTimeMillis();

    public PluginHarness() {
        IServiceController services = new IServiceController() {
            @Override
            public <T> T getService(Class<T> serviceClass) {
                return serviceClass.cast((PluginContextProvider) () -> pluginContext);
            }
        };
        lifecycle = new AdsbDirectLifecycle(services);
    }

    public static PluginHarness started() {
        PluginHarness host = new PluginHarness();
        host.lifecycle.onStart();
        host.idle();
        return host;
    }

    /**
     * Moves the clock on by the real time passed, runs what is due on the main loop and launches
     * the activities started meanwhile.
     */
    public void idle() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastIdleMs));
        lastIdleMs = now;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                launched.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main loop until the condition holds; false if it does not within the time. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void runFor(long ms) {
        waitFor(() -> false, ms);
    }

    /** Clicks the view showing this text, as a user would. */
    public void click(String text) {
        View view = findByText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        view.performClick();
        idle();
    }

    /** The first view shown under root that the test accepts. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View findByText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    public static <T extends View> T findByClass(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** Selects the spinner item showing this text, as a user would. */
    public void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void openPane() {
        click(pluginContext.getString(R.string.app_name));
    }

    public void stop() {
        lifecycle.onStop();
        idle();
    }
}
