package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.mailbox.cmd.Command;

/**
 * Интерфейс для выполнения команд.
 */
public interface EditorCommandSubmitter {

	/**
	 * Выполнить команду.
	 *
	 * @return контекст для возможной отмены команды
	 */
	<T> Undoable submitCommand(Command<?, ?> cmd, Class<T> CommandType);
}
