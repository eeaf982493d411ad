/*
 * Holds one store product: its texts, price, images, entitlement and a download state that is
 * saved per product id in shared preferences. An instance is filled in one of three ways: from a
 * Parcel, from an issue directory on disk (issue.xml plus an optional export.xml), or by the
 * Context constructor followed by applySubscription or applyIssueRecord. Preference keys are built
 * from id, so id must be set before loadState or setState run. State changes are written to
 * preferences and then pushed to the registered listeners, while setProgress forwards progress to
 * them directly. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductInfo implements Parcelable
{
    public String description;
    public String title;
    public String coverUrl;
    public List<String> imageUrls;
    public String issueDirectory;
    public Date releaseDate;

    private String imageHeight;
    private String imageWidth;
    public boolean entitled;
    public int type;
    public long id;
    private boolean available;
    public boolean displayInIssuesGrid;

    String currencyCode;
    String productIdentifier;
    Boolean subscriptionApiProduct = false;
    public String price;
    public boolean favorite;

    /**
     * Per-product values live under the key String.valueOf(id) for the state and that key plus
     * "_MibId" for mibId; setState also removes a "_downloadID" entry under the same prefix.
     */
    private SharedPreferences prefs;
    public int state;
    int mibId;
    /**
     * Byte counts reported by getProgress; setState resets both to 0 when leaving state 2 or 3 for
     * state 1 or 99.
     */
    long bytesDone;
    long bytesTotal;
    public boolean imported;

    String contentUrl;
    long priceMicroUnits;
    /**
     * Last values given to setProgress; they are not written to the Parcel.
     */
    private int progressMax;
    private int progressCurrent;
    private Handler handler;
    private Context appContext;

    /**
     * A copy-on-write list lets a listener add or remove itself during a callback without a
     * ConcurrentModificationException, because iteration runs over a snapshot.
     */
    CopyOnWriteArrayList<ProductDownloadListener> listeners;
    /**
     * The contains check keeps each listener once, so registering it twice does not double its
     * callbacks.
     */
    public final void addListener(ProductDownloadListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
    public final void removeListener(ProductDownloadListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Runs on the caller's thread; the main-thread handler is not used here.
     */
    private void notifyListeners()
    {
        for (ProductDownloadListener listener : listeners)
        {
            listener.refreshState();
        }
    }

    /**
     * id -1 makes the preference key "-1" until a real id is assigned; priceMicroUnits stays -1
     * until applyIssueRecord sets it, which writes 0 when the record has no micros.
     */
    public ProductInfo(Context appContext)
    {
        this.id = -1;
        this.type = -1;
        this.imported = false;
        this.state = 0;
        this.bytesDone = 0;
        this.bytesTotal = 0;
        this.progressCurrent = 0;
        this.progressMax = 0;
        this.priceMicroUnits = -1;
        this.mibId = -1;

        this.listeners = new CopyOnWriteArrayList<ProductDownloadListener>();
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = appContext.getSharedPreferences("AlvaVexStoreItemViewStates", 0);
        this.appContext = appContext.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must run after id is set, since the keys derive from it; with no saved entry the state falls
     * back to 0 and mibId to -1.
     */
    void loadState()
    {
        String key = String.valueOf(id);
        this.state = prefs.getInt(key, 0);
        this.mibId = prefs.getInt(key + "_MibId", -1);
        this.notifyListeners();
    }

    /**
     * The read order must match writeToParcel field for field, or every later value shifts; prefs,
     * listeners and handler are not set here.
     */
    protected ProductInfo(Parcel in)
    {
        this.progressCurrent = 0;
        this.progressMax = 0;
        this.subscriptionApiProduct = false;
        this.id = -1;
        this.imported = false;
        this.state = 0;
        this.bytesDone = 0;
        this.bytesTotal = 0;
        this.title = in.readString();
        this.description = in.readString();
        this.price = in.readString();
        this.productIdentifier = in.readString();
        this.id = in.readLong();
        this.type = in.readInt();
        this.entitled = in.readByte() != 0;
        this.favorite = in.readByte() != 0;
        this.mibId = in.readInt();
        this.contentUrl = in.readString();
        this.coverUrl = in.readString();
        this.imageUrls = new ArrayList<String>();
        in.readList(imageUrls, null);
        this.available = in.readByte() != 0;
        this.displayInIssuesGrid = in.readByte() != 0;
        this.imageWidth = in.readString();
        this.imageHeight = in.readString();

        long date = in.readLong();
        // -1 is the marker writeToParcel writes for a null release date.
        this.releaseDate = date != -1 ? new Date(date) : null;
        this.issueDirectory = in.readString();
        this.state = in.readInt();
        this.bytesDone = in.readLong();
        this.bytesTotal = in.readLong();
    }

    /**
     * Throws IllegalArgumentException when issue.xml is missing; parse errors are only printed, so
     * fields not yet read stay null. The product is marked type 0, entitled and imported.
     */
    public ProductInfo(Context appContext, File file)
    {
        this.listeners = new CopyOnWriteArrayList<ProductDownloadListener>();
        this.prefs = appContext.getSharedPreferences("AlvaVexStoreItemViewStates", 0);
        progressCurrent = 0;
        progressMax = 0;
        subscriptionApiProduct = false;
        id = -1;
        imported = false;
        state = 0;
        bytesDone = 0;
        bytesTotal = 0;
        // The issue directory must contain an issue.xml.

        File xmlFile = new File(file.getAbsolutePath()+ File.separator + "issue.xml");
        if (!xmlFile.exists() || !xmlFile.isFile()) {
            throw new IllegalArgumentException("The issue directory must contain a issue.");
        }

        type = 0;
        entitled = true;
        issueDirectory = file.getAbsolutePath();
        // Falls back to the directory's last-modified time; export.xml, read last, overwrites it
        // when it has a description.
        if (description == null)
        {
            description = String.valueOf(android.text.format.DateFormat.format("MMM dd, yyyy h:mm AA", file.lastModified()));
        }

        this.imported = true;

        String vertical = null;
        FileInputStream in = null;
        String releaseDate = null;
        try {

            in = new FileInputStream(xmlFile);

            XmlPullParserFactory pullPraserFactory;
            pullPraserFactory = XmlPullParserFactory.newInstance();


            XmlPullParser parser = pullPraserFactory.newPullParser();
            parser.setInput(in, null);

            int eventType = parser.getEventType();

            // A brand tag sets the title and a publication-date tag the release date text; a later
            // matching tag overwrites an earlier one.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("brand")) {
                        this.title = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("verticals")) {
                        // The first child element names the cover's vertical; an empty verticals element names none.
                        while (parser.next() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.END_TAG);
                        // The skip loop stops on the first start tag or end tag, so whitespace
                        // between them is passed over; for example a verticals element whose first
                        // child has link="a" yields "a". The outer next() then moves past that
                        // child.
                        if (parser.getEventType() == XmlPullParser.START_TAG)
                            vertical = parser.getAttributeValue(null, "link");
                    } else if (parser.getName().equalsIgnoreCase("publication-date")) {
                        releaseDate = parser.nextText();
                    }
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException exc) {
            exc.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // cannot do anything about that exception
                }
            }
        }


        // With directory /x and vertical "a" the jpg path is
        // /x/verticals/a/thumbnails/a_stwt_00.jpg. The png path is chosen whenever the jpg is
        // absent, without checking that the png exists. With no vertical, coverUrl stays null.
        if (vertical != null) {
            String path = file.getAbsolutePath() + File.separator + "verticals" + File.separator
                    + vertical + File.separator + "thumbnails" + File.separator + vertical;

            // Use the jpg thumbnail if it exists, otherwise the png.
            String jpgThumbnailPath = path + "_stwt_00.jpg";
            File jpgThumbnailFile = new File(jpgThumbnailPath);

            if (!jpgThumbnailFile.exists()) {
                coverUrl = "file://" + path + "_stwt_00.png";
            } else {
               coverUrl = "file://" + path + "_stwt_00.jpg";
            }
        }

        // Expected form is e.g. "2015-03-01T10:30Z", a time in UTC.
        if (!TextUtils.isEmpty(releaseDate))
        {
            try
            {
                // The trailing Z is a literal, so the zone is set to UTC explicitly. Input with
                // seconds, such as "2015-03-01T10:30:00Z", fails to parse and leaves releaseDate
                // null.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.getDefault());
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                this.releaseDate = df.parse(releaseDate);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        // try to load additional info from export.xml.
        loadExportXml(new File(file.getAbsolutePath()+ File.separator + "export.xml"));
    }

    /**
     * A missing file is skipped silently; title and description tags are matched anywhere in the
     * document, and the last of each wins.
     */
    private void loadExportXml(File file)
    {
        if (file.exists())
        {
            FileInputStream in = null;
            try {

                in = new FileInputStream(file);

                XmlPullParserFactory pullPraserFactory;
                pullPraserFactory = XmlPullParserFactory.newInstance();


                XmlPullParser parser = pullPraserFactory.newPullParser();
                parser.setInput(in, null);

                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if(eventType == XmlPullParser.START_TAG) {
                        if (parser.getName().equalsIgnoreCase("title")) {
                            this.title = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("description")) {
                            this.description = parser.nextText();
                        }
                    }

                    eventType = parser.next();
                }

            } catch (XmlPullParserException exc) {
                exc.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // cannot do anything about that exception
                    }
                }
            }
        }
    }

    /**
     * A null priceMicros gives 0; a non-numeric one makes Long.parseLong throw
     * NumberFormatException before currencyCode is assigned. For example "1990000" is stored as
     * 1990000.
     */
    public final void applyIssueRecord(IssueRecord record)
    {
        this.type = record.type;
        this.price = record.price;
        this.productIdentifier = record.sku;
        this.priceMicroUnits = record.priceMicros != null ? Long.parseLong(record.priceMicros) : 0;
        this.currencyCode = record.currencyCode;
        notifyListeners();
    }

    /**
     * id is assigned before loadState so the saved state for this id is read; listeners are
     * notified from loadState before type, availability and images are assigned.
     */
    public final void applySubscription(ServicePlusSubscription subscription)
    {
        this.title = subscription.getTitle();
        this.description = subscription.getDescription();
        this.productIdentifier = subscription.getProductIdentifier(WhiteLabelManager.storeName(WhiteLabelManager.getInstance().storeType));
        this.id = subscription.getId();
        this.loadState();

        this.type = 1;

        this.available = subscription.isAvailable();
        this.displayInIssuesGrid = subscription.displayInIssuesGrid();
        this.imageWidth = subscription.getImageWidth();
        this.imageHeight = subscription.getImageHeight();
        this.imageUrls = new ArrayList<String>();
        if (subscription.getSecondaryImages() != null)
        {
            // Placeholders are filled in place, so ".../img?w=<width>&h=<height>" becomes
            // ".../img?w=344&h=". A null image list leaves imageUrls empty.
            for (String url : subscription.getSecondaryImages())
            {
                url = url.replace("<width>", "344");
                url = url.replace("<height>", "");
                this.imageUrls.add(url);
            }
        }
    }

    /**
     * Only type 0 products change state here: entitled moves state 0 to 1 and not entitled moves 1
     * back to 0, each through setState so the value is saved; any other state is left as it is.
     */
    public final void setEntitled(boolean entitled)
    {
        this.entitled = entitled;
        if (this.type == 0)
        {
            if (this.entitled && this.state == 0)
                setState(1);
            else if (!this.entitled && this.state == 1)
                setState(0);
        }
    }

    public final void setFavorite(boolean favorite)
    {
        if (this.favorite != favorite)
        {
            this.favorite = favorite;
            this.notifyListeners();
        }
    }

    /**
     * Each check compares the new value with the previous this.state, which is why the field is
     * assigned only after them. For example, going from 3 to 99 for id 42 reads "42_MibId", posts
     * the event, removes "42_downloadID" and "42_MibId" and zeroes the byte counts.
     */
    public final void setState(int state)
    {
        String key = String.valueOf(this.id);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, state);
        if (state == 2)
            editor.putInt(key + "_MibId", this.mibId);
        if (state == 5 && (this.state == 2 || this.state == 3))
        {
            editor.remove(key + "_downloadID");
            editor.remove(key + "_MibId");
        }
        if (state == 99 && (this.state == 2 || this.state == 3))
        {

            AnalyticsEvent e = new AnalyticsEvent();
            e.mEventDescription = "Issue Delivery Failed";
            // Read from preferences rather than the field, so the event carries the saved value,
            // or -1 when none was stored.
            String mibId = String.valueOf(prefs.getInt(key + "_MibId", -1));
            e.mParameters.put("issue", mibId);
            // Posted on the default greenrobot EventBus.
            de.greenrobot.event.EventBus.getDefault().post(e);
            editor.remove(key + "_downloadID");
            editor.remove(key + "_MibId");
            this.bytesDone = 0;
            this.bytesTotal = 0;
        }
        if (state == 1 && (this.state == 2 || this.state == 3))
        {
            this.bytesDone = 0;
            this.bytesTotal = 0;
        }
        // apply writes in the background, while the in-memory state and listeners update at once.
        editor.apply();
        this.state = state;
        this.notifyListeners();
    }

    /**
     * Returns the byte counts, not the values given to setProgress.
     */
    public final Pair<Long, Long> getProgress()
    {
        return new Pair<Long, Long>(bytesDone, bytesTotal);
    }

    /**
     * Calls onDownloadStatus on the caller's thread and does not trigger refreshState.
     */
    public final void setProgress(int current, int max)
    {
        this.progressCurrent = current;
        this.progressMax = max;
        for (ProductDownloadListener listener : listeners)
        {
            listener.onDownloadStatus(progressCurrent, progressMax);
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor when Android unparcels them.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.price);
        dest.writeString(this.productIdentifier);
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeByte((byte)(this.entitled ? 1 : 0));
        dest.writeByte((byte)(this.favorite ? 1 : 0));
        dest.writeInt(this.mibId);
        dest.writeString(this.contentUrl);
        dest.writeString(this.coverUrl);
        dest.writeList(this.imageUrls);
        dest.writeByte((byte)(this.available ? 1 : 0));
        dest.writeByte((byte)(this.displayInIssuesGrid ? 1 : 0));
        dest.writeString(this.imageWidth);
        dest.writeString(this.imageHeight);
        // A null release date is written as -1.
        dest.writeLong(this.releaseDate != null ? this.releaseDate.getTime() : -1);
        dest.writeString(this.issueDirectory);
        dest.writeInt(this.state);
        dest.writeLong(this.bytesDone);
        dest.writeLong(this.bytesTotal);
    }



    /**
     * IssueRecord's mapping is tried first; only when it yields -1 are "issue" mapped to 0 and
     * "subscription" to 1. Any other string stays -1.
     */
    public static int parseType(String typeString)
    {
        int type = IssueRecord.typeFromString(typeString);
        if (type == -1 && typeString != null)
        {
            if (typeString.equals("issue"))
                type = 0;
            else if (typeString.equals("subscription"))
                type = 1;
        }
        return type;
    }

    @Override
    public String toString()
    {
        // Shows most fields under m-prefixed names; the byte counts and progress values are left
        // out.
        return "ProductInfo{" +
                "mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mPrice='" + price + '\'' +
                ", mPriceMicroUnits=" + priceMicroUnits +
                ", mCurrencyCode='" + currencyCode + '\'' +
                ", mProductIdentifier='" + productIdentifier + '\'' +
                ", mSubscriptionAPIProduct=" + subscriptionApiProduct +
                ", mId=" + id +
                ", mType=" + type +
                ", mEntitled=" + entitled +
                ", mMibId=" + mibId +
                ", mContentUrl='" + contentUrl + '\'' +
                ", mCoverUrl='" + coverUrl + '\'' +
                ", mImageUrls=" + imageUrls +
                ", mAvailable=" + available +
                ", mDisplayInIssuesGrid=" + displayInIssuesGrid +
                ", mImageWidth='" + imageWidth + '\'' +
                ", mImageHeight='" + imageHeight + '\'' +
                ", mReleaseDate=" + releaseDate +
                ", mIssueDirectory='" + issueDirectory + '\'' +
                ", mImported=" + imported +
                ", isFavorite=" + favorite +
                ", mState=" + state +
                '}';
    }

    /**
     * The cover is cached as a file named after the title in the external cache dir; an existing
     * file is reused, so a later cover change is not picked up. The Universal Image Loader memory
     * cache is tried first, then its disk cache.
     */
    public final Intent buildShareIntent(Context context)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        File imageFile = new File(context.getExternalCacheDir() + File.separator + title + "_cover.jpg");

        Bundle extras = new Bundle();

        if (!imageFile.exists()) {
            FileOutputStream fos = null;
            try {
                Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().get(coverUrl);
                if (bitmap == null)
                {
                    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    File file = imageLoader.getDiskCache().get(coverUrl);
                    // The disk cache can return a path whose file is absent, so existence is
                    // checked before decoding.
                    if (file.exists())
                    {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
                if (bitmap != null)
                {
                    // The cached bitmap is drawn onto a new bitmap of the same size and config,
                    // and that copy is saved as JPEG at quality 70.
                    Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(bmOverlay);
                    canvas.drawBitmap(bitmap, 0, 0,  null);
                    fos = new FileOutputStream(imageFile);
                    bmOverlay.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                }

            } catch (FileNotFoundException e) {
                // The type stays text/plain on failure, so the intent still shares text only.
                shareIntent.setType("text/plain");
            } finally{
                try {
                    if(fos!=null) {
                        fos.flush();
                        fos.close();
                    }
                }catch (IOException e) {
                    shareIntent.setType("text/plain");
                }
            }
        }

        // The image is attached only when the file exists, whether written just now or earlier;
        // the text is the title, a blank line, then the description.
        if (imageFile.exists())
            extras.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        extras.putString(Intent.EXTRA_TEXT, title + "\n\n" + description);
        // replaceExtras drops any extras already on the intent and uses this bundle.
        shareIntent.replaceExtras(extras);
        return shareIntent;
    }
}
