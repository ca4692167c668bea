/*
 * Declares an empty abstract type with no members or behavior.
 */
package com.jaldavia.app.api.volley;

public abstract class RequestMarker {
}
