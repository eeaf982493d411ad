/*
 * Turns link URIs into in-app events or system Intents. classify picks a category from the scheme,
 * compared without case, and dispatch switches on that category. Jump, popup, media, internal and
 * trigger links become events on the default EventBus. Mailto, youtube, tel and sms links start an
 * activity through the given context. The return value tells the caller whether dispatch handled
 * the link.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

public final class UriRouter {

	/**
	 * These are the categories returned by classify. dispatch returns false for UNKNOWN, HTTP and
	 * HTTPS, which it leaves to the caller.
	 */
	public final static int URI_UNKNOWN = 0;
	public final static int URI_JUMP = 1;
	public final static int URI_POPUP = 2;
	public final static int URI_MEDIA = 3;
	public final static int URI_INTERNAL = 4;
	public final static int URI_MAILTO = 5;
	public final static int URI_HTTP = 6;
	public final static int URI_HTTPS = 7;
	public final static int URI_TRIGGER = 8;
	public final static int URI_YOUTUBE = 9;
	public final static int URI_TEL = 10;
	public final static int URI_SMS = 11;

	public static int classify(Uri uri) {

		String scheme = uri.getScheme();

		// Jump is tested first, so any string starting with "/" is a jump. A URI with no scheme
		// and no leading slash is unknown.
		if ("jump".equalsIgnoreCase(scheme) || uri.toString().startsWith("/")) {
			return URI_JUMP;
		} else if ("popup".equalsIgnoreCase(scheme)) {
			return URI_POPUP;
		} else if ("media".equalsIgnoreCase(scheme)) {
			return URI_MEDIA;
		} else if ("internal".equalsIgnoreCase(scheme)) {
			return URI_INTERNAL;
		} else if ("mailto".equalsIgnoreCase(scheme)) {
			return URI_MAILTO;
		} else if ("http".equalsIgnoreCase(scheme)) {
			return URI_HTTP;
		} else if ("https".equalsIgnoreCase(scheme)) {
			return URI_HTTPS;
		} else if ("trigger".equalsIgnoreCase(scheme)) {
			return URI_TRIGGER;
		} else if ("youtube".equalsIgnoreCase(scheme)) {
			return URI_YOUTUBE;
		} else if ("tel".equalsIgnoreCase(scheme)) {
			return URI_TEL;
		} else if ("sms".equalsIgnoreCase(scheme)) {
			return URI_SMS;
		}

		return URI_UNKNOWN;
	}

	/**
	 * Dispatches events and actions needed to process the Uri from this link
	 * For URIs we want to handle within the MIBKit, we send events to the event bus for views to react to; for other
	 * Uris, we send an Intent.
	 * @param uri
	 * @param context
	 * @return true if the uri was identified and handled; false otherwise
	 */
	public static boolean dispatch(Uri uri, Context context) {
		boolean urlResolved = true;

		switch (UriRouter.classify(uri)) {
		case UriRouter.URI_JUMP:
			String linkPath;
			if (uri.getScheme() != null) {
				linkPath = uri.toString();
				int slashSeperatorIndex = linkPath.indexOf("/");
				linkPath = linkPath.substring(slashSeperatorIndex + 1, linkPath.length());
			} else {
				linkPath = uri.toString();
			}
			JumpEvent jumpEvent = new JumpEvent();
			jumpEvent.mPath = linkPath;

			EventBus.getDefault().post(jumpEvent);
			break;
		case UriRouter.URI_POPUP:
			String[] pathArr = uri.getSchemeSpecificPart().substring(2).split("/");
			PopupEvent popupEvent = new PopupEvent();
			popupEvent.mPopup = pathArr[0];

			if (pathArr.length > 1 && pathArr[1] != null) {
				popupEvent.mAction = pathArr[1];
			}

			EventBus.getDefault().post(popupEvent);
			break;
		case UriRouter.URI_MEDIA:
			// Same layout as popup: the first segment is the media id and the optional second is
			// the action.
			pathArr = uri.getSchemeSpecificPart().substring(2).split("/");
			MediaEvent mediaEvent = new MediaEvent();
			mediaEvent.mMediaId = pathArr[0];

			if (pathArr.length > 1 && pathArr[1] != null) {
				mediaEvent.mAction = pathArr[1];
			}
			EventBus.getDefault().post(mediaEvent);
			break;
		case UriRouter.URI_INTERNAL:
			InternalLinkEvent ilEvent = new InternalLinkEvent();
			ilEvent.mDestination = uri.getSchemeSpecificPart().substring(2);

			EventBus.getDefault().post(ilEvent);
			break;
		case UriRouter.URI_MAILTO:
			// Accept "mailto://" as well as "mailto:"
			if (uri.getSchemeSpecificPart().startsWith("//")) {
				uri = Uri.parse(uri.getScheme() + ":" + uri.toString().substring("mailto://".length()));
			}

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(uri);
			Intent mailClientIntent = Intent.createChooser(emailIntent, "Send mail...");
			// NEW_TASK lets the activity start from a context that is not an Activity; the other
			// Intent cases set it for the same reason.
			mailClientIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mailClientIntent);
			break;
		case UriRouter.URI_TRIGGER:
			TriggerEvent triggerEvent = new TriggerEvent();
			triggerEvent.mTriggerId = uri.getSchemeSpecificPart().substring(2);

			EventBus.getDefault().post(triggerEvent);
			break;
		case UriRouter.URI_YOUTUBE:
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString().substring(8)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			break;
		case UriRouter.URI_TEL:
			Intent callIntent = new Intent(Intent.ACTION_VIEW, uri);
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callIntent);
			break;
		case UriRouter.URI_SMS:
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String query = uri.getEncodedQuery();
			// Launch the sms client with the message body
			if (query != null) {
				// Captures the value after "body=" up to the next "&" parameter or the end of the
				// query; it is decoded after the split, so an encoded "&" stays in the message.
				Pattern smsBodyPattern = Pattern.compile("body\\=([^&]+)(?:&|$)");
				// For the query "body=Hi%20there&x=1" the group is "Hi%20there", which decodes to
				// "Hi there". Without a body parameter the Intent carries no extra.
				Matcher m = smsBodyPattern.matcher(query);
				if (m.find()) {
					smsIntent.putExtra("sms_body", Uri.decode(m.group(1)));
				}
			}
			context.startActivity(smsIntent);
			break;
		default:
			urlResolved = false;
			break;
		}
		return urlResolved;
	}

}
