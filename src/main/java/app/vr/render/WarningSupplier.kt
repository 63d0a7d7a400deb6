/*
 * Supplies the fixed warning text logged when main screen creation fails.
 */
package app.vr.render

import java.util.function.Supplier

object WarningSupplier : Supplier<String> {
    override fun get(): String {
        return "warning! screen createFrom failed!"
    }
}
