/*
 * Holds one process-wide boolean flag and pushes the new value to every registered listener on
 * each assignment, even when the assigned value equals the old one.
 */
package app.display3

import java.util.function.Consumer

/**
 * boolean state holder
 */
class BooleanStateHolder {

    private val listeners = ArrayList<Consumer<Boolean>>(3)

    /**
     * boolean state
     */
    var isEnabled: Boolean = false
        set(value) {
            // Stored before notifying, so a listener that reads isEnabled sees the new value.
            field = value
            for (listener in listeners) {
                listener.accept(field)
            }
        }

    /**
     * add listener
     *
     * @param listener listener
     */
    fun addListener(listener: Consumer<Boolean>) {
        listeners += listener
    }

    private object SingletonHolder {
        val holder = BooleanStateHolder()
    }

    companion object {
        val instance: BooleanStateHolder = SingletonHolder.holder
    }
}
