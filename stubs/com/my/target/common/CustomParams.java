// Stand-in for com.my.target.common.CustomParams of the maker's myTarget ad SDK (never the real
// package): targeting parameters of an ad request. No request is ever sent, so they go nowhere.
package com.my.target.common;

public class CustomParams {

    public void setEmails(String[] emails) {
    }

    public void setCustomParam(String key, String value) {
    }
}
