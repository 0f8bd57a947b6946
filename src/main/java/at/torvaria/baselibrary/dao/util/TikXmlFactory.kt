/*
 * Builds TikXml parsers that skip unknown XML instead of failing, adding a Date converter only for
 * RSS.
 */
package at.torvaria.baselibrary.dao.util

import com.tickaroo.tikxml.TikXml

import java.util.Date

object TikXmlFactory {

    fun create(model : TikXmlModel): TikXml {
        val builder = TikXml.Builder()
        // Elements with no matching field are ignored rather than raising an error.
        builder.exceptionOnUnreadXml(false)

        when(model) {
            TikXmlModel.OTHER -> {}
            TikXmlModel.RSS -> {
                builder.addTypeConverter(Date::class.java, XmlDateConverter())
            }
        }

        return builder.build()
    }
}
