/*
 * Treats successful markdown compilation as the show condition. isShown compiles the plate text
 * and the raw avatar email, writes the results back onto the CustomPlateInfo, and is true only
 * when both steps succeed.
 */
package ru.pelraro.logic.plates

import android.content.Context

import ru.pelraro.logic.markdown.MarkdownTextCompiler
import ru.pelraro.logic.markdown.ParseException
import ru.pelraro.logic.markdown.entity.PrepareEntityException
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.util.log.Log
import ru.pelraro.utils.Locator

class TextMarkdownRule(private val customPlateInfo: CustomPlateInfo) : ShowRule {

    override fun onEvent(event: EventsAcceptor.Event) {}

    override fun isShown(context: Context): Boolean {
        val compiler = Locator.from(context)
            .locate<MarkdownTextCompiler>(MarkdownTextCompiler::class.java)
        // Non-short-circuit: both parts are always formatted
        return formatPlateText(compiler, customPlateInfo) and formatAvatarEmail(compiler, customPlateInfo)
    }

    private fun formatPlateText(compiler: MarkdownTextCompiler, info: CustomPlateInfo): Boolean {
        return runSafely {
            // A plate with no text counts as not shown, even if its email compiles.
            info.text?.let {
                it.formattedText = compiler.compile(it.text)
                true
            } ?: false
        }
    }

    private fun formatAvatarEmail(compiler: MarkdownTextCompiler, info: CustomPlateInfo): Boolean {
        return runSafely {
            // A missing avatar email is not a failure; the block still returns true and nothing is
            // set.
            info.rawAvatarEmail?.let {
                info.setFormattedAvatarEmail(compiler.compile(it))
            }
            true
        }
    }

    /**
     * Only ParseException and PrepareEntityException are caught and logged, leaving false; any
     * other exception propagates out of isShown.
     */
    private fun runSafely(block: () -> Boolean): Boolean {
        var result = false
        try {
            result = block()
        } catch (exception: ParseException) {
            log.e("Unable to parse", exception)
        } catch (exception: PrepareEntityException) {
            log.e("Unable to parse", exception)
        }
        return result
    }

    companion object {
        private val log = Log.getLog(TextMarkdownRule::class.java)
    }
}
