// Stand-in for the Facebook SDK 3 WebDialog: the feed (post) and requests dialogs, here a plain
// dialog showing what will be sent. Its confirm button completes with the new post's "post_id"
// (<wall owner>_<number>), or with the request's "request" id and one "to[i]" per recipient (the
// ids in "to", else in "suggestions"); closing it any other way completes with no id. A session that
// is not open completes with an error instead of showing. Numbers come from the account's
// preferences (see Session).
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class WebDialog extends AlertDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	/** Common part of the two builders. */
	public static abstract class BuilderBase
	{
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		BuilderBase(Context context, Session session, Bundle parameters)
		{
			this.context = context;
			this.session = session;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public BuilderBase setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(context, session, parameters, this instanceof RequestsDialogBuilder, listener);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase
	{
		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, session, parameters);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, session, parameters);
		}
	}

	private final Session session;
	private final Bundle parameters;
	private final boolean requests;
	private final OnCompleteListener listener;
	private boolean completed;

	private WebDialog(Context context, Session session, Bundle parameters, boolean requests, OnCompleteListener listener)
	{
		super(context);
		this.session = session;
		this.parameters = parameters;
		this.requests = requests;
		this.listener = listener;

		StringBuilder text = new StringBuilder();
		for (String key : new String[] { "message", "name", "caption", "description", "link", "picture", "to", "suggestions" })
		{
			if (parameters.getString(key) != null)
			{
				text.append(key).append(": ").append(parameters.getString(key)).append('\n');
			}
		}
		setTitle(requests ? parameters.getString("title", "Send a request") : "Post to Facebook");
		setMessage(text.toString().trim());
		setButton(BUTTON_POSITIVE, requests ? "Send" : "Share", new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				send();
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
		setOnDismissListener(new OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				complete(new Bundle(), null);
			}
		});
	}

	@Override
	public void show()
	{
		if (session == null || !session.isOpened())
		{
			complete(null, new FacebookException("Session is not open"));
			return;
		}
		super.show();
	}

	private void send()
	{
		Bundle values = new Bundle();
		if (requests)
		{
			String listed = parameters.getString("to", parameters.getString("suggestions", ""));
			List<String> recipients = new ArrayList<String>();
			for (String id : listed.split(","))
			{
				if (id.trim().length() > 0)
				{
					recipients.add(id.trim());
				}
			}
			// No recipient to send to: the request is not sent.
			if (!recipients.isEmpty())
			{
				values.putString("request", String.valueOf(nextNumber()));
				for (int i = 0; i < recipients.size(); i++)
				{
					values.putString("to[" + i + "]", recipients.get(i));
				}
			}
		}
		else
		{
			String owner = parameters.getString("to", preferences().getString("user_id", ""));
			values.putString("post_id", owner + "_" + nextNumber());
		}
		complete(values, null);
	}

	private SharedPreferences preferences()
	{
		return getContext().getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
	}

	private long nextNumber()
	{
		long number = preferences().getLong("last_object_id", 0) + 1;
		preferences().edit().putLong("last_object_id", number).apply();
		return number;
	}

	private void complete(Bundle values, FacebookException error)
	{
		if (completed)
		{
			return;
		}
		completed = true;
		if (listener != null)
		{
			listener.onComplete(values, error);
		}
	}
}
