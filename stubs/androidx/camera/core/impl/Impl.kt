// Stand-ins for CameraX's camera info adapter, camera repository and observable: zoom limits and futures.
package androidx.camera.core.impl

import android.util.Range
import androidx.camera.core.ZoomState
import androidx.concurrent.futures.CallbackToFutureAdapter

object AdapterCameraInfo {
    /** The zoom state limited to [range]. */
    fun b(range: Range<*>, state: ZoomState): ZoomState {
        @Suppress("UNCHECKED_CAST")
        val limits = range as Range<Float>
        return ZoomState(limits.clamp(state.zoomRatio), limits.clamp(state.minZoomRatio), limits.clamp(state.maxZoomRatio))
    }
}

class CameraRepository {
    companion object {
        /** Completes the repository's release, which has no camera left to wait for, and returns its label. */
        fun b(repository: CameraRepository, completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
            completer.set(null)
            return "CameraRepository release"
        }
    }
}

class LiveDataObservable<T>(val value: T) {
    companion object {
        /** Completes with the observable's current value and returns its label. */
        fun c(observable: LiveDataObservable<*>, completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
            completer.set(observable.value)
            return "LiveDataObservable value"
        }
    }
}
