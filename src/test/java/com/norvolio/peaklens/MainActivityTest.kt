/*
 * Checks MainActivity through Host: the two channel handlers its setup registers, and the native
 * channel's answers for cameras, rotation sensors, declination, APK installs and sensor info. Any
 * other method is left unimplemented. Cameras are added as shadow characteristics built from back,
 * which holds a facing, one 4.7 mm focal length and a 6.4 × 4.8 mm sensor, and each test adds keys
 * to it or drops keys from it.
 */
package com.norvolio.peaklens

import android.content.Intent
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.camera2.CameraCharacteristics.*
import android.util.Size
import android.util.SizeF
import app.sensors.OrientationStreamHandler
import app.sensors.SensorMethodHandler
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    val host = Host()
    val back = mapOf(LENS_FACING to 1, LENS_INFO_AVAILABLE_FOCAL_LENGTHS to floatArrayOf(4.7f), SENSOR_INFO_PHYSICAL_SIZE to SizeF(6.4f, 4.8f))
    val array = Rect(0, 0, 4000, 3000)

    @Suppress("UNCHECKED_CAST")
    fun cameras() = (host.call("cameraFov") as List<Map<String, Any?>>).sortedBy { it["id"] as String }

    @Test
    fun startRegistersBothChannels() {
        assertTrue(host.handlers["peaklens/native"] is SensorMethodHandler)
        assertTrue(host.handlers["peaklens/orientation"] is OrientationStreamHandler)
    }

    @Test
    fun cameraFovGivesEachCameraWithItsFov() {
        host.camera("0", back + mapOf(SENSOR_INFO_PIXEL_ARRAY_SIZE to Size(4032, 3024), SENSOR_INFO_ACTIVE_ARRAY_SIZE to array,
            SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE to array, LENS_INTRINSIC_CALIBRATION to floatArrayOf(3000f, 3000f, 2000f, 1500f, 0f),
            LENS_DISTORTION to floatArrayOf(0.1f, -0.05f, 0.01f, 0f, 0f)))
        val camera = cameras().single()
        assertEquals("back", camera["facing"])
        // 6.4 mm scaled to 4000 of 4032 columns, seen through a 4.7 mm lens.
        assertEquals(6.349, camera["sensorW"] as Double, 1e-3)
        assertEquals(68.07, camera["hFov"] as Double, 0.01)
        // Vertically, 4.8 mm scales by 3000/3024 to 4.762 mm, and 2·atan(4.762 / 9.4) gives
        // 53.73°.
        assertEquals(53.73, camera["vFov"] as Double, 0.01)
        assertEquals(4000, camera["activeW"])
        // From the intrinsics instead, 2·atan(4000 / (2·3000)) with the pre-correction width and
        // fx gives 67.38°.
        assertEquals(67.38, camera["hFovIntrinsic"] as Double, 0.01)
        // Intrinsics come back as doubles and pre-correction sizes as ints.
        assertEquals(listOf(3000.0, 3000.0, 2000.0, 1500.0, 4000, 3000), listOf("fxPx", "fyPx", "cxPx", "cyPx", "preW", "preH").map { camera[it] })
        // Only the first three distortion values come back, as k1 to k3.
        assertEquals(listOf(0.1f, -0.05f, 0.01f), listOf("k1", "k2", "k3").map { (camera[it] as Double).toFloat() })
    }

    @Test
    fun cameraFovLeavesOutWhatACameraLacks() {
        host.camera("0", back + mapOf(LENS_FACING to 0, SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE to array,
            LENS_INTRINSIC_CALIBRATION to floatArrayOf(0f, 3000f, 2000f, 1500f, 0f), LENS_DISTORTION to floatArrayOf(0.1f, 0f, 0f, 0f)))
        host.camera("1", back + (LENS_FACING to 2))
        host.camera("2", back + (LENS_INFO_AVAILABLE_FOCAL_LENGTHS to FloatArray(0)))
        host.camera("3", back - SENSOR_INFO_PHYSICAL_SIZE)
        host.camera("4", back - LENS_FACING)
        // Only cameras 0 and 1 remain: 2 has no focal length, 3 no physical size and 4 no facing.
        // Facing 0 reads as front and 2 as external.
        val (front, external) = cameras().also { assertEquals(2, it.size) }
        assertEquals(listOf("front", "external"), listOf(front["facing"], external["facing"]))
        // Without the pixel arrays the sensor size stays unscaled and the active size is 0.
        assertEquals(6.4, front["sensorW"] as Double, 1e-6)
        assertEquals(0, front["activeW"])
        // fx of 0 and a four-element distortion give no intrinsic values and no coefficients.
        assertFalse(front.containsKey("hFovIntrinsic") || front.containsKey("k1"))
    }

    @Test
    fun hasRotationVectorTellsWhetherTheSensorIsThere() {
        assertEquals(false, host.call("hasRotationVector"))
        host.sensor(Sensor.TYPE_ROTATION_VECTOR)
        assertEquals(true, host.call("hasRotationVector"))
    }

    @Test
    fun declinationForAPlaceAndTime() {
        val place = mapOf("lat" to 46.55, "lon" to 7.98, "alt" to 4158)
        assertEquals(3.63, host.call("declination", place + ("time" to 1781913600000L)) as Double, 0.01)
        // A missing time is now; missing lat, lon and alt are 0.
        val now = System.currentTimeMillis()
        // The two calls read the clock a moment apart, hence the 1e-3 tolerance.
        assertEquals(host.call("declination", place + ("time" to now)) as Double, host.call("declination", place) as Double, 1e-3)
        // With no arguments at all, the reply matches lat, lon and alt of 0 at the current time.
        assertEquals(host.call("declination", mapOf("lat" to 0, "lon" to 0, "alt" to 0, "time" to now)) as Double, host.call("declination") as Double, 1e-3)
    }

    @Test
    fun installApkStartsTheInstallerOnAContentUri() {
        val apk = File(host.activity.cacheDir, "update.apk").apply { writeText("apk") }
        assertEquals(true, host.call("installApk", mapOf("path" to apk.path)))
        val intent = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The file is expected to come through the app's file provider under a cache path segment,
        // not as a file URI.
        assertEquals("content://com.norvolio.peaklens.fileprovider/cache/update.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The flags are compared whole, so no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
    }

    @Test
    fun installApkErrors() {
        // With no path argument the reply is the ARG error with the handler's own message.
        assertEquals("error ARG: chyba path", host.call("installApk"))
        // A path to no file in the cache gives a NATIVE error, and no activity is started.
        assertTrue((host.call("installApk", mapOf("path" to "/elsewhere/update.apk")) as String).startsWith("error NATIVE: "))
        assertNull(shadowOf(host.activity).nextStartedActivity)
    }

    @Test
    fun sensorInfoMapsTheThreeSensors() {
        host.sensor(Sensor.TYPE_GYROSCOPE)
        // Only the gyroscope was added, so the other two report false.
        assertEquals(mapOf("rotationVector" to false, "gameRotationVector" to false, "gyroscope" to true), host.call("sensorInfo"))
    }

    @Test
    fun anyOtherMethodIsNotImplemented() {
        assertEquals("notImplemented", host.call("shareLog"))
    }
}
