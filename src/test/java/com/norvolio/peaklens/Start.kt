/*
 * Replays a steps file against a Host, one step per line. The first word picks the step, the
 * second names the camera id, sensor, file or method, and later key=value words give camera keys
 * or call arguments. Device steps go through the shadows, and call steps go through the native
 * channel, printing the reply and any started activity. Event steps send a reading at a timestamp
 * with comma-separated values.
 */
package com.norvolio.peaklens

import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.util.SizeF
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs MainActivity and plays its host from a file of steps, one a line (see
 * start-steps.txt): the device's cameras and sensors, then the Dart side's calls, listen, sensor
 * events and cancel. `mvn test -Dtest=Start [-Dsteps=FILE]`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    val sensors = mapOf(
        "rotationVector" to Sensor.TYPE_ROTATION_VECTOR,
        "gameRotationVector" to Sensor.TYPE_GAME_ROTATION_VECTOR,
        "gyroscope" to Sensor.TYPE_GYROSCOPE,
    )

    /**
     * Splits on commas and on x, so "6.4x4.8" and "3000,3000,2000" both parse; other text throws
     * NumberFormatException.
     */
    fun floats(text: String) = text.split(",", "x").map { it.toFloat() }.toFloatArray()

    /**
     * Reads only a width and height, so "4000x3000" gives Rect(0, 0, 4000, 3000).
     */
    fun rect(text: String) = floats(text).let { Rect(0, 0, it[0].toInt(), it[1].toInt()) }

    /**
     * Any name not listed is read as distortion coefficients.
     */
    fun cameraKey(name: String, text: String): Pair<CameraCharacteristics.Key<*>, Any> = when (name) {
        "facing" -> CameraCharacteristics.LENS_FACING to text.toInt()
        "focal" -> CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS to floats(text)
        "physical" -> CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE to floats(text).let { SizeF(it[0], it[1]) }
        "pixels" -> CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE to Size.parseSize(text)
        "active" -> CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE to rect(text)
        "pre" -> CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE to rect(text)
        "intrinsic" -> CameraCharacteristics.LENS_INTRINSIC_CALIBRATION to floats(text)
        else -> CameraCharacteristics.LENS_DISTORTION to floats(text)
    }

    /**
     * Tries Int, then Long, then Double, and otherwise keeps the text: "4158" is an Int,
     * "5000000000" overflows Int and becomes a Long, and "46.55" becomes a Double.
     */
    fun value(text: String): Any = text.toIntOrNull() ?: text.toLongOrNull() ?: text.toDoubleOrNull() ?: text

    @Test
    fun start() {
        val host = Host()
        val cache = host.activity.cacheDir.path
        for (line in File(System.getProperty("steps") ?: "src/test/resources/start-steps.txt").readLines()) {
            // A blank line gives one empty word, which matches no step and is skipped, as is any
            // unknown first word.
            val words = line.trim().split(Regex("\\s+"))
            val pairs = words.drop(2).map { it.split("=", limit = 2) }
            when (words[0]) {
                "camera" -> host.camera(words[1], pairs.associate { cameraKey(it[0], it[1]) })
                "sensor" -> host.sensor(sensors.getValue(words[1]))
                "file" -> File(cache, words[1]).writeText("apk")
                "listen" -> host.listen()
                "cancel" -> host.cancel()
                "event" -> host.event(sensors.getValue(words[1]), words[2].toLong(), *floats(words[3]))
                "call" -> {
                    // $cache in a value becomes the activity's cache path, so files written by
                    // file steps can be named; a call with no pairs sends null arguments.
                    host.call(words[1], pairs.associate { it[0] to value(it[1].replace("\$cache", cache)) }.ifEmpty { null })
                    // nextStartedActivity also takes the intent off the shadow's queue, so each
                    // one is printed once.
                    shadowOf(host.activity).nextStartedActivity?.let { println("  started $it") }
                }
            }
        }
    }
}
