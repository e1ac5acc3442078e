/*
 * Three read-only accessors; the parameters map holds only string keys and string values.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Map;

/**
 * What a logging thread pool reports about a command once it has run: the event name, the
 * parameter name and the collected parameters.
 */
public interface CommandExecutionInfo {

    String getLoggerEventName();

    String getLoggerParamName();

    Map<String, String> getParamsForLogger();
}
