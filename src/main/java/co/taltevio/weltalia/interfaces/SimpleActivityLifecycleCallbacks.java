package co.taltevio.weltalia.interfaces;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Activity lifecycle callbacks that do nothing; subclasses override the ones they need. The
 * parameters are marked nullable so Kotlin subclasses can override with Activity?.
 */
public abstract class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Every callback is empty, so overrides need no super call and unneeded ones can be left out.
     */
    @Override
    public void onActivityCreated(@Nullable Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@Nullable Activity activity) {
    }

    @Override
    public void onActivityResumed(@Nullable Activity activity) {
    }

    @Override
    public void onActivityPaused(@Nullable Activity activity) {
    }

    @Override
    public void onActivityStopped(@Nullable Activity activity) {
    }

    /**
     * Nothing is written to outState here.
     */
    @Override
    public void onActivitySaveInstanceState(@Nullable Activity activity, @Nullable Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@Nullable Activity activity) {
    }
}
