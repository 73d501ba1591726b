package app.theme

import o0.u_2
import o0.z1_2

/**
 * The default value comes from DefaultFentevexShapes, which builds FentevexShapes() with no arguments.
 */
val localShapes: z1_2 = u_2.e(DefaultFentevexShapes)
