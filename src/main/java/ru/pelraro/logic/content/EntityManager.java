package ru.pelraro.logic.content;

/**
 * Обощенный интерфейс доступа к данным
 * @param <T> сам объект
 * @param <ID> идентификатор в любых координатах
 */
public interface EntityManager<T, ID> {

	/**
	 * Builder that loads result R once its access settings are in place; load throws if access is
	 * denied.
	 */
	interface BaseEntityLoader<R, T extends BaseEntityLoader<R, ?>> extends ActionBuilder<T> {

		R load() throws AccessibilityException;
	}

	interface EntityLoader<R, T extends EntityLoader<R, ?>> extends BaseEntityLoader<R, T> {
	}
}
