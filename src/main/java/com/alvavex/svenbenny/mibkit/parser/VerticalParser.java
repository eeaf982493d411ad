/*
 * Turns a vertical's XML file into model objects using android.sax element trees, with listeners
 * bound to fixed element paths under tower and deck. measureVertical makes a light pass that only
 * sums heights and collects the thumbnail and playlist media. parseVertical builds the full
 * Vertical: it resets the static state, sets scale and directories, binds listeners through
 * bindLayout for one layout or for both the vertical_v and vertical_h layouts, then runs parse.
 * All parse state lives in static fields: start callbacks create an item in a current field, and
 * end callbacks attach it to currentBlock, the open slideshow or the open slide, so callbacks rely
 * on SAX start/end order.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.net.Uri;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlTextBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.Transition;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class VerticalParser {
	
	/**
	 * Each current field holds an item whose start callback has run and whose end callback has
	 * not, so the end callback can still reach it.
	 */
	static ImageBlock	currentImage;
	static ClickableAreaBlock currentClickableArea;
	static MediaBlock	currentMedia;
	static HtmlBlock	currentHtml;
	static PopupInfo currentPopup;
	static SlideShowBlock currentSlideShow;
	static Slide		currentSlide;
	static HtmlTextBlock currentHtmlText;
	static Transition currentTransition;
	/**
	 * The block being filled; item end callbacks attach only while it is non-null, and a block
	 * inside a slideshow replaces it until that block ends.
	 */
	static Block currentBlock;
	/**
	 * Multiplier used by parseScaled; parseVertical sets it from scaleImages and maxImageScale,
	 * and measureVertical resets it to 1.
	 */
	static float		scale;
	/**
	 * assetDir is the root for shared assets; verticalDir is the vertical file's own directory,
	 * which resolves its local assets.
	 */
	static String		assetDir;
	static String		verticalDir;
	/**
	 * Copied into every clickable area that parseClickableArea creates.
	 */
	static String		baseUrl;
	/**
	 * When this is set before measureVertical, the first media element found supplies the
	 * thumbnail. The flag is then cleared, so later media elements are ignored. While parsing, a
	 * tower transition sets it until the next tower block takes the transition.
	 */
	static boolean 		extraFlag = false;
	/**
	 * Prefix for image sources, set in the root start callback of parseVertical and reset to null
	 * at the end of parseVertical.
	 */
	static String		imageBaseUrl = null;
	
	static boolean parseBoolean(String value){
		// Starts as true, so only "true", "false", "0" and null are decided explicitly: "1" or
		// "yes" stays true, while null and "0" give false.
		boolean res = true;
		
		if("true".equalsIgnoreCase(value)) res = true;
		else if ("false".equalsIgnoreCase(value)) res = false;
		else if(value == null) res = false;
		else if("0".equalsIgnoreCase(value)) res = false;
		
		return res;
		
	}

	static int parseInt(String value) {
		// Missing or non-numeric text gives 0; decimals are rejected by Integer.valueOf too, so
		// "1.5" also gives 0.
		int res = 0;
		if (value != null)
			try {
				res = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				// values that are not numbers count as 0
			}
		return res;
	}

	static int parseScaled(String value) {
		// The integer is parsed first and then scaled and rounded: with scale 1.5, "101" gives
		// 151.5, which rounds to 152. At scale 1 the multiply is skipped.
		return scale == 1 ? parseInt(value) : Math.round(parseInt(value)
				* scale);
	}
	
	/**
	 * Xml.parse needs Android's native Expat parser, which the Robolectric host lacks; a
	 * namespace-aware JAXP parser hands the android.sax handlers the same local names.
	 */
	static void parse(InputStream in, ContentHandler handler) throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			// Wrapped so callers deal only with IOException and SAXException.
			throw new SAXException(e);
		}
	}
	
	final static String ASSETS_DIR_SEGMENT = File.separator + "assets" +File.separator;
	final static String SHARED_ASSETS_SEGMENT = File.separator+"shared_assets"+File.separator;
	final static String VERTICALS_SEGMENT = File.separator+"verticals"+File.separator;
	
	private static Uri resolveAssetPath(String assetPath, boolean isShared){
		if (isShared)
			return Uri.parse("file://" + assetDir+SHARED_ASSETS_SEGMENT + assetPath);
		else
			return Uri.parse("file://" + verticalDir+ASSETS_DIR_SEGMENT + assetPath);
		
	}
	
	private static Uri resolveAssetUri (Uri uri, boolean isShared){
		// Same layout as resolveAssetPath, but it appends the Uri's string form rather than the
		// raw attribute text.
		if (isShared)
			return Uri.parse ("file://" + assetDir + SHARED_ASSETS_SEGMENT + uri);
		else
			return Uri.parse ("file://" + verticalDir + ASSETS_DIR_SEGMENT + uri);
		
	}
	
	// offset of the current block on its pinned edges, as (horizontal, vertical)
	static Pair<Integer, Integer> computePinOffset() {
		// Reads currentBlock, so it must be non-null when called.
		int offsetY = 0;
		int offsetX;
		// Horizontal: with no pin the full width is used; pin values 1 and 2 subtract marginLeft,
		// 3 subtracts marginRight, and 4 or any other value gives 0. For example, width 300,
		// marginLeft 20 and pinTo 1 give 280.
		if (currentBlock.pinTo != 0) {
			switch (currentBlock.pinTo) {
			case 1:
				offsetX = currentBlock.width - currentBlock.marginLeft;
				break;
			case 2:
				offsetX = currentBlock.width - currentBlock.marginLeft;
				break;
			case 3:
				offsetX = currentBlock.width - currentBlock.marginRight;
				break;
			case 4:
				offsetX = 0;
				break;
			default:
				offsetX = 0;
				break;
			}
		} else {
			offsetX = currentBlock.width;
		}
		// Vertical follows the same scheme: no vpin gives the full height, 5 and 6 subtract
		// marginTop, 7 subtracts marginBottom, and other values leave 0.
		if (currentBlock.vpinTo != 0) {
			switch (currentBlock.vpinTo) {
			case 5:
				offsetY = currentBlock.height - currentBlock.marginTop;
				break;
			case 6:
				offsetY = currentBlock.height - currentBlock.marginTop;
				break;
			case 7:
				offsetY = currentBlock.height - currentBlock.marginBottom;
				break;
			default:
				break;
			}
		} else {
			offsetY = currentBlock.height;
		}
		return new Pair<>(offsetX, offsetY);
	}
	
	// a block of its own for an image that becomes a slideshow page, sized by computePinOffset
	private static Block wrapImage(ImageBlock image) {
		// The size comes from currentBlock and not from the image, so every image wrapped while
		// one block is open gets the same page size.
		Block block = new Block();
		block.add(image);
		Pair<Integer, Integer> size = computePinOffset();
		block.width = size.first;
		block.height = size.second;
		return block;
	}
	
	private static ClickableAreaBlock parseClickableArea(Attributes attrs) {
		ClickableAreaBlock block = new ClickableAreaBlock();
		block.left = parseScaled(attrs.getValue("x"));
		block.top = parseScaled(attrs.getValue("y"));
		block.height = parseScaled(attrs.getValue("height"));
		block.width = parseScaled(attrs.getValue("width"));
		block.baseUrl = baseUrl;
		String url = attrs.getValue("url");
		if (url != null)
			block.setUri(Uri.parse(url));
		block.allowExternalBrowser = parseBoolean(attrs.getValue("allow-external-browser"));
		block.type = ClickableAreaBlock.parseType(attrs.getValue("type"));
		TriggerType trigger = ClickableAreaBlock.parseTrigger(attrs.getValue("trigger"));
		// A missing or unknown trigger falls back to Tap.
		block.trigger = trigger == null ? TriggerType.Tap : trigger;
		block.targetId = attrs.getValue("id");
		return block;
	}
	
	private static PopupInfo parsePopup(Block block, Attributes attrs) {
		PopupInfo info = new PopupInfo();
		info.style = PopupInfo.parseStyle(attrs.getValue("type"));
		info.animation = PopupInfo.parseAnimation(attrs.getValue("transition"));
		// These flags go through parseBoolean, so a missing attribute gives false.
		info.center = parseBoolean(attrs.getValue("center"));
		info.closeBox = parseBoolean(attrs.getValue("close-box"));
		info.initiallyVisible = parseBoolean(attrs.getValue("initially-visible"));
		info.radioGroup = attrs.getValue("radio-group");
		info.url = attrs.getValue("url");
		return info;
	}
	
	private static void parseVerticalAttributes(Vertical vertical, Attributes attrs) {
		vertical.id = attrs.getValue("vertical-id");
		vertical.articleId = attrs.getValue("article-id");
		vertical.articlePart = attrs.getValue("article-part");
		// Boolean.valueOf is true only for "true", ignoring case, unlike parseBoolean, which also
		// treats other unknown text as true.
		vertical.includeInIssuePreview = Boolean.valueOf(attrs.getValue("include-in-issue-preview"));
		vertical.mibVersion = attrs.getValue("mib-version");
		vertical.pluginVersion = attrs.getValue("plugin-version");
		vertical.bookmarkDisabled = Boolean.valueOf(attrs.getValue("bookmark-disabled"));
		vertical.overlay = Boolean.valueOf(attrs.getValue("overlay"));
		String orientation = attrs.getValue("orientation");
		// Null or "auto" gives 0, "landscape" gives 2 and "portrait" gives 1; any other text
		// leaves orientation as it was.
		if (orientation != null && !orientation.equalsIgnoreCase("auto")) {
			if (orientation.equalsIgnoreCase("landscape"))
				vertical.orientation = 2;
			else if (orientation.equalsIgnoreCase("portrait"))
				vertical.orientation = 1;
		} else {
			vertical.orientation = 0;
		}
		vertical.sharing = Boolean.valueOf(attrs.getValue("sharing"));
		try {
			// A missing or malformed sharing URL leaves url null.
			vertical.url = new URL(attrs.getValue("sharing-url"));
		} catch (MalformedURLException e) {
			vertical.url = null;
		}
		vertical.toc = Boolean.valueOf(attrs.getValue("toc"));
		vertical.setSizeSpec(attrs.getValue("device"));
		// A missing attribute leaves tower-and-deck disabled.
		vertical.towerAndDeck = parseBoolean(attrs.getValue("tower-and-deck"));
		vertical.towerFollowsDeck = parseBoolean(attrs.getValue("tower-follows-deck"));
		vertical.backgroundColor = MIBUtils.parseColor(attrs.getValue("background-color-rgb"));
		String knockbackColor = attrs.getValue("knockback-color-rgb");
		vertical.knockbackColor = MIBUtils.parseColor(knockbackColor);
		String knockbackAlpha = attrs.getValue("knockback-alpha");
		// Float.parseFloat is not guarded here, so a non-numeric alpha throws out of the root
		// start callback.
		vertical.knockbackAlpha = knockbackAlpha != null ? Float.parseFloat(knockbackAlpha) : 0.0f;
		// Knockback counts only when both the alpha and the color attribute are present.
		vertical.hasKnockback = knockbackAlpha != null && knockbackColor != null;
	}
	
	private static ImageBlock parseImage(Vertical vertical, Attributes attrs) {
		ImageBlock block = new ImageBlock();
		// The image base URL is applied before the scheme test; a result with no scheme is
		// resolved as an asset, and any scheme is kept as it is.
		Uri uri = Uri.parse(MIBUtils.prependBaseUrl(attrs.getValue("src"), imageBaseUrl));
		block.setUri(uri.getScheme() == null
				? resolveAssetUri(uri, parseBoolean(attrs.getValue("shared-asset"))) : uri);
		block.type = ImageBlock.parseType(attrs.getValue("type"));
		block.animationCount = parseInt(attrs.getValue("animation-count"));
		block.left = parseScaled(attrs.getValue("x"));
		block.top = parseScaled(attrs.getValue("y"));
		block.height = parseScaled(attrs.getValue("height"));
		block.width = parseScaled(attrs.getValue("width"));
		return block;
	}
	
	private static SlideShowBlock parseSlideShow(Attributes attrs) {
		SlideShowBlock block = new SlideShowBlock();
		block.showIndicator = parseBoolean(attrs.getValue("show-page-indicator"));
		block.userCanScroll = parseBoolean(attrs.getValue("user-scrollable"));
		block.autoPlay = parseBoolean(attrs.getValue("auto-play"));
		block.autoPlayInterval = parseInt(attrs.getValue("auto-play-interval"));
		block.transitionType = SlideShowBlock.parseTransition(attrs.getValue("transition"));
		block.loop = parseBoolean(attrs.getValue("looping"));
		// A missing duration stays -1, which createView reads as unset.
		block.scrollDuration = attrs.getValue("transition-duration") == null ? -1 : parseInt(attrs.getValue("transition-duration"));
		return block;
	}
	
	private static HtmlTextBlock parseHtmlText(Attributes attrs) {
		HtmlTextBlock block = new HtmlTextBlock();
		// Html text sources are always resolved as asset paths, whatever scheme they have.
		block.setUri(resolveAssetPath(attrs.getValue("src"), parseBoolean(attrs.getValue("shared-asset"))));
		return block;
	}
	
	private static MediaBlock parseMedia(Vertical vertical, Attributes attrs) {
		Uri uri = Uri.parse(attrs.getValue("src"));
		String scheme = uri.getScheme();
		// only http(s) sources are used as they are, everything else is a local asset
		Uri mediaUri = scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
				? resolveAssetUri(uri, parseBoolean(attrs.getValue("shared-asset"))) : uri;
		MediaBlock block = new MediaBlock();
		block.setUri(mediaUri);
		block.mediaType = MediaBlock.parseMediaType(attrs.getValue("mediatype"));
		block.mediaId = attrs.getValue("mediaid");
		block.autoplayMode = parseInt(attrs.getValue("auto-start"));
		// Auto-start value 2 is stored as 1, so later code sees only the other values and 1.
		if (block.autoplayMode == 2)
			block.autoplayMode = 1;
		block.hideMediaAtEnd = parseBoolean(attrs.getValue("hide-media-at-end"));
		block.repeatMediaAtEnd = parseBoolean(attrs.getValue("repeat-media-at-end"));
		block.addToPlaylist = parseBoolean(attrs.getValue("add-to-playlist"));
		block.restartOnToggle = parseBoolean(attrs.getValue("restart-on-toggle"));
		block.left = parseScaled(attrs.getValue("x"));
		block.top = parseScaled(attrs.getValue("y"));
		block.width = parseScaled(attrs.getValue("width"));
		block.height = parseScaled(attrs.getValue("height"));
		return block;
	}
	
	private static HtmlBlock parseHtml(Vertical vertical, Attributes attrs) {
		HtmlBlock block = new HtmlBlock();
		String src = attrs.getValue("src");
		Uri uri = Uri.parse(src);
		String scheme = uri.getScheme();
		// The raw src string, not the parsed Uri, is appended for asset paths.
		block.setUri(scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
				? resolveAssetPath(src, parseBoolean(attrs.getValue("shared-asset"))) : uri);
		block.resizeOnRotate = parseBoolean(attrs.getValue("resize-on-rotate"));
		block.scalesPageToFit = parseBoolean(attrs.getValue("scales-page-to-fit"));
		block.transparent = parseInt(attrs.getValue("transparent"));
		return block;
	}
	
	private static Transition parseTransition(Attributes attrs) {
		int easing = 0;
		Transition transition = new Transition();
		String effectValue = attrs.getValue("effect");
		int effect;
		// "push" gives 0, "fade" gives 1, and a missing or unknown effect gives -1.
		if (effectValue != null) {
			if (effectValue.equalsIgnoreCase("push"))
				effect = 0;
			else if (effectValue.equalsIgnoreCase("fade"))
				effect = 1;
			else
				effect = -1;
		} else {
			effect = -1;
		}
		transition.effect = effect;
		String easingValue = attrs.getValue("easing");
		// "linear" keeps the initial 0, the three ease values give 1 to 3, and a missing or
		// unknown easing gives -1.
		if (easingValue != null) {
			if (!easingValue.equalsIgnoreCase("linear")) {
				if (easingValue.equalsIgnoreCase("ease-in"))
					easing = 1;
				else if (easingValue.equalsIgnoreCase("ease-out"))
					easing = 2;
				else if (easingValue.equalsIgnoreCase("ease-inout"))
					easing = 3;
				else
					easing = -1;
			}
		} else {
			easing = -1;
		}
		transition.easing = easing;
		transition.toSlide = attrs.getValue("to-slide");
		return transition;
	}
	
	private static Block parseBlock(Vertical vertical, Attributes attrs) {
		Block block = new Block();
		block.id = attrs.getValue("id");
		block.type = Block.parseType(attrs.getValue("type"));
		block.height = parseScaled(attrs.getValue("height"));
		block.width = parseScaled(attrs.getValue("width"));
		// absoluteTop is written only when hang is present, so otherwise it keeps the Block
		// default.
		if (attrs.getValue("hang") != null)
			block.absoluteTop = parseScaled(attrs.getValue("hang"));
		int marginLeft = parseScaled(attrs.getValue("margin-left"));
		int marginTop = parseScaled(attrs.getValue("margin-top"));
		int marginRight = parseScaled(attrs.getValue("margin-right"));
		int marginBottom = parseScaled(attrs.getValue("margin-bottom"));
		block.marginLeft = marginLeft;
		block.marginTop = marginTop;
		block.marginRight = marginRight;
		block.marginBottom = marginBottom;
		block.snap = Block.parseSnap(attrs.getValue("snap"));
		block.pinTo = Block.parsePinTo(attrs.getValue("pin-to"));
		block.vpinTo = Block.parsePinTo(attrs.getValue("vpin-to"));
		block.pinningEdge = Block.parsePinningEdge(attrs.getValue("pinning-edge"));
		block.vpinningEdge = Block.parsePinningEdge(attrs.getValue("vpinning-edge"));
		block.backgroundColor = MIBUtils.parseColor(attrs.getValue("background-color-rgb"));
		// Without max-zoom the block is unzoomable at 1.0; non-numeric text throws from
		// Float.parseFloat.
		block.maxZoom = attrs.getValue("max-zoom") != null ? Float.parseFloat(attrs.getValue("max-zoom")) : 1.0f;
		block.pagedContent = parseBoolean(attrs.getValue("paged-content"));
		// Content size defaults to the size inside the margins: width 400 with margins 20 and 30
		// gives a content width of 350.
		int innerWidth = block.width - (block.marginLeft + block.marginRight);
		block.contentWidth = attrs.getValue("content-width") != null
				? parseScaled(attrs.getValue("content-width")) : innerWidth;
		int innerHeight = block.height - (block.marginTop + block.marginBottom);
		block.contentHeight = attrs.getValue("content-height") != null
				? parseScaled(attrs.getValue("content-height")) : innerHeight;
		block.initialX = parseScaled(attrs.getValue("initial-x"));
		block.initialY = parseScaled(attrs.getValue("initial-y"));
		int initialWidth = block.width - (block.marginLeft + block.marginRight);
		int initialHeight = block.height - (block.marginTop + block.marginBottom);
		// Only zoomable blocks read initial-width and initial-height, and a missing value there
		// gives 0 rather than the inner size.
		if (block.maxZoom > 1.0f) {
			initialWidth = parseScaled(attrs.getValue("initial-width"));
			initialHeight = parseScaled(attrs.getValue("initial-height"));
		}
		block.initialWidth = initialWidth;
		block.initialHeight = initialHeight;
		// This final assignment decides the color: parseColorWithAlpha is used only when both rgb
		// and alpha are given.
		if (attrs.getValue("background-color-rgb") != null && attrs.getValue("background-alpha") != null)
			block.backgroundColor = MIBUtils.parseColorWithAlpha(attrs.getValue("background-alpha"),
					attrs.getValue("background-color-rgb"));
		else
			block.backgroundColor = MIBUtils.parseColor(attrs.getValue("background-color-rgb"));
		if (attrs.getValue("slideshow-offset-x") != null)
			block.slideshowOffsetX = parseScaled(attrs.getValue("slideshow-offset-x"));
		if (attrs.getValue("slideshow-offset-y") != null)
			block.slideshowOffsetY = parseScaled(attrs.getValue("slideshow-offset-y"));
		return block;
	}
	
	private static Slide parseSlide(Attributes attrs) {
		Slide slide = new Slide();
		slide.id = attrs.getValue("slide-id");
		slide.height = parseScaled(attrs.getValue("height"));
		if (attrs.getValue("background-color-rgb") != null && attrs.getValue("background-alpha") != null)
			slide.backgroundColor = MIBUtils.parseColorWithAlpha(attrs.getValue("background-alpha"),
					attrs.getValue("background-color-rgb"));
		else
			slide.backgroundColor = MIBUtils.parseColor(attrs.getValue("background-color-rgb"));
		slide.syncSlideId = attrs.getValue("sync-slide-id");
		return slide;
	}
	
	/**
	 * Returns null when the file cannot be read; SAXException from the parse propagates.
	 */
	public static VerticalMeasure measureVertical(String filePath, int layoutMode) throws SAXException{
		final ArrayList<Float> towerHeights = new ArrayList<Float>();
		final ArrayList<Float> deckHeights = new ArrayList<Float>();
		final VerticalMeasure vMeasure = new VerticalMeasure();
		// heights are measured in the file's own units, whatever scale the last parseVertical set
		scale = 1.0f;
		
		RootElement root = new RootElement("vertical");
		final Vertical vertical = new Vertical();
		
		
		root.setStartElementListener(new StartElementListener () {
			@Override
			public void start(Attributes attrs) {
				parseVerticalAttributes(vertical, attrs);
				vMeasure.verticalId = vertical.id;
			}
		});
		final Element layout;
		// In a dual-layout file only one layout is measured: layout mode 2 picks vertical_h, and
		// any other mode picks vertical_v.
		if (isDualLayout(filePath)) {
			// 2 is landscape
			if (layoutMode == 2)
				layout = root.getChild("vertical_h");
			else
				layout = root.getChild("vertical_v");
		} else
			layout = root;
		
		
		// filePath must contain '/', or substring(0, -1) throws.
		final String curDir = filePath.substring(0,filePath.lastIndexOf('/'));
		
		final StartElementListener mediaStartListener = new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				// The caller sets extraFlag to ask for a thumbnail, which is taken from the first
				// media element reached.
				if (extraFlag){
	
					vMeasure.thumbUri = Uri.parse("file://" + curDir + ASSETS_DIR_SEGMENT + attrs.getValue("src"));
					
					extraFlag = false;
				}
				// Media that joins the playlist is collected; the list stays null when none does.
				if (parseBoolean(attrs.getValue("add-to-playlist"))) {
					if (vMeasure.playlist == null)
						vMeasure.playlist = new ArrayList<PlaylistItem>();
					Uri uri = Uri.parse(attrs.getValue("src"));
					String scheme = uri.getScheme();
					// Sources that are not http(s) are local assets of this vertical
					if (scheme == null || !"http".equals(scheme) && !"https".equals(scheme))
						uri = Uri.parse("file://" + curDir + ASSETS_DIR_SEGMENT + uri);
					PlaylistItem item = new PlaylistItem();
					item.uri = uri;
					item.repeatAtEnd = parseBoolean(attrs.getValue("repeat-media-at-end"));
					vMeasure.playlist.add(item);
				}
			}
		};
		
		// Listeners sit only on media directly inside tower blocks and deck slide blocks, so media
		// inside slideshows is not measured.
		Element towerBlock = layout.getChild("tower").getChild("block");
		towerBlock.getChild("media").setStartElementListener(mediaStartListener);
		towerBlock.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				// Heights are divided by 100 and summed after the parse; tower blocks 300 and 250
				// give 5.5.
				towerHeights.add(parseScaled(attrs.getValue("height")) / 100f);
				
			}
		});
		
		
		
		Element deckSlide = layout.getChild("deck").getChild("slide");
		deckSlide.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				deckHeights.add(parseScaled(attrs.getValue("height")) / 100f);
				
			}
		});
		Element deckBlock = deckSlide.getChild("block");
		deckBlock.getChild("media").setStartElementListener(mediaStartListener);
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
			parse(in, root.getContentHandler());
			
			float towerHeight = 0;
			for (Float val : towerHeights)
				towerHeight += val.floatValue();
			float deckHeight = 0;
			for (Float val : deckHeights)
				deckHeight += val.floatValue();
			
			// The taller column wins: a tower total of 5.5 against a deck total of 4.0 gives 5.5.
			vMeasure.height = Math.max(towerHeight, deckHeight);
		} catch (IOException e) {
			return null;
		} finally {
			MIBUtils.closeQuietly(in);
		}
		
		
		
		return vMeasure;
		
	}
	
	/**
	 * Reads the whole file as text and reports dual only when both names appear somewhere in it; a
	 * read failure is printed and leaves the flags as found so far.
	 */
	private static boolean isDualLayout(String filePath) {
		boolean hasVertical_v = false;
		boolean hasVertical_h = false;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(filePath));
			StringBuffer buffer = new StringBuffer();
			byte[] tmpBuffer = new byte[8192];

			while (in.read(tmpBuffer) != -1) {
				String tmpStr = new String(tmpBuffer);
				buffer.append(tmpStr);
			}

			// The test is > 0, so a match at the very first character would not count.
			if (buffer.indexOf("vertical_v") > 0)
				hasVertical_v = true;

			if (buffer.indexOf("vertical_h") > 0)
				hasVertical_h = true;

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();

				} catch (IOException e) {

					e.printStackTrace();
				}
		}

		return (hasVertical_v && hasVertical_h);
	}

	/**
	 * Returns null when the file cannot be read; SAXException propagates.
	 */
	public static Vertical parseVertical(String filePath, int layoutMode, 
			boolean scaleImages, float maxImageScale, String newAssetDir, String newBaseUrl) throws SAXException {
		// The layout state passed to vertical.add and addDeckSlide: 0 for a single layout, 1 for
		// vertical_v and 2 for vertical_h.
		int state = 0;
		currentBlock = null;
		currentImage = null;
		currentClickableArea = null;
		currentMedia = null;
		currentHtml= null;
		currentPopup= null;
		currentSlide = null;
		currentSlideShow = null;
		currentTransition = null;
		// With scaleImages false, every scaled attribute is read unchanged.
		scale = (scaleImages == false ? 1.0f : maxImageScale);
		assetDir = newAssetDir;
		// filePath must contain '/', for the same substring reason as in measureVertical.
		verticalDir = filePath.substring(0,filePath.lastIndexOf('/'));
		baseUrl = newBaseUrl;
		
		final Vertical vertical = new Vertical();

		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
			
			final HashMap<String, Block> tmpBlocks =new HashMap<String, Block>();
			final HashMap<String, Block> tmpOverlays =new HashMap<String, Block>();
			
			RootElement root = new RootElement("vertical");
			root.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attrs) {
					parseVerticalAttributes(vertical, attrs);
					// Runs after the attribute fill, which supplies the size spec and version used here.
					imageBaseUrl = MIBUtils.getSharedDirectory(vertical.sizeSpec, vertical.mibVersion);
				}
			});
			// isDualLayout opens the file separately, so the stream 'in' is still unread when
			// parse begins.
			vertical.dualLayout = isDualLayout(filePath);
			vertical.layoutMode = layoutMode;
			final Element layout0;
			final Element layout1;
			if (vertical.dualLayout) {
				
				DebugLog.log("VerticalParser", "Vertical is dual layout");
				
				layout0 = root.getChild("vertical_v");
				layout1 = root.getChild("vertical_h");
				state = 1;
			} else {
				layout0 = root;
				layout1 = null;
			}
			
			
			
			// Listeners must be bound before parse, since android.sax dispatches only to elements
			// registered up front; both layouts share the same two maps.
			bindLayout(vertical, layout0, tmpBlocks, tmpOverlays, state);
			if (layout1 != null)
				bindLayout(vertical, layout1, tmpBlocks, tmpOverlays, 2);
			
			parse(in, root.getContentHandler());
			
			// Blocks are keyed by block id, overlays by media id. A later block with the same key
			// replaces an earlier one.
			vertical.blocks = tmpBlocks;
			vertical.overlays =tmpOverlays;
			
		} catch (IOException e) {
			return null;
		} finally {
			MIBUtils.closeQuietly(in);
		}
		
		imageBaseUrl = null;

		return vertical;
	}

	/**
	 * Binds the same item listeners at four block paths: tower blocks, deck slide blocks and the
	 * blocks inside each of their slideshows. Slideshow blocks get no nested slideshow path, so
	 * slideshows nest only one level.
	 */
	private static void bindLayout(final Vertical vertical, Element layout, final HashMap<String, Block> tmpBlocks, 
			final HashMap<String, Block> tmpOverlays, final int state){
		final ElementListener imageStartListener = new ElementListener() {
			@Override
			public void start(Attributes attrs) {
				currentImage = parseImage(vertical, attrs);
			}
			@Override
			public void end() {
				// Inside a slideshow's own block, currentBlock is that inner block, so the image
				// normally goes straight into it.
				if (currentBlock != null) {
					// An image in a block that holds a slideshow becomes a page of that slideshow
					for (AbstractBlockItem item : currentBlock.items) {
						if (SlideShowBlock.class.isInstance(item)) {
							((SlideShowBlock) item).addBlock(wrapImage(currentImage));
							return;
						}
					}
					currentBlock.add(currentImage);
				}
			}
		};
		
		final ElementListener clickableAreaStartListener = new ElementListener() {
			
			@Override
			public void start(Attributes attrs) {
				currentClickableArea = parseClickableArea(attrs);
			}
			@Override
			public void end() {
				if (currentBlock != null)
					currentBlock.add(currentClickableArea);
			}
		};
		
		final ElementListener mediaStartListener = new ElementListener() {
			@Override
			public void start(Attributes attrs) {
				currentMedia = parseMedia(vertical, attrs);
			}
			// A block that contains media is also recorded as an overlay, keyed by the media id.
			@Override
			public void end() {
				if (currentBlock != null) {
					currentBlock.add(currentMedia);
					// HashMap accepts a null key, so every media element without a media id lands
					// under one null entry.
					tmpOverlays.put(currentMedia.mediaId, currentBlock);
				}
			}
		};
		
		final ElementListener htmlStartListener = new ElementListener() {
			@Override
			public void start(Attributes attrs) {
				currentHtml = parseHtml(vertical, attrs);
			}
			@Override
			public void end() {
				if (currentBlock != null)
					currentBlock.add(currentHtml);
			}
		};
		
		final ElementListener popupStartListener = new ElementListener(){
			@Override
			public void start(Attributes attrs) {
				currentPopup = parsePopup(currentBlock, attrs);
				
			}
	
			// A block is entered in tmpBlocks only when it contains a popup. The popup shows the
			// source of the block's last image.
			@Override
			public void end() {
				if (currentBlock != null) {
					currentBlock.popup = currentPopup;
					// Popups in slideshow blocks are recorded under the inner block's id.
					tmpBlocks.put(currentBlock.id, currentBlock);
					// Each image overwrites imageUrl, so the last one wins; with no image,
					// imageUrl keeps its value.
					for (AbstractBlockItem item : currentBlock.items) {
						if (item instanceof ImageBlock)
							currentPopup.imageUrl = item.getUri().toString();
					}
				}
			}
	    	
	    };
		
		 final ElementListener slideShowListener = new ElementListener() {
				@Override
				public void start(Attributes attrs) {
					// Added at start, so an image ending later in the same block finds the
					// slideshow and becomes a page through wrapImage.
					currentSlideShow = parseSlideShow(attrs);
					if (currentBlock != null)
						currentBlock.add(currentSlideShow);
				}
				// Images the block held before the slideshow are moved into it, each as a page of its
				// own after the slideshow's blocks.
				@Override
				public void end() {
					if (currentBlock != null) {
						ArrayList<AbstractBlockItem> images = new ArrayList<AbstractBlockItem>();
						for (AbstractBlockItem item : currentBlock.items) {
							if (ImageBlock.class.isInstance(item))
								images.add(item);
						}
						for (AbstractBlockItem image : images)
							currentSlideShow.addBlock(wrapImage((ImageBlock) image));
						// Pages end up ordered as the slideshow's own blocks, then images from
						// before the slideshow, then images after it.
						currentBlock.items.removeAll(images);
					}
					// Cleared so slideshow blocks outside any slideshow are not added to it.
					currentSlideShow = null;
				}
			};
			
			final ElementListener htmlTextStartListener = new ElementListener() {
				@Override
				public void start(Attributes attrs) {
					currentHtmlText = parseHtmlText(attrs);
				}
				@Override
				public void end() {
					if (currentBlock != null)
						currentBlock.add(currentHtmlText);
				}
			};
			
			final Element tower = layout.getChild("tower");
			
			final Element towerBlock = tower.getChild("block");
			
			final Element towerTransition = tower.getChild("transition");
			
			towerBlock.setElementListener(new ElementListener() {
				@Override
				public void start(Attributes attrs) {
					currentBlock = parseBlock(vertical, attrs);
					
				}
				@Override
				public void end() {
					// A transition is consumed by the next tower block to end, and only if that
					// block's index is still -1.
					if (extraFlag && currentBlock.index == -1) {
						currentBlock.transition = currentTransition;
						extraFlag = false;
					}
					vertical.add(state, currentBlock);
					// Cleared so items outside a block are not attached to a finished block.
					currentBlock = null;
				}
				
			});
			
			// blocks inside a slideshow belong to the slideshow; the enclosing block is restored afterwards
			final ElementListener slideShowBlockListener = new ElementListener() {
				// One field per listener instance, which is enough because slideshow blocks cannot
				// nest.
				private Block parentBlock;
				
				@Override
				public void start(Attributes attrs) {
					parentBlock = currentBlock;
					currentBlock = parseBlock(vertical, attrs);
				}
				@Override
				public void end() {
					// Blocks are added only while a slideshow is open; otherwise the parsed block
					// is dropped.
					if (currentSlideShow != null)
						currentSlideShow.addBlock(currentBlock);
					currentBlock = parentBlock;
				}
			};
			
			final Element towerImg = towerBlock.getChild("img");
			final Element towerClickableArea = towerBlock.getChild("clickable_area");
			final Element towerMedia = towerBlock.getChild("media");
			final Element towerHtml = towerBlock.getChild("html");
			final Element towerPopup = towerBlock.getChild("popup");
			final Element towerSlideShow = towerBlock.getChild("slideshow");
			final Element towerHtmlText = towerBlock.getChild("htmltext");
			towerImg.setElementListener(imageStartListener);
			towerClickableArea.setElementListener(clickableAreaStartListener);
			towerMedia.setElementListener(mediaStartListener);
			towerHtml.setElementListener(htmlStartListener);
			towerPopup.setElementListener(popupStartListener);
			towerSlideShow.setElementListener(slideShowListener);
			towerHtmlText.setElementListener(htmlTextStartListener);
			
			final Element towerSlideShowBlock = towerSlideShow.getChild("block");
			towerSlideShowBlock.setElementListener(slideShowBlockListener);
			
			final Element towerSlideShowBlockImg = towerSlideShowBlock.getChild("img");
			final Element towerSlideShowBlockClickableArea = towerSlideShowBlock.getChild("clickable_area");
			final Element towerSlideShowBlockMedia = towerSlideShowBlock.getChild("media");
			final Element towerSlideShowBlockHtml = towerSlideShowBlock.getChild("html");
			final Element towerSlideShowBlockPopup = towerSlideShowBlock.getChild("popup");
			final Element towerSlideShowBlockHtmlText = towerSlideShowBlock.getChild("htmltext");
			towerSlideShowBlockImg.setElementListener(imageStartListener);
			towerSlideShowBlockClickableArea.setElementListener(clickableAreaStartListener);
			towerSlideShowBlockMedia.setElementListener(mediaStartListener);
			towerSlideShowBlockHtml.setElementListener(htmlStartListener);
			towerSlideShowBlockPopup.setElementListener(popupStartListener);
			towerSlideShowBlockHtmlText.setElementListener(htmlTextStartListener);
			
			towerTransition.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attrs) {
					currentTransition = parseTransition(attrs);
					// the next tower block picks it up
					extraFlag = true;
				}
			});
							
			final Element deckSlide =layout.getChild("deck").getChild("slide");
			deckSlide.setElementListener(new ElementListener() {
				
				@Override
				public void start(Attributes attrs) {
					currentSlide = parseSlide(attrs);
					
				}
				
				@Override
				public void end() {
					// Slides are added in document order under the layout's state.
					vertical.addDeckSlide(state,currentSlide);
					currentSlide = null;
				}
			});
			
			Element deckSlideBlock =deckSlide.getChild("block");
			deckSlideBlock.setElementListener(new ElementListener() {
				
				@Override
				public void start(Attributes attrs) {
					currentBlock = parseBlock(vertical, attrs);
					
				}
				@Override
				public void end() {
					// A deck block outside any slide is parsed but not kept.
					if (currentSlide != null)
						currentSlide.add(currentBlock);
					currentBlock=null;
				}
			});
			
			final Element deckSlideBlockImg = deckSlideBlock.getChild("img");
			final Element deckSlideBlockClickableArea = deckSlideBlock.getChild("clickable_area");
			final Element deckSlideBlockMedia = deckSlideBlock.getChild("media");
			final Element deckSlideBlockHtml = deckSlideBlock.getChild("html");
			final Element deckSlideBlockPopup = deckSlideBlock.getChild("popup");
			final Element deckSlideBlockSlideShow = deckSlideBlock.getChild("slideshow");
			final Element deckSlideBlockHtmlText = deckSlideBlock.getChild("htmltext");
			deckSlideBlockImg.setElementListener(imageStartListener);
			deckSlideBlockClickableArea.setElementListener(clickableAreaStartListener);
			deckSlideBlockMedia.setElementListener(mediaStartListener);
			deckSlideBlockHtml.setElementListener(htmlStartListener);
			deckSlideBlockPopup.setElementListener(popupStartListener);
			deckSlideBlockSlideShow.setElementListener(slideShowListener);
			deckSlideBlockHtmlText.setElementListener(htmlTextStartListener);
			
			// Deck slideshows take the same item listeners as tower slideshows, so the two paths
			// parse alike.
			final Element deckSlideBlockSlideShowBlock = deckSlideBlockSlideShow.getChild("block");
			deckSlideBlockSlideShowBlock.setElementListener(slideShowBlockListener);
			
			final Element deckSlideBlockSlideShowBlockImg = deckSlideBlockSlideShowBlock.getChild("img");
			final Element deckSlideBlockSlideShowBlockClickableArea = deckSlideBlockSlideShowBlock.getChild("clickable_area");
			final Element deckSlideBlockSlideShowBlockMedia = deckSlideBlockSlideShowBlock.getChild("media");
			final Element deckSlideBlockSlideShowBlockHtml = deckSlideBlockSlideShowBlock.getChild("html");
			final Element deckSlideBlockSlideShowBlockPopup = deckSlideBlockSlideShowBlock.getChild("popup");
			final Element deckSlideBlockSlideShowBlockHtmlText = deckSlideBlockSlideShowBlock.getChild("htmltext");
			deckSlideBlockSlideShowBlockImg.setElementListener(imageStartListener);
			deckSlideBlockSlideShowBlockClickableArea.setElementListener(clickableAreaStartListener);
			deckSlideBlockSlideShowBlockMedia.setElementListener(mediaStartListener);
			deckSlideBlockSlideShowBlockHtml.setElementListener(htmlStartListener);
			deckSlideBlockSlideShowBlockPopup.setElementListener(popupStartListener);
			deckSlideBlockSlideShowBlockHtmlText.setElementListener(htmlTextStartListener);
	}
	

}
