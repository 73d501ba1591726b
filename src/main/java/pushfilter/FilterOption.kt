package pushfilter

/** The push composer's recipient option, under the name PushItemCreateScreen imports. */
typealias FilterOption = app.filter.PushTargetFilter
