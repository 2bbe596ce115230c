/*
 * Outcome passed with a loaded list: items found, none, or service failure.
 */
package com.dormerex.listener;

public enum LoadState {
	Success, NoData, ServerError
}
