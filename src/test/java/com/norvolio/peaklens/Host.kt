/*
 * Lets tests and the start run MainActivity while speaking for both its device and its Dart side.
 * Host builds the activity so that its setup registers the channel handlers on the engine's
 * messenger, and then looks them up by name. camera and sensor add hardware through Robolectric's
 * shadows, and event pushes a reading to the registered listeners. call, listen and cancel act as
 * the Dart side would.
 */
package com.norvolio.peaklens

import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics

/** Records every reply to a call: its value, "error CODE: message" or "notImplemented". */
class Replies : MethodChannel.Result {
    val all = ArrayList<Any?>()

    override fun success(result: Any?) {
        all.add(result)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        all.add("error $errorCode: $errorMessage")
    }

    override fun notImplemented() {
        all.add("notImplemented")
    }
}

/**
 * Plays the host for MainActivity under Robolectric: the device through Robolectric's shadows, and
 * the Dart side of the channels that the activity registers, printing every reply and event.
 */
class Host {
    /**
     * setup() runs onCreate, where the engine is made and configured, so the channels are
     * registered before handlers is read.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    /**
     * The same map the messenger registers into, so handlers added later show up here too.
     */
    val handlers = activity.flutterEngine.dartExecutor.binaryMessenger.handlers
    val sensorManager = activity.getSystemService(SensorManager::class.java)!!
    val events = ArrayList<DoubleArray>()

    fun camera(id: String, keys: Map<CameraCharacteristics.Key<*>, Any>) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        @Suppress("UNCHECKED_CAST")
        for ((key, value) in keys) shadowOf(chars).set(key as CameraCharacteristics.Key<Any>, value)
        shadowOf(activity.getSystemService(CameraManager::class.java)).addCamera(id, chars)
    }

    fun sensor(type: Int): Sensor = SensorBuilder.newBuilder().setType(type).build().also { shadowOf(sensorManager).addSensor(it) }

    fun event(type: Int, timestampNanos: Long, vararg values: Float) {
        val sensor = sensorManager.getDefaultSensor(type)
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(timestampNanos).build())
    }

    fun call(method: String, arguments: Any? = null): Any? {
        val replies = Replies()
        (handlers.getValue("peaklens/native") as MethodChannel.MethodCallHandler).onMethodCall(MethodCall(method, arguments), replies)
        println("$method $arguments -> ${replies.all.joinToString()}")
        // single() fails the caller if the handler replied twice or not at all.
        return replies.all.single()
    }

    /**
     * Looked up on each use, so listen and cancel reach whichever handler is registered at that
     * moment.
     */
    val stream get() = handlers.getValue("peaklens/orientation") as EventChannel.StreamHandler

    fun listen() = stream.onListen(null) { event ->
        events.add(event as DoubleArray)
        println("event ${event.contentToString()}")
    }

    fun cancel() = stream.onCancel(null)
}
