package core

/** The alert model shown by ZMAlertForHandler, under the name the dashboard view imports. */
typealias AlertHandler = app.core.DialogState

/** The confetti presets, under the name the dashboard view imports. */
typealias ConfettiPresets = common.ConfettiPresets
