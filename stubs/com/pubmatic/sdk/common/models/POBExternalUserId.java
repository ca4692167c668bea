// Stand-in for PubMatic OpenWrap's POBExternalUserId: a user id and the source that issued it.
package com.pubmatic.sdk.common.models;

public class POBExternalUserId {

    private final String source;
    private final String externalUserId;

    public POBExternalUserId(String source, String externalUserId) {
        this.source = source;
        this.externalUserId = externalUserId;
    }

    @Override
    public String toString() {
        return source + ":" + externalUserId;
    }
}
