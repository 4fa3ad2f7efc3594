// Stand-in for CameraX's asynchronous function: maps an input to a future.
package androidx.camera.core.impl.utils.futures

import com.google.common.util.concurrent.ListenableFuture

interface AsyncFunction<I, O> {
    fun apply(input: I): ListenableFuture<O>
}
