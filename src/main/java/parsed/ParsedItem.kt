package parsed

/** A career offer as the dashboard careers section lists it. */
typealias ParsedItem = app.career.CareerItem
