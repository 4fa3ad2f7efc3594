/*
 * SensorMethodHandler takes a kind number and a target, and the pair decides which library
 * interface it serves. Kind 1 alone acts as a sensors method handler, a location task listener, a
 * failure listener and several CameraX steps, told apart by the target. Each test builds one
 * handler per role and calls the method that role exposes. It then checks the channel replies, the
 * returned objects or the completed futures.
 */
package app.sensors

import Y.d_2 as ErrorCodes
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Range
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.CameraRepository
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.video.internal.audio.AudioSource
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.Futures
import com.norvolio.peaklens.Replies
import io.flutter.plugin.common.MethodCall
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder

/** SensorMethodHandler's kinds other than 0, called as their libraries call them. */
@RunWith(RobolectricTestRunner::class)
class SensorMethodHandlerTest {
    val context = RuntimeEnvironment.getApplication()

    @Test
    fun samplingPeriodReachesARunningListener() {
        val sensorManager = context.getSystemService(SensorManager::class.java)!!
        val sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        val listener = SensorStreamListener(context) {}
        val running = Z0.a_2.StreamHandler(sensorManager, sensor).apply { e = listener }
        val idle = Z0.a_2.StreamHandler(sensorManager, sensor)
        // i is the acceleration stream and k the gyroscope stream, so the two period calls below
        // reach running and idle; only running has a listener e to register again.
        val handler = SensorMethodHandler(1, Z0.a_2().apply { i = running; k = idle })
        val replies = Replies()
        handler.onMethodCall(MethodCall("setAccelerationSamplingPeriod", 5000), replies)
        handler.onMethodCall(MethodCall("setGyroscopeSamplingPeriod", 7000), replies)
        handler.onMethodCall(MethodCall("setProximitySamplingPeriod", 1000), replies)
        // Acceleration and gyroscope periods answer with a null success, while proximity, for
        // which the target has no stream, gets notImplemented.
        assertEquals(listOf(null, null, "notImplemented"), replies.all)
        assertEquals(listOf(5000, 7000), listOf(running.h, idle.h))
        // Only the running listener is registered, anew with its period.
        assertEquals(listOf(listener), shadowOf(sensorManager).listeners)
        // The barometer stream m was never set, and the call throws
        // UninitializedPropertyAccessException instead of replying.
        assertThrows(UninitializedPropertyAccessException::class.java) {
            handler.onMethodCall(MethodCall("setBarometerSamplingPeriod", 1000), replies)
        }
    }

    /**
     * Runs one location-settings check through a handler built on t0.a_2 with fresh replies, and
     * returns what was replied.
     */
    fun locationCheck(task: Task<Any?>) = Replies().also { SensorMethodHandler(1, t0.a_2(it)).onComplete(task) }.all

    fun settings(states: LocationSettingsStates?) =
        Tasks.forResult<Any?>(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, states)))

    /** GPS and network location present, and usable as given. */
    fun usable(gps: Boolean, network: Boolean) = LocationSettingsStates(gps, network, false, true, true, false)

    @Test
    fun locationServicesCheckAnswersFromTheStates() {
        // One usable source is enough for true; neither usable, or no states at all, gives false.
        assertEquals(listOf(true), locationCheck(settings(usable(true, false))))
        assertEquals(listOf(true), locationCheck(settings(usable(false, true))))
        assertEquals(listOf(false), locationCheck(settings(usable(false, false))))
        assertEquals(listOf(false), locationCheck(settings(null)))
    }

    @Test
    fun locationServicesCheckFailsOnceForAFailedTaskOrNoResponse() {
        // The expected reply in Replies' format, with code 3 as its code string and description; a
        // failed task and a task with a null result each give it exactly once.
        val disabled = listOf("error ${ErrorCodes.c(3)}: ${ErrorCodes.b(3)}")
        assertEquals(disabled, locationCheck(Tasks.forException(IllegalStateException("settings unavailable"))))
        assertEquals(disabled, locationCheck(Tasks.forResult(null)))
    }

    @Test
    fun lastKnownLocationFailureReportsError2() {
        val codes = ArrayList<Int>()
        // The lambda records the code it is given, and a failed last-location request gives 2.
        SensorMethodHandler(1, r0.g_2 { codes.add(it) }).onFailure(IllegalStateException("no fix"))
        assertEquals(listOf(2), codes)
    }

    @Test
    fun cameraFunctionsLimitTheZoomAndCarryInitialisationOn() {
        // Range 1..4 clamps each ratio: 8 becomes 4, 0.5 becomes 1 and 10 becomes 4.
        assertEquals(ZoomState(4f, 1f, 4f), SensorMethodHandler(2, Range(1f, 4f)).apply_2(ZoomState(8f, 0.5f, 10f)))
        val cameraX = J1.b_2(Futures.immediateFuture(null))
        // Kind 1 on a CameraX instance returns its initialisation future itself, and kind 5 maps
        // any input to the instance. Kind 1 on the provider state stores the instance in a and
        // returns the state.
        assertSame(cameraX.a, SensorMethodHandler(1, cameraX).apply(null))
        assertSame(cameraX, SensorMethodHandler(5, cameraX).apply_2(null))
        val provider = B1.r()
        assertSame(provider, SensorMethodHandler(1, provider).apply_2(cameraX))
        assertSame(cameraX, provider.a)
    }

    fun complete(kind: Int, target: Any): Pair<Any?, Any?> {
        var label: Any? = null
        // getFuture calls the resolver at once with the future's completer, and the label returned
        // by the handler is kept here so it can be compared.
        val future = CallbackToFutureAdapter.getFuture { label = SensorMethodHandler(kind, target).attachCompleter(it); label }
        // The one-second timeout makes a completer that was never set fail with TimeoutException
        // rather than hang.
        return future.get(1, TimeUnit.SECONDS) to label
    }

    @Test
    fun completersCompleteTheirFuturesAndGiveTheirLabels() {
        assertEquals(null to "CameraRepository release", complete(3, CameraRepository()))
        assertEquals(7 to "LiveDataObservable value", complete(4, LiveDataObservable(7)))
        assertEquals(null to "AudioSource release", complete(1, AudioSource()))
    }

    @Test
    fun viewVisitorMatchesInstancesOfTheClasses() {
        val visitor = SensorMethodHandler(0, arrayOf<Class<*>>(TextView::class.java))
        // Button extends TextView, so it matches the listed class, while a plain View does not.
        assertTrue(visitor.run(Button(context)))
        assertFalse(visitor.run(View(context)))
    }
}
