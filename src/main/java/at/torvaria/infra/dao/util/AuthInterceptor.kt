/*
 * Adds a Bearer token from default shared preferences to every request. It also adds
 * Member-Group-Id and api-key headers when those preferences are non-empty, and edit-api-key on
 * every call except authentication. When the server answers 401 or 403 and the stored login method
 * is not an OAuth one, it logs in again with the saved username and password. It then stores the
 * new JWT and resends the original request once with rebuilt headers.
 */
package at.torvaria.infra.dao.util

import android.content.Context
import android.preference.PreferenceManager
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.user.InfraUserBody
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.repository.api.LoginAuthenticationApiService
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(val context: Context, val api: LoginAuthenticationApiService, val baseUrl: String) : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		val prefs = PreferenceManager.getDefaultSharedPreferences(context)
		val accessToken = prefs.getString(UserRepository.PREF_KEY_JWT, "")
		val request = chain.request()
		val requestBuilder = chain.request().newBuilder()
		requestBuilder.addHeader("Authorization", "Bearer $accessToken")
		if (!prefs.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP,null).isNullOrEmpty()){
			requestBuilder.addHeader("Member-Group-Id",prefs.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP,null)!!)
		}
		if (!prefs.getString(UserRepository.PREF_API_KEY,null).isNullOrEmpty()){
			requestBuilder.addHeader("api-key",prefs.getString(UserRepository.PREF_API_KEY,null)!!)
		}
		// Compares the full URL text, so only an exact match of baseUrl plus this path and query
		// counts as the authentication call, which never carries edit-api-key.
		if (request.url.toString()!="${baseUrl}trackmanagement/api/Authentication.action?Authenticate=action"){
			if (!prefs.getString(UserRepository.PREF_EDIT_API_KEY,null).isNullOrEmpty()){
				requestBuilder.addHeader("edit-api-key",prefs.getString(UserRepository.PREF_EDIT_API_KEY,null)!!)
			}
		}
		val response = chain.proceed(requestBuilder.build())
		val prefLoginWith = PreferenceManager.getDefaultSharedPreferences(context).getString(UserRepository.PREF_LOGIN_WITH, "")
		val listOfOAuthLogins = context.resources.getStringArray(R.array.oauthLogins)
		// Logins listed in the oauthLogins array skip the retry, and their 401 or 403 goes
		// straight back to the caller.
		val noOAuthLogin = !listOfOAuthLogins.contains(prefLoginWith)
		if ((response.code == 401 || response.code == 403) && noOAuthLogin) {
			val username = prefs.getString(UserRepository.PREF_KEY_USERNAME, null)
			val password = prefs.getString(UserRepository.PREF_KEY_PASSWORD, null)
			// If either saved credential is missing, the rejected response is returned unchanged.
			if (username == null || password == null) {
				// do nothing
			} else {
				val userBody = InfraUserBody(username, password)
				// Runs the login synchronously inside this interceptor. The login method defaults
				// to the mapsContact string when none is saved.
				val authenticated = api.authenticateJWT(
					userBody, prefs.getString(UserRepository.PREF_LOGIN_WITH, context.getString(R.string.mapsContact))!!
				).execute()

				if (authenticated.isSuccessful) {
					val jwt = authenticated.body()!!
					// The body is a map, and its entry under the PREF_KEY_JWT name becomes the
					// stored token that the retry reads back below.
					prefs.edit().putString(UserRepository.PREF_KEY_JWT, jwt[UserRepository.PREF_KEY_JWT]!!).apply()

					val newAccessToken = prefs.getString(UserRepository.PREF_KEY_JWT, "")
					// Starts again from the original request, so the old Authorization header is
					// not duplicated.
					val retryRequest = chain.request().newBuilder()
					retryRequest.addHeader("Authorization", "Bearer $newAccessToken")
					if (!prefs.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP,null).isNullOrEmpty()){
						retryRequest.addHeader("Member-Group-Id",prefs.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP,null)!!)
					}
					if (!prefs.getString(UserRepository.PREF_API_KEY,null).isNullOrEmpty()){
						retryRequest.addHeader("api-key",prefs.getString(UserRepository.PREF_API_KEY,null)!!)
					}
					if (request.url.toString()!="${baseUrl}trackmanagement/api/Authentication.action?Authenticate=action") {
						if (!prefs.getString(UserRepository.PREF_EDIT_API_KEY, null).isNullOrEmpty()) {
							retryRequest.addHeader("edit-api-key", prefs.getString(UserRepository.PREF_EDIT_API_KEY, null)!!)
						}
					}
					// The first response is closed before this second proceed call. Only one retry
					// happens; a failing retry is returned as is.
					response.close()
					return chain.proceed(retryRequest.build())
				} else {
					return response
				}
			}
		}

		return response
	}
}
