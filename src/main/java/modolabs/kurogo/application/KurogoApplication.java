package modolabs.kurogo.application;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import config.AppConfig;
import dependencies.EntryPointDependenciesImpl;
import kgo.KgoUrlCreator;
import lifecycle.ActivityLifecycleMonitor;
import modolabs.kurogo.views.BottomBarLoader;
import network.ConnectivityMonitor;
import server.ServerConfig;

/**
 * The application: reads its settings and starts the dependency container.
 */
public class KurogoApplication extends Application {

    public static KurogoApplication instance;
    public static String errorUrl;
    public static ActivityLifecycleMonitor activityTracker;

    public FragmentActivity currentActivity;
    public ConnectivityMonitor connectivity;
    public BottomBarLoader bottomBarLoader;
    public EntryPointDependenciesImpl dependencies;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ServerConfig.baseUrl = AppConfig.getMetaData().getString("ServerBaseUrl");
        errorUrl = ServerConfig.baseUrl + "/error";
        KgoUrlCreator.init(ServerConfig.baseUrl + "/app/", ServerConfig.baseUrl, getPackageName());

        dependencies = new EntryPointDependenciesImpl(this);
        activityTracker = dependencies.getActivityLifecycleMonitor();
        registerActivityLifecycleCallbacks(activityTracker);
        dependencies.start();
        dependencies.setUpTracking();
        connectivity = dependencies.getConnectivityMonitor();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
