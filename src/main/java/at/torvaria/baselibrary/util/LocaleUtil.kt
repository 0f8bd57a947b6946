/*
 * Picks an app language from the device locale. The first supported code found in the device's
 * lowercase language code wins; otherwise the default is used.
 */
package at.torvaria.baselibrary.util

import java.util.Locale

class LocaleUtil(private val supportedAppLanguage: Array<String>, private var defaultLanguage: String){

    object LanguageCode {
        const val DE = "de"
        const val EN = "en"
        const val IT = "it"
    }

    /**
     * With no supported languages, getSupportedLanguage always returns "en".
     */
    constructor() : this(arrayOf(), LanguageCode.EN)

    fun getSupportedLanguage():String {

        val defaultDevice = Locale.getDefault().language.lowercase()

        for (lang in supportedAppLanguage) {
            // This uses contains, not equality, so a code matches any device language code that
            // contains it.
            if (defaultDevice.contains(lang))
                return lang
        }
        return defaultLanguage
    }
}
