// Stand-in for CameraX's audio source: its release future.
package androidx.camera.video.internal.audio

import androidx.concurrent.futures.CallbackToFutureAdapter

class AudioSource {
    companion object {
        /** Completes the source's release, which has no recording left to stop, and returns its label. */
        fun a(source: AudioSource, completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
            completer.set(null)
            return "AudioSource release"
        }
    }
}
