/*
 * Startup screen that fills in its base class's hooks with fixed English strings and the app
 * label, and reacts only to failures. Progress and checking callbacks are left empty. A dialog
 * appears when an entry or package download fails, when the network is unavailable, or when an
 * error is reported. It first dismisses the current dialog, then offers two buttons: Retry reloads
 * the same resources through the ResourceManager singleton, except after an error, where it calls
 * ensureResource; Quit finishes the activity.
 */
package com.melsarix.resources;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * Supplies the dialog text, buttons and retry handling used while resources are checked and
 * downloaded; subclasses can override the protected getters to change any string.
 */
public class SimpleStartupActivity extends AbstractStartupActivity {

	@Override
	protected CharSequence getStartCheckingResourcesMessage() {
		return "Checking resources...";
	}

	@Override
	protected CharSequence getBeginDownloadResourceEntryTitle(
			ResourceEntry entry, int index, int count) {
		// Both numbers are shown as given, e.g. index 3 and count 7 produce "Recovering resources
		// 3/7...".
		return String.format("Recovering resources %d/%d...", index, count);
	}

	@Override
	protected CharSequence getBeginDownloadResourceEntryMessage(
			ResourceEntry entry, int index, int count) {
		return "Downloading resource " + entry.getPath() + "...";
	}

	@Override
	public void onBeginDownloadResourceEntry(ManagedResources resources,
			ResourceEntry entry, int index, int count) {
	}

	@Override
	public void onEndDownloadResourceEntry(final ManagedResources resources,
			ResourceEntry entry, boolean success) {
		// Successful entries need no action here; only a failure interrupts the flow with a
		// dialog.
		if (!success) {
			dismissDialog();
			displayMessageDialog(getFailedTitle(), getFailedMessage(),
					getRetryButtonText(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The resources instance is captured through the final parameter, and
							// shouldVerifyChecksum() is read when the button is pressed, not when
							// the dialog was built.
							ResourceManager.getInstance(getApplicationContext()).loadResourceAsync(resources, shouldVerifyChecksum());
						}
					}, getQuitButtonText(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}

	@Override
	public void onStartCheckingResources(ManagedResources resources) {
	}

	@Override
	public void onFinishCheckingResources(ManagedResources resources) {
	}

	@Override
	public void onFailCheckingResources(ManagedResources resources) {
	}

	@Override
	protected CharSequence getStartCheckingResourcesTitle() {
		return getDefaultDialogTitle();
	}

	protected CharSequence getDefaultDialogTitle() {
		ApplicationInfo aif = getApplicationInfo();
		// Reads the app label through its resource ID, so the label must be declared as a string
		// resource; for a literal label labelRes is 0 and getText throws
		// Resources.NotFoundException.
		return getText(aif.labelRes);
	}

	protected CharSequence getRetryButtonText() {
		return "Retry";
	}

	protected CharSequence getQuitButtonText() {
		return "Quit";
	}

	protected CharSequence getErrorTitle() {
		return getDefaultDialogTitle();
	}

	protected CharSequence getErrorMessage(Throwable ex) {
		// String concatenation turns a null exception message into the text "null".
		return "Failed to donwload resource.\n" + ex.getMessage();
	}

	@Override
	protected CharSequence getContinueButtonText() {
		return "Continue";
	}

	@Override
	protected CharSequence getPerformanceWarningDialogTitle() {
		return "Notice";
	}

	@Override
	protected CharSequence getPerformanceWarningDialogMessage() {
		return "We have detected that your device with low performance. Recommend not to use this app. We are optimizing the performance.\r\n"
				+ "Better support for more devices.\r\n" + "    ----- Example Games";
	}

	@Override
	protected Intent getGameIntent() {
		return null;
	}

	@Override
	protected String getResourceDirectory() {
		// The folder name comes from the app label, e.g. a label of "Puzzle" gives "Example
		// Games/Puzzle".
		return "Example Games/" + getString(getApplicationInfo().labelRes);
	}

	@Override
	protected CharSequence getBeginDownloadResourcePackageTitle() {
		return getDefaultDialogTitle();
	}

	@Override
	protected CharSequence getBeginDownloadResourcePackageMessage() {
		return "Downloading game resources, please wait...";
	}

	@Override
	public void onDownloadBegin(int max) {}

	@Override
	public void onDownloadProgressChanged(int current) {}

	@Override
	public void onDownloadEnd(int max, int current) {}
	
	@Override
	public void onNetworkUnavailable(final ManagedResources resources) {
		dismissDialog();
		// Unlike the download callbacks, this shows the dialog unconditionally, with the same
		// Retry and Quit behaviour.
		displayMessageDialog(getNetworkUnavailableTitle(), getNetworkUnavailableMessage(), getRetryButtonText(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ResourceManager.getInstance(getApplicationContext()).loadResourceAsync(resources, shouldVerifyChecksum());
			}
		}, getQuitButtonText(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
	
	protected CharSequence getNetworkUnavailableTitle() {
		return getDefaultDialogTitle();
	}
	
	protected CharSequence getNetworkUnavailableMessage() {
		return "It seemed that we can't  connect to the network. Please review your network configuration and try again.";
	}
	
	protected CharSequence getFailedMessage() {
		return "Failed to donwload resource package, or some of the resources is corrupted. Please retry again.";
	}
	
	protected CharSequence getFailedTitle() {
		return getDefaultDialogTitle();
	}

	@Override
	public void onEndDownloadPackage(final ManagedResources resources, boolean success) {
		// Mirrors onEndDownloadResourceEntry: a failed package download offers reloading the same
		// resources or quitting.
		if (!success) {
			dismissDialog();
			displayMessageDialog(getFailedTitle(), getFailedMessage(), getRetryButtonText(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ResourceManager.getInstance(getApplicationContext()).loadResourceAsync(resources, shouldVerifyChecksum());
				}
			}, getQuitButtonText(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	@Override
	public void onBeginDownloadResourcePackage(ManagedResources resources,
			long totalSize) {
	}
	
	@Override
	public void onError(final ManagedResources resources, Throwable ex) {
		dismissDialog();
		displayMessageDialog(getErrorTitle(), getErrorMessage(ex),
				getRetryButtonText(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry here goes through ensureResource rather than loadResourceAsync, so
						// it does not reuse the resources object passed to onError.
						ensureResource();
					}
				}, getQuitButtonText(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}
}
