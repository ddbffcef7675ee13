/*
 * Ties one app-open zone to the application's lifecycle. It observes process-level start events
 * and per-activity callbacks once start registers it, and forwards each of them to an optional
 * lifecycle listener. The first activity start creates the AppOpenModule for the zone. Later
 * activity starts and resumes rebind it to the current activity, and each process start triggers a
 * load when SDK initialisation has finished. Callers drive loading and showing through adLoad,
 * isAdLoaded and adShow, which do nothing until that module exists.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.BaseAuthTask;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.appopen.AppOpenLifecycleListener;
import com.prilatec.sdk.appopen.AppOpenListener;

import java.util.HashMap;
import java.util.Map;

public class BaseAppOpen implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    protected static Map<String, BaseAppOpen> mInstanceMap = new HashMap<>();
    protected final Application mApplication;
    protected String mZoneId;
    /**
     * Null until the first activity start after start was called.
     */
    protected AppOpenModule mAppOpenModule;
    private String mCuid;
    /**
     * Copied into the module only when the module is created, so a listener set after that point
     * does not reach the existing module.
     */
    private AppOpenListener mAppOpenListener;
    private AppOpenLifecycleListener mAppOpenLifecycleListener;

    protected BaseAppOpen(@NonNull Application application, String zoneId) {
        mApplication = application;
        mZoneId = zoneId;
    }

    public void setAppOpenListener(AppOpenListener appOpenListener) {
        this.mAppOpenListener = appOpenListener;
    }

    public void setAppOpenLifecycleListener(AppOpenLifecycleListener appOpenLifecycleListener) {
        this.mAppOpenLifecycleListener = appOpenLifecycleListener;
    }

    /**
     * Nothing is created or loaded until this registers both observers; end removes both.
     */
    public void start() {
        mApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void end() {
        mApplication.unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    public void adLoad() {
        OBHLog.write("AppOpenManager", "adLoad");
        if (mAppOpenModule != null) {
            OBHLog.write("AppOpenManager", "adLoad Call");
            mAppOpenModule.load();
        }
    }

    /**
     * Reports false while no module exists yet.
     */
    public boolean isAdLoaded() {
        OBHLog.write("AppOpenManager", "isAdLoaded");
        boolean isloaded = false;
        if (mAppOpenModule != null) {
            OBHLog.write("AppOpenManager", "isAdLoaded Call");
            isloaded = mAppOpenModule.isLoaded();
        }
        return isloaded;
    }

    public void adShow() {
        OBHLog.write("AppOpenManager", "adShow");

        // The module's show still runs its own expiry check, so a loaded ad can be dropped and
        // reported as expired instead of being shown.
        if (mAppOpenModule != null) {
            if (mAppOpenModule.isLoaded()) {
                OBHLog.write("AppOpenManager", "adShow Call");
                mAppOpenModule.show();
            }
        }
    }

    /**
     * Runs when the whole app comes to the foreground. Without finished initialisation it reports
     * error 100 to the listener and skips both the load and the foreground callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError bmadError = new BMAdError(100).printMsg();
            if (mAppOpenListener != null) {
                mAppOpenListener.onLoadFailAd(bmadError);
            }
            return;
        }
        if (mAppOpenModule != null) {
            OBHLog.write("AppOpenManager", "mBaseAppOpen start show");
            // From IDLE this requests a new ad; if the ad is already loaded it only re-sends
            // onLoadAd.
            mAppOpenModule.load();
        }
        OBHLog.write("AppOpenManager", "onStart bidmad");
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityForGround();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        OBHLog.write("AppOpenManager", "created Activity.");
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        OBHLog.write("AppOpenManager", "started Activity.");
        // setAdInfo has to come before setObhVersion, which writes into the ad entry that
        // setAdInfo creates.
        if (mAppOpenModule == null) {
            OBHLog.write("AppOpenManager", "create mBaseAppOpen.");
            mAppOpenModule = new AppOpenModule(activity);
            mAppOpenModule.setAdInfo(mZoneId);
            mAppOpenModule.setAppOpenListener(mAppOpenListener);
            mAppOpenModule.setObhVersion(Constant.getSDKVersion());
        } else {
            if (mAppOpenModule != null) {
                mAppOpenModule.setActivity(activity);
            }

        }
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        OBHLog.write("AppOpenManager", "resumed Activity.");
        // Keeps the module pointing at the foreground activity, so a later SDK module is built
        // with it.
        if (mAppOpenModule != null) {
            mAppOpenModule.setActivity(activity);
        }

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        OBHLog.write("AppOpenManager", "onActivityPaused.");
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        OBHLog.write("AppOpenManager", "onActivityStopped.");
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        OBHLog.write("AppOpenManager", "onActivitySaveInstanceState.");
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        OBHLog.write("AppOpenManager", "onActivityDestroyed.");
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityDestroyed(activity);
        }
    }
}
