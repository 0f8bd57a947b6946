/*
 * Builds map marker bitmaps and maps icon names to drawable resources. An icon URL is reduced to
 * its file name and split at the last underscore into an icon name and a color word. The color
 * word becomes a tint for the marker shape, and the name selects the icon drawable, with a warning
 * drawable when the name is unknown. The outline and shape drawables are loaded and tinted, then
 * rasterized to fixed sizes together with the icon and stacked onto one 150 by 150 bitmap. Nothing
 * is kept between calls except the Context used to resolve resources.
 */
package at.torvaria.mapboxlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import java.io.File
import java.net.MalformedURLException
import java.net.URL

/**
 * Holds only the Context that every drawable lookup goes through, and each public call builds
 * fresh drawables and bitmaps, so nothing is cached between calls.
 */
class ContwiseIconManager(val context: Context) {

    /**
     * Rasterizes a drawable into a new ARGB_8888 bitmap. A value of -1 for either dimension means
     * the drawable's intrinsic size on that axis, so getBitmap(d, 75, 75) scales any drawable to
     * 75 by 75.
     */
    private fun getBitmap(drawable: Drawable, width: Int = -1, height: Int = -1): Bitmap {
        val bitmap = Bitmap.createBitmap(
            if (width == -1) drawable.intrinsicWidth else width,
            if (height == -1) drawable.intrinsicHeight else height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The bounds are set to the whole canvas so that the drawable scales to the requested
        // size. This also changes the bounds of the caller's drawable, and they stay changed after
        // the call.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Loads a drawable resource and tints it. The !! throws NullPointerException when the resource
     * cannot be resolved.
     */
    private fun getComaptDrawable(drawableId: Int, tintColor: Int = Color.parseColor("#af1366")): Drawable {
        // mutate() gives this instance its own state, so tinting it does not recolor other
        // drawables loaded from the same resource, such as the same marker shape drawn with a
        // different color.
        var drawable2 = AppCompatResources.getDrawable(context, drawableId)!!.mutate()
        // Below Lollipop the drawable is wrapped by DrawableCompat and the wrapper is mutated as
        // well, so the wrapper gets its own state before it is tinted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable2 = DrawableCompat.wrap(drawable2).mutate()
        }

        // Lollipop and later use native tinting. Older versions use a SRC_IN color filter, which
        // keeps the drawable's alpha shape and replaces its colors with the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable2.setTint(tintColor)
        } else {
            drawable2.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        }
        return drawable2
    }

    /**
     * Turns an icon URL into an icon name and a tint color. A full URL is reduced to its last path
     * segment, while a string that URL rejects, such as a bare file name without a protocol, is
     * used as it is. Every ".png" is then removed. The text after the last underscore is the color
     * word and the text before it is the name, so ski_blue.png gives "ski" with the blue tint, and
     * huette_alm_red.png gives "huette_alm" with Color.RED.
     */
    private fun parseIconUrl(iconUrl: String) : Pair<String, Int> {
        val fileName = try {
            File(URL(iconUrl).path.toString()).name
        } catch (e: MalformedURLException) {
            iconUrl
        }.replace(".png", "")

        // Without an underscore the whole name is kept and the color defaults to gray. Setting the
        // start index to the length makes the later substring return the full name.
        val (colorIndexStart, urlColor) = if (fileName.contains('_')) {
            val start = fileName.lastIndexOf('_')
            Pair(start, fileName.substring(start + 1, fileName.length))
        } else {
            Pair(fileName.length, "gray")
        }

        // Known color words map to fixed tints, and gray and black share one.
        val tintColor = when (urlColor) {
            "blue" -> Color.parseColor("#C1E9E9")
            "green" -> Color.parseColor("#CFDEAD")
            "brown" -> Color.parseColor("#C8B8AD")
            "orange" -> Color.parseColor("#ffa500")
            "red" -> Color.RED
            "gray", "black" -> Color.parseColor("#D4D6D4")
            else -> {
                // Any other word is tried with Color.parseColor, which accepts hex forms like
                // #RRGGBB and the color names it knows. Anything it rejects with
                // IllegalArgumentException falls back to the gray tint.
                try {
                    Color.parseColor(urlColor)
                } catch (e: IllegalArgumentException) {
                    Color.parseColor("#D4D6D4")
                }
            }
        }

        val fileNamePrefix = fileName.substring(0, colorIndexStart)
        return Pair(fileNamePrefix, tintColor)
    }

