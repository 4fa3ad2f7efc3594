// Stand-in for androidx.activity's result registry and its callback entries.
package e

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * Request codes' keys a_3, launched keys d, callback entries e, parsed pending results f and pending
 * results g.
 */
open class h_2 {
    val a_3 = HashMap<Int, String>()
    val d = ArrayList<String>()
    val e = HashMap<String, e_2>()
    val f = HashMap<String, Any?>()
    val g = HashMap<String, Any?>()

    /** Delivers an activity's result to its key's launched callback, or keeps it pending; a code with no key is ignored. */
    fun a(requestCode: Int, resultCode: Int, data: Intent?) {
        val key = a_3[requestCode] ?: return
        val callback = e[key]?.a
        val result = ActivityResult(resultCode, data)
        if (callback != null && d.remove(key)) {
            callback.onActivityResult(result)
        } else {
            f.remove(key)
            g[key] = result
        }
    }
}

/** A key's entry: the callback a that its result goes to. */
class e_2(val a: ActivityResultCallback<Any?>?)
