/*
 * Shows a plate when a boolean expression holds. The text is parsed once at construction into a
 * syntax tree, which each isShown call evaluates through a ConditionChecker built from the given
 * Context.
 */
package ru.pelraro.logic.plates

import android.content.Context

import ru.pelraro.logic.markdown.ConditionChecker
import ru.pelraro.logic.markdown.expression.ASTNode
import ru.pelraro.logic.markdown.expression.ExpressionEvaluator
import ru.pelraro.logic.markdown.expression.ExpressionParser
import ru.pelraro.logic.markdown.expression.Lexer
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.util.log.Log

class ExpressionRule(private val expression: String) : ShowRule {

    private var ast: ASTNode? = null

    init {
        try {
            val lexer = Lexer(expression)
            val parser = ExpressionParser(lexer)
            // On any parse exception the tree stays null and the error is only logged, so
            // construction does not fail.
            ast = parser.parse()
        } catch (e: Exception) {
            Log.getLog(this).e("Failed to parse expression", e)
        }
    }

    override fun isShown(context: Context): Boolean {
        // A missing tree yields false.
        return ast?.let {
            val evaluator = ExpressionEvaluator(ConditionChecker(context))
            evaluator.evaluate(it)
        } ?: false
    }

    override fun onEvent(event: EventsAcceptor.Event?) {}
}
