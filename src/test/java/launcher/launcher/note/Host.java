package launcher.launcher.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrovan.stub.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays Android's part for tests and the start example: the stand-in server, started services. */
public final class Host {
    private static StandInServer server;

    private Host() {
    }

    /** The stand-in server, started once, with the JVM's proxy pointed at it. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        return server;
    }

    /**
     * Lets background threads (AsyncTasks, image loads) post to the main thread and runs that, the
     * clock moving as real time does (so delayed messages come), until done is true or the time is up.
     */
    public static void await(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static int position(PreferenceFragment fragment, String key) {
        ListAdapter adapter = fragment.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** The row that shows the preference of this key, bound as the list binds it. */
    public static View row(PreferenceFragment fragment, String key) {
        ListView list = fragment.getListView();
        int i = position(fragment, key);
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(i, null, list);
    }

    /** Taps the preference's row. */
    public static void click(PreferenceFragment fragment, String key) {
        int i = position(fragment, key);
        fragment.getListView().performItemClick(row(fragment, key), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each IntentService the app started, as Android would, until none is left; returns how many. */
    public static int runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            count++;
        }
        return count;
    }
}
