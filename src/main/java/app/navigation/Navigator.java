/*
 * Keeps an ordered list of screens whose last entry is the one on screen, and swaps their views
 * inside a single FrameLayout as screens are pushed, replaced or popped. Navigation calls show. It
 * pauses, stops and detaches the outgoing screen and may destroy it. It then attaches the new
 * screen and brings it up to the navigator's own started and resumed state. Lifecycle and result
 * callbacks go to the current screen, so nested navigators pass them down their own stacks. reset
 * stores a transition and a clear flag for the next navigation to use.
 */
package app.navigation;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import nl.fentevex.base.screens.base.BaseScreen;

/**
 * A stack of screens shown one at a time in a container view. The activity holds the root
 * navigator; a navigator is a screen itself, so a tab can hold a stack of its own.
 */
public class Navigator extends BaseScreen {
    /**
     * The first entry is the root and the last is current; goBack stops at one entry, so back
     * never empties the stack.
     */
    private final List<BaseScreen> screenStack = new ArrayList<>();
    private FrameLayout container;
    private Activity hostActivity;
    /**
     * started and resumed mirror the lifecycle this navigator last received, so show can bring a
     * newly shown screen to the same state.
     */
    private boolean started;
    private boolean resumed;
    private ScreenTransition pendingTransition;
    /**
     * Set by reset and consumed by the next to, replace or replaceStack; goBack leaves it set.
     */
    private boolean pendingClear;

    @Override
    protected View createView() {
        return getView();
    }

    @Override
    public View getView() {
        // The container is created on first use from the host activity, or from the base activity
        // when none was attached. Every later call returns the same view.
        if (container == null) container = new FrameLayout(hostActivity != null ? hostActivity : getActivity());
        return container;
    }

    public List<BaseScreen> getScreenStack() {
        return screenStack;
    }

    public BaseScreen getCurrent() {
        return screenStack.isEmpty() ? null : screenStack.get(screenStack.size() - 1);
    }

    public boolean isRoot() {
        return screenStack.size() <= 1;
    }

    /** The navigator that holds this one, if any. */
    public Navigator getParentNavigator() {
        BaseScreen parent = getParent();
        if (parent instanceof Navigator) return (Navigator) parent;
        // When the parent screen is not itself a navigator, the navigator holding that parent is
        // used instead.
        return parent != null ? parent.getNavigator() : null;
    }

    public boolean isNested() {
        return getParentNavigator() != null;
    }

    public Navigator getRootNavigator() {
        Navigator parent = getParentNavigator();
        // Walks up the chain of parents; a navigator without a parent is its own root.
        return parent != null ? parent.getRootNavigator() : this;
    }

    /** Called by the activity, through NavigatorLifecycle, once its window exists. */
    public void attachActivity(Activity activity) {
        hostActivity = activity;
        attachTo(null, activity);
    }

    @Override
    public void attachTo(Navigator navigator, Activity activity) {
        hostActivity = activity;
        super.attachTo(navigator, activity);
    }

    private Activity activity() {
        return hostActivity != null ? hostActivity : getActivity();
    }

    /** Shows the current screen, e.g. the root set before the activity was attached. */
    public void showCurrent() {
        BaseScreen current = getCurrent();
        // A screen that already has a view is left alone, so repeated onShow calls do not add its
        // view again.
        if (current != null && current.getView() == null) show(current, null, TransitionDirection.FORWARD, false);
    }

    public void setRoot(BaseScreen screen) {
        replaceStack(java.util.Collections.singletonList(screen));
    }

    /**
     * Makes the next navigation use [transition]; with [clearStack] that navigation also replaces
     * the whole stack. Returns this navigator, so the navigation follows, e.g. reset(t, true).to(s).
     */
    public Navigator reset(ScreenTransition transition, boolean clearStack) {
        pendingTransition = transition;
        pendingClear = clearStack;
        return this;
    }

    public void to(BaseScreen screen) {
        to(screen, TransitionDirection.FORWARD);
    }

    public void to(BaseScreen screen, TransitionDirection direction) {
        // Clear path example: with the stack [A,B,C], reset(t, true).to(D) leaves [D]. C is passed
        // to show as previous and destroyed there, and A and B are destroyed in the loop, which
        // skips C so it is not destroyed twice.
        if (pendingClear) {
            pendingClear = false;
            List<BaseScreen> old = new ArrayList<>(screenStack);
            screenStack.clear();
            screenStack.add(screen);
            BaseScreen previous = old.isEmpty() ? null : old.get(old.size() - 1);
            show(screen, previous, direction, true);
            for (BaseScreen s : old) if (s != previous) s.destroy();
        } else {
            // Push path: previous stays on the stack, so show detaches it but keeps it for goBack.
            BaseScreen previous = getCurrent();
            screenStack.add(screen);
            show(screen, previous, direction, false);
        }
    }

    public void push(BaseScreen screen) {
        to(screen, TransitionDirection.FORWARD);
    }

