/*
 * Copies color strings from a server JSON object into the fields of the AdsProvider it was given,
 * changing that provider in place. fillWith walks eleven keys, and for each one fillWithNightColor
 * resolves a day value through getColorValue and a night value through getNightColor; both prefer
 * an "extras" object over the root. fillCta and fillCtaNight read three fixed keys from a
 * call-to-action object into the day or night CTA fields. Each value must pass isValidColor before
 * its setter runs, so an absent, empty or unparsable value leaves the matching field as it was.
 */
package ru.pelraro.data.cmd.server.parser

import android.graphics.Color
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.entities.AdsProvider
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "AdsProviderParser")
internal class AdColorParser(val provider: AdsProvider) {
    private val log = Log.getLog(AdsProviderParser::class.java)

    /**
     * Each key writes one day field and one night field. The JSON key names differ from the
     * provider field names: for example, "frame_color" goes to strokeColor and strokeColorNight.
     */
    fun fillWith(root: JSONObject) {
        fillWithNightColor(root, "content_bg_color", setColorLambda = {
            provider.bgColor = it
        }, setNightColorLambda = {
            provider.bgColorNight = it
        })

        fillWithNightColor(root, "progress_text_color", setColorLambda = {
            provider.progressTextColor = it
        }, setNightColorLambda = {
            provider.progressTextColorNight = it
        })

        fillWithNightColor(root, "progress_text_frame_color", setColorLambda = {
            provider.progressTextFrameColor = it
        }, setNightColorLambda = {
            provider.progressTextFrameColorNight = it
        })

        fillWithNightColor(root, "progress_color", setColorLambda = {
            provider.progressColor = it
        }, setNightColorLambda = {
            provider.progressColorNight = it
        })

        fillWithNightColor(root, "frame_color", setColorLambda = {
            provider.strokeColor = it
        }, setNightColorLambda = {
            provider.strokeColorNight = it
        })

        fillWithNightColor(root, "admark_color", setColorLambda = {
            provider.adMarkTextColor = it
        }, setNightColorLambda = {
            provider.adMarkTextColorNight = it
        })

        fillWithNightColor(root, "title_color", setColorLambda = {
            provider.subjectTextColor = it
        }, setNightColorLambda = {
            provider.subjectTextColorNight = it
        })

        fillWithNightColor(root, "adtext_color", setColorLambda = {
            provider.snippetTextColor = it
        }, setNightColorLambda = {
            provider.snippetTextColorNight = it
        })

        fillWithNightColor(root, "adico_bg_color", setColorLambda = {
            provider.avatarBorderColor = it
        }, setNightColorLambda = {
            provider.avatarBorderColorNight = it
        })

        fillWithNightColor(root, "google_admark_color", setColorLambda = {
            provider.adMarkTextColorGoogle = it
        }, setNightColorLambda = {
            provider.adMarkTextColorGoogleNight = it
        })

        fillWithNightColor(root, "google_admark_background", setColorLambda = {
            provider.googleAdLabelBgColor = it
        }, setNightColorLambda = {
            provider.googleAdLabelBgColorNight = it
        })
    }

    /**
     * Expects the CTA object itself, not the root, and maps border_color, color and background to
     * ctaBorderColor, ctaColor and ctaBtnBgColor.
     */
    fun fillCta(cta: JSONObject) {
        fillWithColors(cta, { provider.ctaBorderColor = it }, { provider.ctaColor = it }, { provider.ctaBtnBgColor = it })
    }

    /**
     * Reads the same keys as fillCta but writes the night-mode CTA fields, so the caller decides
     * which object counts as night.
     */
    fun fillCtaNight(cta: JSONObject) {
        fillWithColors(
            cta,
            { provider.ctaBorderColorNight = it },
            { provider.ctaColorNight = it },
            { provider.ctaBtnBgColorNight = it })
    }

    private fun fillWithColors(json: JSONObject,
                               setBorderColorLambda: (String) -> Unit,
                               setColorLambda: (String) -> Unit,
                               setBgColorLambda: (String) -> Unit) {

        // optString yields an empty string for a missing key, and isValidColor rejects it, so an
        // absent key just skips its setter.
        json.optString("border_color")
                .takeIf { isValidColor(it) }
                ?.let(setBorderColorLambda)

        json.optString("color")
                .takeIf { isValidColor(it) }
                ?.let(setColorLambda)

        json.optString("background")
                .takeIf { isValidColor(it) }
                ?.let(setBgColorLambda)
    }

    private fun fillWithNightColor(json: JSONObject,
                                   colorKey: String,
                                   setColorLambda: (String) -> Unit,
                                   setNightColorLambda: (String) -> Unit) {
        // The day and night values are resolved independently, so a valid night color is stored
        // even when the day color is missing or invalid.
        getColorValue(json, colorKey)
                ?.takeIf { isValidColor(it) }
                ?.let(setColorLambda)

        getNightColor(json,colorKey )
                ?.takeIf { isValidColor(it) }
                ?.let(setNightColorLambda)
    }

    private fun isValidColor(color: String): Boolean {
        // Empty input returns false without logging, which keeps missing keys quiet; only values
        // that Color.parseColor rejects are logged.
        if (color.isEmpty()) {
            return false
        }
        try {
            // Color.parseColor throws IllegalArgumentException for strings it cannot read, such as
            // "#12345"; catching RuntimeException covers that case.
            Color.parseColor(color)
            return true
        } catch(ex: RuntimeException) {
            log.e("Failed to parse $color", ex)
        }
        return false
    }

    private fun getColorValue(json: JSONObject, colorKey: String): String? {
        var color: String?
        try {
            // When an "extras" object exists, its value is returned even if the key is absent
            // there, because optString then gives an empty string rather than null. The root key
            // is read only when "extras" is missing.
            color = json.optJSONObject("extras")?.optString(colorKey)
            if (color != null) {
                return color
            }
            color = json.optString(colorKey)
        } catch (ex: JSONException) {
            color = null
            log.e("Failed to parse key $colorKey", ex)
        }
        return color
    }

    private fun getNightColor(json: JSONObject, colorKey: String): String? {
        var color: String?
        try {
            // Uses the same precedence as getColorValue: "extras.nightmode" wins whenever that
            // object exists, otherwise the root "nightmode" object is used. Null comes back when
            // neither object is present.
            color = json.optJSONObject("extras")?.optJSONObject("nightmode")?.optString(colorKey)
            if (color != null) {
                return color
            }
            color = json.optJSONObject("nightmode")?.optString(colorKey)
        } catch (ex: JSONException) {
            color = null
            log.e("Failed to parse key $colorKey", ex)
        }
        return color
    }

    companion object
}
