// Stand-in for Flutter's view helpers: a visitor of views, and whether a view is of one of some classes.
package io.flutter.util

import android.view.View

object ViewUtils {
    interface ViewVisitor {
        fun run(view: View): Boolean
    }

    fun b(classes: Array<Class<*>>, view: View): Boolean = classes.any { it.isInstance(view) }
}
