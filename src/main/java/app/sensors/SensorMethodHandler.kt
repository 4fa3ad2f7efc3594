/*
 * One handler class serves several callback interfaces, and the number kind picks which role an
 * instance plays. Methods that serve more than one role branch on kind. Methods with a single role
 * ignore kind and assume target has their type. The target is cast on each call, so an instance
 * built with a kind that does not match its target fails with ClassCastException. The biggest part
 * is onMethodCall: kind 0 answers the activity's camera, sensor, declination and install calls,
 * and every other kind changes stream sampling periods on the sensor plugin held in target.
 */
package app.sensors

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Log
import android.util.Range
import android.view.View
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.AdapterCameraInfo
import androidx.camera.core.impl.CameraRepository
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.camera.lifecycle.LifecycleCameraProvider
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.audio.AudioSource
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.norvolio.peaklens.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils
import java.io.File
import r0.g_2
import B1.r
import Y.d_2

/** Shared callback object; [kind] selects which of the wrapped callbacks it acts as. */
class SensorMethodHandler(
    val kind: Int,
    val target: Any?,
) : MethodChannel.MethodCallHandler, o.a_2<Any?, Any?>, CallbackToFutureAdapter.Resolver<Any?>,
    AsyncFunction<Any?, Any?>, ViewUtils.ViewVisitor, OnCompleteListener<Any?>, OnFailureListener {

    /**
     * This overload does not look at kind, so whenever it is called target must be a J1.b_2.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        return LifecycleCameraProviderImpl.c(target as J1.b_2, input)
    }

    /**
     * Kind 2 expects a Range target and a ZoomState input, and kind 5 expects a J1.b_2 target.
     * Every other kind falls through to the ProcessCameraProvider path with target cast to r.
     */
    override fun apply_2(input: Any?): Any? {
        return if (kind == 2) {
            AdapterCameraInfo.b(target as Range<*>, input as ZoomState)
        } else if (kind == 5) {
            LifecycleCameraProvider.Companion.b(target as J1.b_2, input)
        } else {
            ProcessCameraProvider.Companion.a(target as r, input)
        }
    }

    /**
     * A failed task and a null response both send the same error, built from d_2.c(3) and
     * d_2.b(3). Only a present response yields a boolean success.
     */
    override fun onComplete(task: Task<Any?>) {
        val request = target as t0.a_2
        if (!task.isSuccessful) {
            request.a.error(d_2.c(3), d_2.b(3), null)
            return
        }

        val response = task.result as LocationSettingsResponse?
        if (response != null) {
            val states = response.locationSettingsStates
            // Location counts as enabled when either GPS or network location is usable. For
            // example, GPS off with network on reports true, and null states report false rather
            // than an error.
            val locationServicesEnabled = (states != null && states.isGpsUsable) || (states != null && states.isNetworkLocationUsable)
            request.a.success(locationServicesEnabled)
            return
        }
        request.a.error(d_2.c(3), d_2.b(3), null)
    }

    /**
     * Kind 3 resolves through CameraRepository and kind 4 through LiveDataObservable. Any other
     * kind is treated as an AudioSource.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return if (kind == 3) {
            CameraRepository.b(target as CameraRepository, completer)
        } else if (kind == 4) {
            LiveDataObservable.c(target as LiveDataObservable<*>, completer)
        } else {
            AudioSource.a(target as AudioSource, completer)
        }
    }

    /**
     * The exception itself is neither logged nor passed on. The listener always receives code 2
     * with the fixed log line.
     */
    override fun onFailure(e: Exception) {
        val listener = target as g_2
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        listener.onError(2)
    }

    /**
     * Kind 0 serves the activity channel inside a try block. Every other kind serves the sensor
     * plugin below, which has no such try.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (kind == 0) {
            val activity = target as MainActivity
            // Missing lat, lon or alt fall back to 0, so an empty call computes declination at 0°
            // latitude, 0° longitude and 0 m altitude.
            val fallback: Number = 0.0
            try {
                // Each handled method returns after replying, so notImplemented is reached only
                // for unmatched names. Any Exception thrown inside, such as a failed cast, becomes
                // a "NATIVE" error carrying its message.
                when (call.method) {
                    "cameraFov" -> {
                        result.success(activity.listCameras())
                        return
                    }
                    "hasRotationVector" -> {
                        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                        result.success(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
                        return
                    }
                    "declination" -> {
                        val lat = (call.argument<Number>("lat") ?: fallback).toFloat()
                        val lon = (call.argument<Number>("lon") ?: fallback).toFloat()
                        val alt = (call.argument<Number>("alt") ?: fallback).toFloat()
                        // With no time argument, the current wall-clock milliseconds are used,
                        // which is the epoch-millisecond unit GeomagneticField expects. Its
                        // declination is in degrees, positive east of true north.
                        val time = (call.argument<Number>("time") ?: System.currentTimeMillis()).toLong()
                        result.success(GeomagneticField(lat, lon, alt, time).declination.toDouble())
                        return
                    }
                    "installApk" -> {
                        // A null path is rejected before any file is built. Success is reported as
                        // soon as installApk returns without throwing.
                        val path = call.argument<String>("path")
                        if (path == null) {
                            result.error("ARG", "chyba path", null)
                            return
                        }
                        activity.installApk(File(path))
                        result.success(true)
                        return
                    }
                    "sensorInfo" -> {
                        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                        // Each flag is true only when the SensorManager has a default sensor of
                        // that type.
                        result.success(
                            mapOf(
                                "rotationVector" to (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null),
                                "gameRotationVector" to (sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR) != null),
                                "gyroscope" to (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null),
                            ),
                        )
                        return
                    }
                }
                result.notImplemented()
            } catch (e: Exception) {
                result.error("NATIVE", e.message, null)
            }
            return
        }
        // Unknown method names give null and end in notImplemented. A known name whose handler
        // field is still null throws UninitializedPropertyAccessException, which this branch does
        // not catch.
        val plugin = target as Z0.a_2
        val handler = when (call.method) {
            "setAccelerationSamplingPeriod" -> plugin.i ?: throw UninitializedPropertyAccessException("accelerometerStreamHandler")
            "setUserAccelerometerSamplingPeriod" -> plugin.j ?: throw UninitializedPropertyAccessException("userAccelStreamHandler")
            "setGyroscopeSamplingPeriod" -> plugin.k ?: throw UninitializedPropertyAccessException("gyroscopeStreamHandler")
            "setMagnetometerSamplingPeriod" -> plugin.l ?: throw UninitializedPropertyAccessException("magnetometerStreamHandler")
            "setBarometerSamplingPeriod" -> plugin.m ?: throw UninitializedPropertyAccessException("barometerStreamHandler")
            else -> null
        }
        if (handler != null) {
            // The arguments must be an Int, which becomes the sampling period later passed to
            // registerListener.
            handler.h = call.arguments as Int
            val sensorManager = handler.c
            // Only a handler that already has a listener in e is re-registered, so the new period
            // takes effect at once. Without one, just the stored h changes. Either way the call
            // replies with success(null).
            handler.e?.let { listener ->
                sensorManager.unregisterListener(listener)
                sensorManager.registerListener(handler.e, handler.f, handler.h)
            }
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    /**
     * This ignores kind, so target must be an array of classes whenever the visitor runs.
     */
    override fun run(view: View): Boolean {
        return ViewUtils.b(target as Array<Class<*>>, view)
    }
}
