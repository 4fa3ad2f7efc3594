/*
 * Checks ActivityResultDispatch, whose last argument decides how the payload travels. 0 hands the
 * request code and payload to a Y.b_2 receiver, 1 delivers a SynchronousResult's value through the
 * result registry, and 2 turns an IntentSender.SendIntentException into a cancelled
 * ActivityResult. The registry maps request code 7 to key "pick" and lists that key as launched in
 * d, and register() gives the key an entry whose callback appends to results.
 */
package app.results

import android.app.Activity
import android.content.IntentSender
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityResultDispatchTest {
    val registry = c.j_2().apply {
        a_3[7] = "pick"
        d.add("pick")
    }
    val results = ArrayList<Any?>()

    fun register() {
        registry.e["pick"] = e.e_2 { results.add(it) }
    }

    @Test
    fun payloadReachesTheReceiver() {
        ActivityResultDispatch(Y.b_2 { requestCode, payload -> results.add(requestCode to payload) }, 3, "granted", 0).run()
        assertEquals(listOf(3 to "granted"), results)
    }

    @Test
    fun synchronousResultIsDeliveredOnce() {
        register()
        repeat(2) { ActivityResultDispatch(registry, 7, SynchronousResult("uri"), 1).run() }
        assertEquals(listOf("uri"), results)
    }

    @Test
    fun synchronousResultWithoutALaunchedCallback() {
        // A request code with no key is ignored.
        ActivityResultDispatch(registry, 8, SynchronousResult("other"), 1).run()
        assertTrue(registry.f.isEmpty())
        // With no callback the result is kept pending in place of an older one.
        registry.g["pick"] = "older"
        ActivityResultDispatch(registry, 7, SynchronousResult("uri"), 1).run()
        // With no callback the value is stored under the key in f, and the older entry for that
        // key in g is removed.
        assertEquals(mapOf("pick" to "uri"), registry.f)
        assertTrue(registry.g.isEmpty())
        // A callback whose key was not launched gets nothing.
        register()
        // The callback stays registered, but with "pick" no longer listed as launched the result
        // does not reach it.
        registry.d.clear()
        ActivityResultDispatch(registry, 7, SynchronousResult("uri"), 1).run()
        assertTrue(results.isEmpty())
    }

    @Test
    fun failedIntentSenderLaunchIsCancelledWithItsException() {
        register()
        val failure = IntentSender.SendIntentException("gone")
        ActivityResultDispatch(registry, 7, failure, 2).run()
        val result = results.single() as ActivityResult
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        // assertSame shows that the data carries this very exception object under the
        // intent-sender exception extra.
        assertSame(failure, result.data!!.getSerializableExtra(StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION))
    }
}
