package com.melderex.game.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows on the main thread what the check thread found: 1 the update, 2 the promotion; 0 means the
 * shows are done and stops the service.
 */
class CheckMessageHandler extends Handler {
	private final CheckUpdateService mService;

	CheckMessageHandler(CheckUpdateService service) {
		super(Looper.getMainLooper());
		mService = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			mService.showUpdate(msg.obj);
			break;
		case 2:
			mService.showPromote(msg.obj);
			break;
		case 0:
			mService.stopSelf();
			break;
		default:
			break;
		}
	}
}
