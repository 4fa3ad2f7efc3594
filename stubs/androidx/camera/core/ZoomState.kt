// Stand-in for CameraX's zoom state: the zoom ratio and the least and greatest ratios allowed.
package androidx.camera.core

data class ZoomState(val zoomRatio: Float, val minZoomRatio: Float, val maxZoomRatio: Float)
