/*
 * Supplies the fixed log message that LineHandle.initGl logs during GL setup.
 */
package app.handle2

import java.util.function.Supplier

internal class GlInitSupplier : Supplier<String> {
    override fun get(): String {
        return "glInit"
    }
}
