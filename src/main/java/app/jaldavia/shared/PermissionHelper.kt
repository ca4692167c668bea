package app.jaldavia.shared

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * This must be added as a lifecycle observer before requestPermissions is called, because
 * permissionLauncher is assigned only in onCreate.
 */
class PermissionHelper private constructor(
  private val context: Context,
  private val registry: ActivityResultRegistry
) : DefaultLifecycleObserver {

  private var callBack: PermissionCallback? = null
  private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

  private fun hasAllPermissions(permission: Array<String>): Boolean {
    return permission.all {
      ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
  }

  private fun onPermissionsResult(permissions: Map<String, Boolean>) {
    // An empty result map means the request was interrupted, so the callback is not reached.
    if (permissions.isEmpty()) {
      return
    }
    val isGranted = permissions.entries.all { it.value }
    if (!isGranted) {
      // the user has denied at least one permission
      if (PermissionHelper.openSettingsOnDenied) {
        openAppSettings()
      }

      return
    }
    callBack?.onPermissionsGranted()
  }

  private fun openAppSettings() {
    val settingsIntent = Intent(
      Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
      Uri.fromParts("package", context.packageName, null)
    )
    // The context need not be an Activity, and starting an activity from a non-Activity context
    // requires a new task.
    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(settingsIntent)
  }

  /**
   * Request Android permissions at one time.
   * @param [permission] permission names which are necessary.
   * @param [openAppSettingsInCaseFailed] whether to open the app settings when a permission is denied.
   * @param [callBack] A listener which is notified when all permissions are granted.
   */
  fun requestPermissions(
      permission: Array<String>,
      openAppSettingsInCaseFailed: Boolean,
      callBack: PermissionCallback
  ) {


    // Each request replaces the previous listener, so only the latest one is notified.
    this.callBack = callBack
    openSettingsOnDenied  = openAppSettingsInCaseFailed
    if (hasAllPermissions(permission)) {
      // When everything is already granted, the callback fires at once without a dialog, and the
      // settings flag is never consulted.
      callBack.onPermissionsGranted()
    } else {
      permissionLauncher.launch(permission)
    }
  }

  override fun onCreate(owner: LifecycleOwner) {
    permissionLauncher = registry.register(
      "key",
      owner,
      ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsResult: Map<String, Boolean> -> onPermissionsResult(permissionsResult) }
  }


  /**
   * A listener which is notified when the requested permissions are granted.
   */
  fun interface PermissionCallback {
    /**
     * When all permissions are granted, the [callBack] is fired.
     */
    fun onPermissionsGranted()
  }


  companion object {

    private var openSettingsOnDenied: Boolean  = false

    @JvmStatic
    fun create(context: Context, registry: ActivityResultRegistry): PermissionHelper {
      return PermissionHelper(context, registry)
    }

    @JvmStatic
    fun isLocationPermissionGranted(context: Context):Boolean {
      // Only fine location is checked, so holding coarse location alone returns false.
      val permission = Manifest.permission.ACCESS_FINE_LOCATION
      val result = ContextCompat.checkSelfPermission(context, permission)
      return result == PackageManager.PERMISSION_GRANTED
    }
  }



}
