/*
 * Factory for commands that append events to persistent storage and read them back; the caller
 * executes the returned commands.
 */
package ru.pelraro.util.analytics.logger.radar;

import java.util.Collection;

import ru.pelraro.mailbox.cmd.Command;

public interface RadarEventStore {

    Command<Collection<RadarEvent>, Boolean> createSaveCommand(Collection<RadarEvent> events);

    Command<?, Collection<RadarEvent>> createRetrieveCommand();
}
