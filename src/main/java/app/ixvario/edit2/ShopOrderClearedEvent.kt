package app.ixvario.edit2

/** Sent when a shop order is placed: the shop then clears its cart. */
class ShopOrderClearedEvent
