/*
 * Builds the URL of a contact's avatar picture from an email and a display name. buildQueryString
 * percent-encodes the two values into a raw query string. buildUrl then rounds the requested size
 * to one of the fixed avatar edges and attaches the query, width, height and theme to the "pic"
 * path of the host from a HostProvider. The static create method sets up a PreferenceHostProvider
 * keyed "avatar" with default scheme and host resources, so a caller needs only a Context.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.pelraro.network.HostProvider;
import ru.pelraro.network.PreferenceHostProvider;

public class AvatarUrlCreator {

	private final HostProvider hostProvider;
	private final String theme;

	/**
	 * Square edge lengths, in pixels, that the avatar service can be asked for; roundToAvatarSize
	 * picks one of them.
	 */
	public enum AvatarSize {
		IMAGE_SIZE_32x32(32),
		IMAGE_SIZE_45x45(45),
		IMAGE_SIZE_90x90(90),
		IMAGE_SIZE_180x180(180);

		private final int size;

		AvatarSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}
	}

	public static class Builder {
		private final HostProvider hostProvider;
		private String theme;

		public Builder(HostProvider hostProvider) {
			this.theme = "shan01";
			this.hostProvider = hostProvider;
		}

		public AvatarUrlCreator build() {
			return new AvatarUrlCreator(this);
		}
	}

	private AvatarUrlCreator(Builder b) {
		hostProvider = b.hostProvider;
		theme = b.theme;
	}

	/**
	 * Rounds up to the smallest listed edge that fits and caps at 180. For example 40 becomes 45,
	 * 91 becomes 180, 500 also becomes 180, and zero or a negative size gives 32.
	 */
	public static int roundToAvatarSize(int size) {
		if (size <= AvatarSize.IMAGE_SIZE_32x32.getSize()) {
			return AvatarSize.IMAGE_SIZE_32x32.getSize();
		} else if (size <= AvatarSize.IMAGE_SIZE_45x45.getSize()) {
			return AvatarSize.IMAGE_SIZE_45x45.getSize();
		} else if (size <= AvatarSize.IMAGE_SIZE_90x90.getSize()) {
			return AvatarSize.IMAGE_SIZE_90x90.getSize();
		} else {
			return AvatarSize.IMAGE_SIZE_180x180.getSize();
		}
	}

	public String buildUrl(String email, String name, int size) {
		String query = buildQueryString(email, name);
		// No URL is built when neither the email nor the name is present, because the query would
		// be empty.
		if (TextUtils.isEmpty(query)) {
			return null;
		}
		size = roundToAvatarSize(size);
		// encodedQuery is used because buildQueryString has already percent-encoded the values.
		// Width and height are then appended after that query, both set to the same rounded size.
		Uri.Builder builder = hostProvider.getUrlBuilder()
				.appendPath("pic")
				.encodedQuery(query)
				.appendQueryParameter("width", String.valueOf(size))
				.appendQueryParameter("height", String.valueOf(size));
		if (!TextUtils.isEmpty(theme)) {
			builder = builder.appendQueryParameter("theme", "shan01");
		}
		return builder.build().toString();
	}

	/**
	 * Appends "email=<encoded>" and "&name=<encoded>" for each value that is non-empty. If
	 * encoding the email fails it returns null, which buildUrl treats the same as an empty query.
	 */
	private static String buildQueryString(String email, String name) {
		StringBuilder s = new StringBuilder();
		if (!TextUtils.isEmpty(email)) {
			try {
				s.append("email=");
				String address = URLEncoder.encode(email, "UTF-8");
				s.append(address);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		//append null-safe name parameter
		if (!TextUtils.isEmpty(name)) {
			try {
				s.append("&name=");
				String encodedName = URLEncoder.encode(name, "UTF-8");
				s.append(encodedName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return s.toString();
	}

	public static String create(Context ctx, String email, String name, int size) {
		PreferenceHostProvider provider = new PreferenceHostProvider(ctx, "avatar",
				R.string.avatar_default_scheme, R.string.avatar_default_host);
		AvatarUrlCreator creator = new Builder(provider).build();
		return creator.buildUrl(email, name, size);
	}
}
