/*
 * Drives PermissionHandler and the permission helper functions on a Robolectric FragmentActivity.
 * The shadow package manager and application are changed step by step so the camera permission
 * moves through every result the handler reports. The second test reads the shadow activity's last
 * permission request to check request codes and permission lists.
 */
package at.torvaria.baselibrary.util

import android.Manifest
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHandlingTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Turns the callback into a return value. This only works because the callback runs before
     * checkPermission returns; otherwise result is still null and !! throws.
     */
    private fun check(permission: String): CheckPermissionResult {
        var result: CheckPermissionResult? = null
        PermissionHandler.checkPermission(activity, permission) { result = it }
        return result!!
    }

    @Test
    fun checkPermissionAsksOnceThenReportsDisabledDeniedOrGranted() {
        val camera = Manifest.permission.CAMERA
        assertEquals(CheckPermissionResult.PermissionAsk, check(camera))
        // Asking again without rationale and without a grant now reports PermissionDisabled, so
        // the handler remembers that it has already asked once.
        assertEquals(CheckPermissionResult.PermissionDisabled, check(camera))

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        // With the rationale flag set, the same state is reported as a previous denial instead.
        assertEquals(CheckPermissionResult.PermissionPreviouslyDenied, check(camera))

        shadowOf(activity.application).grantPermissions(camera)
        // Once the permission is granted, the result is PermissionGranted regardless of the
        // earlier asks and denials.
        assertEquals(CheckPermissionResult.PermissionGranted, check(camera))
    }

    @Test
    fun eachRequestCarriesItsOwnRequestCode() {
        assertEquals(false, hasFineLocationPermission(activity))
        requestFineLocationPermission(activity)
        assertEquals(PermissionUtils.PermissionRequestCode.FINE_LOCATION.code, shadowOf(activity).lastRequestedPermission.requestCode)

        checkAndRequestCameraAndExternalStoragePermission(activity)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(PermissionUtils.PermissionRequestCode.CAMERA_AND_EXTERNAL_STORAGE.code, request.requestCode)
        // Both permissions go out in a single request, in this order, under one combined request
        // code.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
    }
}
