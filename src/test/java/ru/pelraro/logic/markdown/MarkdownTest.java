package ru.pelraro.logic.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.markdown.expression.ExpressionEvaluator;
import ru.pelraro.logic.markdown.expression.ExpressionParser;
import ru.pelraro.logic.markdown.expression.Lexer;
import ru.pelraro.logic.markdown.variable.StringVariable;

public class MarkdownTest {

    private final MarkdownTextCompiler compiler = new MarkdownTextCompiler(
            uri -> "/profile/name".equals(uri) ? new StringVariable("Ann") : null);

    @Test
    public void plateTextCompilesToHtmlWithVariables() throws Exception {
        assertEquals("Hi <b>bold</b> <i>it</i> <u>u</u> Ann! a/b}",
                compiler.compile("Hi *bold* ~it~ _u_ ${/profile/name}! a/b}"));
    }

    @Test(expected = ParseException.class)
    public void unclosedMarkIsAParseError() throws Exception {
        compiler.compile("*open");
    }

    @Test
    public void conditionExpressionEvaluatesEachClauseWithPrecedence() {
        List<String> asked = new ArrayList<>();
        ExpressionEvaluator evaluator = new ExpressionEvaluator((variable, clause, value) -> {
            asked.add(variable + clause + value);
            return !variable.equals("b");
        });

        assertTrue(evaluator.evaluate(
                new ExpressionParser(new Lexer("${a} > 3 && (${b} == 'x' || ${c} != 1)")).parse()));
        assertEquals("[a>3, b==x, c!=1]", asked.toString());
        assertFalse(evaluator.evaluate(new ExpressionParser(new Lexer("${a} > 3 && ${b} == 'x'")).parse()));
    }

    @Test
    public void andBindsTighterThanOr() {
        ExpressionEvaluator evaluator = new ExpressionEvaluator((variable, clause, value) -> !variable.equals("c"));

        assertTrue(evaluator.evaluate(
                new ExpressionParser(new Lexer("${a} == 1 || ${b} == 2 && ${c} == 3")).parse()));
    }
}
