package app.theme

/**
 * Each call builds a new FentevexShapes using every default radius and shape.
 */
internal object DefaultFentevexShapes : Function0<FentevexShapes> { override fun invoke(): FentevexShapes = FentevexShapes() }
