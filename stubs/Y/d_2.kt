// Stand-in for the location plugin's error codes: c gives a code's string, b its description.
package Y

object d_2 {
    fun c(code: Int): String = when (code) {
        2 -> "ERROR_WHILE_ACQUIRING_POSITION"
        3 -> "LOCATION_SERVICES_DISABLED"
        else -> "UNKNOWN_ERROR"
    }

    fun b(code: Int): String = when (code) {
        2 -> "An error occurred while acquiring the device's position."
        3 -> "The location services of the device are disabled."
        else -> "An unknown error occurred."
    }
}
