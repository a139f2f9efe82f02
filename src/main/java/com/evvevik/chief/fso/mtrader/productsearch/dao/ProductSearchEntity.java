package com.evvevik.chief.fso.mtrader.productsearch.dao;

import android.os.Parcel;
import android.os.Parcelable;

import app.trade.protocol.code.ExchangeType;

import java.io.Serializable;

/**
 * Representation of a directory item.
 */
public class ProductSearchEntity implements Parcelable, Serializable {
	/** The exchange. */
	protected ExchangeType exchange = null;

	/** The market symbol. */
	protected String marketSymbol = "";

	/** The level. */
	protected int level;

	/** The relative index. */
	protected int relativeIndex;

	/**
	 * Callers update this through setDirectChildSize. hasChild is a separate flag and is not
	 * derived from this count.
	 */
	protected int directChildSize = 0;

	/**
	 * This default applies only to the no-arg constructor; the other constructors take the value
	 * from the caller or the parcel.
	 */
	protected int underlyingType = 1002;

	/** Whether this is a local index. */
	protected boolean isLocalIndex;

	/** The has child. */
	protected boolean hasChild;

	/** The is opened. */
	protected boolean isOpened;

	/**
	 * Returns depth of given item.
	 * 
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Returns the relative exchange.
	 * 
	 * @return the exchange
	 */
	public ExchangeType getExchange() {
		return exchange;
	}

	/**
	 * Returns the market symbol.
	 * 
	 * @return the marketSymbol
	 */
	public String getMarketSymbol() {
		return marketSymbol;
	}

	/**
	 * Returns the direct child size.
	 * 
	 * @return the directChildSize
	 */
	public int getDirectChildSize() {
		return directChildSize;
	}

	public int getUnderlyingType() {
		return underlyingType;
	}

	/**
	 * Returns true if item has direct children.
	 * 
	 * @return true, if it has children
	 */
	public boolean hasChild() {
		return hasChild;
	}

	/**
	 * Sets the isOpened (expansion) status.
	 * 
	 * @param isOpened
	 *            the isOpened to set
	 */
	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	/**
	 * Gets the isOpened (expansion) status.
	 * 
	 * @return the isOpened
	 */
	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Sets the directChildSize.
	 * 
	 * @param directChildSize
	 *            the new directChildSize
	 */
	public void setDirectChildSize(int directChildSize) {
		this.directChildSize = directChildSize;
	}

	public boolean isLocalIndex() {
		return isLocalIndex;
	}

	@Override
	public String toString() {
		return "ProductSearchEntity [exchange=" + exchange + ", marketSymbol="
				+ marketSymbol + ", level=" + level + ", relativeIndex="
				+ relativeIndex + ", directChildSize=" + directChildSize
				+ ", upderlyingType=" + underlyingType + ", isLocalIndex="
				+ isLocalIndex + ", hasChild=" + hasChild + ", isOpened="
				+ isOpened + "]";
	}

	/**
	 * Instantiates a new directory item entity.
	 * 
	 * @param exchange
	 *            the exchange
	 * @param marketSymbol
	 *            the market symbol
	 * @param level
	 *            the level
	 * @param relativeIndex
	 *            the relative index
	 * @param directChildSize
	 *            the direct child size
	 * @param underlyingType
	 *            the underlying type
	 * @param isIndex
	 *            whether this is a local index
	 * @param hasChild
	 *            the has child
	 * @param isOpened
	 *            the is opened
	 */
	public ProductSearchEntity(ExchangeType exchange, String marketSymbol,
			int level, int relativeIndex, int directChildSize,
			int underlyingType, boolean isIndex, boolean hasChild,
			boolean isOpened) {
		super();
		this.exchange = exchange;
		this.marketSymbol = marketSymbol;
		this.level = level;
		this.relativeIndex = relativeIndex;
		this.directChildSize = directChildSize;
		this.underlyingType = underlyingType;
		// The constructor parameter isIndex is stored as isLocalIndex.
		this.isLocalIndex = isIndex;
		this.hasChild = hasChild;
		this.isOpened = isOpened;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This fixed order starts every subclass parcel: exchange code, market symbol, four ints,
		// then three flag bytes. ProductSearchEntity(Parcel) must read in exactly this order, and
		// subclasses append after it. exchange must be set before writing, since getCode() is
		// called on it.
		out.writeString(exchange.getCode());
		out.writeString(marketSymbol);
		out.writeInt(level);
		out.writeInt(relativeIndex);
		out.writeInt(directChildSize);
		out.writeInt(underlyingType);
		// Each flag is one byte, 1 for true and 0 for false.
		out.writeByte((byte) (isLocalIndex ? 1 : 0));
		out.writeByte((byte) (hasChild ? 1 : 0));
		out.writeByte((byte) (isOpened ? 1 : 0));
	}

	public ProductSearchEntity(Parcel in) {
		// The exchange is rebuilt from the code string that writeToParcel wrote first.
		exchange = ExchangeType.fromCode(in.readString());
		marketSymbol = in.readString();
		level = in.readInt();
		relativeIndex = in.readInt();
		directChildSize = in.readInt();
		underlyingType = in.readInt();

		// Only a byte of exactly 1 reads back as true.
		isLocalIndex = in.readByte() == 1;
		hasChild = in.readByte() == 1;
		isOpened = in.readByte() == 1;
	}

	/**
	 * Leaves exchange null and marketSymbol empty, so exchange must be set before writeToParcel.
	 */
	public ProductSearchEntity() {
		super();
	}

	/**
	 * Each subclass declares its own CREATOR so that unparceling builds the right type and reads
	 * its extra fields.
	 */
	public static final Parcelable.Creator<ProductSearchEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public ProductSearchEntity createFromParcel(Parcel in) {
			return new ProductSearchEntity(in);
		}

		@Override
		public ProductSearchEntity[] newArray(int size) {
			return new ProductSearchEntity[size];
		}
	};
}
