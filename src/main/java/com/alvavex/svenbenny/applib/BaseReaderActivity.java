/*
 * Base activity of the reader. onCreate reads brand flags into statics, sets up the drawer and
 * action bar, keeps one AudioPlaylistPlayer in a retained fragment, binds FavoritesService and
 * registers on the EventBus; onDestroy undoes the bus registration and the binding. Content
 * changes arrive as EventBus events handled on the main thread. showIssue empties the back stack
 * and puts an IssueFragment under nowReadingTag, which the share, table-of-contents and drawer
 * handlers then look up by that tag. Bookmark writes travel as Messages to the bound service,
 * while reads go to the service's static instance. requestDataConsent gathers its subscribers
 * behind a single dialog and answers them all when it is dismissed.
 */
package com.alvavex.svenbenny.applib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisibilityEvent;
import com.alvavex.svenbenny.applib.events.UpdateShareEvent;
import com.alvavex.svenbenny.applib.gcm.GcmRegistrar;
import com.alvavex.svenbenny.applib.hacks.AlvaVexShareActionProvider;
import com.alvavex.svenbenny.applib.resources.ResourceQualifierComparator;
import com.alvavex.svenbenny.applib.retained.IssueFragment;
import com.alvavex.svenbenny.applib.retained.PlaylistFragment;
import com.alvavex.svenbenny.applib.retained.RetainedFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.bookmarks.BookmarkStore;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.utils.AudioPlaylistPlayer;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.DecompressManager;
import com.alvavex.svenbenny.mibkit.vertical.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.vertical.VerticalFragment;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;

import de.greenrobot.event.EventBus;
import football.tribune.R;
import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Reader shell: action bar, navigation drawer, the now-reading issue (IssueFragment under
 * nowReadingTag, the bottom of the back stack) with its table of contents, audio playlist and
 * sharing, bookmarks through FavoritesService, the data-consent dialog and push registration
 * (GcmRegistrar).
 */
public abstract class BaseReaderActivity extends FragmentActivity implements BookmarkStore {
	private static final String TAG = BaseReaderActivity.class.getSimpleName();
	/**
	 * loadStartupIssue reads the keys issue and MIBUrl from this preferences file; nothing in this
	 * class writes them.
	 */
	private static final String PREFS_CONTENT = "com.alvavex.svenbenny.mibkit.ContentFragment";

	/**
	 * Set from a string resource in each onCreate. It is the fragment tag and back-stack name of
	 * the now-reading issue, and also the drawer entry that SwitchFragmentEvent is compared
	 * against.
	 */
	public static String nowReadingTag;
	public static boolean appboyEnabled;
	public static boolean pushEnabled;
	/** The resumed reader, for the static error dialog. */
	private static BaseReaderActivity resumed;

	/**
	 * drawerToggle is not assigned in this class, so a subclass must set it before onPostCreate,
	 * onConfigurationChanged or onOptionsItemSelected dereference it.
	 */
	protected DrawerLayout drawerLayout;
	protected ListView drawerList;
	protected View drawerContent;
	protected NavDrawerToggle drawerToggle;
	protected NavDrawerAdapter drawerAdapter;
	protected final AdapterView.OnItemClickListener drawerItemClickListener = new DrawerItemClickListener(this);
	protected ColorDrawable actionBarBackground;
	protected MenuItem shareMenuItem;
	protected MenuItem playlistMenuItem;
	protected Messenger serviceMessenger;
	boolean favoritesServiceBound;
	NetworkReceiver networkReceiver;
	protected DecompressManager decompressor;

