// Stand-in for PubMatic's OpenWrap SDK, whose bidding servers can't be reached here: it keeps the
// external user ids it is given (they would go with each bid request) and sends nothing.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenWrapSDK {

    public static final List<POBExternalUserId> externalUserIds = new CopyOnWriteArrayList<>();

    public static void addExternalUserId(POBExternalUserId userId) {
        externalUserIds.add(userId);
    }
}
