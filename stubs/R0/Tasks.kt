// Stand-in for Play services' tasks: a finished task, and the listeners of its completion and failure.
package R0

/** A finished task: [b] whether it succeeded, [a] its result. */
class i_2<T>(private val successful: Boolean, private val result: T?) {
    fun b(): Boolean = successful

    fun a(): T? = result
}

interface a_2<T> {
    fun a(task: i_2<T>)
}

interface b_2 {
    fun b(e: Exception)
}
