package app.theme

import o0.u_2
import o0.z1_2

// Composition local holding the current FentevexImages.
val localColors: z1_2 = u_2.e(DefaultFentevexImages)
