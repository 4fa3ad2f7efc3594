/*
 * Turns rotation-vector and game-rotation-vector events into azimuth, pitch and roll in degrees
 * and streams them to an EventChannel sink as eight-value double arrays. Rotation-vector events
 * refresh a cached heading and accuracy. Game-rotation events drive emission, and rotation-vector
 * events also emit when the device has no game sensor. Emission is throttled to one event per 20
 * ms of sensor timestamp.
 */
package app.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import io.flutter.plugin.common.EventChannel

class SensorStreamListener(
    context: Context,
    val sink: EventChannel.EventSink,
) : SensorEventListener {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * getDefaultSensor returns null when a type is absent. The null check on gameRotationSensor
     * decides which sensor drives the stream.
     */
    val rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    val gameRotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)

    /**
     * These buffers are reused on every computeOrientation call, which overwrites them. Only the
     * returned array is newly allocated each time.
     */
    val rotationMatrix = FloatArray(9)
    val remappedMatrix = FloatArray(9)
    val orientationAngles = FloatArray(3)

    /**
     * Stays -1 until the rotation vector reports an accuracy, and that value is sent even with
     * game-rotation events.
     */
    var accuracy = -1
    /**
     * Starting at 0 lets the first event through, because its boot-relative timestamp is already
     * past 20 ms.
     */
    var lastEmitMillis = 0L
    /**
     * NaN means no rotation-vector heading has been seen yet.
     */
    var lastHeading = Double.NaN
    var lastSensorNanos = 0L

    /**
     * Returns [azimuth, pitch, roll] in degrees, where azimuth is in [0, 360).
     */
    fun computeOrientation(rotationVector: FloatArray): DoubleArray {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector)
        val m21 = rotationMatrix[7].toDouble()
        val m22 = rotationMatrix[8].toDouble()

        val azimuthRad: Double
        val pitchDeg: Double
        val rollDeg: Double

        // rotationMatrix[8] above 0.5 means the screen faces up within about 60° of flat, because
        // acos(0.5) is 60°. For example, a phone flat on a table gives [7]=0 and [8]=1, which
        // takes this branch with pitch −90°. An upright phone has [8]≈0 and takes the remap
        // branch.
        if (m21 > -0.35 && m21 < 0.35 && m22 > 0.5) {
            // Device lying roughly flat, screen up: pitch comes from the tilt of the z axis.
            SensorManager.getOrientation(rotationMatrix, orientationAngles)
            azimuthRad = orientationAngles[0].toDouble()
            // coerceIn keeps asin from returning NaN when rounding pushes m22 slightly past 1.
            pitchDeg = -Math.toDegrees(Math.asin(m22.coerceIn(-1.0, 1.0)))
            rollDeg = Math.toDegrees(orientationAngles[2].toDouble())
        } else {
            // Device held upright: remap the axes before reading the orientation.
            SensorManager.remapCoordinateSystem(
                rotationMatrix,
                SensorManager.AXIS_X,
                SensorManager.AXIS_Z,
                remappedMatrix,
            )
            SensorManager.getOrientation(remappedMatrix, orientationAngles)
            azimuthRad = orientationAngles[0].toDouble()
            pitchDeg = -Math.toDegrees(orientationAngles[1].toDouble())
            rollDeg = Math.toDegrees(orientationAngles[2].toDouble())
        }

        // getOrientation gives azimuth in [−π, π], so adding 360 before the modulo maps −90° to
        // 270° and leaves 10° as 10°.
        val azimuthDeg = (Math.toDegrees(azimuthRad) + 360.0) % 360.0
        return doubleArrayOf(azimuthDeg, pitchDeg, rollDeg)
    }

    fun emitEvent(orientation: DoubleArray, heading: Double, timestampNanos: Long, sensorType: Int) {
        val currentMillis = timestampNanos / 1_000_000
        // A dropped event leaves lastEmitMillis unchanged. So with emits at 0 ms, a 15 ms event is
        // skipped and a 22 ms one is sent.
        if (currentMillis - lastEmitMillis < 20L) return
        lastEmitMillis = currentMillis
        // The rotation-vector heading is reused while it is less than a second old.
        val recentHeading = if (!lastHeading.isNaN() && timestampNanos - lastSensorNanos < 1_000_000_000L) {
            lastHeading
        } else {
            Double.NaN
        }
        // Slot 0 holds the fresh rotation-vector heading. If that heading is stale, slot 0 holds
        // this event's own azimuth for type 0 and NaN for type 1, while slot 4 carries the game
        // azimuth or NaN. Slots 5 and 6 hold the event timestamp and the emit-time elapsed
        // realtime.
        sink.success(
            doubleArrayOf(
                if (recentHeading.isNaN() && sensorType == 0) orientation[0] else recentHeading,
                orientation[1],
                orientation[2],
                accuracy.toDouble(),
                heading,
                timestampNanos.toDouble(),
                SystemClock.elapsedRealtimeNanos().toDouble(),
                sensorType.toDouble(),
            ),
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, acc: Int) {
        // Accuracy changes from the game sensor are ignored.
        if (sensor?.type == Sensor.TYPE_ROTATION_VECTOR) {
            accuracy = acc
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                val result = computeOrientation(event.values)
                lastHeading = result[0]
                lastSensorNanos = event.timestamp
                // Without a game rotation vector sensor this sensor drives the stream.
                if (gameRotationSensor == null) {
                    emitEvent(result, Double.NaN, event.timestamp, 0)
                }
            }

            Sensor.TYPE_GAME_ROTATION_VECTOR -> {
                val result = computeOrientation(event.values)
                // Game events always try to emit, subject to the throttle, and pass their own
                // azimuth as the separate heading slot.
                emitEvent(result, result[0], event.timestamp, 1)
            }
        }
    }
}
