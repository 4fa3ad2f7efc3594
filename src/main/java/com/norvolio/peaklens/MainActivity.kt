package com.norvolio.peaklens

import app.sensors.OrientationStreamHandler
import app.sensors.SensorMethodHandler
import app.sensors.SensorStreamListener
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import androidx.core.content.FileProvider

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlin.math.atan

class MainActivity : FlutterActivity() {
  /**
   * Exposed as a plain field, with no getter or setter, for callers outside Kotlin.
   */
  @JvmField
  var orientationListener: SensorStreamListener? = null

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor.binaryMessenger

    MethodChannel(messenger, "peaklens/native").setMethodCallHandler(SensorMethodHandler(0, this))
    EventChannel(messenger, "peaklens/orientation").setStreamHandler(OrientationStreamHandler(this))
  }

  // Enumerates the cameras with their field of view. Each entry holds:
  //   { id, facing: "front" | "back" | "external", focalMm, sensorW, sensorH,
  //     hFov, vFov, activeW, activeH }
  // plus, when the camera reports them:
  //   - `hFovIntrinsic`/`vFovIntrinsic`, `fxPx`, `fyPx`, `cxPx`, `cyPx`,
  //     `preW`, `preH` from LENS_INTRINSIC_CALIBRATION and the
  //     pre-correction active array.
  //   - `k1`, `k2`, `k3` from LENS_DISTORTION.
  fun listCameras(): ArrayList<HashMap<String, Any?>> {
    val cm = getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val out = arrayListOf<HashMap<String, Any?>>()
    for (id in cm.cameraIdList) {
      try {
        val chars = cm.getCameraCharacteristics(id)
        // A camera missing facing, physical size or focal lengths is left out of the result.
        val facing = chars.get(CameraCharacteristics.LENS_FACING) ?: continue
        val geomSensor = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE) ?: continue
        val focals = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        if (focals == null || focals.isEmpty()) continue
        val pixelArray = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
        val activeArray = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        // Scale the physical sensor size down to the active array's share of
        // the full pixel array.
        var sensorW = geomSensor.width
        var sensorH = geomSensor.height
        if (pixelArray != null && activeArray != null && pixelArray.width > 0 && pixelArray.height > 0) {
          // Float times Int divided by Int stays in float math, so there is no truncation. For
          // example, a 6.4 mm wide sensor with 4000 of 4032 columns active gives about 6.35 mm.
          sensorW = geomSensor.width * activeArray.width() / pixelArray.width
          sensorH = geomSensor.height * activeArray.height() / pixelArray.height
        }
        // The first reported focal length is used for the FOV math.
        val focalMm = focals[0]
        // Pinhole model: 2·atan(6.35 / (2·4.7)) is about 68.1° for a 4.7 mm lens.
        val hFov = Math.toDegrees(2.0 * atan((sensorW / (2f * focalMm)).toDouble()))
        val vFov = Math.toDegrees(2.0 * atan((sensorH / (2f * focalMm)).toDouble()))
        // Anything that isn't front or back counts as external.
        val facingStr = when (facing) {
          CameraCharacteristics.LENS_FACING_FRONT -> "front"
          CameraCharacteristics.LENS_FACING_BACK -> "back"
          else -> "external"
        }
        val map = hashMapOf<String, Any?>(
          "id" to id,
          "facing" to facingStr,
          "focalMm" to focalMm.toDouble(),
          "sensorW" to sensorW.toDouble(),
          "sensorH" to sensorH.toDouble(),
          "hFov" to hFov,
          "vFov" to vFov,
          "activeW" to (activeArray?.width() ?: 0),
          "activeH" to (activeArray?.height() ?: 0),
        )
        // Intrinsic-derived FOV. Only emitted when the camera reports
        // LENS_INTRINSIC_CALIBRATION + PRE_CORRECTION_ACTIVE_ARRAY. fx/fy in
        // pixels, widths in pixels — FOV = 2·atan(w / (2·fx)).
        try {
          val intrinsic = chars.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION)
          val preArray = chars.get(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE)
          // Index 0 must be positive because fx is a divisor below. Size 4 covers fx, fy, cx and
          // cy.
          if (intrinsic != null && intrinsic.size >= 4 && intrinsic[0] > 0f && preArray != null) {
            val fx = intrinsic[0].toDouble()
            val fy = intrinsic[1].toDouble()
            val cx = intrinsic[2].toDouble()
            val cy = intrinsic[3].toDouble()
            val preW = preArray.width()
            val preH = preArray.height()
            // For example, a 4000 px wide array with fx = 3000 px gives 2·atan(0.667), about
            // 67.4°.
            val hFovI = Math.toDegrees(2.0 * atan(preW.toDouble() / (2.0 * fx)))
            val vFovI = Math.toDegrees(2.0 * atan(preH.toDouble() / (2.0 * fy)))
            map["hFovIntrinsic"] = hFovI
            map["vFovIntrinsic"] = vFovI
            map["fxPx"] = fx
            map["fyPx"] = fy
            map["cxPx"] = cx
            map["cyPx"] = cy
            map["preW"] = preW
            map["preH"] = preH
          }
          val distortion = chars.get(CameraCharacteristics.LENS_DISTORTION)
          // The full five-element array is required even though only indices 0 to 2 are read.
          if (distortion != null && distortion.size >= 5) {
            // Only the three radial coefficients are emitted.
            map["k1"] = distortion[0].toDouble()
            map["k2"] = distortion[1].toDouble()
            map["k3"] = distortion[2].toDouble()
          }
        } catch (e: Throwable) {
          // Failing optional keys leave the geometric values in place.
        }
        out.add(map)
      } catch (e: Exception) {
        // Skip broken camera IDs rather than failing the whole list.
      }
    }
    return out
  }

  fun installApk(file: File) {
    // getUriForFile throws if no provider has this authority or the file is outside its configured
    // paths.
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW).apply {
      setDataAndType(uri, "application/vnd.android.package-archive")
      // The read grant lets the package installer open the content URI. NEW_TASK starts the
      // installer in its own task.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(intent)
  }

  override fun onDestroy() {
    // Unregister before clearing the field so sensor events stop once the activity is gone.
    orientationListener?.let {
      it.sensorManager.unregisterListener(it)
    }
    orientationListener = null
    super.onDestroy()
  }
}
