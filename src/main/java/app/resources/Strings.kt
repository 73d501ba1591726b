package app.resources

import app.R

/** The app's string ids: src/main/res/values/strings.xml. */
typealias Strings = R.string

/** The app's icon ids: src/main/res/drawable. */
typealias IconIds = R.drawable

/** The app's colour ids: src/main/res/values/colors.xml. */
typealias Colors = R.color
