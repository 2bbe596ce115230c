package com.melderex.game.promote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.melderex.game.ads.util.PromoteHandler;
import com.melderex.game.defaultads.DefaultImageAdView;
import com.melderex.game.util.FileHelper;
import com.melderex.game.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a promotion item, unless it is held back: its image, fetched off the main thread, in a
 * DefaultImageAdView, with its text and a button that opens its link as a click on the image does.
 */
public class PromoteShow {
	public void showPromote(final Context context, String json) throws JSONException {
		final JSONObject item = new JSONObject(json);
		final String id = JsonHelper.getOptString(item, "id", null);
		if (PromoteHandler.isPostponed(context, id)) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return FileHelper.downloadImage(JsonHelper.getOptString(item, "image", null), true);
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				final DefaultImageAdView adView = new DefaultImageAdView(context, id,
						Uri.parse(JsonHelper.getOptString(item, "link", "")));
				adView.setImageBitmap(image);
				new AlertDialog.Builder(context)
						.setTitle(JsonHelper.getOptString(item, "title", ""))
						.setMessage(JsonHelper.getOptString(item, "text", ""))
						.setView(adView)
						.setPositiveButton("Open", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								adView.performClick();
							}
						})
						.setNegativeButton("Close", null)
						.show();
			}
		}.execute();
	}
}
