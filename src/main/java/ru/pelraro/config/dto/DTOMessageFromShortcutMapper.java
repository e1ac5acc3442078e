/*
 * Builds a MessageFromShortcutConfig through its builder from the shortcut DTO's snackbar settings
 * and label.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.MessageFromShortcutConfig;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOMessageFromShortcutMapper implements DTOMapper<DTOConfiguration.Config.MessageFromShortcutConfig, MessageFromShortcutConfig> {

    @Override
    public MessageFromShortcutConfig map(
            DTOConfiguration.Config.MessageFromShortcutConfig appShortcutEntryDTOs) {
        MessageFromShortcutConfig.Builder builder = new MessageFromShortcutConfig.Builder();
        // The snackbar's enabled flag sets the first flag, dismissable sets the second flag, the
        // snackbar text sets the second text and the DTO label sets the first text; the snackbar
        // is fetched from the DTO three times.
        builder.setFirstFlag(appShortcutEntryDTOs.getSnackbar().getEnabled())
                .setSecondFlag( appShortcutEntryDTOs.getSnackbar().getDismissable())
                .setSecondText(appShortcutEntryDTOs.getSnackbar().getText())
                .setFirstText(appShortcutEntryDTOs.getLabel());
        return builder.build();
    }
}
