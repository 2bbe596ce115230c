/*
 * Name of the response header carrying the sent range and the total size.
 */
package com.melsarix.util;

public interface HttpResponseHeader {
    String CONTENT_RANGE = "Content-Range";
}
