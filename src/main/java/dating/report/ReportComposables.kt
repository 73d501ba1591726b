package dating.report

import j0.f2_2
import o0.k_2
import o0.n_2
import resources.Strings
import w0.c_2
import y1.g_2
import z.j0_2

object ReportComposables {
    /**
     * The key passed here matches the first argument of the S call inside drawContent; keep the
     * two values identical.
     */
    val buttonContent: (j0_2, k_2, Int) -> Unit = c_2.c(1620700274, false, ReportButtonContent)

    object ReportButtonContent : (j0_2, k_2, Int) -> Unit {
        override fun invoke(buttonScope: j0_2, composer: k_2, changed: Int) {
            drawContent(buttonScope, composer, changed)
        }

        private fun drawContent(buttonScope: j0_2, composer: k_2, changed: Int) {
            // Skip recomposition when nothing changed and the composer allows skipping
            if ((changed and 0x51) == 16 && composer.w()) {
                composer.D()
            } else {
                if (n_2.G()) {
                    n_2.S(
                        1620700274,
                        changed,
                        -1,
                        "nl.fentevex.base.screens.dating.report.ComposableSingletons\$DatingReportProfileScreenViewKt.lambda-1.<anonymous> (DatingReportProfileScreenView.kt:145)"
                    )
                }
                // The label is resolved through the composer on every composition that is not
                // skipped.
                val label   = g_2.a(Strings.reportButton, composer, 0)
                f2_2.b(label, null, 0L, 0L, null, null, null, 0L,null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                // Guarded by the same check as the earlier S call, so the two calls always come as
                // a pair.
                if (n_2.G()) {
                    n_2.R()
                }
            }
        }
    }
}
