package picker

/** A suspension as the dashboard suspensions section lists it. */
typealias PickerItem = suspensions.Suspension
