package app.navigation;

/** Which way a screen change goes: forward opens a screen, backward returns to one. */
public enum TransitionDirection {
    FORWARD, BACKWARD
}
