package core

import android.content.Context
import android.widget.FrameLayout

/** The root view of a screen: a frame that its content fills. */
abstract class BaseView(context: Context) : FrameLayout(context)
