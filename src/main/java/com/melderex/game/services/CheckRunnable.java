package com.melderex.game.services;

/**
 * The check thread's work: the service's checkConfigs().
 */
class CheckRunnable implements Runnable {
	private final CheckUpdateService mService;

	CheckRunnable(CheckUpdateService service) {
		mService = service;
	}

	@Override
	public void run() {
		mService.checkConfigs();
	}
}
