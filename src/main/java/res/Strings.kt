package res

/** The string ids, under the name the dashboard sections import (see app.resources.Strings). */
typealias Strings = app.R.string
