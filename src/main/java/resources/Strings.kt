package resources

/** The string ids, under the name the push composer imports (see app.resources.Strings). */
typealias Strings = app.R.string
