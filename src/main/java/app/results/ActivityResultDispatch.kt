/*
 * Runs one deferred delivery step chosen by kind. Kind 0 forwards requestCode and payload to the
 * owner's handler. Kind 1 hands a synchronous contract result to the registry under requestCode.
 * Any other kind reports a failed IntentSender launch as a cancelled result through registry.a.
 * Owner and payload are cast only when run executes, so a kind paired with the wrong types throws
 * ClassCastException at that point.
 */
package app.results

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult

/** Deferred delivery task; [kind] selects which delivery [run] performs. */
class ActivityResultDispatch(
    val owner: Any?,
    val requestCode: Int,
    val payload: Any?,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (owner as Y.b_2).b.f(requestCode, payload)
            1 -> {
                val registry: e.h_2 = owner as c.j_2
                val result = (payload as ActivityResultContract.SynchronousResult<*>).value
                // When a_3 holds no key for requestCode, nothing is delivered or stored.
                val key = registry.a_3.get(requestCode)
                if (key != null) {
                    val entry = registry.e.get(key)
                    // If the entry has no callback, the result is kept in f under the key.
                    // Otherwise the callback fires only if the key was still in d, and removing it
                    // there stops a second dispatch for the same key from delivering again.
                    if (entry?.a == null) {
                        registry.g.remove(key)
                        registry.f.put(key, result)
                    } else {
                        val callback = entry.a
                        if (registry.d.remove(key)) {
                            callback.onActivityResult(result)
                        }
                    }
                }
            }
            else -> {
                // Every kind other than 0 and 1, negative values included, lands in this branch.
                val registry: e.h_2 = owner as c.j_2
                // Reports the failed IntentSender launch as cancelled, with the exception attached
                // under the contract's extra.
                registry.a(
                    requestCode,
                    Activity.RESULT_CANCELED,
                    Intent().setAction(StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                        .putExtra(
                            StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION,
                            payload as IntentSender.SendIntentException,
                        ),
                )
            }
        }
    }
}
