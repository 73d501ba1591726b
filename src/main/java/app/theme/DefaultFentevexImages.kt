package app.theme

/**
 * Each call builds a new FentevexImages holding only the default icon ids.
 */
internal object DefaultFentevexImages : Function0<FentevexImages> { override fun invoke(): FentevexImages = FentevexImages() }
