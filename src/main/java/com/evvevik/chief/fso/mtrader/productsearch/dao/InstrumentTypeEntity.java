/*
 * Adds a product type and an ATS code to an instrument entry and carries both through Parcels.
 * After every InstrumentEntity field, the type is written as its code string, followed by the ATS
 * code, and on reading the type is rebuilt with ProductType.fromCode. CallPutEntity and
 * ProductEntity extend this class and append their own fields after these two.
 */
package com.evvevik.chief.fso.mtrader.productsearch.dao;

import android.os.Parcel;
import android.os.Parcelable;

import app.trade.protocol.code.ExchangeType;

import com.evvevik.chief.fso.mtrader.labels.ProductType;

/**
 * Representation of a directory item considering the product detail
 * 
 * This entity has extended from the {@link InstrumentEntity}
 * by indicating the detail product info
 */
public class InstrumentTypeEntity extends InstrumentEntity {
	/**
	 * Stays null after the no-argument constructor, and it must be set before writeToParcel, which
	 * calls getCode on it.
	 */
	protected ProductType instrumentType = null;
	protected String atsCode = null;

	public String getAtsCode() {
		return atsCode;
	}

	public ProductType getInstrumentType() {
		return instrumentType;
	}

	@Override
	public String toString() {
		return "InstrumentTypeEntity [sATSCode=" + atsCode + ", instrumentType="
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
		// The type code goes first, then the ATS code. The Parcel constructor reads them in this
		// order right after super(in), and subclasses read their own fields only after both.
		out.writeString(instrumentType.getCode());
		out.writeString(atsCode);
	}

	public InstrumentTypeEntity(ExchangeType exchange, String marketSymbol,
			int level, int relativeIndex, int directChildSize,
			int underlyingType, boolean isIndex, boolean hasChild,
			boolean isOpened, String instrumentSymbol, String stockSymbol,
			ProductType instrumentType, String atsCode) {
		super(exchange, marketSymbol, level, relativeIndex, directChildSize,
				underlyingType, isIndex, hasChild, isOpened, instrumentSymbol,
				stockSymbol);
		this.instrumentType = instrumentType;
		this.atsCode = atsCode;
	}

	public InstrumentTypeEntity(Parcel in) {
		super(in);
		// Converts the code string written by writeToParcel back to a ProductType.
		instrumentType = ProductType.fromCode(in.readString());
		atsCode = in.readString();
	}

	public InstrumentTypeEntity() {
		super();
	}

	public static final Parcelable.Creator<InstrumentTypeEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public InstrumentTypeEntity createFromParcel(Parcel in) {
			return new InstrumentTypeEntity(in);
		}

		@Override
		public InstrumentTypeEntity[] newArray(int size) {
			return new InstrumentTypeEntity[size];
		}
	};
}
