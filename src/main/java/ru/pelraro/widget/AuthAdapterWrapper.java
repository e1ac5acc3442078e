package ru.pelraro.widget;

import android.widget.ListAdapter;

import ru.pelraro.auth.EmailServiceChooserCallback;

class AuthAdapterWrapper extends AdapterWrapperList {

	private final EmailServicesAdapter emailAdapter;
	public AuthAdapterWrapper(ListAdapter adapter) {
		super(adapter);
		// The adapter must be an EmailServicesAdapter. Otherwise this throws after super has
		// already registered its observer.
		emailAdapter = (EmailServicesAdapter) adapter;
	}

	EmailServiceChooserCallback getChooserCallback() {
		return emailAdapter.getCallback();
	}
}
