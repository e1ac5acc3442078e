/*
 * Maps the thread-view action-mode string to its enum constant, with case-sensitive matching.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;

public class DTOThreadViewActionModeMapper implements DTOMapper<String, Configuration.ThreadViewActionMode> {

    @Override
    public Configuration.ThreadViewActionMode map(String dto) {
        switch (dto) {
            case "all":
                return Configuration.ThreadViewActionMode.ALL;
            case "functions":
                return Configuration.ThreadViewActionMode.FUNCTIONS;
            // "nothing" and any unrecognised string both give NOTHING; a null string makes the
            // switch throw NullPointerException.
            case "nothing":

            default:
                return Configuration.ThreadViewActionMode.NOTHING;
        }
    }
}
