/*
 * Runs setup at process start. On Android P and later it gives WebView a per-process data
 * directory suffix, then it records the screen size, registers the WeChat API, initializes JPush
 * and LitePal, and binds and starts PlayMusicService. Static fields hold process-wide state: the
 * instance and context, the WeChat handle, and the service binder, which onServiceConnected stores
 * and getmServiceDataTrans reads. They also hold a lazily built audio caching proxy and several
 * executors. Callers must expect a null service until the bind completes.
 */
package com.obnenia.autofm.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.headers.HeaderInjector;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.BaseTool;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.litepal.LitePal;

public class MainApplication extends Application {

    /**
     * In this class the flag only controls WebView remote debugging.
     */
    public static final boolean DEBUG = false; // 是否打印调试信息
    private static String TAG = MainApplication.class.getSimpleName();
    /**
     * getScreen sets these from onCreate. They stay 0 until then.
     */
    public static int W = 0, H = 0;
    private static MainApplication mInstance;
    public static ThreadPoolExecutor threadPool;
    private static ExecutorService fixedThreadPool;
    private static Context mContext;
    private static ExecutorService singleThreadPool;
    private static ExecutorService mSingleThreadPoolCloseApp;
    private static ExecutorService mDiscSingleThreadPool;
    //微信 SDK 接口
    public static IWXAPI iwxapi;
    public static String LogIN_SESSION;
    protected boolean isBound = false;
    //音乐后台服务
    private static PlayMusicService.MyBinder myBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // setDataDirectorySuffix must run before any other WebView call in the process, so it
        // comes before setWebContentsDebuggingEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            webviewSetPath(this);
        }
        WebView.setWebContentsDebuggingEnabled(DEBUG);
        mInstance = this;
        setmContext(mInstance);
        getScreen(this);
        regToWx();
        JPushInterface.setDebugMode(true);    //设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            //初始化 JPush
        LitePal.initialize(this);
        // The service is bound last, after the libraries it may use are initialized.
        startPlayMusicService();
    }

    public static Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        MainApplication.mContext = mContext;
    }

    private HttpProxyCacheServer proxy;

    /**
     * Builds one proxy per Application on first use and reuses it afterwards. The context's
     * application context is cast to MainApplication, so it must come from this app.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        MainApplication app = (MainApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        String cacheDirectory = BaseTool.getAudioCachePath();
        // Keeps at most 100 cached files in the audio cache directory. Each proxied request gets
        // the headers BaseTool.getHeaderMap returns for its URL.
        return new HttpProxyCacheServer.Builder(this).maxCacheFilesCount(100).cacheDirectory(new File(cacheDirectory)).headerInjector(
                new HeaderInjector() {
                    @Override
                    public Map<String, String> addHeaders(String s) {
                        return BaseTool.getHeaderMap(s);
                    }
                }
        ).build();
    }

    /**
     * Returns null until onServiceConnected has stored the binder.
     */
    public static IServiceDataTrans getmServiceDataTrans() {
        if (myBinder == null) {
            return null;
        }
        return myBinder.getService();
    }

    public void startPlayMusicService() {
        Intent serviceIntent = new Intent(this, PlayMusicService.class);
        // BIND_AUTO_CREATE creates the service if needed. On Android O and later it is also
        // started with startForegroundService, which requires the service to call startForeground
        // soon after.
        isBound = bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        }
    }

    // 初始化服务链接
    public ServiceConnection mServiceConnection = new ServiceConnection() {
        // 服务连接成功
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only a binder of the expected type is kept. Any other binder is ignored.
            if (iBinder instanceof PlayMusicService.MyBinder) {
                myBinder = (PlayMusicService.MyBinder) iBinder;
                Log.i(TAG, "onServiceConnected##: initServiceData");
            }
        }

        // 服务连接中断
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceConnected##: transData33");
        }
    };

    public static PlayMusicService.MyBinder getMyBinder() {
        return myBinder;
    }

    public void getScreen(Context context) {
        DisplayMetrics dm;
        dm = context.getResources().getDisplayMetrics();
        H = dm.heightPixels;
        W = dm.widthPixels;
    }


    /**
     * Each process except the named push process gets its own process name as the WebView data
     * directory suffix.
     */
    public void webviewSetPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            // 推送进程不设置 WebView 数据目录后缀
            if (!processName.equals("com.obnenia.autofm:pushcore")) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Finds the running process whose pid matches this one. Returns null for a null context or
     * when no process matches.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }

        return null;
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    /**
     * 返回一个固定 3 个线程的线程池
     */
    public static ExecutorService getFixedThreadPool() {
        // A new pool of 3 threads is built when none exists or the old one has been shut down, so
        // callers get a pool that accepts tasks.
        if (fixedThreadPool == null || fixedThreadPool.isShutdown()) {
            fixedThreadPool = Executors.newFixedThreadPool(3);
        }
        return fixedThreadPool;
    }

    /**
     * Each call runs shutdownNow on the previous pool, which interrupts its running task and drops
     * queued ones, and then returns a new pool. Only work sent to the latest pool goes on.
     */
    public static ExecutorService getSingleThreadPool() {
        if (singleThreadPool != null) {
            singleThreadPool.shutdownNow();
        }
        singleThreadPool = Executors.newSingleThreadExecutor();
        return singleThreadPool;
    }

    /**
     * Unlike getSingleThreadPool, this pool is reused across calls and replaced only after a
     * shutdown.
     */
    public static ExecutorService getDiscSingleThreadPool() {
        if (mDiscSingleThreadPool == null || mDiscSingleThreadPool.isShutdown()) {
            mDiscSingleThreadPool = Executors.newSingleThreadExecutor();
        }
        return mDiscSingleThreadPool;
    }

    /**
     * Uses the same replace-on-each-call pattern as getSingleThreadPool, so earlier close tasks
     * are cancelled.
     */
    public static ExecutorService getCloseAppThreadPool() {
        if (mSingleThreadPoolCloseApp != null) {
            mSingleThreadPoolCloseApp.shutdownNow();
        }
        mSingleThreadPoolCloseApp = Executors.newSingleThreadExecutor();
        return mSingleThreadPoolCloseApp;
    }

    public static void exitApp() {
        // Ends the process at once with status 0, without going through Activity lifecycle
        // callbacks.
        System.exit(0);
    }

    private void regToWx() {
        // registerApp uses the same app id given to the factory call. Its result is not checked.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
