package com.melderex.game.defaultads;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.melderex.game.ads.util.PromoteHandler;
import com.melderex.game.util.StringUtil;

/**
 * The image of one promoted item. A click opens its link (DefaultImageAdClickListener).
 */
public class DefaultImageAdView extends ImageView {
	static Context context;
	private final Uri mUri;

	public DefaultImageAdView(Context context, String adId, Uri uri) {
		super(context);
		DefaultImageAdView.context = context;
		mUri = uri;
		setOnClickListener(new DefaultImageAdClickListener(this, uri, adId, context));
	}

	/**
	 * The item's id, or its link when it has none.
	 */
	static String resolveId(DefaultImageAdView view, String adId) {
		return StringUtil.isNullOrEmpty(adId) ? String.valueOf(view.mUri) : adId;
	}

	/**
	 * Whether the item was already handled, that is held back from showing for now.
	 */
	static boolean wasHandled(DefaultImageAdView view, Context context, String id) {
		return PromoteHandler.isPostponed(context, id);
	}
}
