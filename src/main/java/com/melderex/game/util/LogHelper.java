package com.melderex.game.util;

/**
 * The melderex code's name for com.android.Log.
 */
public class LogHelper extends com.android.Log {
}
