/*
 * Extends the issue list with a header that holds rotating banners, a featured-content view that
 * posts a purchase event when clicked, and archive controls. Several sources drive this state. A
 * data-set observer on the adapter reacts to list changes, a download listener shows the archive
 * controls, a file observer on the my_issues downloads folder hides them, and search events hide
 * the controls while a search is open. Background callbacks are posted to handler2 on the main
 * looper before any view is touched. The library field decides banners and featured content, and
 * updateFeaturedContentVisibility fills it from FulfillmentService while it is still null.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.mibkit.services.download.DownloadManager2;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.services.download.NoOpDownloadListener;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.adapters.BannerPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerPagerListener;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedContentView;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import football.tribune.R;

import java.io.File;
import java.util.List;

/**
 * The lint check is suppressed because of the constructor that takes a query; the system recreates
 * fragments through the no-argument constructor.
 */
@SuppressLint(value = "ValidFragment")
public class IssuesFragment
extends BaseIssueListFragment
implements BannerPagerListener {
	private static final String TAG = IssuesFragment.class.getSimpleName();
	private FileObserver fileObserver;
	DownloadManager2 downloadManager;
	boolean bound;
	BannerViewPager bannerPager;
	private TextView expireDateView;
	/**
	 * The value is in milliseconds, taken from the resource with a floor of 500, and setupBanners
	 * replaces it with any positive display time from the library.
	 */
	int bannerDisplayTime;
	private CirclePageIndicator bannerIndicator;
	ProductInfo featuredProduct;
	FeaturedContentView featuredContentView;
	View archiveButton;
	private View bannerFrame;
	View archiveButtonsLayout;
	Library library;
	private View headerView;
	View pendingFrame;
	/**
	 * The flag is set once setupBanners has run with a library; until then every adapter change
	 * retries the banner setup.
	 */
	boolean bannerEnabled;
	final NoOpDownloadListener downloadListener;
	private final ServiceConnection serviceConnection;
	final Runnable bannerRunnable;
	private final View.OnClickListener clickListener;
	private final DataSetObserver dataSetObserver;
	final Handler handler2;

	public IssuesFragment() {
		super();
		// The UI change is posted to the main thread and skipped if the header views have not been
		// created yet.
		downloadListener = new NoOpDownloadListener() {
			@Override
			final public void onComplete() {
				handler2.post(new Runnable(){

					@Override
					public void run() {
						if (archiveButtonsLayout == null || archiveButton == null)
							return;
						archiveButtonsLayout.setVisibility(View.VISIBLE);
						archiveButton.setVisibility(View.VISIBLE);
					}

				});
			}
		};
		serviceConnection = new DownloadServiceConnection(this);
		// Advances one page, wraps to the first page after the last, then reschedules itself;
		// example: with 3 banners, page 2 moves to 0 and page 1 moves to 2.
		bannerRunnable = new Runnable(){

			@Override
			public void run() {
				int n = bannerPager.getCurrentItem();
				if (n < bannerPager.getAdapter().getCount() - 1) {
					++n;
				} else {
					n = 0;
				}
				bannerPager.setCurrentItem(n);
				handler2.postDelayed(bannerRunnable, bannerDisplayTime);
				return;
			}
		};
		clickListener = new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (featuredProduct != null) {
					EventBus.getDefault().post(new PurchaseProductEvent(featuredProduct));
				}
			}
		};
		// On each adapter change the observer does four things. It hides the pending frame once
		// there are rows and retries the banners until they are enabled. It refreshes the featured
		// view only when ProductManager returns a different object, and then shows the controls.
		dataSetObserver = new DataSetObserver(){

			@Override
			public void onChanged() {
				super.onChanged();
				if (pendingFrame != null && !adapter.isEmpty()) {
					pendingFrame.setVisibility(View.GONE);
				}
				if (!bannerEnabled) {
					setupBanners();
				}
				if (featuredContentView != null) {
					ProductInfo productInfo = ProductManager.getInstance().getFeaturedProduct();
					// This is a reference comparison, so an equal but distinct instance still
					// triggers a refresh.
					if (featuredContentView.getProduct() != productInfo) {
						featuredContentView.setProduct(productInfo);
						featuredContentView.refreshState();
					}
					updateFeaturedContentVisibility();
				}
				setControlsVisibility(View.VISIBLE);
			}

		};
		// The handler is created last, but the callbacks above only use it after construction,
		// when it is assigned.
		handler2 = new Handler(Looper.getMainLooper());
	}

	public IssuesFragment(String query) {
		this();
		this.query = query;
	}

	@Override
	public final void stopBannerRotation() {
		handler2.removeCallbacks(bannerRunnable);
	}

	@Override
	public final void startBannerRotation() {
		// Restarting waits five intervals before the first step; with 1000 ms that is 5000 ms,
		// after which bannerRunnable steps every 1000 ms.
		handler2.postDelayed(bannerRunnable, bannerDisplayTime * 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		bannerDisplayTime = this.getResources().getInteger(R.integer.banner_change_interval);
		// Values below 500 ms are raised to 500; for example, 200 becomes 500.
		if (bannerDisplayTime < 500) {
			bannerDisplayTime = 500;
		}
		// The adapter comes from the base class and must exist by now; the observer is
		// unregistered in onDestroy.
		adapter.registerDataSetObserver(dataSetObserver);
		// Only DELETE events in the my_issues downloads folder are watched; watching starts in
		// onResume and stops in onPause.
		fileObserver = new FileObserver(this.getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "my_issues" + File.separator, FileObserver.DELETE) {

			@Override
			public void onEvent(int event, String path) {
				switch (event & FileObserver.DELETE) {
				case FileObserver.DELETE: 
					String issuesDirectory = FulfillmentService.getInstance().issuesDirectory;
					if (issuesDirectory == null) break;
					File[] arrfile = new File(issuesDirectory).listFiles();
					// The archive controls are hidden only when the fulfillment issues directory
					// lists as empty, and a null listing or any remaining file leaves them alone.
					// FileObserver events arrive off the main thread, hence the post.
					if (arrfile == null || arrfile.length != 0) break;
					handler2.post(new Runnable(){

						@Override
						public void run() {
							hideArchiveControls();
						}

					});
					break;
				}
			}

		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// Flags 0 bind only to a service that is already running and do not create it.
		this.getActivity().bindService(new Intent(this.getActivity(), MIBDownloadService.class), serviceConnection, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The listener is removed from the service's observers only while bound, but unbinding
		// happens either way.
		if (bound) {
			downloadManager.downloadService.allObservers.remove(downloadListener);
		}
		this.getActivity().unbindService(serviceConnection);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = super.onCreateView(layoutInflater, viewGroup, bundle);
		headerView = layoutInflater.inflate(R.layout.issues_list_header, null);
		// The header is added before setAdapter, which ListView requires on releases before
		// KitKat.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		pendingFrame = headerView.findViewById(R.id.issue_connection_pending_frame);
		bannerFrame = headerView.findViewById(R.id.bannerFrame);
		// If the library is already known, the connection-pending frame is hidden at once.
		if (library != null && pendingFrame != null) {
			pendingFrame.setVisibility(View.GONE);
		}
		featuredProduct = ProductManager.getInstance().getFeaturedProduct();
		featuredContentView = (FeaturedContentView) headerView.findViewById(R.id.featured_content_view);
		if (featuredContentView != null && this.featuredProduct != null) {
			featuredContentView.setProduct(featuredProduct);
			featuredContentView.refreshState();
			// The view shows only when the library has featured content and either its type is not
			// "subscription" or no subscription products are active; otherwise, and when the
			// library is null, it is hidden.
			if (library != null && library.hasFeaturedContent() && (!library.getFeaturedContentType().equals("subscription") || library.getActiveSubscriptionProducts().isEmpty())) {
				featuredContentView.setVisibility(View.VISIBLE);
			} else {
				featuredContentView.setVisibility(View.GONE);
			}
		}
		archiveButtonsLayout = headerView.findViewById(R.id.archiveButtonsLayout);
		expireDateView = (TextView) headerView.findViewById(R.id.featured_content_expire_date);
		archiveButton = headerView.findViewById(R.id.featured_content_archive_button);
		archiveButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.archiveTitle));
			}
		});
		// Any entry that IssueDirectoryFilter accepts in the my_issues folder shows the archive
		// controls, while a null or empty listing hides them.
		File[] arrfile = new File(this.getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "my_issues" + File.separator).listFiles(new IssueDirectoryFilter(this));
		if (arrfile != null && arrfile.length > 0) {
			archiveButtonsLayout.setVisibility(View.VISIBLE);
			archiveButton.setVisibility(View.VISIBLE);
		} else {
			hideArchiveControls();
		}
		setupBanners();
		// The parent is the IssuesFragment class from the fragments package; if its search is
		// expanded, the controls start hidden.
		com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment fragment = (com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment) this.getParentFragment();
		if (fragment != null && fragment.isSearchExpanded()) {
			setControlsVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		fileObserver.startWatching();
	}

	@Override
	public final int getDisplayMode() {
		return 4;
	}

	@Override
	public void onPause() {
		super.onPause();
		fileObserver.stopWatching();
	}

	@Override
	public void onDestroy() {
		adapter.unregisterDataSetObserver(dataSetObserver);
		handler2.removeCallbacks(bannerRunnable);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public final String getQuery() {
		return query;
	}

	final void hideArchiveControls() {
		// The archive button is always hidden. The whole layout goes only when the featured view
		// exists but is not visible and the expire date is GONE, so the layout stays while it
		// still has content to show.
		if (featuredContentView != null && featuredContentView.getVisibility() != View.VISIBLE && expireDateView.getVisibility() == View.GONE) {
			archiveButtonsLayout.setVisibility(View.GONE);
		}
		archiveButton.setVisibility(View.GONE);
	}

	final void setupBanners() {
		// Before onCreateView there are no header views to bind, so nothing happens.
		if (headerView == null) {
			return;
		}
		bannerPager = (BannerViewPager) headerView.findViewById(R.id.bannerView);
		bannerIndicator = (CirclePageIndicator) headerView.findViewById(R.id.bannerPagerIndicator);
		if (bannerPager != null) {
			bannerPager.setListener(this);
			if (library != null) {
				bannerEnabled = true;
				int n = library.getBannerDisplayTime();
				if (n > 0) {
					bannerDisplayTime = n;
				}
				List<Banner> list = library.getBanners();
				// This reads as (non-empty banners) OR featured content, and either one makes the
				// header visible.
				if (list != null && !list.isEmpty() || library.hasFeaturedContent()) {
					headerView.setVisibility(View.VISIBLE);
				}
				if (list != null && !list.isEmpty()) {
					BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(list);
					bannerPager.setAdapter(bannerPagerAdapter);
					// Removing any pending step first keeps a single rotation running when setup
					// repeats.
					handler2.removeCallbacks(bannerRunnable);
					handler2.postDelayed(bannerRunnable, bannerDisplayTime);
					bannerPager.setVisibility(View.VISIBLE);
					// The indicator is shown only for two or more banners, and it is attached to
					// the pager only when visible.
					if (list.size() > 1) {
						bannerIndicator.setVisibility(View.VISIBLE);
					}
					if (bannerIndicator != null && bannerIndicator.getVisibility() == View.VISIBLE) {
						bannerIndicator.setViewPager(bannerPager);
					}
				} else {
					bannerPager.setVisibility(View.GONE);
					bannerIndicator.setVisibility(View.GONE);
				}
			}
		}
	}

	// Shows the featured content unless its product is already covered by an active subscription
	private void updateFeaturedContentVisibility() {
		FulfillmentService fulfillmentService = FulfillmentService.getInstance();
		// The library is filled lazily from FulfillmentService; if neither source has one,
		// visibility is left as it is.
		if (library == null) {
			library = fulfillmentService != null ? fulfillmentService.library : null;
			if (library == null) {
				return;
			}
		}
		featuredProduct = ProductManager.getInstance().getFeaturedProduct();
		if (featuredProduct != null && featuredContentView != null) {
			// A product covered by an active subscription is hidden only when its type is 1, and
			// other types keep their current visibility; a product not covered is shown.
			if (library.getActiveSubscriptionProducts().contains(featuredProduct.id)) {
				if (featuredProduct.type == 1) {
					featuredContentView.setVisibility(View.GONE);
				}
			} else {
				featuredContentView.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void setControlsVisibility(int visibility) {
		List<Banner> list = library != null ? library.getBanners() : null;
		// The banner frame follows the requested visibility only when the library has banners, so
		// it is never shown without them.
		if (this.bannerFrame != null && list != null && !list.isEmpty()) {
			this.bannerFrame.setVisibility(visibility);
		}
		if (featuredContentView != null) {
			// Showing needs a featured product whose id is not -1, while hiding applies without
			// conditions.
			if (visibility == View.VISIBLE) {
				if (featuredProduct != null && featuredProduct.id != -1) {
					featuredContentView.setVisibility(visibility);
					this.archiveButtonsLayout.setVisibility(visibility);
				}
			} else {
				featuredContentView.setVisibility(visibility);
			}
		}
		if (this.archiveButtonsLayout == null) return;
		// Only a layout that is not already GONE follows the requested visibility here, so one
		// that hideArchiveControls hid is not reopened by this step.
		if (this.archiveButtonsLayout.getVisibility() != View.GONE) {
			this.archiveButtonsLayout.setVisibility(visibility);
			return;
		}
	}

	@Override
	public void onEventMainThread(SearchEvent searchEvent) {
		super.onEventMainThread(searchEvent);
		// An open search hides the controls, and closing it shows them again, subject to the
		// checks in setControlsVisibility.
		setControlsVisibility(searchEvent.searchIsOpen ? View.GONE : View.VISIBLE);
	}

}
