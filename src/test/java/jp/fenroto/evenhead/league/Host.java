package jp.fenroto.evenhead.league;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part under Robolectric, as Android does it: creates and resumes each activity the
 * app starts, pauses the one below, hands a finished activity's result back to the one that
 * asked for it, and runs the main looper while the app's worker threads finish.
 */
public final class Host {
    private static final ArrayList<ActivityController<? extends Activity>> s_stack = new ArrayList<>();

    private Host() {
    }

    /** Starts the app as the launcher does and returns the activity it comes to rest on. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "jp.fenroto.evenhead.league.view.SplashActivity"));
        return follow(intent);
    }

    /** Starts the activity the intent names, then each one it starts in turn. */
    public static Activity follow(Intent intent) {
        while (intent != null) {
            start(intent);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return top();
    }

    /** Creates and resumes the activity that the top activity started last. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (intent == null) ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        drop();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            clearTop(cls);
        }
        Activity below = top();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setIsTaskRoot(below == null);
        if (below != null) {
            controllerOf(below).pause();
        }
        s_stack.add(controller);
        controller.setup();
        idle();
        if (below != null && !controller.get().isFinishing()) {
            controllerOf(below).stop();
        }
        return finished();
    }

    /** Hands on the results of finished activities and resumes the one below; returns the top. */
    public static Activity finished() {
        idle();
        while (!s_stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = s_stack.remove(s_stack.size() - 1);
            Activity below = top();
            if (below != null) {
                Activity child = done.get();
                try {
                    shadowOf(below).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                            shadowOf(child).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: there is no result to hand on
                }
                ActivityController<? extends Activity> c = controllerOf(below);
                c.start();
                c.resume();
            }
            done.pause().stop().destroy();
            idle();
        }
        return top();
    }

    /**
     * Stops the activity, keeps its saved state as a Parcel as the system does while the app is in
     * the background, and makes the activity again from that state.
     */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> old = controllerOf(activity);
        Bundle state = new Bundle();
        old.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle kept = parcel.readBundle(activity.getClassLoader());
        parcel.recycle();
        old.destroy();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activity.getClass(), activity.getIntent());
        s_stack.set(s_stack.indexOf(old), controller);
        controller.setup(kept);
        idle();
        return controller.get();
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: an activity of that class, and all above it, are finished. */
    private static void clearTop(Class<? extends Activity> cls) {
        for (int i = 0; i < s_stack.size(); i++) {
            if (s_stack.get(i).get().getClass() == cls) {
                while (s_stack.size() > i) {
                    ActivityController<? extends Activity> c = s_stack.remove(s_stack.size() - 1);
                    c.get().finish();
                    c.pause().stop().destroy();
                }
                idle();
                return;
            }
        }
    }

    private static void drop() {
        s_stack.removeIf(c -> c.get().isDestroyed());
    }

    public static Activity top() {
        return s_stack.isEmpty() ? null : s_stack.get(s_stack.size() - 1).get();
    }

    public static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : s_stack) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException("not started by the host: " + activity);
    }

    /**
     * Runs the main looper, letting the app's worker threads post to it, until nothing moves and
     * no worker of the app's runs (at most five seconds for a long calculation).
     */
    public static void idle() {
        Looper main = Looper.getMainLooper();
        long quiet = 0;
        long end = System.currentTimeMillis() + 5000;
        while (quiet < 4 || (workerRunning() && System.currentTimeMillis() < end)) {
            boolean ran = !shadowOf(main).isIdle();
            shadowOf(main).idleFor(Duration.ofMillis(100));
            quiet = ran ? 0 : quiet + 1;
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean workerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().startsWith("jp.fenroto.evenhead.")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing()) ? dialog : null;
    }

    /** Forgets the activities of the last test. */
    public static void reset() {
        s_stack.clear();
    }
}
