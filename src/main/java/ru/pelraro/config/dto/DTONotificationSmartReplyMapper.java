/*
 * Builds NotificationSmartReplies from its DTO, resolving the action type by name from the
 * template string and passing the enabled, show-inline, max-replies, timeout and ttl values
 * through unchanged.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTONotificationSmartReplyMapper implements DTOMapper<DTOConfiguration.Config.NotificationSmartReplies, Configuration.NotificationSmartReplies> {

    @Override
    public Configuration.NotificationSmartReplies map(
            DTOConfiguration.Config.NotificationSmartReplies smartReplies) {
        // Arguments are positional, so they must match the constructor's parameter order.
        return new Configuration.NotificationSmartReplies(
                Configuration.NotificationSmartReplies.ActionType.forName(smartReplies.getTemplate()),
                smartReplies.getEnabled(),
                smartReplies.getShowInline(),
                smartReplies.getMaxReplies(),
                smartReplies.getTimeout(),
                smartReplies.getTtl()
        );
    }
}
