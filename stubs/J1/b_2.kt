// Stand-in for CameraX's instance: a its initialisation, done when the future is.
package J1

import com.google.common.util.concurrent.ListenableFuture

class b_2(val a: ListenableFuture<Any?>)
