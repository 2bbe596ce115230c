package com.dormerex.listener;

import java.util.List;

/**
 * Told about each stage of loading a list.
 */
public interface LoadListListener<T> {
	void onLoadBegin();

	void onLoadCancel();

	void onLoadComplete(List<T> list, LoadState state);
}
