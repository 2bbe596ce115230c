/*
 * Opens the ad's URI in a browsable view activity on click, then reschedules the resolved ad item
 * unless it was already handled; any exception shows a long toast instead.
 */
package com.melderex.game.defaultads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.melderex.game.ads.util.PromoteHandler;

final class DefaultImageAdClickListener implements View.OnClickListener {
	private DefaultImageAdView adView;
	private final Uri uri;
	private final String adId;
	
	private final Context context;

	DefaultImageAdClickListener(final DefaultImageAdView adView, final Uri uri, final String adId,
			final Context context) {
		this.adView = adView;
		this.uri = uri;
		this.adId = adId;
		this.context = context;
	}

	@Override
	public final void onClick(final View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(this.uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Starts through the static context of DefaultImageAdView; the field context only
			// serves the toast.
			DefaultImageAdView.context.startActivity(intent);
			// Runs after startActivity, so a failed launch skips the item update.
			final String resolveId = DefaultImageAdView.resolveId(adView,this.adId);
			if (!DefaultImageAdView.wasHandled(adView,DefaultImageAdView.context, resolveId)){				
				// postpone the item by five minutes
				PromoteHandler.updateItem(DefaultImageAdView.context,
					resolveId, 0, System.currentTimeMillis()
							+ 300000L);
			}
		} catch (Exception e) {
			// Catches any exception, including ones from resolveId or updateItem, so the toast can
			// appear after the link already opened.
			Toast.makeText(this.context, "Market application donot installed",
					Toast.LENGTH_LONG).show();
		}
	}
}
