/*
 * Adds the instrument and stock symbols to the basic directory item and serialises them into
 * Parcels. Both strings are written after every ProductSearchEntity field, instrument symbol
 * first. The Parcel constructor reads them in the same order after super(in), so subclasses that
 * append their own fields must call super first on both paths.
 */
package com.evvevik.chief.fso.mtrader.productsearch.dao;

import android.os.Parcel;
import android.os.Parcelable;

import app.trade.protocol.code.ExchangeType;

/**
 * Representation of a directory item.
 * 
 * This entity has extended from the {@link ProductSearchEntity} by indicating the instrument
 * info.
 */
public class InstrumentEntity extends ProductSearchEntity {
	/** The instrument symbol. */
	protected String instrumentSymbol = null;
	/**
	 * Filled from the constructor argument named stockName.
	 */
	protected String stockSymbol = null;

	/**
	 * Returns the instrument symbol.
	 * 
	 * @return the instrumentSymbol
	 */
	public String getInstrumentSymbol() {
		return instrumentSymbol;
	}

	public String getStockSymbol() {
		return stockSymbol;
	}

	@Override
	public String toString() {
		return "InstrumentEntity [stockSymbol=" + stockSymbol
				+ ", instrumentSymbol=" + instrumentSymbol + ", exchange="
				+ exchange + ", marketSymbol=" + marketSymbol + ", level="
				+ level + ", relativeIndex=" + relativeIndex
				+ ", directChildSize=" + directChildSize + ", upderlyingType="
				+ underlyingType + ", isLocalIndex=" + isLocalIndex
				+ ", hasChild=" + hasChild + ", isOpened=" + isOpened + "]";
	}

	/**
	 * Instantiates a new directory item entity.
	 */
	public InstrumentEntity(ExchangeType exchange, String marketSymbol,
			int level, int relativeIndex, int directChildSize,
			int underlyingType, boolean isIndex, boolean hasChild,
			boolean isOpened, String stockSymbol, String stockName) {
		super(exchange, marketSymbol, level, relativeIndex, directChildSize,
				underlyingType, isIndex, hasChild, isOpened);
		// The argument named stockSymbol becomes instrumentSymbol and stockName becomes
		// stockSymbol. Callers therefore pass the instrument symbol tenth and the stock symbol
		// eleventh, as InstrumentTypeEntity does.
		this.instrumentSymbol = stockSymbol;
		this.stockSymbol = stockName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(instrumentSymbol);
		out.writeString(stockSymbol);
	}

	public InstrumentEntity(Parcel in) {
		super(in);
		// Null symbols round-trip, since Parcel.writeString and readString carry null.
		instrumentSymbol = in.readString();
		stockSymbol = in.readString();
	}

	public InstrumentEntity() {
		super();
	}

	public static final Parcelable.Creator<InstrumentEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public InstrumentEntity createFromParcel(Parcel in) {
			return new InstrumentEntity(in);
		}

		@Override
		public InstrumentEntity[] newArray(int size) {
			return new InstrumentEntity[size];
		}
	};
}
