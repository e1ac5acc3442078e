/*
 * Supplies the parameters to sign for POST requests: the body params first, then the URI's query
 * params, skipping any URI pair already equal to one in the body.
 */
package ru.pelraro.network;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class PostSignCreator extends UriSignCreator {
	private List<NameValuePair> params;
	
	public PostSignCreator(Uri uri, List<NameValuePair> params) {
		super(uri);
		this.params = params;
	}

	@Override
	public List<NameValuePair> extractParams(Uri uri) {
		List<NameValuePair> requestUriParams = super.extractParams(uri);
		List<NameValuePair> resultList = new ArrayList<NameValuePair>(this.params);
		for (NameValuePair param : requestUriParams) {
			if (!this.params.contains(param)) {
				resultList.add(param);
			}
		}
		
		return resultList;
	}
	
}
