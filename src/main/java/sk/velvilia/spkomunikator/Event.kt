package sk.velvilia.spkomunikator

import java9.util.function.Consumer

/**
 * Listeners keyed by name and called in insertion order.
 */
class Event<T>: Iterable<Map.Entry<String?, Consumer<T>>> {
    private val list = LinkedHashMap<String, Consumer<T>>()
    val listeners: Collection<Map.Entry<String?, Consumer<T>>>
        get() = list.entries
    private var nextUnnamedIndex: Long = 0

    @JvmName("size")
    fun size(): Int {
        return list.size
    }

    fun clear() {
        list.clear()
    }

    override fun iterator(): Iterator<Map.Entry<String?, Consumer<T>>> {
        return list.entries.iterator()
    }

    @JvmName("add")
    fun add(handler: Consumer<T>) {
        // Unnamed handlers get the keys "0", "1", and so on. A later put("1", ...) replaces such a
        // handler and keeps its original position.
        list[(nextUnnamedIndex++).toString()] = handler
    }

    @JvmName("put")
    fun put(name: String, handler: Consumer<T>) {
        list[name] = handler
    }

    @JvmName("add")
    operator fun plusAssign(handler: (T) -> Unit) {
        add(Consumer(handler))
    }

    @JvmName("put")
    operator fun set(name: String, handler: (T) -> Unit) {
        put(name, Consumer(handler))
    }

    @JvmName("remove")
    fun remove(name: String) {
        list.remove(name)
    }

    @JvmName("handle")
    operator fun invoke(data: T) {
        // Adding or removing handlers from inside a handler changes the map during iteration and
        // throws ConcurrentModificationException.
        for (handler in this) {
            handler.value.invoke(data)
        }
    }
}

/**
 * Lets a Consumer be called like a function, as in Event.invoke.
 */
operator fun <T> Consumer<T>.invoke(t: T) {
    this.accept(t)
}
