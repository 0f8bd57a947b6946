/*
 * Adds identification headers to every outgoing OkHttp request before passing it down the chain.
 * These are a constant app id, the device id and request bundle id read from default shared
 * preferences under UserRepository keys, the app label and version name from the package manager,
 * and the OS release. Preferences are read on each request, so a change takes effect on the next
 * call, and missing values are sent as empty strings.
 */
package at.torvaria.infra.dao.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import at.torvaria.infra.repository.UserRepository
import okhttp3.Interceptor
import okhttp3.Response

class AppInfoInterceptor(val context: Context) : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		val prefs = PreferenceManager.getDefaultSharedPreferences(context)
		val requestBundleId = prefs.getString(UserRepository.PREF_REQUEST_BUNDLE_ID, "")!!
		val uniqueId = prefs.getString(UserRepository.PREF_UNIQUE_ID, "")!!
		val request = chain.request().newBuilder()
			.addHeader("appId", "at.torvaria.contwise.maps.trackmanagement")
			.addHeader("deviceId", uniqueId)
			.addHeader("appName", getAppName(context))
			.addHeader("appVersion", getAppVersionName(context))
			.addHeader("requestBundleId", requestBundleId)
			.addHeader("osVersion", Build.VERSION.RELEASE)
			.addHeader("osType", "Android")
			.build()

		return chain.proceed(request)
	}

	/**
	 * Falls back to "(unknown)" when the package manager cannot find this package.
	 */
	private fun getAppName(ctx: Context): String {
		val pm = ctx.packageManager
		var ai: ApplicationInfo?
		try {
			ai = pm.getApplicationInfo(ctx.packageName, 0)
		} catch (e: PackageManager.NameNotFoundException) {
			ai = null
		}

		return (if (ai != null) pm.getApplicationLabel(ai) else "(unknown)") as String
	}

	private fun getAppVersionName(ctx: Context): String {
		// Stays "0" when the package lookup throws NameNotFoundException.
		var version = "0"
		try {
			val manager = ctx.packageManager
			val info = manager.getPackageInfo(ctx.packageName, 0)
			version = info.versionName
		} catch (e: PackageManager.NameNotFoundException) {
		}

		return version
	}
}
