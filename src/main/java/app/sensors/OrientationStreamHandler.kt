/*
 * Runs the orientation stream for Dart. onListen builds a listener that writes to the event sink,
 * stores it on the activity, and registers it with the listener's own sensor manager for each
 * rotation sensor it found. onCancel unregisters the stored listener from all its sensors and
 * clears it.
 */
package app.sensors

import android.hardware.SensorManager
import com.norvolio.peaklens.MainActivity
import io.flutter.plugin.common.EventChannel

/** Streams orientation to Dart while it listens, through the activity's [MainActivity.orientationListener]. */
class OrientationStreamHandler(
    val activity: MainActivity,
) : EventChannel.StreamHandler {

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        val listener = SensorStreamListener(activity, events)
        activity.orientationListener = listener
        // SENSOR_DELAY_GAME is 20 ms, the listener's throttle.
        for (sensor in listOfNotNull(listener.rotationVectorSensor, listener.gameRotationSensor)) {
            listener.sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    override fun onCancel(arguments: Any?) {
        // With no stored listener this does nothing, and the field is just set to null again.
        activity.orientationListener?.let {
            it.sensorManager.unregisterListener(it)
        }
        activity.orientationListener = null
    }
}
