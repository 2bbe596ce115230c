/*
 * Turns the resource loader's callbacks into progress dialogs: an indeterminate spinner while
 * resources are checked, then a horizontal bar for the package download and for each resource
 * entry. All callbacks share the inherited mDialog. A tracked indeterminate dialog is dismissed
 * and replaced with a determinate one, while a determinate one is reused with a new title and
 * message. When checking finishes, the dialog is closed and the game intent is started.
 */
package com.melsarix.resources;

import android.app.ProgressDialog;

/**
 * The startup activity class with default progress dialog to display download
 * progress.
 */
public class DialogStartupActivity extends SimpleStartupActivity {

	@Override
	public void onBeginDownloadResourceEntry(
			final ManagedResources managedResources,
			final ResourceEntry resourceEntry, final int remain, final int total) {
		ProgressDialog progressDialog = mDialog;
		// An indeterminate dialog, such as the checking spinner, is replaced rather than reused.
		if (progressDialog != null && progressDialog.isIndeterminate()) {
			dismissDialog();
			progressDialog = null;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getBeginDownloadResourceEntryTitle(
					resourceEntry, remain, total));
			progressDialog.setMessage(getBeginDownloadResourceEntryMessage(
					resourceEntry, remain, total));
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(null);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog = progressDialog;
			// The new dialog is shown through a handler post, and showDialog posts another attempt
			// after DEFAULT_DELAY ms whenever showing throws.
			showDialogDelayed();
		} else {
			progressDialog.setTitle(getBeginDownloadResourceEntryTitle(
					resourceEntry, remain, total));
			progressDialog.setMessage(getBeginDownloadResourceEntryMessage(
					resourceEntry, remain, total));
		}
		// The bar counts this entry's bytes, with the long size cast to int, and progress restarts
		// at 0.
		progressDialog.setMax((int) resourceEntry.getSize());
		progressDialog.setProgress(0);
	}

	@Override
	public void onBeginDownloadResourcePackage(
			final ManagedResources managedResources, final long packageSize) {
		ProgressDialog progressDialog = mDialog;
		if (progressDialog != null && progressDialog.isIndeterminate()) {
			dismissDialog();
			progressDialog = null;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getBeginDownloadResourcePackageTitle());
			progressDialog.setMessage(getBeginDownloadResourcePackageMessage());
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(null);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog = progressDialog;
			showDialogDelayed();
		} else {
			progressDialog.setTitle(getBeginDownloadResourcePackageTitle());
			progressDialog.setMessage(getBeginDownloadResourcePackageMessage());
		}
		progressDialog.setMax((int) packageSize);
		progressDialog.setProgress(0);
		// A package size of 0 gives no byte count to track, so the bar turns indeterminate;
		// packageSize 2048 gives max 2048 and a determinate bar.
		progressDialog.setIndeterminate(0 == packageSize);
	}

	@Override
	public void onDownloadBegin(final int byteTotal) {
		final ProgressDialog dialog = mDialog;
		if (dialog != null) {
			dialog.setMax(byteTotal);
			// The same rule applies to a single download: byteTotal 0 makes the bar indeterminate.
			dialog.setIndeterminate(byteTotal == 0);
		}
	}

	@Override
	public void onDownloadEnd(final int byteTotal, final int progress) {
		final ProgressDialog dialog = mDialog;
		if (dialog != null) {
			dialog.setMax(byteTotal);
			dialog.setProgress(progress);
		}
	}

	@Override
	public void onDownloadProgressChanged(final int progress) {
		final ProgressDialog dialog = mDialog;
		if (dialog != null) {
			dialog.setProgress(progress);
		}
	}

	@Override
	public void onFinishCheckingResources(
			final ManagedResources managedResources) {
		dismissDialog();
		startGame();
	}

	@Override
	public void onStartCheckingResources(final ManagedResources managedResources) {
		if (mDialog != null) {
			dismissDialog();
		}
		mDialog = ProgressDialog.show(this,
				getStartCheckingResourcesTitle(),
				getStartCheckingResourcesMessage(), true, false);
	}

}
