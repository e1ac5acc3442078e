/*
 * nodeNames is indexed by the constants, so nodeNames[JJTBOLD] is "Bold"; a new node id needs its
 * name at the same position.
 */
package ru.pelraro.logic.markdown;

/**
 * Node ids, as passed to SimpleNode by MarkdownParser, and their names indexed by id.
 */
public interface MarkdownParserTreeConstants {

    int JJTVARIABLE = 0;
    int JJTTEXT = 1;
    int JJTBOLD = 2;
    int JJTITALIC = 3;
    int JJTUNDERLINED = 4;
    int JJTMARKUP = 5;

    String[] nodeNames = {
            "Variable",
            "Text",
            "Bold",
            "Italic",
            "Underlined",
            "Markup",
    };
}
