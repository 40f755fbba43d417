/*
 * Central app settings singleton registered in a Koin module. It caches an AppConfig persisted in
 * DefaultStorage, reads the selected country and a server subdomain from storage, and builds
 * server URLs from them. getServerUrl combines the subdomain, a country-dependent domain and an
 * optional path-based prefix taken from the config's route map. Setting the subdomain also clears
 * user data and switches the tracker's debug mode.
 */
package se.caldevio.android.kotlin.config

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.module.Module
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.countrypicker.model.Country
import se.caldevio.android.kotlin.storage.DefaultStorage
import se.caldevio.android.kotlin.storage.LoginStorage
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.UserUtil

class AppConfigManager : KoinComponent {
	companion object {
		val module: Module = org.koin.dsl.module {
			single { AppConfigManager() }
		}
	}
	
	private var appConfig: AppConfig? = null

	private val context: Context by inject()
	private val defaultStorage: DefaultStorage by inject()
	private val loginStorage: LoginStorage by inject()
	private val language: Language by inject()

	/**
	 * The first read loads the stored config, or a default AppConfig if none is stored, and later
	 * reads return the cached instance; the setter updates both the cache and storage.
	 */
	var config: AppConfig
		get()  {
			if (appConfig == null) {
				appConfig = defaultStorage.appConfig ?: AppConfig()
			}
			return appConfig!!
		}
		set(value) {
			appConfig = value
			defaultStorage.appConfig = value
		}

	fun isCountryPickerEnabled() : Boolean {
		return isMultiCountry()
	}

	fun shouldAutoLogin(): Boolean = !loginStorage.isDeliberateLogout && config.autoLoginEnabled

	fun getCountry(): String {
		var countryCode = selectedCountry
		// isMultiCountry returns true, so only an empty selection falls back to "SE": selected
		// "FR" gives "FR", while "" gives "SE".
		if (!isMultiCountry() || countryCode.isEmpty()) {
			countryCode = "SE"
		}
		return countryCode
	}

	val selectedCountry: String
		get() = defaultStorage.getSelectedCountry()

	fun setSelectedCountry(code: String) {
		defaultStorage.setSelectedCountry(code)
	}

	fun setSelectedCountry(selectedCountry: Country) {
		defaultStorage.setSelectedCountry(selectedCountry)
	}

	fun getServerUrl(path: String? = null): String {
		val serverSubDomain = serverSubDomain
		val serverDomain = serverDomain
		val prefix = getRouterMatcher(path)

		if (prefix != null) {
			return if (serverSubDomain.contains("localhost")) {
				"https://$prefix.localhost.example"
			} else {
				"https://$prefix.$serverDomain"
			}
		}

		// Cases are tested in order: localhost first, then a domain containing "test", then an
		// empty subdomain, then the general subdomain.domain form.
		return when {
			serverSubDomain.contains("localhost") -> {
				"https://localhost.example"
			}
			serverDomain.contains("test") -> {
				"https://USERNAME:PASSWORD@$serverSubDomain$serverDomain"
			}
			serverSubDomain.isEmpty() -> {
				"https://$serverDomain"
			}
			else -> {
				"https://USERNAME:PASSWORD@$serverSubDomain.$serverDomain"
			}
		}
	}

	fun clearServerSubdomain() {
		defaultStorage.clearServerSubdomain()
		SnowplowTracker.get().debugEnabled = false
	}

	val serverSubDomain: String
		get() = defaultStorage.getServerSubdomain()

	private val serverDomain: String
		get() {
			var country = selectedCountry
			// An empty selection uses the country of the device's first locale; otherwise
			// getCountry decides. Only "FR" selects the French domain, and every other country
			// uses the Swedish one.
			if (country.isEmpty() && isMultiCountry()) {
				val configuration = context.resources.configuration
				country = configuration.locales[0].country
			} else {
				country = getCountry()
			}
			if (country == "FR") {
				return "service-fr.example"
			}
			return "service-se.example"
		}

	fun getRouterMatcher(path: String?): String? {
		var prefix: String? = null
		if (path != null) {
			// The first route whose path is a prefix of the given path wins, so route order
			// matters; no match or a null path gives null.
			prefix = config.subdomainRouteMap.list.firstOrNull { path.startsWith(it.path) }?.subdomain
		}
		return prefix
	}

	fun setServerSubDomain(input: String?) {
		var subdomain: String? = null
		if (input != null) {
			// A trailing ! turns on simulating that BankID is not installed
			setSimulateBankIdNotInstalled(input.endsWith("!"))
			// Example: "abc!" turns the simulation flag on and stores "abc"; " a b" leaves it off
			// and stores "ab". The flag is checked before whitespace is stripped.
			subdomain = input.replace("\\s+".toRegex(), "")
				// Strip the ! after the flag has been set
				.replace("!", "")
		}
		// User data is cleared on every call, including a null input, which stores a null
		// subdomain.
		UserUtil.clear()
		defaultStorage.setServerSubdomain(subdomain)
		// A null input leaves the tracker's debug flag untouched, while an empty string turns it
		// off.
		subdomain?.let {
			SnowplowTracker.get().debugEnabled = !it.isEmpty()
		}
	}

	val isDeviceAuthenticationRequiredForSignUp: Boolean
		get() = config.deviceAuthenticationRequiredForSignUp ?: ("GB" == getCountry())

	val isDeviceAuthenticationRequiredForLogin: Boolean
		get() = config.deviceAuthenticationRequiredForLogin ?: ("GB" == getCountry())

	val isDeviceLoginPossible: Boolean
		get() = config.deviceLoginPossible ?: Device.get().hasDeviceId

	val ssoDeeplinkHttpCall: HttpCall
		get() = config.ssoDeeplinkHttpCall ?: HttpCall(
			"/api/view/sso/deeplink",
			BaseHttpCall.Method.POST,
			null,
			true
		)

	/**
	 * For development and testing purposes; whether the situation of "BankID not installed" is
	 * simulated.
	 *
	 * @return True if the server subdomain was entered with a trailing ! (see [setServerSubDomain])
	 */
	fun simulateBankIdNotInstalled(): Boolean = defaultStorage.isSimulateBankIdNotInstalled

	private fun setSimulateBankIdNotInstalled(value: Boolean) {
		defaultStorage.setSimulateBankIdNotInstalled(value)
	}

	fun getExternalBankIdPollDelay(): Long {
		return 2000L
	}

	fun isMultiCountry() : Boolean {
		return true
	}
}
