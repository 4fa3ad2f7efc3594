// Stand-ins for CameraX's camera providers: the steps that carry a provider's initialisation on.
package androidx.camera.lifecycle

import B1.r
import J1.b_2
import com.google.common.util.concurrent.ListenableFuture

object LifecycleCameraProviderImpl {
    /** After the provider's earlier work, goes on to CameraX's own initialisation. */
    fun c(cameraX: b_2, input: Any?): ListenableFuture<Any?> = cameraX.a
}

interface LifecycleCameraProvider {
    companion object {
        /** Once CameraX is initialised, hands it on. */
        fun b(cameraX: b_2, input: Any?): Any? = cameraX
    }
}

class ProcessCameraProvider {
    companion object {
        /** Once CameraX is initialised, gives it to the provider's state and hands that on. */
        fun a(provider: r, input: Any?): Any? {
            provider.a = input as b_2
            return provider
        }
    }
}
