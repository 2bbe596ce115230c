/*
 * Parses the item JSON, then shows a dialog on the given context. The item's title, text and link
 * fill the dialog, with "Update" as the default title and an empty text or link when missing. The
 * Update button opens the link through ACTION_VIEW, and Later only dismisses the dialog.
 */
package com.melderex.game.promote;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melderex.game.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an update item: a dialog with its text and a button that opens its link.
 */
public class UpdateShow {
	public void showUpdate(final Context context, String json) throws JSONException {
		JSONObject item = new JSONObject(json);
		// Made final so the click listener can read it when the button is pressed.
		final String link = JsonHelper.getOptString(item, "link", "");
		new AlertDialog.Builder(context)
				.setTitle(JsonHelper.getOptString(item, "title", "Update"))
				.setMessage(JsonHelper.getOptString(item, "text", ""))
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When no app can view the link, startActivity throws, and the user gets a
						// toast instead of a crash.
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "No application can open " + link, Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}
}
