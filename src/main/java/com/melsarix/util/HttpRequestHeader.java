/*
 * Name of the HTTP request header asking for a byte range.
 */
package com.melsarix.util;

public interface HttpRequestHeader {
    String RANGE = "Range";
}
