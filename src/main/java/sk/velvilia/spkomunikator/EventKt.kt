package sk.velvilia.spkomunikator

import java9.util.function.Consumer

/**
 * Lets a Consumer be called like a function, as in Event.invoke.
 */
operator fun <T> Consumer<T>.invoke(t: T) {
    this.accept(t)
}
