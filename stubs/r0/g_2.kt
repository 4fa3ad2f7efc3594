// Stand-in for the location plugin's error listener of a position request.
package r0

fun interface g_2 {
    fun onError(code: Int)
}
