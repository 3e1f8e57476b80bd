/*
 * Robolectric tests that call ThemeConfigService.requestThemeConfig, run the service it starts
 * through Host, and then check what was stored, which broadcasts were sent and which URLs reached
 * the shared StandInServer. The expected values, such as the theme name "Aurora" and label version
 * 2, come from the files that server serves.
 */
package com.welrovan.theme.store.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welrovan.stub.StandInServer;
import com.welrovan.theme.store.NewThemeTabActivity;
import com.welrovan.theme.store.ThemeStoreActions;
import com.welrovan.theme.store.util.StorePaths;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import launcher.launcher.note.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigServiceTest {
    /**
     * The label config file, which the tests write directly and expect readLabelConfig to read
     * back.
     */
    private static final File LABELS = new File(StorePaths.BASE_DIR + "theme_label_config");
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Host.server() starts the server only on its first call and returns that same server to
        // every test, so the server's request list keeps growing across tests.
        server = Host.server();
        // Without these deletions, a file written by an earlier test would be read back in this
        // one.
        new File(StorePaths.BASE_DIR + "theme_config_new2").delete();
        LABELS.delete();
    }

    /**
     * Only the requests made during this call are kept, because the server's list never shrinks.
     * Broadcasts are not sliced this way, so a later call in the same test also returns the
     * actions sent by earlier calls.
     */
    private List<String> run() throws Exception {
        int before = server.requests().size();
        ThemeConfigService.requestThemeConfig(app);
        // The request must start exactly one service; running it here means its results are in
        // place when run returns.
        assertEquals(1, Host.runStartedServices());
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        actions.addAll(server.requests().subList(before, server.requests().size()));
        return actions;
    }

    private static void writeLabels(int version) throws Exception {
        // Creates the directory so the write does not fail when it is absent.
        LABELS.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(LABELS)) {
            out.write("{\"config_version\": " + version + ", \"data\": {}}");
        }
    }

    @Test
    public void storesThemeConfigWithVersionAndLabelsAndBroadcasts() throws Exception {
        List<String> seen = run();
        assertEquals("Aurora", new JSONObject(ThemeConfigService.readThemeConfig())
                .getJSONArray("themes").getJSONObject(0).getString("name"));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_theme_version", 0));
        assertTrue(app.getSharedPreferences("store_pref_file", Context.MODE_PRIVATE).getBoolean("THEME_NEW", false));
        assertTrue(seen.contains(ThemeStoreActions.ACTION_THEME_CONFIG_UPDATED));
        assertTrue(seen.contains(app.getPackageName() + NewThemeTabActivity.ACTION_TAB_LABEL_UPDATED));
        assertEquals(2, new JSONObject(ThemeConfigService.readLabelConfig()).getInt("config_version"));
    }

    @Test
    public void labelConfigIsReplacedOnlyByANewerOne() throws Exception {
        // A stored version of 5 is newer than the served 2, so the file is kept and no label
        // broadcast is sent. A stored version of 1 is replaced by 2, and the broadcast follows.
        // Because the first run is checked to lack the broadcast, the one found after
        // writeLabels(1) must come from the second run.
        writeLabels(5);
        assertFalse(run().contains(app.getPackageName() + NewThemeTabActivity.ACTION_TAB_LABEL_UPDATED));
        assertEquals(5, new JSONObject(ThemeConfigService.readLabelConfig()).getInt("config_version"));

        writeLabels(1);
        assertTrue(run().contains(app.getPackageName() + NewThemeTabActivity.ACTION_TAB_LABEL_UPDATED));
        assertEquals(2, new JSONObject(ThemeConfigService.readLabelConfig()).getInt("config_version"));
    }

    @Test
    public void configUrlsAreAskedAgainOnlyAfterTwoDays() throws Exception {
        assertTrue(run().contains("https://config.example/cfg/get_new_cfg_zip.php"));
        assertFalse(run().contains("https://config.example/cfg/get_new_cfg_zip.php"));
        // Moves the last request time back 3 days (259,200,000 ms), past the two days (172,800,000
        // ms) after which the URLs are asked for again. The run just before this, made right after
        // the first run, asks for none.
        app.getSharedPreferences("store_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("last_req_service_cfg", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        assertTrue(run().contains("https://config.example/cfg/get_new_cfg_zip.php"));
    }

    @Test
    public void aFailingConfigUrlFallsBackToTheNext() throws Exception {
        // config.example now answers 503, so fetchConfigUrls is expected to fall back to the fixed
        // URLs on 203.0.113.10.
        server.failHost("config.example", true);
        try {
            String[] urls = ThemeConfigService.fetchConfigUrls(app);
            assertArrayEquals(new String[]{"https://203.0.113.10/theme_wallpaper/Themes_cfg_cn.zip",
                    "https://203.0.113.10/theme_wallpaper/Wallpaper_cfg.zip",
                    "https://203.0.113.10/theme_wallpaper/theme_tag.json"}, urls);
        } finally {
            // Cleared in finally because the server is shared and would otherwise keep failing
            // that host in later tests.
            server.failHost("config.example", false);
        }
    }
}
