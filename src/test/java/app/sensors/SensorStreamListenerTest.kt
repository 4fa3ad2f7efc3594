/*
 * Drives SensorStreamListener through the activity's orientation channel by feeding Robolectric
 * sensor events with nanosecond timestamps, then reads the DoubleArray sent for each event. The
 * assertions fix its layout: slot 0 is the rotation vector's heading, 1 and 2 are pitch and roll,
 * 3 is the accuracy, 4 is the game rotation vector's heading, 5 is the timestamp and 7 is the
 * source type. Each test gets a fresh Host, so sensors exist only if the test adds them.
 */
package app.sensors

import android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR
import android.hardware.Sensor.TYPE_ROTATION_VECTOR
import com.norvolio.peaklens.Host
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SensorStreamListenerTest {
    val host = Host()

    // Rotation vectors: lying flat, screen up, turned 30° west of north; held upright facing north.
    val flatWest = floatArrayOf(0f, 0f, 0.258819f, 0.965926f)
    val upright = floatArrayOf(0.707107f, 0f, 0f, 0.707107f)

    @Test
    fun orientationStreamsWhileListening() {
        val rotation = host.sensor(TYPE_ROTATION_VECTOR)
        val game = host.sensor(TYPE_GAME_ROTATION_VECTOR)
        host.listen()
        val listener = host.activity.orientationListener!!
        // With both rotation sensors present, the one listener is registered for each.
        assertTrue(shadowOf(host.sensorManager).hasListener(listener, rotation) && shadowOf(host.sensorManager).hasListener(listener, game))
        host.event(TYPE_GAME_ROTATION_VECTOR, 1_000_000_000, *upright)
        assertEquals(8, host.events.single().size)
        host.cancel()
        assertNull(host.activity.orientationListener)
        // Without a sensor argument the check covers every sensor, so after cancel the listener is
        // registered nowhere.
        assertFalse(shadowOf(host.sensorManager).hasListener(listener))
        host.event(TYPE_GAME_ROTATION_VECTOR, 2_000_000_000, *upright)
        assertEquals(1, host.events.size)
        // Destroying the activity unregisters a listening stream.
        host.listen()
        val again = host.activity.orientationListener!!
        // Destroying the activity removes the listener even though onCancel was never called.
        host.controller.destroy()
        assertFalse(shadowOf(host.sensorManager).hasListener(again))
    }

    @Test
    fun flatAndUprightOrientation() {
        host.sensor(TYPE_GAME_ROTATION_VECTOR)
        host.listen()
        host.event(TYPE_GAME_ROTATION_VECTOR, 1_000_000_000, *flatWest)
        host.event(TYPE_GAME_ROTATION_VECTOR, 1_100_000_000, *upright)
        // heading, pitch, roll; type 1 for the game rotation vector, accuracy not yet reported.
        val (flat, up) = host.events
        // Lying screen up gives a pitch of -90, and a 30° turn west of north reads as heading 360
        // - 30 = 330.
        assertArrayEquals(doubleArrayOf(330.0, -90.0, 0.0, -1.0, 1.0), doubleArrayOf(flat[4], flat[1], flat[2], flat[3], flat[7]), 0.01)
        assertArrayEquals(doubleArrayOf(0.0, 0.0, 0.0), doubleArrayOf(up[4], up[1], up[2]), 0.01)
    }

    @Test
    fun eventsAreThrottledAndReuseARecentHeading() {
        host.sensor(TYPE_ROTATION_VECTOR)
        host.sensor(TYPE_GAME_ROTATION_VECTOR)
        host.listen()
        host.event(TYPE_GAME_ROTATION_VECTOR, 1_000_000_000, *upright)
        // With a game rotation sensor the rotation vector only records its heading.
        host.event(TYPE_ROTATION_VECTOR, 1_005_000_000, *flatWest)
        // This comes 10 ms after the last sent event, below the 20 ms throttle, so it is dropped;
        // the next one, 20 ms after, passes.
        host.event(TYPE_GAME_ROTATION_VECTOR, 1_010_000_000, *upright)
        host.event(TYPE_GAME_ROTATION_VECTOR, 1_020_000_000, *upright)
        host.event(TYPE_GAME_ROTATION_VECTOR, 2_100_000_000, *upright)
        assertArrayEquals(doubleArrayOf(1.0e9, 1.02e9, 2.1e9), host.events.map { it[5] }.toDoubleArray(), 0.0)
        // The rotation-vector heading from 1.005 s is reused at 1.02 s but not at 2.1 s, about 1.1
        // s later, where slot 0 is NaN again.
        assertArrayEquals(doubleArrayOf(Double.NaN, 330.0, Double.NaN), host.events.map { it[0] }.toDoubleArray(), 0.01)
    }

    @Test
    fun withoutGameRotationTheRotationVectorDrivesTheStream() {
        host.sensor(TYPE_ROTATION_VECTOR)
        host.listen()
        host.event(TYPE_ROTATION_VECTOR, 1_000_000_000, *flatWest)
        val event = host.events.single()
        // Here slot 0 holds the heading, the game heading in slot 4 stays NaN, and slot 7 reads 0
        // for the rotation vector.
        assertArrayEquals(doubleArrayOf(330.0, Double.NaN, 0.0), doubleArrayOf(event[0], event[4], event[7]), 0.01)
    }
}
