/*
 * Downloads and caches the theme store configuration on a background worker. requestThemeConfig
 * starts the service with the stored config version. onHandleIntent then finds the theme config
 * zip URL, either cached in store_pref_file for 48 hours or fetched through fetchConfigUrls, and
 * downloads the zip into the cache directory. It extracts the text config with readZipConfig,
 * writes it to the theme config file and sets THEME_NEW when config_version rises. It then finds
 * the tab label URL the same way and fetches the label JSON, rewriting the label file when its
 * version rises or the file is new; each stage sends a broadcast, and failures are only printed.
 */
package com.welrovan.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.charging.model.MobiOfferService;
import com.welrovan.theme.store.NewThemeTabActivity;
import com.welrovan.theme.store.ThemeStoreActions;
import com.welrovan.theme.store.util.FileUtil;
import com.welrovan.theme.store.util.IOUtil;
import com.welrovan.theme.store.util.StorePaths;
import com.lib.net.HttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求主题商店配置的服务
 */
public class ThemeConfigService extends IntentService {

    /**
     * onHandleIntent ignores any intent without this action; requestThemeConfig is the place that
     * sets it.
     */
    private static final String ACTION_GET_THEME_CONFIG = "com.welrovan.theme.ACTION_GET_THEME_CONFIG";

    /**
     * Serves both as the intent extra name and as the key in the default SharedPreferences under
     * which the last written theme config_version is kept.
     */
    private static final String EXTRA_VERSION = "extra_theme_version";

    /**
     * IntentService uses this name for its worker thread, which handles the queued intents one at
     * a time.
     */
    public ThemeConfigService() {
        super("ThemeConfigService");
    }

