package com.melderex.game;

import com.melderex.game.rank.MeldeRexSecurityUtil;

/**
 * The update service's name for MeldeRexSecurityUtil.
 */
public class AlpSecurityUtil extends MeldeRexSecurityUtil {
}
