/*
 * Extends the call/put entry with an expiry date, held as a LabelledFlag with a label and an
 * enabled flag, and moves it through Parcels. The date is written after all CallPutEntity fields
 * as the label string followed by one enabled byte. The Parcel constructor reads them back in that
 * order once super(in) has consumed the parent fields.
 */
package com.evvevik.chief.fso.mtrader.productsearch.dao;

import android.os.Parcel;
import android.os.Parcelable;

import app.trade.protocol.code.ExchangeType;
import app.margin.LabelledFlag;

import com.evvevik.chief.fso.mtrader.labels.ProductType;

/**
 * Representation of an expiry date directory item.
 * 
 * This entity has extended from the {@link CallPutEntity}
 * to provide the expiry date info of selecting option
 */
public class ExpiryDateEntity extends CallPutEntity {
	/**
	 * Initialised here so that the Parcel and no-argument constructors have an object to fill. The
	 * full constructor replaces it with the caller's instance, which is stored by reference.
	 */
	protected LabelledFlag expiryDate = new LabelledFlag();

	@Override
	public String toString() {
		return "ExpiryDateEntity [expiryDate=" + expiryDate + ", isCall="
				+ isCall + ", instrumentType=" + instrumentType
				+ ", instrumentSymbol=" + instrumentSymbol + ", exchange="
				+ exchange + ", marketSymbol=" + marketSymbol + ", level="
				+ level + ", relativeIndex=" + relativeIndex
				+ ", directChildSize=" + directChildSize + ", upderlyingType="
				+ underlyingType + ", isLocalIndex=" + isLocalIndex
				+ ", hasChild=" + hasChild + ", isOpened=" + isOpened + "]";
	}

	public LabelledFlag getExpiryDate() {
		return expiryDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(expiryDate.getLabel());
		// Written as 1 when enabled and 0 otherwise, right after the label and in the order the
		// Parcel constructor reads them.
		out.writeByte((byte) (expiryDate.isEnabled() ? 1 : 0));
	}

	public ExpiryDateEntity(ExchangeType exchange, String marketSymbol,
			int level, int relativeIndex, int directChildSize,
			int underlyingType, boolean isIndex, boolean hasChild,
			boolean isOpened, String instrumentSymbol, String stockSymbol,
			ProductType instrumentType, String atsCode, boolean isCall, LabelledFlag expiryDate) {
		super(exchange, marketSymbol, level, relativeIndex, directChildSize,
				underlyingType, isIndex, hasChild, isOpened, instrumentSymbol,
				stockSymbol, instrumentType, atsCode, isCall);
		this.expiryDate = expiryDate;
	}

	public ExpiryDateEntity(Parcel in) {
		super(in);
		// Field initialisers run after super(in) returns, so expiryDate already holds the default
		// LabelledFlag when its label is set here.
		expiryDate.setLabel(in.readString());
		// Any non-zero byte counts as enabled.
		expiryDate.setEnabled(in.readByte() != 0);
	}

	public ExpiryDateEntity() {
		super();
	}

	public static final Parcelable.Creator<ExpiryDateEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public ExpiryDateEntity createFromParcel(Parcel in) {
			return new ExpiryDateEntity(in);
		}

		@Override
		public ExpiryDateEntity[] newArray(int size) {
			return new ExpiryDateEntity[size];
		}
	};
}
