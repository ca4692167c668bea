// Stand-in for the Bellemex SDK's ExceptionTypes: the kinds of failure an AdSpace reports (the
// network ones that the custom events tell apart).
package com.bellemex.exception;

public enum ExceptionTypes {
    NETWORK_ERROR,
    HTTP_ERROR,
    CONNECTION_LIMIT_ERROR
}
