// Stands in for the Facebook SDK 3.x WebDialog (the feed dialog). No Facebook page can load here:
// showing the dialog posts the story at once and completes with success and a newly made post id.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private OnCompleteListener listener;

	WebDialog(Context context) {
		super(context);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		Bundle values = new Bundle();
		values.putString("post_id", UUID.randomUUID().toString());
		// The dialog stays shown after completing, where the SDK's dialog dismisses itself.
		if (listener != null)
			listener.onComplete(values, null);
	}

	public static class FeedDialogBuilder {
		private final Context context;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			// The session and parameters are dropped, so nothing from them reaches the post.
			this.context = context;
		}

		public WebDialog build() {
			return new WebDialog(context);
		}
	}
}