	private final ServiceConnection favoritesConnection = new MessengerConnection(this);
	/**
	 * Holds View.VISIBLE or whatever ToggleMenuItemVisibilityEvent carries. Only VISIBLE shows the
	 * share and playlist items and lets a long press open the table of contents.
	 */
	private int menuItemVisibility = View.VISIBLE;
	/**
	 * Subscribers of requestDataConsent waiting for the dialog's answer; onDialogDismiss answers
	 * and clears them all.
	 */
	private final List<Subscriber<? super Boolean>> consentSubscribers = new ArrayList<Subscriber<? super Boolean>>();
	/**
	 * Non-null while a consent dialog is open, so later requests join that dialog instead of
	 * opening a second one.
	 */
	private AlertDialog consentDialog;
	private RetainedFragment<AudioPlaylistPlayer> player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Resources resources = getResources();
		// Statics are overwritten on each onCreate, so they hold the values read by the most
		// recently created reader.
		nowReadingTag = resources.getString(R.string.nowreading_title);
		appboyEnabled = resources.getBoolean(R.bool.brand_appboy_enabled);
		pushEnabled = resources.getBoolean(R.bool.brand_push_enabled);

		setContentView(R.layout.reader_activity);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		actionBarBackground = new ColorDrawable(resources.getColor(R.color.custom_actionbar_background_color));
		getActionBar().setBackgroundDrawable(actionBarBackground);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		networkReceiver = new NetworkReceiver(this);
		decompressor = new DecompressManager(this);
		// The player is shared with IssueFragment, which fills it with the issue's audio tracks.
		player = RetainedFragment.getOrCreate(getSupportFragmentManager(), "audioPlaylistPlayer");
		// A player is built only when the fragment comes back without one. It gets the application
		// context, so it does not hold on to this activity.
		if (player.value == null) {
			player.value = new AudioPlaylistPlayer(getApplicationContext());
		}