    /** Replaces the current screen by [screen] (the whole stack after reset(t, true)). */
    public void replace(BaseScreen screen) {
        // With [A,B], replace(C) gives [A,C] and destroys B. After reset(t, true), or on an empty
        // stack, it falls through to to, which clears or pushes.
        if (!pendingClear && !screenStack.isEmpty()) {
            BaseScreen previous = screenStack.remove(screenStack.size() - 1);
            screenStack.add(screen);
            show(screen, previous, TransitionDirection.FORWARD, true);
        } else {
            to(screen, TransitionDirection.FORWARD);
        }
    }

    public void replaceStack(List<? extends BaseScreen> screens) {
        List<BaseScreen> old = new ArrayList<>(screenStack);
        BaseScreen previous = getCurrent();
        screenStack.clear();
        screenStack.addAll(screens);
        pendingClear = false;
        BaseScreen current = getCurrent();
        // previous is destroyed in show only when the new list no longer holds it. For example,
        // [A,B] replaced by [A] shows A and destroys B. Without an activity the list still
        // changes, but nothing is shown.
        if (activity() != null && current != null) show(current, previous, TransitionDirection.FORWARD, !screenStack.contains(previous));
        // Old screens that were not carried over are destroyed here; previous is left to show.
        for (BaseScreen s : old) if (s != previous && !screenStack.contains(s)) s.destroy();
    }

    /** Closes the current screen; returns false at the root. */
    public boolean goBack() {
        // Returns false at the root, so onBackPressed reports back as unhandled to its caller.
        if (screenStack.size() <= 1) return false;
        BaseScreen previous = screenStack.remove(screenStack.size() - 1);
        show(getCurrent(), previous, TransitionDirection.BACKWARD, true);
        return true;
    }

    /** Closes every screen above the root. */
    public void navigateHome() {
        // Builds a one-entry copy holding the root and hands it to replaceStack, which shows the
        // root and destroys the rest.
        if (screenStack.size() > 1) replaceStack(new ArrayList<>(screenStack.subList(0, 1)));
    }

    private void show(BaseScreen screen, BaseScreen previous, TransitionDirection direction, boolean removePrevious) {
        // Without an activity the stack changes but no view does; showCurrent displays the top
        // later.
        if (activity() == null) return;
        View oldView = null;
        // The outgoing screen is paused and stopped only if it reached those states. Its view is
        // removed before the new one is added, so the container holds one screen at a time.
        if (previous != null && previous != screen) {
            if (resumed) {
                previous.onPause();
                previous.moveLifecycle(Lifecycle.Event.ON_PAUSE);
            }
            if (started) {
                previous.onStop();
                previous.moveLifecycle(Lifecycle.Event.ON_STOP);
            }
            oldView = previous.getView();
            previous.onDetach();
            if (oldView != null) ((FrameLayout) getView()).removeView(oldView);
            if (removePrevious) previous.destroy();
        }
        screen.attachTo(this, activity());
        View view = screen.showView();
        ((FrameLayout) getView()).addView(view);
        screen.onAttach();
        screen.onShow();
        // A screen pushed while the navigator is started but paused gets onStart now and waits for
        // onResume until the navigator resumes.
        if (started) {
            screen.onStart();
            screen.moveLifecycle(Lifecycle.Event.ON_START);
        }
        if (resumed) {
            screen.onResume();
            screen.moveLifecycle(Lifecycle.Event.ON_RESUME);
        }
        onStackChanged();
        // The pending transition is used once and cleared, even when there is no old view to
        // transition from.
        ScreenTransition transition = pendingTransition;
        pendingTransition = null;
        if (transition != null && oldView != null) {
            Animator unused = transition.createAnimator(oldView, view, direction, () -> { });
        }
    }

    /** Called after the current screen changed. */
    protected void onStackChanged() {
    }

    @Override
    public void onShow() {
        showCurrent();
    }

    @Override
    public void onStart() {
        started = true;
        if (getCurrent() != null) {
            getCurrent().onStart();
            getCurrent().moveLifecycle(Lifecycle.Event.ON_START);
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        if (getCurrent() != null) {
            getCurrent().onResume();
            getCurrent().moveLifecycle(Lifecycle.Event.ON_RESUME);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        if (getCurrent() != null) {
            getCurrent().onPause();
            getCurrent().moveLifecycle(Lifecycle.Event.ON_PAUSE);
        }
    }

    @Override
    public void onStop() {
        started = false;
        if (getCurrent() != null) {
            getCurrent().onStop();
            getCurrent().moveLifecycle(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void onDestroy() {
        // The loop runs over a copy, so it is not disturbed if a screen's destroy changes the
        // stack.
        for (BaseScreen s : new ArrayList<>(screenStack)) s.destroy();
    }

    @Override
    public boolean onBackPressed() {
        BaseScreen current = getCurrent();
        // The current screen handles back first; only if it declines is the top popped, and at the
        // root the result is false.
        return (current != null && current.onBackPressed()) || goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getCurrent() != null) getCurrent().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getCurrent() != null) getCurrent().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        // Unlike the other callbacks, low memory goes to every screen on the stack, not only the
        // current one.
        for (BaseScreen s : screenStack) s.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getCurrent() != null) getCurrent().onSaveInstanceState(outState);
    }
}
