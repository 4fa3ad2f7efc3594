// Stand-in for a library's holder of the receiver b that a request's (requestCode, payload) goes to.
package Y

class b_2(val b: Receiver) {
    fun interface Receiver {
        fun f(requestCode: Int, payload: Any?)
    }
}
