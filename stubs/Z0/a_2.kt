// Stand-in for the sensors plugin: its stream handlers of acceleration i, user acceleration j,
// gyroscope k, magnetometer l and barometer m, each set once Dart listens.
package Z0

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class a_2 {
    var i: StreamHandler? = null
    var j: StreamHandler? = null
    var k: StreamHandler? = null
    var l: StreamHandler? = null
    var m: StreamHandler? = null

    /** A sensor's stream: sensor manager c, running listener e, sensor f, sampling period h in microseconds. */
    class StreamHandler(val c: SensorManager, val f: Sensor?) {
        var e: SensorEventListener? = null
        var h = SensorManager.SENSOR_DELAY_NORMAL
    }
}
