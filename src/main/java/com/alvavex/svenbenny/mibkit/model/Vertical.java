/*
 * Models one page: its ids, display flags, colors and size spec; portrait and landscape variants
 * of a tower holding blocks and of a deck holding slides of blocks; and keyed maps of blocks and
 * overlays. Content is filed with add and addDeckSlide, which route by layout state. It is read
 * back through getTower, getDeck and forEachBlockItem, which pick the landscape variant only for a
 * dual layout whose layoutMode is 2. Parceling writes every field in a fixed order that
 * readFromParcel mirrors, with each map carried as a Bundle behind a presence byte.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Set;

/**
 * 'Vertical' data model object.
 */
public class Vertical implements Parcelable
{
	/**
	 * Width and height are set only by setSizeSpec or by unparceling, and stay 0 until one of them
	 * runs.
	 */
	private int width;
	private int height;
	public String id;
	public String articleId;
	public String articlePart;
	public String mibVersion;
	public String pluginVersion;
	public boolean includeInIssuePreview;
	public boolean bookmarkDisabled;
	public boolean overlay;
	public URL url;
	public boolean sharing;
	public boolean towerAndDeck;
	public boolean dualLayout;
	public int orientation;
	public int backgroundColor;
	public int knockbackColor;
	public float knockbackAlpha;
	public int layoutMode;
	public String sizeSpec;
	public boolean hasKnockback;
	public boolean toc;
	public boolean towerFollowsDeck;
	public Tower portraitTower;
	public Deck portraitDeck;
	public Tower landscapeTower;
	public Deck landscapeDeck;
	public HashMap<String, Block> blocks;
	public HashMap<String, Block> overlays;

	/**
	 * Fields not assigned here keep Java defaults: dualLayout false, layoutMode 0, overlays null.
	 */
	public Vertical()
	{
		this.id = null;
		this.articleId = null;
		this.articlePart = null;
		this.includeInIssuePreview = false;
		this.bookmarkDisabled = false;
		this.overlay = false;
		this.url = null;
		this.sharing = false;
		this.towerAndDeck = false;
		this.orientation = 0;
		this.backgroundColor = 0;
		this.knockbackColor = 0;
		this.knockbackAlpha = 0.0f;
		this.hasKnockback = false;
		this.portraitTower = null;
		this.portraitDeck = null;
		this.landscapeTower = null;
		this.landscapeDeck = null;
		this.blocks = null;
	}

	public final Tower getTower()
	{
		// With dualLayout false the portrait tower is returned whatever layoutMode is. With
		// dualLayout true, layoutMode 2 selects landscape and any other value selects portrait.
		// The result is null if nothing was added to that variant.
		return dualLayout ? layoutMode == 2 ? landscapeTower : portraitTower : portraitTower;
	}

	public final Deck getDeck()
	{
		// Same selection rule as getTower, applied to decks.
		return dualLayout ? layoutMode == 2 ? landscapeDeck : portraitDeck : portraitDeck;
	}

	/**
	 * Splits on underscores and parses the second part as WIDTHxHEIGHT, so "p_800x600" gives width
	 * 800 and height 600. Later parts are ignored, and a spec with no second part leaves the size
	 * unchanged.
	 */
	public final void setSizeSpec(String value)
	{
		sizeSpec = value;
		if (sizeSpec != null && sizeSpec.length() > 0)
		{
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('_');
			splitter.setString(sizeSpec);
			int index = 0;
			for (String spec : splitter)
			{
				switch (index)
				{
					case 0: // first part is not used
						break;
					case 1: // size spec
						// A part without a number on each side of the x throws, either
						// NumberFormatException or ArrayIndexOutOfBoundsException.
						String[] parts = spec.split("x");
						width = Integer.valueOf(parts[0]);
						height = Integer.valueOf(parts[1]);
						break;
				}

				++index;
			}
		}
		else
		{
			// A null or empty spec falls back to 1024 by 768.
			width = 1024;
			height = 768;
		}
	}

	/**
	 * Towers are created on first use, so a vertical without blocks keeps null towers. State 2 of
	 * a dual layout goes to the landscape tower, every other state to the portrait one.
	 */
	public final void add(int state, Block block)
	{
		if (dualLayout && state == 2)
		{
			if (landscapeTower == null)
				landscapeTower = new Tower();
			landscapeTower.blocks.add(block);
		}
		else
		{
			if (portraitTower == null)
				portraitTower = new Tower();
			portraitTower.blocks.add(block);
		}
	}

	/**
	 * Decks are created lazily like towers, and filed by state the same way.
	 */
	public final void addDeckSlide(int state, Slide slide)
	{
		if (dualLayout && state == 2)
		{
			if (landscapeDeck == null)
				landscapeDeck = new Deck();
			landscapeDeck.slides.add(slide);
		}
		else
		{
			if (portraitDeck == null)
				portraitDeck = new Deck();
			portraitDeck.slides.add(slide);
		}
	}

