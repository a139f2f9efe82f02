/*
 * Adds a call-or-put flag to an instrument-type directory entry and carries it across Android
 * Parcels. Writing appends the flag as one byte after everything InstrumentTypeEntity writes. The
 * Parcel constructor reads the parent fields through super(in) before reading that byte, so both
 * sides must keep the same order.
 */
package com.evvevik.chief.fso.mtrader.productsearch.dao;

import android.os.Parcel;
import android.os.Parcelable;

import app.trade.protocol.code.ExchangeType;

import com.evvevik.chief.fso.mtrader.labels.ProductType;

/**
 * The data entity of Call or Put option
 * <p>
 * This entity has extended from the {@link InstrumentTypeEntity}
 * by indicating the option info
 * </p>
 */
public class CallPutEntity extends InstrumentTypeEntity {
	/**
	 * False unless set through the full constructor or read from a Parcel, because the no-argument
	 * constructor leaves it at its default.
	 */
	protected boolean isCall;

	public boolean isCall() {
		return isCall;
	}

	@Override
	public String toString() {
		return "CallPutEntity [isCall=" + isCall + ", instrumentType="
				+ instrumentType + ", instrumentSymbol=" + instrumentSymbol
				+ ", exchange=" + exchange + ", marketSymbol=" + marketSymbol
				+ ", level=" + level + ", relativeIndex=" + relativeIndex
				+ ", directChildSize=" + directChildSize + ", upderlyingType="
				+ underlyingType + ", isLocalIndex=" + isLocalIndex
				+ ", hasChild=" + hasChild + ", isOpened=" + isOpened + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Encoded as 1 when isCall is true and 0 otherwise, after all parent fields.
		out.writeByte((byte) (isCall ? 1 : 0));
	}

	public CallPutEntity(ExchangeType exchange, String marketSymbol, int level,
			int relativeIndex, int directChildSize, int underlyingType,
			boolean isIndex, boolean hasChild, boolean isOpened,
			String instrumentSymbol, String stockSymbol,
			ProductType instrumentType, String atsCode, boolean isCall) {
		super(exchange, marketSymbol, level, relativeIndex, directChildSize,
				underlyingType, isIndex, hasChild, isOpened, instrumentSymbol,
				stockSymbol, instrumentType, atsCode);
		this.isCall = isCall;
	}

	public CallPutEntity(Parcel in) {
		super(in);
		// Only a byte equal to 1 gives true, matching the 1/0 written by writeToParcel. This read
		// must stay last, after super(in) has consumed the parent fields.
		isCall = in.readByte() == 1;
	}

	public CallPutEntity() {
		super();
	}

	/**
	 * Android uses this static field to recreate the entity, and it does so through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CallPutEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public CallPutEntity createFromParcel(Parcel in) {
			return new CallPutEntity(in);
		}

		@Override
		public CallPutEntity[] newArray(int size) {
			return new CallPutEntity[size];
		}
	};
}
