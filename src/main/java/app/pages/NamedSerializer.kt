package app.pages

/** A serial name with two parts, each created from its provider on first read. */
class NamedSerializer(
    val serialName: String,
    first: () -> Any?,
    second: () -> Any?,
) {
    /**
     * Synchronized lazy: each provider runs at most once, even across threads, and later reads
     * reuse its value.
     */
    val first: Any? by lazy(first)
    val second: Any? by lazy(second)
}
