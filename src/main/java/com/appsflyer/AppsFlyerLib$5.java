/*
 * Adapts a ConversionDataListener to AppsFlyerConversionListener: both a overloads forward to the
 * wrapped listener, while both b overloads ignore their input.
 */
package com.appsflyer;

import java.util.Map;

final class AppsFlyerLib$5 implements AppsFlyerConversionListener {
	private ConversionDataListener listener;

	AppsFlyerLib$5(ConversionDataListener listener) {
		this.listener = listener;
	}

	@Override
	public final void a(final Map<String, String> map) {
		listener.a(map);
	}

	@Override
	public final void a(final String s) {
		listener.a(s);
	}

	@Override
	public final void b(final String s) {
	}

	@Override
	public final void b(final Map<String, String> map) {
	}
}
