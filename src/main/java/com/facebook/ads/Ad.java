/*
 * Interface declaring one method, a, which takes no arguments and returns nothing.
 */
package com.facebook.ads;

public interface Ad {
	void a();
}
