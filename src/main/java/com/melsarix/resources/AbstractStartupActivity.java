package com.melsarix.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The abstract startup activity class with common functions to display progress
 * and notify the user about download resources. This provides simple interface
 * to download and prepare the resources without building complex user
 * interface but leaving many functions to be needed to implement in the
 * subclasses.
 * 
 */
public abstract class AbstractStartupActivity extends Activity implements
		ResourceLoadingListener {

	/**
	 * The default delay time in milliseconds.
	 */
	protected static final int DEFAULT_DELAY = 500;

	/**
	 * The progress dialog to show the detail progress information.
	 */
	protected ProgressDialog mDialog;

	/**
	 * A Handler to manages the UI operations.
	 */
	protected final Handler mHandler = new Handler();

	/**
	 * Dismisses and releases the progress dialog, ignoring any failure while
	 * dismissing.
	 */
	protected void dismissDialog() {
		// A failure while dismissing is swallowed and the field is cleared anyway, so that dialog
		// is no longer tracked either way.
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (final Exception e) {
			}
			mDialog = null;
		}
	}

	/**
	 * Creates dialog box with specified title and message and behaviors of two
	 * button.
	 * 
	 * @param title
	 *            The title of the dialog box.
	 * @param message
	 *            The content message of the dialog box.
	 * @param positiveText
	 *            The positive button text.
	 * @param positiveOnClickListener
	 *            The OnClickListener when the positive button is clicked.
	 * @param negativeText
	 *            The negative button text.
	 * @param negativeOnClickListener
	 *            The OnClickListener when the negative button is clicked.
	 */
	protected void displayMessageDialog(final CharSequence title,
			final CharSequence message, final CharSequence positiveText,
			final DialogInterface.OnClickListener positiveOnClickListener,
			final CharSequence negativeText,
			final DialogInterface.OnClickListener negativeOnClickListener) {
		// The dialog is built here but shown from a post on mHandler, so the show runs after the
		// current message finishes.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(negativeText, negativeOnClickListener);
		builder.setPositiveButton(positiveText, positiveOnClickListener);
		// Not cancelable, so the back key cannot close it and one of the two buttons must be
		// pressed.
		builder.setCancelable(false);
		final Dialog dialog = builder.create();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Create and display the performance warning dialog.
	 */
	protected void displayPeformanceWarningDialog() {
		// Unlike displayMessageDialog, this shows the dialog immediately on the calling thread.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getPerformanceWarningDialogTitle());
		builder.setMessage(getPerformanceWarningDialogMessage());
		final DialogInterface.OnClickListener quitButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog,
					final int whichButton) {
				AbstractStartupActivity.this.finish();
			}
		};
		// The negative button carries the quit text and finishes the activity.
		builder.setNegativeButton(getQuitButtonText(), quitButtonListener);
		final DialogInterface.OnClickListener continueButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog,
					final int whichButton) {
				// Continuing runs the same resource check that onPostResume starts.
				AbstractStartupActivity.this.ensureResource();
			}
		};
		builder.setPositiveButton(getContinueButtonText(),
				continueButtonListener);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Make sure that the resources are not missing and correct. This is called
	 * from onPostResume() to start the check and download resources if
	 * needed.
	 */
	protected void ensureResource() {
		// Runs on every onPostResume. Each resume registers this activity as a listener again and
		// starts another asynchronous load.
		final ResourceManager manager = ResourceManager
				.getInstance(AbstractStartupActivity.this);
		manager.addAsyncListener(this);
		manager.loadResourceAsync(getResourceDirectory(), getDescriptorName(),
				shouldVerifyChecksum());
	}

	/**
	 * Gets the descriptor name of the resource descriptor file. A descriptor
	 * name is a file name that stores the meta data of the resources. If you
	 * return null, the default name "resources.nrd" will be used.
	 * 
	 * @return The descriptor name or null for the default name.
	 */
	protected String getDescriptorName() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		// super goes first, then the check. This also runs when returning from a dialog or another
		// activity, not only on first start.
		super.onPostResume();
		ensureResource();
	}

	/**
	 * Check if it should verify the checksum of the resource files. Normally
	 * you should do this to make sure that those resource files are
	 * corrected. But do slow down the performance. This method will be called
	 * when checking the resources in onPostResume().
	 * 
	 * @return True to verify the checksum (slow performance, but better result
	 *         of the verification), or false to only check the size of resource
	 *         files (quick, but less safe).
	 */
	protected boolean shouldVerifyChecksum() {
		return true;
	}

	/**
	 * Show the progress dialog, or post another attempt if showing fails.
	 */
	protected void showDialog() {
		// Only acts when a dialog is tracked. Each failed show posts another attempt after
		// DEFAULT_DELAY, with no limit on retries.
		if (mDialog != null) {
			try {
				mDialog.show();
			} catch (final Exception e) {
				showDialogDelayed(DEFAULT_DELAY);
			}
		}
	}

	/**
	 * Show the progress dialog with specified information.
	 * 
	 * @param title
	 *            The title of the progress dialog.
	 * @param message
	 *            The message content when loading.
	 * @param indeterminate
	 *            True if the progress is indeterminate, false otherwise
	 * @param cancelable
	 *            True if the dialog is cancelable (there is nothing happens if
	 *            the user cancels), false otherwise.
	 */
	protected void showDialog(final CharSequence title,
			final CharSequence message, final boolean indeterminate,
			final boolean cancelable) {
		// A tracked dialog is dismissed first, and the one created by ProgressDialog.show is
		// tracked in its place.
		dismissDialog();
		try {
			mDialog = ProgressDialog.show(this, title, message, indeterminate,
					cancelable);
		} catch (final Exception e) {
			// On failure, another attempt is posted after DEFAULT_DELAY with the same arguments.
			showDialogDelayed(DEFAULT_DELAY, title, message, indeterminate, cancelable);
		}
	}

	/**
	 * Post showing the progress dialog to the handler.
	 */
	protected void showDialogDelayed() {
		showDialogDelayed(0);
	}

	/**
	 * Post showing the progress dialog with specified information to the
	 * handler.
	 * 
	 * @param title
	 *            The title of the progress dialog.
	 * @param message
	 *            The message content when loading.
	 * @param indeterminate
	 *            True if the progress is indeterminate, false otherwise
	 * @param cancelable
	 *            True if the dialog is cancelable (there is nothing happens if
	 *            the user cancels), false otherwise.
	 */
	protected void showDialogDelayed(final CharSequence title,
			final CharSequence message, final boolean indeterminate,
			final boolean cancelable) {
		showDialogDelayed(0, title, message, indeterminate, cancelable);
	}

	/**
	 * Post showing the progress dialog to the handler.
	 * 
	 * @param delayTime
	 *            The delay in milliseconds before the show.
	 */
	protected void showDialogDelayed(final long delayTime) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showDialog();
			}
		}, delayTime);
	}

	/**
	 * Post showing the progress dialog with specified information to the
	 * handler.
	 * 
	 * @param delayTime
	 *            The delay in milliseconds before the show.
	 * @param title
	 *            The title of the progress dialog.
	 * @param message
	 *            The message content when loading.
	 * @param indeterminate
	 *            True if the progress is indeterminate, false otherwise
	 * @param cancelable
	 *            True if the dialog is cancelable (there is nothing happens if
	 *            the user cancels), false otherwise.
	 */
	protected void showDialogDelayed(final long delayTime,
			final CharSequence title, final CharSequence message,
			final boolean indeterminate, final boolean cancelable) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showDialog(title, message, indeterminate, cancelable);
			}
		}, delayTime);
	}

	/**
	 * Start the game when all the resources are ready.
	 */
	protected void startGame() {
		// A null intent throws. Otherwise the game starts and this activity finishes, so back does
		// not return to the startup screen.
		final Intent intent = getGameIntent();
		if (intent == null) {
			throw new IllegalArgumentException(
					"You must specify a game intent (returned by getGameIntent()) in order to start the game.");
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Gets the localized message string when beginning to download the resource
	 * entry (resources files). The UI may use this message to update progress
	 * status.
	 * 
	 * @return The localized message string.
	 */
	protected abstract CharSequence getBeginDownloadResourceEntryMessage(
			ResourceEntry resourceEntry, int remain, int total);

	/**
	 * Gets the localized title string when beginning to download the resources.
	 * The UI may use this message to show the download progress dialog title.
	 * 
	 * @return The localized title string.
	 */
	protected abstract CharSequence getBeginDownloadResourceEntryTitle(
			ResourceEntry resourceEntry, int remain, int total);

	/**
	 * Gets the localized message string when beginning to download the resource
	 * package. The UI may use this message to update progress status.
	 * 
	 * @return The localized message string.
	 */
	protected abstract CharSequence getBeginDownloadResourcePackageMessage();

	/**
	 * Gets the localized title string when beginning to download the resources.
	 * The UI may use this message to show the download progress dialog title.
	 * 
	 * @return The localized title string.
	 */
	protected abstract CharSequence getBeginDownloadResourcePackageTitle();

	/**
	 * Gets localized string of the continue button in the performance warning
	 * dialog.
	 * 
	 * @return The button's text.
	 */
	protected abstract CharSequence getContinueButtonText();

	/**
	 * Gets the localized default dialog title.
	 * 
	 * @return The localized default title.
	 */
	protected abstract CharSequence getDefaultDialogTitle();

	/**
	 * Gets the localized error message ResourceManager when handling an
	 * exception.
	 * 
	 * @param throwable
	 *            The exception which is retrieved when processing by
	 *            ResourceManager.
	 * @return The localized message string.
	 */
	protected abstract CharSequence getErrorMessage(Throwable throwable);

	/**
	 * Gets the localized title string when notifying the user about the error
	 * occurred.
	 * 
	 * @return The localized title string.
	 */
	protected abstract CharSequence getErrorTitle();

	/**
	 * Gets the localized failed message that inform the user about the
	 * resources download is failed.
	 * 
	 * @return The localized failed message string.
	 */
	protected abstract CharSequence getFailedMessage();

	/**
	 * Gets the localized title string when notifying the user about the
	 * resources is unavailable.
	 * 
	 * @return The localized title string.
	 */
	protected abstract CharSequence getFailedTitle();

	/**
	 * Gets the game intent to start when the resources are ready.
	 * 
	 * @return The game intent. You should return an explicit intent with an
	 *         applicable action to open your own game's activity.
	 */
	protected abstract Intent getGameIntent();

	/**
	 * Gets the localized warning message that inform the user about there is no
	 * network connection.
	 * 
	 * @return The localized warning message string.
	 */
	protected abstract CharSequence getNetworkUnavailableMessage();

	/**
	 * Gets the localized title string when notifying the user about the network
	 * is unavailable.
	 * 
	 * @return The localized title string.
	 */
	protected abstract CharSequence getNetworkUnavailableTitle();

	/**
	 * Gets the localized warning message of the performance warning dialog.
	 * 
	 * @return The localized warning message string.
	 */
	protected abstract CharSequence getPerformanceWarningDialogMessage();

	/**
	 * Gets the localized title string of the performance warning dialog.
	 * 
	 * @return The localized title string.
	 */
	protected abstract CharSequence getPerformanceWarningDialogTitle();

	/**
	 * Gets the localized string of the quit button.
	 * 
	 * @return The button's text.
	 */
	protected abstract CharSequence getQuitButtonText();

	/**
	 * Gets the resource directory of the resource package.
	 * 
	 * @return The resource's directory.
	 */
	protected abstract String getResourceDirectory();

	/**
	 * Gets localized string of the retry button.
	 * 
	 * @return The button's text.
	 */
	protected abstract CharSequence getRetryButtonText();

	/**
	 * Gets the localized string message when starting, begin to check the
	 * resources. The UI may use this message to show the dialog message.
	 * 
	 * @return The localized message string.
	 */
	protected abstract CharSequence getStartCheckingResourcesMessage();

	/**
	 * Gets the localized string title when starting to check the resources. The
	 * UI may use this message to show the dialog title.
	 * 
	 * @return The localized title string.
	 */
	protected abstract CharSequence getStartCheckingResourcesTitle();

	/**
	 * The listener callbacks are redeclared abstract, so every concrete subclass must implement
	 * all of them.
	 */
	@Override
	public abstract void onBeginDownloadResourceEntry(
			ManagedResources managedResources, ResourceEntry resourceEntry,
			int remain, int total);

	@Override
	public abstract void onBeginDownloadResourcePackage(
			ManagedResources managedResources, long packageSize);

	@Override
	public abstract void onDownloadBegin(int byteTotal);

	@Override
	public abstract void onDownloadEnd(int byteTotal, int progress);

	@Override
	public abstract void onDownloadProgressChanged(int progress);

	@Override
	public abstract void onEndDownloadPackage(ManagedResources managedResources,
			boolean isInterrupted);

	@Override
	public abstract void onEndDownloadResourceEntry(
			ManagedResources managedResources, ResourceEntry resourceEntry,
			boolean isInterrupted);

	@Override
	public abstract void onError(ManagedResources managedResources,
			Throwable e);

	/**
	 * Called when the resources check failed or the user has it cancelled.
	 * 
	 * @param managedResources
	 *            The managed resource which failed to check.
	 */
	@Override
	public abstract void onFailCheckingResources(
			ManagedResources managedResources);

	/**
	 * Called when the resources check finishes. After calling this methods, the
	 * startGame() should start the activity returned from getGameIntent().
	 * 
	 * @param managedResources
	 *            The managed resource which successfully finishes.
	 */
	@Override
	public abstract void onFinishCheckingResources(
			ManagedResources managedResources);

	/**
	 * Called when the network is unavailable.
	 * 
	 * @param managedResources
	 *            The managed resource that has the network failed.
	 */
	@Override
	public abstract void onNetworkUnavailable(
			ManagedResources managedResources);

	/**
	 * Called when beginning to check the resources.
	 * 
	 * @param managedResources
	 *            The managed resources.
	 */
	@Override
	public abstract void onStartCheckingResources(
			ManagedResources managedResources);

}
