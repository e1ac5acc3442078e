/*
 * Turns changed, invalidated or cleaned-up resource URIs into a set of content types through the
 * injected UriMapper. It then calls the matching callback on each registered observer whose
 * declared types share at least one type with that set. setUriMapper must run before any notify
 * method, because getType reads the mapper.
 */
package ru.pelraro.data.dao;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ResourceObservable")
public abstract class ResourceObservable extends CopyOnWriteObservable<ResourceObserver> {
	private static final Log LOG = Log.getLog(ResourceObservable.class);

	private UriMapper mUriMapper;

	public void notifyResourceChanged(Uri... changedUris) {
		changedUri(getTypes(changedUris));
	}

	@NonNull
	private Set<String> getTypes(Uri[] changedUris) {
		// A linked set drops repeated types but keeps URI order, so two URIs of the same type
		// still reach an observer only once per call.
		Set<String> types = new LinkedHashSet<>();
		for (Uri uri : changedUris) {
            types.add(getType(uri));
		}
		return types;
	}

	public void notifyResourceInvalidated(Uri... invalidatedUris) {
		invalidatedUri(getTypes(invalidatedUris));
	}

	public void notifyCleanedUp(Uri... cleanedUps) {
		cleanedUpUri(getTypes(cleanedUps));
	}

    protected String getType(final Uri uri) {
        return mUriMapper.getContentType(uri);
    }

    public void changedUri(final Set<String> uri) {
		for (ResourceObserver observer : getObservers()) {
			// An empty type set matches no observer, so passing no URIs notifies nobody.
			if (CollectionUtils.containsAny(observer.getObserverTypes(), uri)) {
				observer.onChanged();
			}
		}
	}

	public void invalidatedUri(final Set<String> uri) {
		LOG.d("Invalidated URI " + uri);

		for (ResourceObserver observer : getObservers()) {
			if (CollectionUtils.containsAny(observer.getObserverTypes(), uri)) {
				observer.onInvalidated();
			}
		}
	}

	public void cleanedUpUri(final Set<String> uri) {
		LOG.d("CleanedUp URI " + uri);

		for (ResourceObserver observer : getObservers()) {
			if (CollectionUtils.containsAny(observer.getObserverTypes(), uri)) {
				observer.onCleanedUp();
			}
		}
	}

    public void setUriMapper(UriMapper uriMapper) {
        mUriMapper = uriMapper;
    }
}