	/**
	 * Visit all items in the page
	 *
	 * @param visitor the consumer of items
	 */
	public final void forEachBlockItem(BlockItemVisitor visitor)
	{
		// Deck items are visited before tower items, in insertion order of slides, blocks and
		// items. Only the variants chosen by getDeck and getTower are visited, so the other
		// orientation is skipped.
		Deck deck = getDeck();
		if (deck != null && !deck.slides.isEmpty())
		{
			for (Slide slide : deck.slides)
			{
				for (Block block : slide.blocks)
				{
					for (AbstractBlockItem blockItem : block.items)
					{
						visitor.visit(blockItem);
					}
				}
			}
		}

		Tower tower = getTower();
		if (tower != null && !tower.blocks.isEmpty())
		{
			for (Block block : tower.blocks)
			{
				for (AbstractBlockItem blockItem : block.items)
				{
					visitor.visit(blockItem);
				}
			}
		}
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(articleId);
		dest.writeString(articlePart);
		dest.writeByte(includeInIssuePreview ? (byte)1 : (byte)0);
		dest.writeByte(bookmarkDisabled ? (byte)1 : (byte)0);
		dest.writeByte(overlay ? (byte)1 : (byte)0);
		dest.writeByte(sharing ? (byte)1 : (byte)0);
		dest.writeByte(towerAndDeck ? (byte)1 : (byte)0);
		dest.writeByte(dualLayout ? (byte)1 : (byte)0);
		dest.writeByte(hasKnockback ? (byte)1 : (byte)0);
		// URL is Serializable, so it is written whole and readFromParcel casts it back.
		dest.writeSerializable(url);
		dest.writeInt(orientation);
		dest.writeInt(backgroundColor);
		dest.writeInt(knockbackColor);
		dest.writeFloat(knockbackAlpha);
		dest.writeInt(layoutMode);
		dest.writeString(sizeSpec);
		// Height is written before width, and readFromParcel reads them in that same order.
		dest.writeInt(height);
		dest.writeInt(width);
		// Any of the four may be null; readParcelable then returns null for it on the reading
		// side.
		dest.writeParcelable(portraitTower, flags);
		dest.writeParcelable(portraitDeck, flags);
		dest.writeParcelable(landscapeTower, flags);
		dest.writeParcelable(landscapeDeck, flags);

		// Each map is copied into a Bundle under its own keys, behind a presence byte. A null map
		// comes back as null and an empty map as an empty HashMap.
		Bundle bundle = null;
		Set<String> keys;
		if (blocks != null)
		{
			keys = blocks.keySet();
			bundle = new Bundle(blocks.size());
			for (String key : keys)
			{
				bundle.putParcelable(key, blocks.get(key));
			}
		}
		dest.writeByte(blocks != null ? (byte)1 : (byte)0);
		if (blocks != null)
		{
			dest.writeBundle(bundle);
		}

		if (overlays != null)
		{
			keys = overlays.keySet();
			bundle = new Bundle(overlays.size());
			for (String key : keys)
			{
				bundle.putParcelable(key, overlays.get(key));
			}
		}
		dest.writeByte(overlays != null ? (byte)1 : (byte)0);
		if (overlays != null)
		{
			dest.writeBundle(bundle);
		}
	}

	private Vertical(Parcel parcel)
	{
		readFromParcel(parcel);
	}

	/**
	 * Must read values in exactly the order writeToParcel writes them, since a mismatch shifts
	 * every later field.
	 */
	private void readFromParcel(Parcel parcel)
	{
		id = parcel.readString();
		articleId = parcel.readString();
		articlePart = parcel.readString();
		includeInIssuePreview = parcel.readByte() > 0;
		bookmarkDisabled = parcel.readByte() > 0;
		overlay = parcel.readByte() > 0;
		sharing = parcel.readByte() > 0;
		towerAndDeck = parcel.readByte() > 0;
		dualLayout = parcel.readByte() > 0;
		hasKnockback = parcel.readByte() > 0;
		url = (URL)parcel.readSerializable();
		orientation = parcel.readInt();
		backgroundColor = parcel.readInt();
		knockbackColor = parcel.readInt();
		knockbackAlpha = parcel.readFloat();
		layoutMode = parcel.readInt();
		sizeSpec = parcel.readString();
		height = parcel.readInt();
		width = parcel.readInt();
		portraitTower = parcel.readParcelable(Tower.class.getClassLoader());
		portraitDeck = parcel.readParcelable(Deck.class.getClassLoader());
		landscapeTower = parcel.readParcelable(Tower.class.getClassLoader());
		landscapeDeck = parcel.readParcelable(Deck.class.getClassLoader());

		Set<String> keys;
		boolean hasBlocks = parcel.readByte() > 0;
		if (hasBlocks)
		{
			blocks = new HashMap<>();
			// The Block class loader lets the Bundle rebuild its Block values when they are read.
			Bundle bundle = parcel.readBundle(Block.class.getClassLoader());
			keys = bundle.keySet();
			for (String key : keys)
			{
				blocks.put(key, bundle.getParcelable(key));
			}
		}

		boolean hasOverlays = parcel.readByte() > 0;
		if (hasOverlays)
		{
			overlays = new HashMap<>();
			Bundle bundle = parcel.readBundle(Block.class.getClassLoader());
			keys = bundle.keySet();
			for (String key : keys)
			{
				overlays.put(key, bundle.getParcelable(key));
			}
		}
	}

	public static final Creator<Vertical> CREATOR = new Creator<Vertical>()
	{
		@Override public Vertical createFromParcel(Parcel source)
		{
			return new Vertical(source);
		}

		@Override public Vertical[] newArray(int size)
		{
			return new Vertical[size];
		}
	};
}