    /**
     * Builds a marker for an icon URL. The parsed color tints the shape, and the parsed name picks
     * the icon, which is drawn in black. Unknown names get ic_achtung here, not the ic_unterkunft
     * fallback that getDrawableId uses.
     */
    fun getMarkerBitmap(iconUrl: String): Bitmap {
        val (iconNamePrefix, iconColor) = parseIconUrl(iconUrl)
        val markerShape = getComaptDrawable(R.drawable.ic_gdi_marker_shape, iconColor)

        val markerShapeOutline = getComaptDrawable(R.drawable.ic_gdi_marker_shape_outline, Color.WHITE)

        // The lookup needs an exact match. A name that itself contains an underscore, like
        // skitour_abfahrt, is found only when the URL adds a color suffix after it, as in
        // skitour_abfahrt_red, because the last underscore is always taken as the color separator.
        val drawableId = getDefaultDrawableId(iconNamePrefix)
        val markerIconDrawable = if (drawableId != null) {
            getComaptDrawable(drawableId, Color.BLACK)
        } else {
            getComaptDrawable(R.drawable.ic_achtung, Color.BLACK)
        }

        return getMarkerBitmap(
            markerIconDrawable,
            iconColor
        )
    }

    /**
     * Stacks three layers on a canvas the size of the outline bitmap: the white outline at 150 by
     * 150, the tinted shape at 134 by 134, and the given icon at 75 by 75. The drawing order sets
     * the z order, so each later layer covers the one before it.
     */
    fun getMarkerBitmap(markerIcon: Drawable, tintColor: Int = Color.parseColor("#af1366")): Bitmap {
        val markerShape = getComaptDrawable(R.drawable.ic_gdi_marker_shape, tintColor)
        val markerShapeOutline = getComaptDrawable(R.drawable.ic_gdi_marker_shape_outline, Color.WHITE)

        val markerShapeBitmap = getBitmap(markerShape, 134, 134)
        val markerShapeOutlineBitmap = getBitmap(markerShapeOutline, 150, 150)

        val markerIconBitmap = getBitmap(markerIcon, 75, 75)

        // The result copies the outline bitmap's size and config, which is 150 by 150 in ARGB_8888
        // because getBitmap always creates that config.
        val combinedBitmap = Bitmap.createBitmap(markerShapeOutlineBitmap.width, markerShapeOutlineBitmap.height, markerShapeOutlineBitmap.config)
        val canvas = Canvas(combinedBitmap)

        canvas.drawBitmap(
            markerShapeOutlineBitmap,
            0f,
            0f,
            null
        )

        // An 8 pixel inset on both axes centers the 134 pixel shape inside the 150 pixel outline
        // and leaves an 8 pixel white border: 8 + 134 + 8 = 150.
        canvas.drawBitmap(
            markerShapeBitmap,
            8f,
            8f,
            null
        )

        // With a 150 pixel outline and a 75 pixel icon this gives 75 - 37.5 = 37.5. The icon's top
        // edge sits at 18, which is 10 pixels below the shape's top edge at 8.
        val offSet = (markerShapeOutlineBitmap.width / 2f) - (markerIconBitmap.width / 2f) // centers the icon horizontally on the marker

        canvas.drawBitmap(
            markerIconBitmap,
            offSet,
            18f,
            null
        )

        return combinedBitmap
    }

    /**
     * Resolves a name to a drawable and falls back to ic_unterkunft for any name that
     * getDefaultDrawableId does not know.
     */
    fun getDrawableId(named: String): Int = getDefaultDrawableId(named) ?: R.drawable.ic_unterkunft

