/*
 * Callback that merges a received map into the attributes map it was built with, stores that map
 * as JSON through AppsFlyerLib under "deeplinkAttribution", then passes it to
 * AppsFlyerLib.access$6100; a string result stores the same data only when AppsFlyerLib.p_2 is
 * set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.c {
	private AppsFlyerLib owner;
	private Map attributes;
	private WeakReference contextRef;

	AppsFlyerLib$1(AppsFlyerLib owner, Map attributes, WeakReference contextRef) {
		this.owner = owner;
		this.attributes = attributes;
		this.contextRef = contextRef;
	}

	@Override
	public final void a(Map<String, String> map) {
		// Incoming keys overwrite any attribute already held under the same key.
		for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
			final String key = (String)i.next();
			attributes.put(key, map.get(key));
		}
		sendAttribution(attributes);
		AppsFlyerLib.access$6100(attributes);
	}

	@Override
	public final void a(String s) {
		if (AppsFlyerLib.p_2 != null) {
			sendAttribution(attributes);
			AppsFlyerLib.p_2.b(s);
		}
	}

	private void sendAttribution(Map<String, String> map) {
		// Stores nothing once the weakly held context has been collected.
		if (contextRef.get() != null) {
			final String jsonString = new JSONObject(map).toString();
			AppsFlyerLib.access$4500((Context)contextRef.get(), "deeplinkAttribution", jsonString);
		}
	}
}
