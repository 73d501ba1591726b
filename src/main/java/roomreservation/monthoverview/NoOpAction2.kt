package roomreservation.monthoverview

// Default action that does nothing.
internal object NoOpAction2 : Function0<Unit> {
    /**
     * Has no side effects, so it can stand in wherever no action is wanted.
     */
    override fun invoke() {}
}