    /**
     * Maps icon names to drawable resources by exact, case-sensitive match and returns null for
     * anything else. Several names share one drawable, such as info and touristinfo, or biken and
     * motorbike. Names that arrive here from parseIconUrl have already had the color suffix after
     * their last underscore removed.
     */
    fun getDefaultDrawableId(named: String): Int? = when(named) {
        "vielschnee" -> R.drawable.ic_viel_schnee
        "hochseilgarten" -> R.drawable.ic_hochseilgarten
        "bouldern" -> R.drawable.ic_bouldern
        "skischule" -> R.drawable.ic_skischule
        "schneeamberg" -> R.drawable.ic_schnee_am_berg
        "toilettenvorhanden" -> R.drawable.ic_toilette
        "kartenlayer" -> R.drawable.ic_kartenlayer
        "sonnewolkenieselregen" -> R.drawable.ic_sonne_wolken_nieselregen
        "kinderwagengeeignet" -> R.drawable.ic_kinderwagengeeignet
        "essentrinken" -> R.drawable.ic_essen_trinken
        "tragestrecke" -> R.drawable.ic_tragestrecke
        "skitouraufstieg" -> R.drawable.ic_skitour_aufstieg
        "sonnewolkeschwererregenschauer" -> R.drawable.ic_sonne_wolken_schwerer_regenschauer
        "schiebestrecke" -> R.drawable.ic_schiebestrecke
        "mehrseillaengen" -> R.drawable.ic_mehrseilenlaengen
        "skitour_abfahrt" -> R.drawable.ic_skitour_abfahrt
        "singletrail" -> R.drawable.ic_single_trail
        "eislaufen" -> R.drawable.ic_eislaufen
        "klarnacht" -> R.drawable.ic_klar_nacht
        "schwererschneefallsonne" -> R.drawable.ic_schwerer_schneefall_sonne
        "hoehereschule" -> R.drawable.ic_hoehere_schule
        "skilanglaufskating" -> R.drawable.ic_ski_langlauf_skating
        "socialmediavideo" -> R.drawable.ic_social_media_video
        "wasser_ausflugsziel" -> R.drawable.ic_wasser_ausflugsziel
        "minigolf" -> R.drawable.ic_minigolf
        "arzt_krankenhaus" -> R.drawable.ic_arzt_krankenhaus
        "sightseeing" -> R.drawable.ic_sightseeing
        "radfreundlicherbetrieb" -> R.drawable.ic_radfreundlicher_betrieb
        "huette_alm_essen_schlafen" -> R.drawable.ic_huette_alm_essen_schlafen
        "bewoelktnacht" -> R.drawable.ic_bewoelkt_nacht
        "wasseranschlussvorhanden" -> R.drawable.ic_wasseranschluss
        "tirolerwirtshaus" -> R.drawable.ic_tiroler_wirtshaus
        "keinschnee" -> R.drawable.ic_kein_schnee
        "jugend" -> R.drawable.ic_jugend
        "starkebewoelkung" -> R.drawable.ic_starke_bewoelkung
        "laufen" -> R.drawable.ic_laufen
        "urlaubbauernhof" -> R.drawable.ic_bauernhof
        "familie" -> R.drawable.ic_familie
        "nationalpark_hohe_tauern" -> R.drawable.ic_nationalpark_hohe_tauern
        "museum" -> R.drawable.ic_museum
        "huette_alm" -> R.drawable.ic_huette_alm
        "familienklettern" -> R.drawable.ic_familien_klettern
        "adlerweg" -> R.drawable.ic_adlerweg
        "poipin" -> R.drawable.ic_poi_pin
        "biketrailtirol" -> R.drawable.ic_bike_trail_tirol
        "rodeln" -> R.drawable.ic_rodeln
        "aussichtsplattform" -> R.drawable.ic_aussichtsplattform
        "flughafen" -> R.drawable.ic_flughafen
        "schnee" -> R.drawable.ic_schnee
        "single" -> R.drawable.ic_single
        "schneeimtal" -> R.drawable.ic_schnee_im_tal
        "nordicwalking" -> R.drawable.ic_nordic_walking
        "tennis" -> R.drawable.ic_tennis
        "webcam" -> R.drawable.ic_webcam
        "wetter" -> R.drawable.ic_wetter
        "sommersport" -> R.drawable.ic_sommer
        "spielplatz" -> R.drawable.ic_spielplatz
        "regionen" -> R.drawable.ic_regionen
        "infrastruktur" -> R.drawable.ic_infrastruktur
        "werkstatt_service" -> R.drawable.ic_werkstatt_service
        "naturpark" -> R.drawable.ic_edelweiss
        "ausflug" -> R.drawable.ic_ausflugsziel
        "fotopoint" -> R.drawable.ic_fotopoint
        "herzberg" -> R.drawable.ic_berg_herz
        "freunde" -> R.drawable.ic_freunde
        "special_event" -> R.drawable.ic_stern
        "bank_bankomat" -> R.drawable.ic_bank_bankomat
        "touristinfo" -> R.drawable.ic_info
        "wellness" -> R.drawable.ic_wellness
        "motorbike" -> R.drawable.ic_biken
        "bahnhof" -> R.drawable.ic_bahnhof
        "bauwerk" -> R.drawable.ic_bauwerk
        "langlauffreundlicherbetrieb" -> R.drawable.ic_langlauffreundlicher_betrieb
        "huette_alm_essen" -> R.drawable.ic_huette_alm_essen
        "eisklettern" -> R.drawable.ic_eisklettern
        "wenigschnee" -> R.drawable.ic_wenig_schnee
        "hochschule" -> R.drawable.ic_hochschule
        "sammeltaxirufbus" -> R.drawable.ic_sammeltaxi_rufbus
        "ort" -> R.drawable.ic_ort
        "rad" -> R.drawable.ic_rad
        "ski" -> R.drawable.ic_ski_alpin
        "cafe" -> R.drawable.ic_cafe
        "card" -> R.drawable.ic_card
        "golf" -> R.drawable.ic_golf
        "info" -> R.drawable.ic_info
        "mech" -> R.drawable.ic_mechatronik_me
        "paar" -> R.drawable.ic_paar
        "rent" -> R.drawable.ic_verleih
        "taxi" -> R.drawable.ic_taxi
        "wind" -> R.drawable.ic_wind
        "ziel" -> R.drawable.ic_zielpunkt
        "wegweiser" -> R.drawable.ic_wegweiser
        "barrierefreierbetrieb" -> R.drawable.ic_barrierefreier_betrieb
        "regionort" -> R.drawable.ic_regionen
        "baden" -> R.drawable.ic_baden
        "biken" -> R.drawable.ic_biken
        "buero" -> R.drawable.ic_buero
        "ebike" -> R.drawable.ic_e_bike
        "event" -> R.drawable.ic_event
        "halle" -> R.drawable.ic_halle
        "infra" -> R.drawable.ic_infrastruktur
        "natur" -> R.drawable.ic_natur
        "nebel" -> R.drawable.ic_nebel
        "genussroute" -> R.drawable.ic_genussroute
        "regen" -> R.drawable.ic_regen
        "start" -> R.drawable.ic_startpunkt
        "tellerlift" -> R.drawable.ic_tellerlift
        "mountainbike" -> R.drawable.ic_mountainbike
        "mittlererregenschauer" -> R.drawable.ic_mittlerer_regenschauer
        "zwischenzeit" -> R.drawable.ic_zwischenzeit
        "schlepplift" -> R.drawable.ic_schlepplift
        "cluster_ee" -> R.drawable.ic_erneuerbare_energien_ee
        "cluster_it" -> R.drawable.ic_it
        "cluster_ls" -> R.drawable.ic_life_sciences_ls
        "cluster_me" -> R.drawable.ic_mechatronik_me
        "cluster_we" -> R.drawable.ic_wellness_we
        "socialmediabilder" -> R.drawable.ic_social_media_bild
        "unterkunft" -> R.drawable.ic_unterkunft
        "sommerrodelbahn" -> R.drawable.ic_sommerrodelbahn
        "sonnewolke" -> R.drawable.ic_sonne_wolken
        "sonnewolkeregenschauer" -> R.drawable.ic_sonne_wolken_regenschauer
        "paragleiten" -> R.drawable.ic_paragleiten
        "camping" -> R.drawable.ic_camping_zelt
        "sharedtrail" -> R.drawable.ic_shared_trail
        "biathlon" -> R.drawable.ic_biathlon
        "gletscher" -> R.drawable.ic_gletscher
        "bahnhofsmall" -> R.drawable.ic_bahnhof
        "snowpark" -> R.drawable.ic_snowpark
        "sessellift1er" -> R.drawable.ic_sessellift_1er
        "sessellift2er" -> R.drawable.ic_sessellift_2er
        "sessellift3er" -> R.drawable.ic_sessellift_3er
        "sessellift4er" -> R.drawable.ic_sessellift_4er
        "sessellift6er" -> R.drawable.ic_sessellift_6er
        "sessellift8er" -> R.drawable.ic_sessellift_8er
        "winterzauber" -> R.drawable.ic_winterzauber
        "skilanglaufklassisch" -> R.drawable.ic_ski_langlauf_klassisch
        "standseilbahn" -> R.drawable.ic_standseilbahn
        "kletterfreundlicherbetrieb" -> R.drawable.ic_kletterfreundlicher_betrieb
        "bikepark" -> R.drawable.ic_downhill_bikepark
        "fragenzeichen" -> R.drawable.ic_fragezeichen
        "haubenlokal" -> R.drawable.ic_haubenlokal
        "kletternIndoor" -> R.drawable.ic_klettern_indoor
        "wellness_new" -> R.drawable.ic_wellness
        "mittlererschneefall" -> R.drawable.ic_mittlerer_schneefall
        "wildwassercrafting" -> R.drawable.ic_rafting
        "verkehrsmittel" -> R.drawable.ic_oeffentlicher_verkehr
        "rennrad" -> R.drawable.ic_rennrad
        "canyoning" -> R.drawable.ic_canyoning
        "wandern" -> R.drawable.ic_wandern
        "bushaltestelle" -> R.drawable.ic_bushaltestelle
        "kilometer_null" -> R.drawable.ic_kilometer_null
        "apotheke" -> R.drawable.ic_apotheke
        "schwererschneefall" -> R.drawable.ic_schwerer_schneefall
        "parkplaetzevorhanden" -> R.drawable.ic_parkplatz
        "schnapsroute" -> R.drawable.ic_schnapsroute
        "stromanschlussvorhanden" -> R.drawable.ic_stromanschluss
        "tirolermarend" -> R.drawable.ic_tiroler_marend
        "schwererregenschauer" -> R.drawable.ic_schwerer_regenschauer
        "mittelschnee" -> R.drawable.ic_mittel_schnee
        "internetanschlussvorhanden" -> R.drawable.ic_internetanschluss
        "klettersteig" -> R.drawable.ic_klettersteig
        "download" -> R.drawable.ic_download
        "foerderband" -> R.drawable.ic_foerderband
        "huette_alm_schlafen" -> R.drawable.ic_huette_alm_schlafen
        "sommerbahnen" -> R.drawable.ic_sommerbahn
        "merkliste" -> R.drawable.ic_merkliste
        "nordischekombination" -> R.drawable.ic_nordische_kombination
        "ebike-akkustation" -> R.drawable.ic_e_bike_akkustation
        "infrastruktur_new" -> R.drawable.ic_infrastruktur
        "rennrodeln" -> R.drawable.ic_rennrodeln
        "barrierefrei" -> R.drawable.ic_barrierefrei
        "klettern" -> R.drawable.ic_klettern
        "unbebautesgrundstueck" -> R.drawable.ic_unbebauter_grund
        "schloss" -> R.drawable.ic_schloss
        "bewoelkt" -> R.drawable.ic_bewoelkt
        "naturewatch" -> R.drawable.ic_nature_watch
        "schneeschuhwandern" -> R.drawable.ic_schneeschuhwandern
        "bookmark" -> R.drawable.ic_bookmark
        "sportklettern" -> R.drawable.ic_sportklettern
        "sommerbahn" -> R.drawable.ic_sommerbahn
        "gewitter" -> R.drawable.ic_gewitter
        "barpublounge" -> R.drawable.ic_bar_pub_lounge
        "rennradwm" -> R.drawable.ic_rennrad_wm

        else -> null
    }
}
