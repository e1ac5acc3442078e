package ru.pelraro.logic.markdown;

/**
 * Token kinds index tokenImages, so this order must match the kind numbers used by the parser.
 */
public interface MarkdownParserConstants {

  /* Token images, indexed by token kind. */
  String[] tokenImages = {
      "<EOF>",
      "<VAR>",
      "<PLAIN_TEXT>",
      "\"${\"",
      "\"}\"",
      "\"/\"",
      "\"*\"",
      "\"~\"",
      "\"_\"",
  };

}
