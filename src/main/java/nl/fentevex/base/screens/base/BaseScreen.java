package nl.fentevex.base.screens.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.navigation.Navigator;

/**
 * A screen of the screen stack: it creates its view and follows the lifecycle that its
 * {@link Navigator} hands on from the activity. Written in Java so that Kotlin callers can use both
 * {@code context} and {@code getContext()}. Its lifecycle (a LifecycleOwner) follows the screen's:
 * created while in the stack, started and resumed while current in a started, resumed activity.
 */
public abstract class BaseScreen implements LifecycleOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private Activity activity;
    private Navigator navigator;
    private BaseScreen parentScreen;
    private View view;
    private boolean created;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /** Moves the screen's lifecycle; called by its navigator beside the matching callback. */
    public void moveLifecycle(Lifecycle.Event event) {
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED && created) {
            lifecycleRegistry.handleLifecycleEvent(event);
        }
    }

    /** Creates the view of this screen; called each time the screen is shown. */
    protected abstract View createView();

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /** The screen holding this one: the one given by {@link #setParentScreen}, else its navigator. */
    public BaseScreen getParent() {
        return parentScreen != null ? parentScreen : navigator;
    }

    public void setParentScreen(BaseScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    public View getView() {
        return view;
    }

    public boolean isCreated() {
        return created;
    }

    /** Called by the navigator that holds this screen. */
    public void attachTo(Navigator navigator, Activity activity) {
        this.navigator = navigator;
        this.activity = activity;
        if (!created) {
            created = true;
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            onCreate();
        }
    }

    /** Called by the navigator when the screen becomes the current one. */
    public View showView() {
        view = createView();
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /** Called by the navigator when the screen leaves the stack. */
    public void destroy() {
        if (created) {
            onDestroy();
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            created = false;
        }
        view = null;
    }

    public void onCreate() {
    }

    public void onAttach() {
    }

    public void onShow() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDetach() {
    }

    public void onDestroy() {
    }

    /** Called once the screen's view is laid out in the window. */
    public void onWindowReady() {
    }

    /** Returns true when the screen handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
