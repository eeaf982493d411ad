package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.mibkit.utils.UriRouter;

/**
 * A clickable area (hot zone) of a block: an invisible target that opens its url when tapped, or
 * when it becomes visible for the Visible trigger.
 */
public class ClickableAreaBlock extends AbstractBlockItem
{
	/**
	 * The type code comes from the shared parseCode table.
	 */
	public static int parseType(String type)
	{
		return parseCode(type);
	}

	/**
	 * Matches tap, visible or none, case-insensitively; null or any other value yields null.
	 */
	public static TriggerType parseTrigger(String trigger)
	{
		for (TriggerType type : TriggerType.values())
		{
			if (type.name().equalsIgnoreCase(trigger))
				return type;
		}
		return null;
	}

	public int type;
	public int left;
	public int top;
	public int width;
	public int height;
	public String targetId;
	public String baseUrl;
	public boolean allowExternalBrowser;
	public TriggerType trigger;

	public ClickableAreaBlock()
	{
	}

	/**
	 * Links the reader handles itself go through UriRouter; any other url opens in WebViewActivity.
	 */
	public final void activate(Context activity)
	{
		// A null uri does nothing. When UriRouter.dispatch returns true, WebViewActivity is not
		// started.
		if (uri != null && !UriRouter.dispatch(uri, activity))
		{
			// block views may hold the application context, from which an activity needs a task
			Intent intent = new Intent(activity, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The url goes to WebViewActivity as a string, together with whether it may be opened
			// in an external browser.
			intent.putExtras(WebViewActivity.createArguments(uri.toString(), allowExternalBrowser));
			activity.startActivity(intent);
		}
	}

	@Override public View createView(Context context)
	{
		View view = new ClickableAreaView(this, context);
		// Only the Tap trigger gets a click listener here; Visible and a null trigger leave the
		// view without one.
		if (trigger == TriggerType.Tap)
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					// The view's own context may be the application context, which is why activate
					// adds the new-task flag.
					activate(v.getContext());
				}
			});
		}
		return view;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		// The uri is inherited and is written first, as it is by the other block items.
		dest.writeParcelable(uri, flags);
		dest.writeInt(type);
		dest.writeInt(left);
		dest.writeInt(top);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(targetId);
		dest.writeString(baseUrl);
		dest.writeByte(allowExternalBrowser ? (byte)1 : (byte)0);
		// The constructor reads a presence byte and then the constant's name for valueOf. A name
		// that is not a TriggerType constant makes valueOf throw IllegalArgumentException.
		MIBUtils.writeEnum(trigger, dest);
	}

	private ClickableAreaBlock(Parcel parcel)
	{
		uri = parcel.readParcelable(Uri.class.getClassLoader());
		type = parcel.readInt();
		left = parcel.readInt();
		top = parcel.readInt();
		width = parcel.readInt();
		height = parcel.readInt();
		targetId = parcel.readString();
		baseUrl = parcel.readString();
		allowExternalBrowser = parcel.readByte() > 0;
		trigger = parcel.readByte() > 0 ? TriggerType.valueOf(parcel.readString()) : null;
	}

	public static final Creator<ClickableAreaBlock> CREATOR = new Creator<ClickableAreaBlock>()
	{
		@Override public ClickableAreaBlock createFromParcel(Parcel source)
		{
			return new ClickableAreaBlock(source);
		}

		@Override public ClickableAreaBlock[] newArray(int size)
		{
			return new ClickableAreaBlock[size];
		}
	};
}
