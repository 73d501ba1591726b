package app.navigation;

import android.animation.Animator;
import android.view.View;

/** Animates the change from the source screen's view to the target's. */
public interface ScreenTransition {
    Animator createAnimator(View source, View target, TransitionDirection direction, Callback callback);

    interface Callback {
        void onTransitionEnd();
    }
}