		// BIND_AUTO_CREATE starts the service if needed. While serviceMessenger is null,
		// sendToFavorites drops bookmark writes.
		bindService(new Intent(this, FavoritesService.class), favoritesConnection, BIND_AUTO_CREATE);
		getApplication().registerActivityLifecycleCallbacks(GcmRegistrar.getInstance());
		// Registering routes posted events to the onEvent and onEventMainThread methods below; the
		// unregister in onDestroy balances it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set only between onResume and onPause, so showErrorDialog shows nothing while no reader
		// is in the foreground.
		resumed = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = null;
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops events reaching an activity that is being torn down. The
		// unbind pairs with the bindService call in onCreate.
		EventBus.getDefault().unregister(this);
		unbindService(favoritesConnection);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reader_menu, menu);
		// Both items are kept for onPrepareOptionsMenu and the share handler. shareMenuItem is
		// null until this runs, which the share handler checks for.
		shareMenuItem = menu.findItem(R.id.menu_share);
		playlistMenuItem = menu.findItem(R.id.menu_playlist);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Screens that own the action bar hide the reader's items (ToggleMenuItemVisibilityEvent).
		shareMenuItem.setVisible(menuItemVisibility == View.VISIBLE);
		// The playlist holds the now-reading issue's audio tracks (IssueFragment fills it).
		playlistMenuItem.setVisible(menuItemVisibility == View.VISIBLE && !player.value.playlistItems.isEmpty());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_playlist) {
			// over the reader, as the drawer's screens
			final String tag = getString(R.string.playlistActionBarTitle);
			final PlaylistFragment playlist = PlaylistFragment.newInstance();
			// The fragment is handed the activity's own player, so it shows and controls the same
			// playlist that IssueFragment filled.
			playlist.playlistPlayer = player.value;
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, playlist, tag).addToBackStack(tag).commit();
			return true;
		}
		// Other items go to drawerToggle first, and fall through to the default handling only if
		// it does not take them.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the screen of a drawer entry; here only the now-reading issue, which is the bottom of
	 * the back stack.
	 */
	protected void openLocalIssue(String tag) {
		if (nowReadingTag.equals(tag)) {
			// Flags 0 pops every entry above the one named nowReadingTag but keeps that entry, so
			// the issue shows again. Any other tag only closes the drawer.
			getSupportFragmentManager().popBackStack(nowReadingTag, 0);
		}
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * With showDemo false the issue read last is shown again if it is still on the device;
	 * otherwise the demo issue is unpacked and shown.
	 */
	protected void loadStartupIssue(boolean showDemo) {
		final SharedPreferences settings = getSharedPreferences(PREFS_CONTENT, MODE_PRIVATE);
		final String path = settings.getString("issue", null);
		// A missing path, or a stored folder that no longer exists, falls back to the demo.
		if (!showDemo && path != null && new File(path).exists()) {
			showIssue(path, settings.getString("MIBUrl", null));
		} else {
			loadDemoMIB();
		}
	}

	private String getDemoAssetName() {
		try {
			// Takes the first asset after sorting with ResourceQualifierComparator against this
			// device's resources. An empty folder or an IOException gives null, which both callers
			// treat as no demo.
			final List<String> names = Arrays.asList(getAssets().list("demo"));
			Collections.sort(names, new ResourceQualifierComparator(getResources()));
			return names.isEmpty() ? null : names.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The folder the demo issue (the best-matching asset in demo/) unpacks to: files/demo/name
	 * without its 4-character extension.
	 */
	protected String getDemoIssuePath() {
		final String asset = getDemoAssetName();
		// The last four characters are cut off, so for example the asset demo_en.mib gives
		// files/demo/demo_en.
		return asset == null ? null : new File(getFilesDir(), "demo" + File.separator + asset.substring(0, asset.length() - 4)).getAbsolutePath();
	}

	/**
	 * Copies the demo asset to the files folder and unpacks it; the DecompressEvent shows it.
	 */
	final void loadDemoMIB() {
		final String asset = getDemoAssetName();
		if (asset == null) {
			return;
		}
		final File mib = new File(getFilesDir(), "demo" + File.separator + asset);
		try {
			// The archive is copied out of the assets first, because the decompressor is handed
			// file paths rather than an asset stream.
			FileUtils.copyInputStreamToFile(getAssets().open("demo/" + asset), mib);
		} catch (IOException e) {
			// After a failed copy nothing is queued, so no DecompressEvent follows and the current
			// issue stays.
			logError(e);
			return;
		}
		// The target folder is derived exactly as in the DecompressEvent handler, which is how
		// that handler recognises the demo's unpack.
		decompressor.enqueue(mib.getAbsolutePath(), getDemoIssuePath());
	}

	/**
	 * Makes the issue the now-reading one: the back stack is emptied and the IssueFragment becomes
	 * its only entry.
	 */
	final void showIssue(String path, String url) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// The inclusive pop with a null name removes every entry. It is queued before the commit
		// below, so it runs first and the issue ends up alone on the stack.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Replacing under nowReadingTag and naming the back-stack entry the same is what lets
		// openLocalIssue and the other handlers find this issue.
		fragmentManager.beginTransaction().replace(R.id.content_frame, IssueFragment.newInstance(path, url), nowReadingTag).addToBackStack(nowReadingTag).commit();
	}

	public void onEventMainThread(SwitchFragmentEvent event) {
		openLocalIssue(event.fragment);
	}

	public void onEvent(InternalLinkEvent event) {
		DebugLog.debug(TAG, "internal link " + event.mDestination);
	}

	public void onEventMainThread(DecompressEvent event) {
		// The event must be finished, successful and for the demo folder, so failed unpacks and
		// unpacks of other archives do not switch issues.
		if (event.isDone && event.result && event.mDecompressPath.equals(getDemoIssuePath())) {
			showIssue(event.mDecompressPath, null);
		}
	}

	public void onEventMainThread(LoadNewMIBEvent event) {
		// IssueFragment reads the start vertical once.
		if (event.mStartVertical > 0) {
			// Keyed by the issue path in the StartingPosition preferences, so only that issue's
			// fragment finds the value; zero or negative starts are not stored.
			getSharedPreferences("StartingPosition", MODE_PRIVATE).edit().putInt(event.mMIBPath, event.mStartVertical).apply();
		}
		showIssue(event.mMIBPath, null);
	}

	public void onEventMainThread(LoadDemoMIBEvent event) {
		loadDemoMIB();
	}

	public void onEventMainThread(ToggleMenuItemVisibilityEvent event) {
		menuItemVisibility = event.visibility;
		// Makes onPrepareOptionsMenu run again with the new visibility.
		invalidateOptionsMenu();
	}

	public void onEventMainThread(MIBIssueAvailableEvent event) {
		// The share handler is called directly rather than posted, so the share intent is up to
		// date before the menu is rebuilt and the playlist item is checked again.
		onEventMainThread(new UpdateShareEvent());
		invalidateOptionsMenu();
	}

	public void onEventMainThread(VerticalSelectedEvent event) {
		// A different vertical on screen can carry a different sharing url, so the share intent is
		// rebuilt.
		onEventMainThread(new UpdateShareEvent());
	}

	/**
	 * Shares the now-reading issue: the sharing-url of the vertical showing if it has one, else
	 * the issue's description.
	 */
	public void onEventMainThread(UpdateShareEvent event) {
		final IssueFragment issueFragment = (IssueFragment) getSupportFragmentManager().findFragmentByTag(nowReadingTag);
		if (shareMenuItem != null && issueFragment != null && issueFragment.issue != null) {
			// With no fragment view yet, no vertical on screen or a vertical whose url is null,
			// the issue's description is shared instead. A vertical with a url shares that url as
			// plain text.
			final VerticalFragment showing = issueFragment.getView() == null ? null : ((IssueViewPager) issueFragment.getView().findViewById(R.id.pager)).currentVertical();
			final String text = showing != null && showing.vertical != null && showing.vertical.url != null ? showing.vertical.url.toString() : issueFragment.issue.description;
			final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
			((AlvaVexShareActionProvider) shareMenuItem.getActionProvider()).setShareIntent(share);
		}
	}

	/**
	 * A long press in the reader opens the now-reading issue's table of contents, if it has one.
	 */
	public void onEventMainThread(LongPressEvent event) {
		final IssueFragment issueFragment = (IssueFragment) getSupportFragmentManager().findFragmentByTag(nowReadingTag);
		// Hidden reader items also block the table of contents. A missing fragment, issue or toc
		// does nothing.
		if (menuItemVisibility == View.VISIBLE && issueFragment != null && issueFragment.issue != null && issueFragment.issue.toc != null) {
			TocDialogFragment.newInstance(issueFragment.issue).show(getSupportFragmentManager(), "toc");
		}
	}

	public void onEventMainThread(NetworkConnectivityEvent event) {
		// NetworkReceiver unregisters itself once online and loads the startup issue.
		if (event.startBroadcastReceiver) {
			registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Emits whether the user agreed to data collection: true without asking when the brand has no
	 * consent popup, the stored answer once given, else the answer from the consent dialog.
	 */
	public Observable<Boolean> requestDataConsent() {
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				final SharedPreferences prefs = getSharedPreferences("DataConsent", MODE_PRIVATE);
				// A stored answer always wins. With no answer stored and the popup disabled, the
				// default true is emitted and nothing is stored.
				if (!getResources().getBoolean(R.bool.brand_consent_popup_enabled) || prefs.contains("consent")) {
					subscriber.onNext(prefs.getBoolean("consent", true));
					subscriber.onCompleted();
					return;
				}
				// Every subscriber waits here, but only a request arriving with no dialog open
				// creates and shows one.
				consentSubscribers.add(subscriber);
				if (consentDialog == null) {
					// The click listener stores the answer and the dismiss listener then emits it,
					// so a value is delivered only on dismissal. Because the dialog is not
					// cancelable, Back and outside taps cannot close it without a button press.
					final DialogInterface.OnClickListener listener = ConfirmClickListener.create(BaseReaderActivity.this, prefs);
					consentDialog = new AlertDialog.Builder(BaseReaderActivity.this).setTitle(R.string.consent_title)
							.setMessage(R.string.consent_message).setPositiveButton(android.R.string.yes, listener)
							.setNegativeButton(android.R.string.no, listener).setCancelable(false).create();
					consentDialog.setOnDismissListener(DialogDismissListener.create(BaseReaderActivity.this));
					consentDialog.show();
				}
			}
		});
	}

	static void onConfirmClick(BaseReaderActivity activity, SharedPreferences preferences, DialogInterface dialog, int which) {
		// Yes stores true and no stores false; which is the button constant passed in by the
		// dialog.
		preferences.edit().putBoolean("consent", which == DialogInterface.BUTTON_POSITIVE).apply();
	}

	static void onDialogDismiss(BaseReaderActivity activity, DialogInterface dialog) {
		// The false default applies only if the dialog closed without a button having stored an
		// answer.
		final boolean consent = activity.getSharedPreferences("DataConsent", MODE_PRIVATE).getBoolean("consent", false);
		for (Subscriber<? super Boolean> subscriber : activity.consentSubscribers) {
			subscriber.onNext(consent);
			subscriber.onCompleted();
		}
		// Clearing after the loop stops subscribers from being answered twice. Nulling the dialog
		// lets a later request build a new one.
		activity.consentSubscribers.clear();
		activity.consentDialog = null;
	}

	public static void logError(Throwable throwable) {
		DebugLog.error(TAG, "Unexpected error", throwable);
	}

	public static void showErrorDialog(Throwable throwable) {
		logError(throwable);
		if (resumed != null) {
			// The message passes through String.valueOf, so a throwable without a message shows
			// the text null.
			new AlertDialog.Builder(resumed).setMessage(String.valueOf(throwable.getMessage())).setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/**
	 * Bookmark writes are one-way Messages: what is 3 from addBookmark and 4 from removeBookmark.
	 * Without a messenger the write is dropped, and a RemoteException is only logged.
	 */
	private void sendToFavorites(int what, Bundle data) {
		if (serviceMessenger != null) {
			final Message message = Message.obtain(null, what);
			message.setData(data);
			try {
				serviceMessenger.send(message);
			} catch (RemoteException e) {
				logError(e);
			}
		}
	}

	@Override
	public void addBookmark(String issuePath, String verticalId, String name, int verticalNumber, int type, boolean isLocal) {
		final Bundle data = new Bundle();
		data.putString("issueID", issuePath);
		data.putString("verticalID", verticalId);
		data.putString("favoriteName", name);
		data.putInt("verticalNumber", verticalNumber);
		data.putInt("favoriteType", type);
		data.putBoolean("isLocal", isLocal);
		sendToFavorites(3, data);
	}

	@Override
	public void removeBookmark(String issuePath, String verticalId) {
		final Bundle data = new Bundle();
		data.putString("issueID", issuePath);
		data.putString("verticalID", verticalId);
		sendToFavorites(4, data);
	}

	@Override
	public boolean isBookmarked(String mibPath, String verticalId) {
		final FavoritesService service = FavoritesService.getInstance();
		// Reads bypass the messenger and ask the service's static instance; while there is none,
		// every answer is false.
		return service != null && service.isBookmarked(mibPath, verticalId);
	}

	@Override
	public void setBookmarked(String mibPath, String verticalId, boolean bookmarked) {
		if (bookmarked) {
			// A bookmark set this way uses the vertical id as its name, with vertical number 0,
			// type 2 and isLocal true.
			addBookmark(mibPath, verticalId, verticalId, 0, 2, true);
		} else {
			removeBookmark(mibPath, verticalId);
		}
	}
}
