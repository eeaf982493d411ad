/*
 * Hosts the reader's main screen. It binds to a fulfillment service, and once that service's app
 * config is loaded it replays pending download-complete reports, picks up finished system
 * downloads and applies the config: analytics trackers, the account tab and the share menu. On
 * non-tablet screens it also binds the shared ProductManager to its services. When the demo issue
 * finishes decompressing, it opens the brand's start screen and any pending launch link. Drawer
 * taps, EventBus events and "internal:" URIs all end in openLocalIssue, which adds one tagged
 * fragment to the back stack. Download ids, unsent reports and first-run flags are kept in
 * SharedPreferences so they outlive the activity.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.ActionBar;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.ui.AppboyFeedbackFragment;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.NavDrawerAdapter;
import com.alvavex.svenbenny.applib.NavDrawerToggle;
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.applib.analytics.FlurryTracker;
import com.alvavex.svenbenny.applib.analytics.GoogleAnalyticsTracker;
import com.alvavex.svenbenny.applib.analytics.LocalyticsTracker;
import com.alvavex.svenbenny.applib.analytics.MobileAnalyticsTracker;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.retained.AlertsFragment;
import com.alvavex.svenbenny.applib.retained.FeedbackFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.billing.BillingClient;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.AppConfigListener;
import com.alvavex.svenbenny.serviceplus.DownloadCompleteListener;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.AboutFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.HelpFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsDialogFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.ArchiveListFragment;

import de.greenrobot.event.EventBus;
import football.tribune.R;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhiteLabelActivity extends BaseReaderActivity {

	static final String TAG = WhiteLabelActivity.class.getSimpleName();

	/**
	 * Static, so the value survives activity recreation; onCreate reads it to decide whether the
	 * drawer gets a My Account row, and applyAppConfig may switch it on later.
	 */
	public static boolean myAccountEnabled = false;
	public static boolean liveEnabled = false;
	/**
	 * Set in onCreate from the screen size and orientation; isMultiPane is only true when isTablet
	 * is also true.
	 */
	public static boolean isMultiPane = false;
	public static boolean isTablet = false;
	/**
	 * Filled from string resources in onCreate; each title is also the fragment tag in
	 * openLocalIssue and the view tag of its drawer row.
	 */
	public static String issuesTitle, favoritesTitle, myAccountTitle, alertsTitle, feedbackTitle, liveTitle, helpTitle, aboutTitle, archiveTitle;
	/**
	 * Compared with the brand_start_in string resource when the demo issue is ready, to choose the
	 * first screen.
	 */
	private static String startLibrary = "Library";
	private static String startMyAccount = "MyAccount";
	private static String startLive = "Live";
	private static String inclusivePrefsName = "InclusiveIssuePreferences";
	/**
	 * Read with a default of true, so the inclusive-issue dialog counts as not yet shown until
	 * applyAppConfig stores false.
	 */
	private static String inclusiveFirstKey = "InclusiveIssueFirst";
	/**
	 * Holds issue-id keys mapped to mib ids for download-complete reports that could not be
	 * delivered yet; loadDemoIssue writes entries and resendDownloadCompleteReports drains them.
	 */
	static String downloadPrefsName = "DownloadCompletePreferences";
	/**
	 * Registered in onCreate for DownloadManager completion broadcasts and unregistered in
	 * onDestroy. On success it reruns loadDemoIssue, which rescans every stored download id rather
	 * than only the one in this broadcast.
	 */
	private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			// A broadcast without the id extra yields 0, which the query then filters on.
			Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
			Cursor cursor = downloadManager.query(query);
			while (cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);
				switch (status) {
					case DownloadManager.STATUS_FAILED:
						DebugLog.info(TAG, "Download failed!");
						Toast.makeText(getApplicationContext(), "Download Failed!", Toast.LENGTH_SHORT).show();
						break;
					case DownloadManager.STATUS_PAUSED:
						DebugLog.info(TAG, "Download paused!");
						break;
					case DownloadManager.STATUS_PENDING:
						DebugLog.info(TAG, "Download pending!");
						break;
					case DownloadManager.STATUS_RUNNING:
						DebugLog.info(TAG, "Download in progress!");
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						DebugLog.info(TAG, "Download complete!");
						loadDemoIssue();
						if (appboyEnabled) {
							Appboy.getInstance(context).logCustomEvent("Issue Downloaded");
						}
						break;
					default:
						DebugLog.info(TAG, "Download is nowhere in sight");
						break;
				}
			}
			// Closed after the loop so the query's cursor is released whatever status each row
			// had.
			cursor.close();
		}
	};

	/**
	 * Tapping a download notification brings this activity forward; with CLEAR_TOP and SINGLE_TOP
	 * an instance already on top of the task receives onNewIntent instead of a second copy being
	 * created.
	 */
	private final BroadcastReceiver downloadNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent notificationIntent = new Intent(WhiteLabelActivity.this, WhiteLabelActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(notificationIntent);
		}
	};
	/**
	 * Null until the fulfillment service connects and again after it disconnects; every use is
	 * guarded by serviceBound or a null check.
	 */
	FulfillmentBinder fulfillmentBinder;
	boolean serviceBound;
	/**
	 * Kept in a field so onDestroy can remove it if the config never arrived before the activity
	 * ends.
	 */
	AppConfigListener appConfigListener;

	/**
	 * Cached fragments are reused each time their screen reopens; Help and Archive are the
	 * exceptions and get a new instance every time.
	 */
	Fragment issuesFragment, archiveFragment, favoritesFragment, myAccountFragment, aboutFragment;
	Fragment liveFragment, alertsFragment, feedbackFragment;
	/**
	 * When the service already has its config, the follow-up steps run at once. Otherwise they
	 * wait for a listener. Either way invalidateOptionsMenu runs first so onPrepareOptionsMenu can
	 * read the config, and queued reports are resent before loadDemoIssue may queue new ones.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			fulfillmentBinder =  (FulfillmentBinder) binder;
			serviceBound = true;
			if (fulfillmentBinder.service.configLoaded) {
				invalidateOptionsMenu();
				resendDownloadCompleteReports();
				loadDemoIssue();
				applyAppConfig();
			} else {
				fulfillmentBinder.service.addListener(appConfigListener = new AppConfigListener() {
					@Override
					public void onAppConfig(AppConfig config) {
						// The listener removes itself at once, so the follow-up steps run at most
						// once for each connection.
						fulfillmentBinder.service.removeListener(this);
						if (config != null) {
							invalidateOptionsMenu();
							resendDownloadCompleteReports();
							loadDemoIssue();
							applyAppConfig();
						} else {
							// A null config leaves trackers, tabs and menus as they were and only
							// tells the user.
							Toast.makeText(getApplicationContext(), R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing both makes every serviceBound check skip service calls until a new
			// connection arrives.
			fulfillmentBinder = null;
			serviceBound = false;
		}
	};
	/**
	 * Scans the "AlvaVexStoreItemViewStates" preferences for download ids. Each id whose file
	 * DownloadManager still resolves is reported and queued for decompression. For example, the
	 * key "123_downloadID" gives the prefix "123", reads the mib id from "123_MibId" and parses
	 * 123 as the issue id.
	 */
	protected final void loadDemoIssue() {
		SharedPreferences shared = getSharedPreferences("AlvaVexStoreItemViewStates", 0);
		for (final String key : shared.getAll().keySet()) {
			if (key.contains("_downloadID")) {
				long downloadID = shared.getLong(key, 0);
				// An id of 0 marks a cleared or absent download, so the key is skipped.
				if (downloadID == 0) {
					continue;
				}
				DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
				// DownloadManager returns null here unless the download finished successfully, so
				// pending or failed downloads are skipped.
				final Uri issueUri = downloadManager.getUriForDownloadedFile(downloadID);
				if (issueUri != null) {
					final String prefix = key.substring(0, key.indexOf("_downloadID"));
					final int mibId = shared.getInt(prefix + "_MibId", -1);
					long issueId = -1;
					try {
						// A non-numeric prefix leaves issueId at -1; the report is still sent with
						// that value if a mib id exists.
						issueId = Long.valueOf(prefix);
					} catch (NumberFormatException ignore) {
					}
					// Without a stored mib id nothing is reported, but the file is still
					// decompressed below.
					if (mibId != -1) {
						if (serviceBound && fulfillmentBinder.service.configLoaded) {
							fulfillmentBinder.service.reportDownloadComplete(issueId, mibId, new DownloadCompleteListener() {

								@Override
								public void onFailure() {
									// A failed report is stored under the prefix so
									// resendDownloadCompleteReports retries it on the next service
									// connection.
									getSharedPreferences(downloadPrefsName, 0).edit().putInt(prefix, mibId).apply();
								}

								@Override
								public void onSuccess() {
									// do nothing
								}
							});
						} else {
							// With no service or config yet, the report is queued in the same
							// preferences instead of being sent.
							getSharedPreferences(downloadPrefsName, 0).edit().putInt(prefix, mibId).apply();
						}
					}
					// A null destination is passed; the DecompressEvent handler later compares the
					// decompressed path with the demo issue path to tell the demo issue apart from
					// others.
					decompressor.enqueue(issueUri.getPath(), null);
					AnalyticsEvent customEvent = new AnalyticsEvent();
					customEvent.mEventDescription = "Issue Delivered";
					// The mib id goes into the event as a string, and is "-1" when none was
					// stored.
					customEvent.mParameters.put("issue", String.valueOf(mibId));
					EventBus.getDefault().post(customEvent);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The connection callback above drives config-dependent work, so this bind must come
		// before anything that needs the service config.
		bindService(new Intent(getApplicationContext(), FulfillmentService.class), serviceConnection, BIND_AUTO_CREATE);
		Configuration configuration = getResources().getConfiguration();
		// The masked size bits are large or xlarge for tablets; multi-pane additionally needs
		// landscape orientation.
		isTablet = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isMultiPane = isTablet && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isTablet || isMultiPane) {
			loadStartupIssue(false);
		} else {
			// Unregistering first keeps the singleton from being registered twice when the
			// activity is recreated.
			getApplication().unregisterActivityLifecycleCallbacks(WhiteLabelManager.getInstance());
			getApplication().registerActivityLifecycleCallbacks(WhiteLabelManager.getInstance());
			ProductManager productManager = ProductManager.getInstance();
			Context applicationContext = getApplicationContext();
			// ProductManager's flag makes the binds happen once across activity instances;
			// onDestroy clears it only when the activity is really finishing, so rotation does not
			// rebind.
			if (!productManager.serviceBound) {
				productManager.context = applicationContext;
				productManager.context.bindService(new Intent(productManager.context, FavoritesService.class), productManager.favoritesServiceConnection, BIND_AUTO_CREATE);
				productManager.context.bindService(new Intent(productManager.context, FulfillmentService.class), productManager.fulfillmentServiceConnection, BIND_AUTO_CREATE);
				productManager.context.startService(new Intent(productManager.context, MIBDownloadService.class));
				productManager.serviceBound = true;
			}
			loadStartupIssue(true);
		}

		ActionBar mActionBar = getActionBar();
		mActionBar.setIcon(R.drawable.app_icon);
		// When the drawer starts settling, the Library row's "new" badge is refreshed from the
		// "Badge New" preferences. A count of 3 shows "3"; 0 or less hides the badge.
		drawerToggle = new NavDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, 0, 0, actionBarBackground) {
			@Override
			public void onDrawerStateChanged(int newState) {
				if (newState == DrawerLayout.STATE_SETTLING) {
					SharedPreferences shared = getSharedPreferences("Badge New", Context.MODE_PRIVATE);
					int newCount = shared.getInt("Badge Count", 0);
					// On tablets the tab list has no Library row, so the lookup can return null.
					View viewWithTag = drawerLayout.findViewWithTag(issuesTitle);
					if (viewWithTag != null) {
						TextView tv = (TextView) viewWithTag.findViewById(R.id.nav_drawer_new_items);
						tv.setText(String.valueOf(newCount));
						tv.setVisibility(newCount <= 0 ? View.GONE : View.VISIBLE);
					}
				}
			}

		};
		drawerLayout.setDrawerListener(drawerToggle);
		final Resources resources = getResources();
		liveEnabled = resources.getBoolean(R.bool.brand_live_enabled);
		// Both receivers must stay paired with the unregisterReceiver calls in onDestroy.
		registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(downloadNotificationReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		nowReadingTag = resources.getString(R.string.nowreading_title);
		issuesTitle = resources.getString(R.string.issues_title);
		favoritesTitle = resources.getString(R.string.favorites_title);
		myAccountTitle = resources.getString(R.string.myaccount_title);
		alertsTitle = resources.getString(R.string.alerts_title);
		feedbackTitle = resources.getString(R.string.feedback_title);
		liveTitle = resources.getString(R.string.live_title);
		helpTitle = resources.getString(R.string.help_title);
		aboutTitle = resources.getString(R.string.about_title);
		archiveTitle = resources.getString(R.string.archive_title);

		// Launches from recents carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and are ignored, so an
		// old link is not replayed.
		final Intent intent = getIntent();
		//check if this is brand new intent, not one that was redelivered
		if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			// on a phone the link waits for the demo issue, whose showing empties the back stack (DecompressEvent)
			if ((isTablet || isMultiPane) && handleInternalLink(intent)) {
				//reset the intent
				setIntent(new Intent(Intent.ACTION_MAIN));
			}
		}
		// The row order matters: applyAppConfig inserts My Account at index 3. That index is right
		// after Now Reading, Library and Favorites on a phone.
		List<Pair<Integer, String>> tabs = new ArrayList<Pair<Integer, String>>();
		tabs.add(new Pair<Integer, String>(R.drawable.now_reading, nowReadingTag));
		if (!isTablet && !isMultiPane) {
			tabs.add(new Pair<Integer, String>(R.drawable.library, issuesTitle));
			tabs.add(new Pair<Integer, String>(R.drawable.favorites, favoritesTitle));
		}
		if (myAccountEnabled) {
			tabs.add(new Pair<Integer, String>(R.drawable.my_account, myAccountTitle));
		}
		if (appboyEnabled) {
			tabs.add(new Pair<Integer, String>(R.drawable.alerts, alertsTitle));
			tabs.add(new Pair<Integer, String>(R.drawable.feedback, feedbackTitle));
		}
		if (liveEnabled) {
			tabs.add(new Pair<Integer, String>(R.drawable.live, liveTitle));
		}
		tabs.add(new Pair<Integer, String>(R.drawable.help, helpTitle));
		tabs.add(new Pair<Integer, String>(R.drawable.about, aboutTitle));
		// The header is added only once, because drawerContent is already set on later passes.
		if (drawerContent == null) {
			drawerContent = getLayoutInflater().inflate(R.layout.navigation_drawer_header, null);
			ImageView logo = (ImageView) drawerContent.findViewById(R.id.nav_drawer_logo);
			// getIdentifier returns 0 when the brand has no such drawable, which keeps the
			// layout's default logo.
			int result = getResources().getIdentifier("menu_top_logo", "drawable", getPackageName());
			if (result != 0) {
				logo.setImageResource(result);
			}
			drawerList.addHeaderView(drawerContent);
		}
		drawerAdapter = new NavDrawerAdapter(this, this, 0, tabs);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(drawerItemClickListener);
		VersionMigration.migrate(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		WhiteLabelActivity activity = this;
		// Crash reporting starts only after the user consents; the custom keys are set only if
		// Fabric actually finished initializing.
		requestDataConsent().subscribe(dataConsent -> {
			DebugLog.info(TAG, "User gave consent?" + dataConsent);
			if (dataConsent) {
				Fabric.with(new Fabric.Builder(activity).kits(new Kit[]{new Crashlytics()}).appIdentifier("com.alvavex.android.whitelabel.crashlytics").build());
				if (Fabric.isInitialized()) {
					CrashlyticsCore crashlytics = CrashlyticsCore.getInstance();
					crashlytics.setString("manifest git sha", "d425220");
					crashlytics.setString("flavor", "google");
					crashlytics.setString("alvavex version", "6.1.0");
				}
			}
		}, throwable -> DebugLog.error(TAG, "Unable to get user consent", throwable));
		// This bind pairs with the unbind in onStop and happens only when ProductManager was bound
		// in onCreate on a non-tablet screen.
		if (ProductManager.getInstance().serviceBound) {
			ProductManager productManager = ProductManager.getInstance();
			productManager.context.bindService(new Intent(productManager.context, MIBDownloadService.class), productManager.downloadServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Maps a tag to its fragment and pushes it onto the back stack. If a fragment with that tag is
	 * already in the manager, or the tag is unknown, tag becomes null and nothing is added or
	 * tracked. The now-reading tag matches no title, so it only pops back and turns the scrubber
	 * off.
	 */
	@Override
	protected final void openLocalIssue(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = null;
		if (nowReadingTag.equals(tag)) {
			DebugLog.info(TAG, "Now Reading");
			// Flag 0 pops everything above the now-reading entry but keeps that entry itself.
			fragmentManager.popBackStack(nowReadingTag, 0);
			ScrubberEvent scrubberEvent = new ScrubberEvent();
			scrubberEvent.mAction = "off";
			EventBus.getDefault().post(scrubberEvent);
		} else {
			// Any other screen resets the action bar to the grey brand color and makes sure the
			// bar is visible.
			int color = getResources().getColor(R.color.solid_grey_40);
			if (actionBarBackground.getColor() != color) {
				actionBarBackground.setColor(color);
			}
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
		if (issuesTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(issuesTitle) == null) {
				if (issuesFragment == null) {
					issuesFragment = new IssuesFragment();
				}
				fragment = issuesFragment;

			} else {
				// Setting tag to null here suppresses both the fragment transaction and the
				// analytics event below.
				tag = null;
			}

		} else if (favoritesTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(favoritesTitle) == null) {
				if (favoritesFragment == null) {
					favoritesFragment = new FavoritesFragment();
				}
				fragment = favoritesFragment;

			} else {
				tag = null;
			}

		} else if (myAccountTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(myAccountTitle) == null) {
				if (myAccountFragment == null) {
					myAccountFragment = new MyAccountFragment();
				}
				fragment = myAccountFragment;

			} else {
				tag = null;
			}

		} else if (alertsTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(alertsTitle) == null) {
				if (alertsFragment == null) {
					alertsFragment = new AlertsFragment();
				}
				fragment = alertsFragment;

			} else {
				tag = null;
			}

		} else if (feedbackTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(feedbackTitle) == null) {
				if (feedbackFragment == null) {
					feedbackFragment = new FeedbackFragment();
				}
				fragment = feedbackFragment;
                // The listener closes the drawer when feedback ends and passes the submitted text
                // through unchanged.
                AppboyFeedbackFragment.FeedbackFinishedListener myFeedbackFinishedListener = new AppboyFeedbackFragment.FeedbackFinishedListener() {
                    @Override
                    public void onFeedbackFinished(AppboyFeedbackFragment.FeedbackResult feedbackResult) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }

                    @Override
                    public String beforeFeedbackSubmitted(String s) {
                        return s;
                    }
                };
                ((AppboyFeedbackFragment) feedbackFragment).setFeedbackFinishedListener(myFeedbackFinishedListener);
			} else {
				tag = null;
			}

		} else if (liveTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(liveTitle) == null) {
				if (liveFragment == null) {
					liveFragment = new LiveFragment();
				}
				fragment = liveFragment;

			} else {
				tag = null;
			}

		} else if (helpTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(helpTitle) == null) {
				// Help gets a new instance each time instead of a cached one.
				fragment = new HelpFragment();
			} else {
				tag = null;
			}

		} else if (aboutTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(aboutTitle) == null) {
				if (aboutFragment == null) {
					aboutFragment = new AboutFragment();
				}
				fragment = aboutFragment;

			} else {
				tag = null;
			}

		} else if (archiveTitle.equals(tag)) {
			if (fragmentManager.findFragmentByTag(archiveTitle) == null) {
				// Archive is also recreated each time and is the only screen pushed without first
				// unwinding to now reading.
				archiveFragment = new ArchiveListFragment();
				fragment = archiveFragment;

			} else {
				tag = null;
			}

		} else {
			tag = null;
		}
		// Every screen except Archive first unwinds to now reading, so only one screen sits above
		// it. For example, opening Favorites while Library is shown pops Library and then adds
		// Favorites.
		if (fragment != null && tag != null) {
			if (!archiveTitle.equals(tag)) {
				fragmentManager.popBackStack(nowReadingTag, 0);
			}
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.content_frame, fragment, tag);
			ft.addToBackStack(tag);
			ft.commit();
		}
		if (tag != null) {
			AnalyticsEvent evt = new AnalyticsEvent();
			evt.mScreenTag = tag;
			EventBus.getDefault().post(evt);
		}
		// The drawer closes even when no fragment was added.
		drawerLayout.closeDrawer(drawerList);
	}

	@Override
	public void onEventMainThread(SwitchFragmentEvent event) {
		// Routes screen switches requested through EventBus to the same tag lookup the drawer
		// uses.
		openLocalIssue(event.fragment);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// serviceBound is checked first, so the binder is never read while it is null; before the
		// config loads, the base class's menu state stays.
		if (serviceBound && fulfillmentBinder.service.configLoaded) {
			AppConfig appConfig = fulfillmentBinder.service.appConfig;
			shareMenuItem.setVisible(appConfig.isSharingEnabled());
		}
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// When the drawer was restored in the open state, the action bar is painted black to match
		// it.
		if (drawerLayout.isDrawerOpen(drawerList)) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbind from the service
		if (ProductManager.getInstance().serviceBound) {
			ProductManager productManager = ProductManager.getInstance();
			// Pairs with the bind in onStart, and happens under the same serviceBound condition.
			productManager.context.unbindService(productManager.downloadServiceConnection);
		}
	}

	@Override
	protected void onDestroy() {
		// A non-null binder means the service connected, so the listener may still be registered
		// if the config never arrived.
		if (fulfillmentBinder != null) {
			fulfillmentBinder.service.removeListener(appConfigListener);
		}
		unbindService(serviceConnection);

		// Rotation keeps ProductManager's bindings. A real finish sends message 2 with
		// ProductManager's messenger as replyTo, unbinds both services and clears the context, so
		// the next onCreate binds again.
		if (!isChangingConfigurations()) {
			// release the product manager's service bindings
			ProductManager productManager = ProductManager.getInstance();
			if (productManager.serviceBound) {
				Log.d(ProductManager.TAG, "onDestroy");
				Message message = Message.obtain(null, 2);
				message.replyTo = productManager.incomingMessenger;
				try {
					productManager.serviceMessenger.send(message);
				} catch (RemoteException ignored) {
				}
				productManager.context.unbindService(productManager.fulfillmentServiceConnection);
				productManager.context.unbindService(productManager.favoritesServiceConnection);
				productManager.serviceBound = false;
				productManager.context = null;
			}
		}
		// Receivers are unregistered before super.onDestroy, matching their registration in
		// onCreate.
		unregisterReceiver(downloadCompleteReceiver);
		unregisterReceiver(downloadNotificationReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles links delivered to an already running instance, such as one brought forward by a
		// notification tap.
		handleInternalLink(intent);
	}

	private boolean handleInternalLink(Intent intent) {
		boolean result = false;
		Uri data = intent.getData();
		if (data != null) {
			if (data.getScheme() != null && data.getScheme().equals("internal")) {
				InternalLinkEvent linkEvent = new InternalLinkEvent();
				linkEvent.mDestination = data.getSchemeSpecificPart().substring(2); //strip //
				onEvent(linkEvent);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onEvent(InternalLinkEvent event) {
		super.onEvent(event);
		// Splits the destination into a type, an optional identifier and, for issues, an optional
		// vertical id and block id.
		String[] params = event.mDestination.split("/");
		if (params.length > 0) {
			String type = params[0];
			// A single segment such as "library" gives a null identifier, so none of the "open"
			// checks below match it.
			String identifier = params.length > 1 ? params[1] : null;
			if ("issue".equalsIgnoreCase(type)) {
				long issueId = -1;
				try {
					// A null or non-numeric identifier throws NumberFormatException here, which
					// leaves issueId at -1.
					issueId = Long.valueOf(identifier);
				} catch (NumberFormatException e) {
					DebugLog.error(TAG, "Unable to parse issue id", e);
				}
				// A third segment other than "open" is a vertical id. A known issue whose
				// directory is set and whose state is 4 opens at that vertical; any other known
				// issue shows its preview. For example, "issue/42/v7/b3" opens issue 42 at
				// vertical "v7", block "b3".
				if (params.length > 2 && !"open".equalsIgnoreCase(params[2])) {
					if (issueId != -1) {
						ProductInfo productInfo = ProductManager.getInstance().products.findById(issueId, 0);
						if (productInfo == null) {
							Toast.makeText(getApplicationContext(), "Unable to find issue", Toast.LENGTH_SHORT).show();
							// An unknown issue id ends handling here, so the later type checks are
							// skipped.
							return;
						}
						if (!TextUtils.isEmpty(productInfo.issueDirectory) && productInfo.state == 4) {
							LoadNewMIBEvent mibEvent = new LoadNewMIBEvent();
							mibEvent.mMIBPath = productInfo.issueDirectory;
							mibEvent.mStartVerticalId = params[2];
							if (params.length > 3) {
								mibEvent.mStartBlockId = params[3];
							}
							EventBus.getDefault().post(mibEvent);
						} else {
							IssuePreviewEvent previewEvent = new IssuePreviewEvent();
							previewEvent.mProduct = productInfo;
							previewEvent.mOnlyThisProduct = true;
							// Library opens before the sticky post, so its fragment receives the
							// preview when it subscribes.
							openLocalIssue(issuesTitle);
							EventBus.getDefault().postSticky(previewEvent);
						}
					}
				} else {
					// "issue/42" and "issue/42/open" show a preview of product 42 with type 0,
					// built without looking the product up.
					IssuePreviewEvent previewEvent = new IssuePreviewEvent();
					previewEvent.mProduct = new ProductInfo(getApplicationContext());
					previewEvent.mProduct.id = issueId;
					previewEvent.mProduct.type = 0;
					previewEvent.mOnlyThisProduct = true;
					openLocalIssue(issuesTitle);
					EventBus.getDefault().postSticky(previewEvent);
				}
			}
			if ("subscriptions".equalsIgnoreCase(type)) {
				// "subscriptions/open" shows the subscriptions dialog; any other identifier, such
				// as "subscriptions/7", previews that product with type 1.
				if ("open".equalsIgnoreCase(identifier)) {
					SubscriptionPopupEvent subscriptionsDialogEvent = new SubscriptionPopupEvent();
					EventBus.getDefault().post(subscriptionsDialogEvent);
				} else {
					IssuePreviewEvent previewEvent = new IssuePreviewEvent();
					previewEvent.mProduct = new ProductInfo(getApplicationContext());
					long subsId = -1;
					try {
						subsId = Long.valueOf(identifier);
					} catch (NumberFormatException e) {
						DebugLog.error(TAG, "Unable to parse subscription id", e);
					}
					previewEvent.mProduct.id = subsId;
					previewEvent.mProduct.type = 1;
					previewEvent.mOnlyThisProduct = true;
					openLocalIssue(issuesTitle);
					EventBus.getDefault().postSticky(previewEvent);
				}
			}
			// Plain screens open only with the "open" identifier, for example "help/open" or
			// "now_reading/open".
			if ("open".equalsIgnoreCase(identifier)) {
				if ("library".equalsIgnoreCase(type)) {
					openLocalIssue(issuesTitle);
				}
				if ("help".equalsIgnoreCase(type)) {
					openLocalIssue(helpTitle);
				}
				if ("my_account".equalsIgnoreCase(type)) {
					openLocalIssue(myAccountTitle);
				}
				if ("live".equalsIgnoreCase(type)) {
					openLocalIssue(liveTitle);
				}
				if ("now_reading".equalsIgnoreCase(type)) {
					openLocalIssue(nowReadingTag);
				}
			}
		}
	}

	@Override
	public void onEventMainThread(DecompressEvent event) {
		super.onEventMainThread(event);
		// Only finished decompressions are handled; a failed decompression of any path does
		// nothing here.
		if (event.isDone) {
			if (event.result && event.mDecompressPath.equals(getDemoIssuePath())) {
				// The start screen comes from the brand_start_in string; a value other than
				// "Library", "Live" or "MyAccount" opens no screen and only shows the action bar.
				String startIn = getResources().getString(R.string.brand_start_in);
				if (startIn.equals(startLibrary)) {
					openLocalIssue(issuesTitle);
				} else if (startIn.equals(startLive)) {
					openLocalIssue(liveTitle);
				} else if (startIn.equals(startMyAccount)) {
					openLocalIssue(myAccountTitle);
				}
				getActionBar().show();
				// a link the launcher started with opens over the start screen, as on a running launcher
				if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && getIntent().getData() != null) {
					// Committing the start screen first lets the launch link open on top of it
					// instead of being popped by it.
					getSupportFragmentManager().executePendingTransactions();
					if (handleInternalLink(getIntent())) {
						setIntent(new Intent(Intent.ACTION_MAIN));
					}
				}
			} else {
				if (event.result) {
					// Other issues that decompressed are reported to serviceMessenger as message
					// 6, carrying the decompressed path under "issueID" and isAvailable set to
					// true.
					Message msg = Message.obtain();
					msg.what = 6;
					Bundle data = new Bundle();
					data.putString("issueID", event.mDecompressPath);
					data.putBoolean("isAvailable", true);
					msg.setData(data);
					try {
						serviceMessenger.send(msg);
					} catch (RemoteException ignored) {

					}
				}
			}

		}
	}

	/**
	 * Retries each queued download-complete report. Keys are parsed as issue ids and values are
	 * mib ids. For example, the entry "123" holding 45 is reported as issue 123 with mib 45. The
	 * entry is removed only on success, so a failure keeps it for the next service connection.
	 * Non-numeric keys are logged and left in place.
	 */
	final void resendDownloadCompleteReports() {
		SharedPreferences shared = getSharedPreferences(downloadPrefsName, 0);
		for (final String key : shared.getAll().keySet()) {
			long issueId;
			int mibId = 0;
			try {
				issueId = Integer.valueOf(key);
				mibId = shared.getInt(key, 0);
				// Entries whose value is 0 are skipped and stay stored.
				if (mibId != 0) {
					fulfillmentBinder.service.reportDownloadComplete(issueId, mibId, new DownloadCompleteListener() {

						@Override
						public void onSuccess() {
							getSharedPreferences(downloadPrefsName, 0).edit().remove(key).apply();
						}

						@Override
						public void onFailure() {
							// do nothing
						}
					});
				}
			} catch (IllegalStateException e) {
				DebugLog.error(TAG, "Unable post download complete", e);
			} catch (NumberFormatException e) {
				DebugLog.error(TAG, "Unable post download complete", e);
			}
		}
	}

	/**
	 * Uses the service's loaded config to set analytics trackers, the inclusive-issue dialog, the
	 * My Account tab and the share item. It reads fulfillmentBinder directly, so it runs only from
	 * the connection callbacks.
	 */
	final void applyAppConfig() {
		boolean hasRightPane = isTablet || isMultiPane;
		AppConfig appConfig = fulfillmentBinder.service.appConfig;
		if (appConfig != null) {
			WhiteLabelActivity activity = this;
			// Trackers are rebuilt only with consent; each one is added only when its key is set,
			// and the new list replaces every existing tracker.
			requestDataConsent().subscribe(dataConsent -> {
				if (dataConsent) {
					List trackers = new ArrayList();
					if (appConfig.getLocalyticsKey() != null) {
						trackers.add(new LocalyticsTracker(activity.getApplicationContext(), appConfig.getLocalyticsKey(), appConfig.getLocalyticsSenderId(), appConfig.getLocalyticsPushEnabled()));
					}
					if (appConfig.getOmnitureKey() != null) {
						trackers.add(new MobileAnalyticsTracker(activity.getApplicationContext(), appConfig.getOmnitureKey(), appConfig.getOmnitureTrackingServer()));
					}
					if (appConfig.getFlurryKey() != null) {
						trackers.add(new FlurryTracker(activity.getApplicationContext(), appConfig.getFlurryKey()));
					}
					if (appConfig.getGoogleAnalyticsKey() != null) {
						trackers.add(new GoogleAnalyticsTracker(activity.getApplicationContext(), appConfig.getGoogleAnalyticsKey()));
					}
					AnalyticsManager.getInstance().trackers.clear();
					AnalyticsManager.getInstance().trackers.addAll(trackers);
				}
			}, throwable -> DebugLog.error(TAG, "Unable to get consent", throwable));
			final SharedPreferences inclusivePreferences = getSharedPreferences(inclusivePrefsName, 0);
			final long inclusiveIssue = appConfig.getInclusiveIssueId();
			boolean zipfileDownload;
			if (!hasRightPane) {
				zipfileDownload = true;
			} else {
				zipfileDownload = false;
			}
			// The dialog appears at most once: only on non-tablet screens, only for a non-zero
			// inclusive issue id, and only while the first-run flag is still true. The flag is
			// cleared before the dialog shows, so dismissing it does not bring it back.
			if (inclusiveIssue != 0 && zipfileDownload && inclusivePreferences.getBoolean(inclusiveFirstKey, true)) {
				inclusivePreferences.edit().putBoolean(inclusiveFirstKey, false).apply();
				DialogFragment dialogFragment = InclusiveDownloadDialog.newInstance(R.string.inclusive_issue_download_dialog_title, R.string.inclusive_issue_download_dialog_text, (int) inclusiveIssue);
				dialogFragment.show(getSupportFragmentManager(), null);
			}
			// My Account turns on for a test device with the "test" API state or for the
			// "production" state. Tablets keep the previous value.
			if (!hasRightPane) {
				String apiState = appConfig.getSubscriptionApiState();
				if (appConfig.isTestDevice() && "test".equalsIgnoreCase(apiState)) {
					myAccountEnabled = true;
				} else {
					myAccountEnabled = "production".equalsIgnoreCase(apiState);
				}
			}
			if (myAccountEnabled) {
				// The drawer list wraps the tab adapter in a HeaderViewListAdapter because a
				// header view was added in onCreate.
				ArrayAdapter<Pair<Integer, String>> adapter = (ArrayAdapter<Pair<Integer, String>>) ((HeaderViewListAdapter) drawerList.getAdapter()).getWrappedAdapter();
				Pair<Integer, String> tabPair = adapter.getItem(3);
				// Inserts the row only when index 3 is not already My Account. For example, a
				// phone tab list with alerts is Now Reading, Library, Favorites, Alerts, so My
				// Account goes in before Alerts.
				if (!(tabPair.first == R.drawable.my_account) && !tabPair.second.equals(myAccountTitle)) {
					adapter.insert(new Pair<Integer, String>(R.drawable.my_account, myAccountTitle), 3);
				}
			}

			if (shareMenuItem != null) {
				boolean sharingEnabled = appConfig.isSharingEnabled();
				// The menu is invalidated only when the visibility actually changes.
				if (sharingEnabled != shareMenuItem.isVisible()) {
					shareMenuItem.setVisible(sharingEnabled);
					invalidateOptionsMenu();
				}
			}
		}
	}

	public void onEventMainThread(SubscriptionPopupEvent subscriptionPopupEvent) {
		SubscriptionsDialogFragment fragment = SubscriptionsDialogFragment.newInstance();
		// The fixed tag identifies the dialog in the fragment manager.
		fragment.show(getSupportFragmentManager(), "SubscriptionsPopup");
	}

	/**
	 * Runs on an EventBus background thread. A purchase is tracked only when the result is 1, a
	 * product is present and the product has a currency code. Micro units are divided by a
	 * million, so 2990000 becomes a price of 2.99.
	 */
	public void onEventBackgroundThread(ProductPurchasedEvent checkSubscriptionEvent) {
		if (checkSubscriptionEvent.mResult == 1 && checkSubscriptionEvent.mProduct != null) {
			if (checkSubscriptionEvent.mProduct.currencyCode != null) {
				String name = checkSubscriptionEvent.mProduct.title;
				String currency = checkSubscriptionEvent.mProduct.currencyCode;
				String price = String.valueOf(checkSubscriptionEvent.mProduct.priceMicroUnits / 1000000f);
				if (appboyEnabled) {
					try {
						BigDecimal priceValue = BigDecimal.valueOf(checkSubscriptionEvent.mProduct.priceMicroUnits / 1000000f);
						int comparison = priceValue.compareTo(BigDecimal.ZERO);
						// Negative prices are not logged to Appboy, but they still reach the
						// analytics event below.
						if (comparison != -1) {
							Appboy.getInstance(this).logPurchase(name, currency, priceValue);
						}
					} catch (NumberFormatException e) {
						DebugLog.error(TAG, "Unable to convert price", e);
					}
				}
				AnalyticsEvent purchaseEvent = new AnalyticsEvent();
				purchaseEvent.mEventDescription = "Item purchased";
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("issue", checkSubscriptionEvent.mProduct.productIdentifier);
				parameters.put("price", price);
				parameters.put("currency", checkSubscriptionEvent.mProduct.currencyCode);
				purchaseEvent.mParameters = parameters;
				EventBus.getDefault().post(purchaseEvent);
			}
		}
	}

	public void onEvent(DecompressIssueEvent event) {
		// Requests are dropped while no decompressor exists.
		if (decompressor != null) {
			decompressor.enqueue(event.mMIBFilePath, event.mDestinationDirectory);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing client sees the result first, and only when billing is available; the base
		// class always handles it afterwards.
		if (WhiteLabelManager.getInstance().isBillingAvailable()) {
			BillingClient.handleActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
