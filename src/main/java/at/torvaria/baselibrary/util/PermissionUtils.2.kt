package at.torvaria.baselibrary.util

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.R

/**
 * Each extension passes the receiving activity to the PermissionUtils check of the same name.
 */
fun FragmentActivity.hasCameraPermission() = PermissionUtils.hasCameraPermission(this)
fun FragmentActivity.hasExternalStoragePermission() = PermissionUtils.hasExternalStoragePermission(this)
fun FragmentActivity.hasFineLocationPermission() = PermissionUtils.hasFineLocationPermission(this)
fun FragmentActivity.hasCallPhonePermission() = PermissionUtils.hasCallPhonePermission(this)
/**
 * Callers must be on Lollipop or newer, because the PermissionUtils call it wraps carries the same
 * API requirement.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun FragmentActivity.hasBackgroundLocationPermission() = PermissionUtils.hasBackgroundLocationPermission(this)

/**
 * The default rationale string explains fine location; pass another resource to show different
 * text.
 */
fun FragmentActivity.requestFineLocationPermission(@StringRes permissionRationaleRes: Int = R.string.permission_rationale_fine_location) {
    PermissionUtils.requestFineLocationPermission(this, permissionRationaleRes)
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun FragmentActivity.requestBackgroundLocationPermission(@StringRes okRes: Int = android.R.string.ok, @StringRes permissionRationaleRes: Int = R.string.permission_rationale_background_location) {
    PermissionUtils.requestBackgroundLocationPermission(this, okRes, permissionRationaleRes)
}

/**
 * One call covers both the camera and the external storage permission, with a single shared
 * rationale.
 */
fun FragmentActivity.checkAndRequestCameraAndExternalStoragePermission(@StringRes okRes: Int = android.R.string.ok, @StringRes permissionRationaleRes: Int = R.string.permission_rationale_camera_and_write_external_storage) {
    PermissionUtils.checkAndRequestCameraAndExternalStoragePermission(this, okRes, permissionRationaleRes)
}

/**
 * Takes no okRes, unlike the background location and camera-plus-storage variants.
 */
fun FragmentActivity.requestUseCameraPermission(@StringRes permissionRationaleRes: Int = R.string.permission_rationale_fine_location) {
    PermissionUtils.requestUseCameraPermission(this, permissionRationaleRes)
}

/**
 * The resource parameter is named permissionRationaleResId here, unlike the extensions above.
 */
fun FragmentActivity.requestCallPhonePermission(@StringRes permissionRationaleResId: Int = R.string.permission_rationale_call_phone) {
    PermissionUtils.requestCallPermission(this, permissionRationaleResId)
}

/**
 * Generic form: the caller supplies the permissions and request code, and the button label is
 * always the platform "OK" string.
 */
fun FragmentActivity.requestPermission(permissions: Array<String>, requestCode: Int, @StringRes permissionRationaleResId: Int) {
    PermissionUtils.requestPermission(this, permissions, requestCode, android.R.string.ok, permissionRationaleResId)
}
