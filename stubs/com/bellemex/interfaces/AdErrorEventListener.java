// Stand-in for the Bellemex SDK's AdErrorEventListener: an AdSpace's failures.
package com.bellemex.interfaces;

import com.bellemex.exception.ExceptionTypes;

public interface AdErrorEventListener {

    void onFailedWithError(Object source, ExceptionTypes exceptionType, String message, Exception exception);
}
