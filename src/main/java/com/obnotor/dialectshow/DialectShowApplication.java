/*
 * Application subclass whose onCreate runs once per process and prepares shared state before any
 * screen uses it. It initializes the map SDK, reads the app version, fetches a string from the
 * native AppSecrets library into Config.MD5_SIGN, sets up sharing, the theme manager and the image
 * loader, and loads the saved user. Static fields such as user and version act as process-wide
 * values. Instance fields such as file2urlMap and mShareDataManager are reached through the
 * Application object, as CommentAdapter does. Folder creation runs on a background thread, but the
 * image loader is configured before onCreate returns.
 */
package com.obnotor.dialectshow;

import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.sns.ShareDataManager;
import com.obnotor.dialectshow.util.FileUtils;
import com.obnotor.dialectshow.util.SettingUtil;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rey.material.app.ThemeManager;
import com.tencent.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DialectShowApplication extends Application {

    public static String fNum;
    public static String rNum;
    public static String version;
    public static String screen;
    public static String num;

    /**
     * Null until onCreate loads it through SettingUtil. CommentAdapter wires its head and name
     * clicks only while this is non-null.
     */
    public static User user = null;
    public static int startfrom;

    public String startfrom_url;
    public String startfrom_title;
    public String startfrom_filmId;
    public String startfrom_filmUserId;
    public String startfrom_spaceUserId;
    public boolean mCanUpgrade;

    public Bitmap roundHeadBig = null;
    /**
     * Created empty in onCreate and null before that.
     */
    public Map<String, String> file2urlMap;
    public int shareType = 0;

    public ShareDataManager mShareDataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);
        version = Util.getAppVersion(this);
        // initialize must run before getAppSecretForNetClient. Config.MD5_SIGN holds the returned
        // string only from this point on, so any code that reads it has to run after onCreate.
        AppSecrets.initialize(this);
        String securityKey = AppSecrets.getAppSecretForNetClient();
        Config.MD5_SIGN = securityKey;
        mShareDataManager = new ShareDataManager(getApplicationContext());
        ThemeManager.init(this, 2, 0, null);
        user = SettingUtil.getUser(getApplicationContext());

        file2urlMap = new HashMap<String, String>();
        initFolders();
        initImageLoader();
        // 初始化调试
        initDebugSetting();
    }

    /**
     * 初始化调试
     */
    private void initDebugSetting() {
    }

    /**
     * 初始化需要的目录
     */
    private void initFolders() {
        // Runs off the main thread and is never joined, so the three directories may appear only
        // after onCreate has returned. Each directory is created with its parents only when it is
        // missing, and an existing one is left as it is.
        new Thread() {
            public void run() {
                // 方言目录
                File dialectDir = new File(FileUtils.DIALECT_DIR);
                if (!dialectDir.exists()) {
                    dialectDir.mkdirs();
                }
                // 图片缓存目录
                File imgCacheDir = new File(FileUtils.IMG_CACHE_DIR);
                if (!imgCacheDir.exists()) {
                    imgCacheDir.mkdirs();
                }
                // 临时目录
                File tempDir = new File(FileUtils.TEMP_DIR);
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
            }
        }.start();
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // StorageUtils resolves this relative path to the directory that backs the
        // TotalSizeLimitedDiscCache configured below.
        File pCacheDir = StorageUtils.getOwnCacheDirectory(this,
                "dialect/img");
        // Memory cache limit is 2 * 1024 * 1024 = 2,097,152 bytes; the disk cache in pCacheDir keeps
        // at most 50 MB (the disk cache given here takes the place of discCacheSize and
        // discCacheFileCount). Ten loader threads run at NORM_PRIORITY - 2 = 3. LIFO loads the
        // newest requests, such as rows just scrolled into view, first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(10)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 缓存文件名使用URI的MD5
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(200) // 缓存的文件数量
                .discCache(new TotalSizeLimitedDiscCache(pCacheDir, 50 * 1024 * 1024)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout, readTimeout

                .build();
        // Registers the configuration with the process-wide ImageLoader singleton. Every
        // displayImage call in the adapters depends on this having run first.
        ImageLoader.getInstance().init(config);
    }

}