    /**
     * Returns only the first line of the label file, or null if the file is empty; a missing file
     * throws, and callers swallow that and treat the old label version as 0.
     */
    public static String readLabelConfig() throws Exception {
        String labelPath = getLabelConfigPath();
        File labelFile = new File(labelPath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(labelFile));
            return reader.readLine();
        } finally {
            if (reader != null) {
                IOUtil.close(reader);
            }
        }
    }

    /**
     * 从Zip包中读取配置
     */
    private static String readZipConfig(File configZip) {
        // Stays empty unless a matching entry is read, so any failure or a zip with no matching
        // entry yields an empty string.
        ZipFile zipFile = null;
        String content = "";
        try {
            zipFile = new ZipFile(configZip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    // Every non-directory entry whose name ends with one of the two config names
                    // is read; if several match, the last one enumerated overwrites content.
                    if (entryName.endsWith("Themes_cfg_foreign.txt") || entryName.endsWith("Themes_cfg_cn.txt")) {
                        InputStream contentInput = zipFile.getInputStream(entry);
                        if (contentInput != null) {
                            BufferedReader br;
                            br = new BufferedReader(new InputStreamReader(contentInput, "UTF-8"));
                            StringBuffer sb = new StringBuffer();
                            String contentLine;
                            while ((contentLine = br.readLine()) != null) {
                                // Lines are joined with no separator, so the stored config becomes
                                // a single line, which lets readThemeConfig recover it with one
                                // readLine.
                                sb.append(contentLine);
                            }
                            content = sb.toString();
                        }
                    }
                }
            }
        } catch (ZipException ze) {
            ze.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ila) {
            ila.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every exception is caught and printed above, so callers never see a failure here, only
        // an empty result.
        return content;
    }

    /**
     * 请求主题商店配置
     */
    public static void requestThemeConfig(Context context) {
        // The stored version defaults to 0 when nothing has been saved yet, and it is passed along
        // as an intent extra.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int version = preferences.getInt(EXTRA_VERSION, 0);
        Intent intent = new Intent(context, ThemeConfigService.class);
        intent.setAction(ACTION_GET_THEME_CONFIG);
        intent.putExtra(EXTRA_VERSION, version);
        context.startService(intent);
    }

    /**
     * 拷贝数据流
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 8192-byte chunks until read returns -1, then flushes; for example, a
        // 20,000-byte stream takes writes of 8192, 8192 and 3616 bytes.
        byte[] b = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(input, 8192);
        BufferedOutputStream out = new BufferedOutputStream(output, 8192);
        try {
            while (true) {
                int read = in.read(b, 0, 8192);
                if (read == -1) {
                    break;
                }
                out.write(b, 0, read);
            }
            out.flush();
        } finally {
            try {
                // Both streams are closed here, so callers must not use them afterwards; if
                // out.close throws, in.close is skipped and the error is only printed.
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FileWriter truncates any existing file, so the target always holds exactly the new content.
     */
    private static void writeToFile(String content, File targetFile) throws Exception {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(targetFile));
            writer.write(content);
            writer.flush();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Reads the first line only, which holds the whole config because readZipConfig strips line
     * breaks before it is written.
     */
    public static String readThemeConfig() throws Exception {
        String configPath = getThemeConfigPath();
        File configFile = new File(configPath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(configFile));
            return reader.readLine();
        } finally {
            if (reader != null) {
                IOUtil.close(reader);
            }
        }
    }

    /**
     * Sends the gaid and country values as request parameters and returns an array that always has
     * three elements: theme, wallpaper and tab config URLs, in that order.
     */
    public static String[] fetchConfigUrls(Context context) {
        Bundle bundle = new Bundle();
        String gid = com.charging.ads.GaidUtil.getGaid(context);
        bundle.putString("gaid", gid);
        String uc = MobiOfferService.getCountry(context);
        bundle.putString("country", uc);
        String content = null;
        String themeCfgUrl = null;
        String wallpaperCfgUrl = null;
        String tabCfgUrl = null;

        try {
            // optString gives an empty string for a missing key, so a reply without theme_cfg
            // counts as a failure just like a network or parse error.
            String url = "https://config.example/cfg/get_new_cfg_zip.php";
            content = HttpUtil.request(url, bundle);
            JSONObject jObj = new JSONObject(content);
            themeCfgUrl = jObj.optString("theme_cfg");
            wallpaperCfgUrl = jObj.optString("wallpaper_cfg");
            tabCfgUrl = jObj.optString("theme_tag_cfg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only an empty theme URL triggers the fallback hosts; wallpaper and tab URLs come from
        // whichever reply was parsed last.
        if (TextUtils.isEmpty(themeCfgUrl)) {
            try {
                String url = "https://203.0.113.10/cfg/get_new_cfg_zip.php";
                content = HttpUtil.request(url, bundle);
                JSONObject jObj = new JSONObject(content);
                themeCfgUrl = jObj.optString("theme_cfg");
                wallpaperCfgUrl = jObj.optString("wallpaper_cfg");
                tabCfgUrl = jObj.optString("theme_tag_cfg");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The third and last host is tried only if the second also gave no theme URL.
            if (TextUtils.isEmpty(themeCfgUrl)) {
                try {
                    String url = "https://203.0.113.11/cfg/get_new_cfg_zip.php";
                    content = HttpUtil.request(url, bundle);
                    JSONObject jObj = new JSONObject(content);
                    themeCfgUrl = jObj.optString("theme_cfg");
                    wallpaperCfgUrl = jObj.optString("wallpaper_cfg");
                    tabCfgUrl = jObj.optString("theme_tag_cfg");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Elements may be null if every request threw before assignment, or empty if replies
        // lacked the keys.
        return new String[]{themeCfgUrl, wallpaperCfgUrl, tabCfgUrl};
    }

    private static String getThemeConfigPath() {
        // The file name is appended directly to StorePaths.BASE_DIR, with no separator added here.
        return StorePaths.BASE_DIR + "theme_config_new2";
    }

    private static String getLabelConfigPath() {
        return StorePaths.BASE_DIR + "theme_label_config";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_GET_THEME_CONFIG.equals(intent.getAction())) {
            try {
                // Theme and tab URLs and their shared request time are kept in this file, while
                // config versions go to the default preferences.
                SharedPreferences sharedPref = getSharedPreferences("store_pref_file", Context.MODE_PRIVATE
                        | Context.MODE_MULTI_PROCESS);
                String themeCfgUrl = sharedPref.getString("theme_cfg_url", "");

                // Leaving this labelled block early skips the fetch and keeps the cached URL.
                themeUrl:
                {
                    if (!TextUtils.isEmpty(themeCfgUrl)) {
                        long lastReqTime = sharedPref.getLong("last_req_service_cfg", -1);
                        // The window is 24*60*60*1000*2 = 172,800,000 ms (48 hours); a URL saved
                        // 30 hours ago (108,000,000 ms) is reused, and a missing timestamp of -1
                        // always forces a refetch.
                        if (System.currentTimeMillis() - lastReqTime < 24L * 60 * 60 * 1000 * 2) {
                            break themeUrl;
                        } else {
                            themeCfgUrl = null;
                        }
                    }

                    if (TextUtils.isEmpty(themeCfgUrl)) {
                        // All three URLs and the current time are stored together, so the tab
                        // block below sees a fresh timestamp and reuses its URL on the same run.
                        String[] urls = fetchConfigUrls(getApplicationContext());
                        themeCfgUrl = urls[0];
                        String wallpaperCfgUrl = urls[1];
                        String tabCfgUrl = urls[2];
                        sharedPref.edit().
                                putString("theme_cfg_url", themeCfgUrl).
                                putString("wallpaper_cfg_url", wallpaperCfgUrl).
                                putString("tab_cfg_url", tabCfgUrl).
                                putLong("last_req_service_cfg", System.currentTimeMillis()).
                                commit();
                    }
                }

                if (TextUtils.isEmpty(themeCfgUrl)) {
                    // Used when neither the cache nor any config endpoint gave a theme URL.
                    themeCfgUrl = "https://themes.example/theme_wallpaper/Themes_cfg_cn.zip";
                }

                URLConnection connection = null;
                String pkgfiletxt = "";
                URL url = new URL(themeCfgUrl);
                try {
                    connection = url.openConnection();
                    // The zip is always kept at one fixed cache path, so each run overwrites or
                    // reuses the same file.
                    File pkgfile = new File(getCacheDir() + File.separator + "theme.zip");
                    if (connection != null) {
                        int length = connection.getContentLength();
                        if (!pkgfile.exists()) {
                            pkgfile.createNewFile();
                        }
                        // Downloads only when the cached file size differs from the server's
                        // content length; for example, a 5,000-byte cached file with a reported
                        // length of 5,000 is reused without reading the stream.
                        if (!pkgfile.exists() || FileUtil.getFileSize(pkgfile) != length) {
                            FileOutputStream out = new FileOutputStream(pkgfile);
                            InputStream in = connection.getInputStream();
                            copyStream(in, out);
                            int bytesCopied = (int) FileUtil.getFileSize(pkgfile);
                            // A length of -1 means the server gave no size, so the mismatch is
                            // logged only when a real non-zero length is known, and the run
                            // continues anyway.
                            if (0L != length && bytesCopied != length && length != -1) {
                                Log.e("ThemeConfigService", "Download incomplete bytesCopied=" + bytesCopied +
                                        ", length" + length);
                            }
                            out.close();
                        }
                    }
                    // Reads the cached zip even when the download step was skipped, so a matching
                    // size means the previous download's content is used.
                    pkgfiletxt = readZipConfig(pkgfile);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // If downloading or unzipping failed, pkgfiletxt is empty and this constructor
                // throws, which jumps to the outer catch; nothing is then written or broadcast and
                // the tab step is skipped too.
                JSONObject jObj = new JSONObject(pkgfiletxt);
                int newVersion = jObj.optInt("config_version");

                String configPath = getThemeConfigPath();
                File configFile = new File(configPath);
                // Stays 0 when the config file is new, unreadable or lacks config_version, so any
                // positive new version counts as newer.
                int oldVersion = 0;
                if (!configFile.exists()) {
                    configFile.getParentFile().mkdirs();
                    configFile.createNewFile();
                } else {
                    String themeConfig = null;
                    try {
                        themeConfig = readThemeConfig();
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(themeConfig)) {
                        try {
                            JSONObject jObject = new JSONObject(themeConfig);
                            oldVersion = jObject.optInt("config_version");
                        } catch (Exception e) {
                        }
                    }
                }

                // The THEME_NEW flag is only ever set here, never cleared; for example, an old
                // version of 3 and a new one of 5 sets it, while equal versions leave it alone.
                if (oldVersion < newVersion) {
                    getSharedPreferences("store_pref_file", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit()
                            .putBoolean("THEME_NEW", true).commit();
                }
                // The config file is rewritten on every successful run, even when the version did
                // not change.
                writeToFile(pkgfiletxt, configFile);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // This saved version is what requestThemeConfig puts into the next intent.
                preferences.edit().putInt(EXTRA_VERSION, newVersion).commit();

                JSONArray jArray = jObj.getJSONArray("themes");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    String preview = object.optString("theme_preview");
                    String packageName = object.optString("package_name");
                }

                // Sent only after the new config file and version are saved, so receivers read the
                // updated data.
                Intent configUpdated = new Intent();
                configUpdated.setAction(ThemeStoreActions.ACTION_THEME_CONFIG_UPDATED);
                getApplication().sendBroadcast(configUpdated);

                Context context = getApplicationContext();
                sharedPref = getSharedPreferences("store_pref_file", Context.MODE_PRIVATE
                        | Context.MODE_MULTI_PROCESS);
                String tabCfgUrl = sharedPref.getString("tab_cfg_url", "");
                // Uses the same 48-hour rule and the same last_req_service_cfg timestamp as the
                // theme block above.
                tabUrl:
                {
                    if (!TextUtils.isEmpty(tabCfgUrl)) {
                        long lastReqTime = sharedPref.getLong("last_req_service_cfg", -1);
                        if (System.currentTimeMillis() - lastReqTime < 24L * 60 * 60 * 1000 * 2) {
                            break tabUrl;
                        } else {
                            tabCfgUrl = null;
                        }
                    }
                    if (TextUtils.isEmpty(tabCfgUrl)) {
                        String[] urls = fetchConfigUrls(getApplicationContext());
                        tabCfgUrl = urls[2];
                        String wallpaperCfgUrl = urls[1];
                        themeCfgUrl = urls[0];
                        // Unlike the theme block, this write uses apply, which saves
                        // asynchronously, so the values may not be on disk yet when the code below
                        // runs.
                        sharedPref.edit().
                                putString("theme_cfg_url", themeCfgUrl).
                                putString("wallpaper_cfg_url", wallpaperCfgUrl).
                                putString("tab_cfg_url", tabCfgUrl).
                                putLong("last_req_service_cfg", System.currentTimeMillis()).
                                apply();
                    }
                }

                try {
                    Bundle bundle1 = new Bundle();
                    // The tab label JSON is requested on every run, whatever its version.
                    String tabLabelContent = HttpUtil.request(tabCfgUrl, bundle1);
                    JSONObject jObject = new JSONObject(tabLabelContent);
                    JSONObject arrayObject = jObject.getJSONObject("data");
                    // getJSONArray throws if data or any of the four arrays is missing, so a reply
                    // without all of them is never written to the label file.
                    JSONArray styleArray = arrayObject.getJSONArray("Style");
                    JSONArray shapeArray = arrayObject.getJSONArray("Shape");
                    JSONArray colorArray = arrayObject.getJSONArray("Color");
                    JSONArray lifeArray = arrayObject.getJSONArray("Life");

                    int newLabelVersion = jObject.optInt("config_version");

                    String labelPath = getLabelConfigPath();
                    File labelFile = new File(labelPath);
                    int oldLabelVersion = 0;
                    boolean labelFileExisted = false;
                    if (!labelFile.exists()) {
                        labelFile.getParentFile().mkdirs();
                        labelFile.createNewFile();
                    } else {
                        labelFileExisted = true;
                        String labelConfig = null;
                        try {
                            labelConfig = readLabelConfig();
                        } catch (Exception e) {
                        }
                        if (!TextUtils.isEmpty(labelConfig)) {
                            try {
                                JSONObject jObj1 = new JSONObject(labelConfig);
                                oldLabelVersion = jObj1.optInt("config_version");
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Writes when the version rises or the label file did not exist before this
                    // run, because a freshly created empty file would otherwise keep old version 0
                    // and be skipped.
                    if (oldLabelVersion < newLabelVersion || !labelFileExisted) {
                        writeToFile(tabLabelContent, labelFile);
                        preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        preferences.edit().putInt("extra_theme_label_version", newLabelVersion).commit();
                        Intent labelsUpdated = new Intent();
                        // The action string is prefixed with the app's package name, so receivers
                        // must register for the same combined string.
                        labelsUpdated.setAction(context.getPackageName() + NewThemeTabActivity.ACTION_TAB_LABEL_UPDATED);
                        getApplication().sendBroadcast(labelsUpdated);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
