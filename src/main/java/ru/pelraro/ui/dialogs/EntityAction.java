/*
 * Groups request codes by the action they stand for, with one code per Entity kind in each action.
 * Callers can go from a code to its action or entity, and back.
 */
package ru.pelraro.ui.dialogs;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.ui.RequestCode;

public enum EntityAction {
	MOVE(RequestCode.MOVE_MAIL, RequestCode.MOVE_THREAD, RequestCode.MOVE_COMMON),
	SPAM(RequestCode.SPAM_MAIL, RequestCode.SPAM_THREAD, RequestCode.SPAM_COMMON),
	UNSPAM(RequestCode.UNSPAM_MAIL, RequestCode.UNSPAM_THREAD, RequestCode.UNSPAM_COMMON),
	REMOVE(RequestCode.REMOVE_MAIL, RequestCode.REMOVE_THREAD, RequestCode.REMOVE_COMMON),
	REMOVE_FROM_TRASH(RequestCode.REMOVE_FROM_TRASH_MAIL, RequestCode.REMOVE_FROM_TRASH_THREAD,
			RequestCode.REMOVE_FROM_TRASH_COMMON),
	ARCHIVE(RequestCode.ARCHIVE_MAIL, RequestCode.ARCHIVE_THREAD, RequestCode.ARCHIVE_COMMON),
	UNSUBSCRIBE(RequestCode.UNSUBSCRIBE_MAIL, RequestCode.UNSUBSCRIBE_THREAD, RequestCode.UNSUBSCRIBE_COMMON);

	public enum Entity {
		MAIL,
		THREAD,
		COMMON;
	}

	/**
	 * Indexed by Entity ordinal (mail, thread, common), matching the constructor's parameter
	 * order.
	 */
	private final RequestCode[] mCodes;

	EntityAction(RequestCode mailCode, RequestCode threadCode, RequestCode commonCode) {
		mCodes = new RequestCode[]{mailCode, threadCode, commonCode};
	}

	@Nullable
	public static EntityAction from(RequestCode requestCode) {
		for(EntityAction action : values()) {
			for(RequestCode code : action.mCodes) {
				if(code == requestCode) {
					return action;
				}
			}
		}
		return null;
	}


	@Nullable
	public static Entity getEntity(RequestCode requestCode) {
		for(EntityAction action : values()) {
			for(int i = 0; i < action.mCodes.length; i++) {
				if(action.mCodes[i] == requestCode) {
					return Entity.values()[i];
				}
			}
		}
		return null;
	}

	/**
	 * Relies on Entity's declaration order matching mCodes, so getCode(COMMON) reads index 2.
	 */
	public RequestCode getCode(Entity entity) {
		return mCodes[entity.ordinal()];
	}
}
