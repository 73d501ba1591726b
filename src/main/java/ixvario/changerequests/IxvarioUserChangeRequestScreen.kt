package ixvario.changerequests

/**
 * The almanac, opened beneath the change requests screen when a change-request notification is
 * opened, so going back from the requests leads to the almanac.
 */
class IxvarioUserChangeRequestScreen : ixvario.IxvarioScreen()
