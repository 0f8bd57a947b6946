/*
 * Checks and requests Android runtime permissions for a FragmentActivity. The has-checks compare
 * the platform self-permission result with PERMISSION_GRANTED. Each request wrapper picks a
 * permission array and a PermissionRequestCode and routes them through requestPermission, which
 * either asks the system at once or first shows an indefinite Snackbar with a rationale. Results
 * reach the activity's permission-result callback with the request code attached, so the enum
 * codes are how requests are told apart. Top-level functions at the end forward to the companion.
 */
package at.torvaria.baselibrary.util

import android.Manifest
import android.os.Build
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.R
import com.google.android.material.snackbar.Snackbar

class PermissionUtils {
    companion object {
        /**
         * Checks permissions.
         */

        fun hasCameraPermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

        }

        /**
         * Both write and read must be granted. If write is missing, && skips the read check and
         * the result is false.
         */
        fun hasExternalStoragePermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }

        fun hasFineLocationPermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        fun hasCoarseLocationPermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Takes a FragmentActivity, unlike the other checks, which accept any Context.
         */
        fun hasBackgroundLocationPermission(activity: FragmentActivity): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        fun hasCallPhonePermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        }


        fun hasReadPhoneStatePermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        }


        /**
         * Requests permissions.
         */
        fun requestCallPermission(
            activity: FragmentActivity,
            permissionRationaleRes: Int = R.string.permission_rationale_call_phone
        ) {
            // Only the rationale text is a parameter here; the button label passed on is the
            // platform ok string.
            requestPermission(
                activity,
                arrayOf(Manifest.permission.CALL_PHONE),
                PermissionRequestCode.CALL_PHONE.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        fun requestFineLocationPermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int = R.string.permission_rationale_fine_location
        ) {
            // showRationale stays at its default of false, so this call goes straight to the
            // system request and the rationale text is not shown.
            requestPermission(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PermissionRequestCode.FINE_LOCATION.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        fun requestBackgroundLocationPermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int = R.string.permission_rationale_background_location
        ) {
            requestPermission(
                activity,
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                PermissionRequestCode.BACKGROUND_LOCATION.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        fun checkAndRequestCameraAndExternalStoragePermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int = R.string.permission_rationale_camera
        ) {
            // Asks for camera and write access in one system request under the single code 37, so
            // one result covers both.
            requestPermission(
                activity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PermissionRequestCode.CAMERA_AND_EXTERNAL_STORAGE.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }


        fun requestCoarseLocationPermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int = R.string.permission_rationale_fine_location
        ) {
            requestPermission(
                activity,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                PermissionRequestCode.COARSE_LOCATION.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        fun requestUseCameraPermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int = R.string.permission_rationale_call_phone
        ) {
            requestPermission(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                PermissionRequestCode.CAMERA.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        fun requestReadPhoneStatePermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int = R.string.permission_rationale_read_phone_state
        ) {
            requestPermission(
                activity,
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                PermissionRequestCode.READ_PHONE_STATE.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        fun requestExternalStoragePermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int = R.string.permission_rationale_external_storage
        ) {
            // Both storage permissions go in one request under WRITE_EXTERNAL_STORAGE's code 40.
            requestPermission(
                activity,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                PermissionRequestCode.WRITE_EXTERNAL_STORAGE.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        /**
         * The Snackbar path is taken only when showRationale is true and at least one permission
         * wants a rationale. In every other case, including the default showRationale of false,
         * the system request is made at once. On the Snackbar path nothing is requested until the
         * user taps the action, and rationaleConfirmed runs only after that tap.
         */
        fun requestPermission(
            activity: FragmentActivity,
            permissions: Array<String>,
            requestCode: Int,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int,
            rationaleConfirmed: (() -> Unit)? = null,
            showRationale: Boolean = false
        ) {
            if (shouldShowRequestPermissionRationale(
                    activity,
                    permissions
                ) && showRationale
            ) {
                // Uses the first child of the activity's content frame as the Snackbar anchor. If
                // the content view is not a ViewGroup or has no child, view is null and the !!
                // below throws.
                val view = (activity.findViewById<View>(android.R.id.content) as? ViewGroup)
                    ?.getChildAt(0)
                // LENGTH_INDEFINITE keeps the rationale on screen until it is acted on or
                // dismissed, so the request waits on the user.
                Snackbar.make(
                    view!!, permissionRationaleRes, Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(okRes) {
                        // Request the permission again.
                        ActivityCompat.requestPermissions(
                            activity, permissions,
                            requestCode
                        )
                        // Runs right after requestPermissions returns. That request is
                        // asynchronous, so the user's answer has not arrived yet when this
                        // callback runs.
                        rationaleConfirmed?.invoke()
                    }
                    .show()
            } else {
                // Sends all permissions in the array under one request code, so the answer for
                // each comes back together in one result.
                ActivityCompat.requestPermissions(
                    activity, permissions,
                    requestCode
                )
            }
        }


        /**
         * Returns true as soon as any one permission wants a rationale. An empty array gives
         * false, which leads requestPermission to the direct request.
         */
        private fun shouldShowRequestPermissionRationale(
            activity: FragmentActivity,
            permissions: Array<String>
        ): Boolean {
            permissions.forEach {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Each constant has its own code, from 32 to 40, so a returned request code maps back to
     * exactly one constant.
     */
    enum class PermissionRequestCode(var code: Int) {
        COARSE_LOCATION(32),
        BACKGROUND_LOCATION(33),
        FINE_LOCATION(34),
        CAMERA(35),
        EXTERNAL_STORAGE(36),
        CAMERA_AND_EXTERNAL_STORAGE(37),
        CALL_PHONE(38),
        READ_PHONE_STATE(39),
        WRITE_EXTERNAL_STORAGE(40)
    }
}

/**
 * Each function passes the activity to the PermissionUtils check of the same name.
 */
fun hasCameraPermission(activity: FragmentActivity) = PermissionUtils.hasCameraPermission(activity)
fun hasExternalStoragePermission(activity: FragmentActivity) = PermissionUtils.hasExternalStoragePermission(activity)
fun hasFineLocationPermission(activity: FragmentActivity) = PermissionUtils.hasFineLocationPermission(activity)
fun hasCallPhonePermission(activity: FragmentActivity) = PermissionUtils.hasCallPhonePermission(activity)
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun hasBackgroundLocationPermission(activity: FragmentActivity) = PermissionUtils.hasBackgroundLocationPermission(activity)

/**
 * Passes the rationale by name, so okRes keeps its default.
 */
fun requestFineLocationPermission(activity: FragmentActivity, @StringRes permissionRationaleRes: Int = R.string.permission_rationale_fine_location) {
    PermissionUtils.requestFineLocationPermission(activity, permissionRationaleRes = permissionRationaleRes)
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun requestBackgroundLocationPermission(activity: FragmentActivity, @StringRes okRes: Int = android.R.string.ok, @StringRes permissionRationaleRes: Int = R.string.permission_rationale_background_location) {
    // Passes okRes and the rationale positionally, in the same order as the companion's
    // parameters.
    PermissionUtils.requestBackgroundLocationPermission(activity, okRes, permissionRationaleRes)
}

/**
 * Has its own default rationale, which replaces the companion's camera default because it is
 * always passed on.
 */
fun checkAndRequestCameraAndExternalStoragePermission(activity: FragmentActivity, @StringRes okRes: Int = android.R.string.ok, @StringRes permissionRationaleRes: Int = R.string.permission_rationale_camera_and_write_external_storage) {
    PermissionUtils.checkAndRequestCameraAndExternalStoragePermission(activity, okRes, permissionRationaleRes)
}

fun requestUseCameraPermission(activity: FragmentActivity, @StringRes permissionRationaleRes: Int = R.string.permission_rationale_fine_location) {
    // Named argument, as above, so that okRes is not filled by the rationale id.
    PermissionUtils.requestUseCameraPermission(activity, permissionRationaleRes = permissionRationaleRes)
}

/**
 * The resource parameter is named permissionRationaleResId here, unlike the functions above.
 */
fun requestCallPhonePermission(activity: FragmentActivity, @StringRes permissionRationaleResId: Int = R.string.permission_rationale_call_phone) {
    // The second positional parameter of requestCallPermission is its rationale, so the id lands
    // there.
    PermissionUtils.requestCallPermission(activity, permissionRationaleResId)
}

/**
 * okRes is given explicitly because the rationale follows it positionally and has no default of
 * its own.
 */
fun requestPermission(activity: FragmentActivity, permissions: Array<String>, requestCode: Int, @StringRes permissionRationaleResId: Int) {
    PermissionUtils.requestPermission(activity, permissions, requestCode, android.R.string.ok, permissionRationaleResId)
}
