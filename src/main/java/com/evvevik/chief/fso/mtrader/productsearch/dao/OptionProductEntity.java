/*
 * Adds a product symbol to the expiry-date option entry and moves it through Parcels. The symbol
 * is the last value in the Parcel, after the base directory fields, the instrument and stock
 * symbols, the type code, the ATS code, the call byte, the expiry label and the expiry enabled
 * byte. Each level's constructor reads its own share after super(in).
 */
package com.evvevik.chief.fso.mtrader.productsearch.dao;

import android.os.Parcel;
import android.os.Parcelable;

import app.trade.protocol.code.ExchangeType;
import app.margin.LabelledFlag;

import com.evvevik.chief.fso.mtrader.labels.ProductType;

/**
 * The data entity of Option Product
 * <p>
 * This entity has extended from the {@link ExpiryDateEntity}
 * and contains the product symbol of the option
 * </p>
 */
public class OptionProductEntity extends ExpiryDateEntity {
	/**
	 * Private, so only this class's getter, toString and Parcel code see it. It is separate from
	 * ProductEntity's field of the same name.
	 */
	private String productSymbol = null;

	/**
	 * Implicitly runs ExpiryDateEntity's no-argument constructor, so expiryDate holds a
	 * default-constructed LabelledFlag and productSymbol stays null.
	 */
	public OptionProductEntity(){

	}

	@Override
	public String toString() {
		return "OptionProductEntity [productSymbol=" + productSymbol
				+ ", expiryDate=" + expiryDate + ", isCall=" + isCall
				+ ", instrumentType=" + instrumentType + ", instrumentSymbol="
				+ instrumentSymbol + ", exchange=" + exchange
				+ ", marketSymbol=" + marketSymbol + ", level=" + level
				+ ", relativeIndex=" + relativeIndex + ", directChildSize="
				+ directChildSize + ", upderlyingType=" + underlyingType
				+ ", isLocalIndex=" + isLocalIndex + ", hasChild=" + hasChild
				+ ", isOpened=" + isOpened + "]";
	}

	public String getProductSymbol() {
		return productSymbol;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(productSymbol);
	}

	public OptionProductEntity(ExchangeType exchange, String marketSymbol,
			int level, int relativeIndex, int directChildSize,
			int underlyingType, boolean isIndex, boolean hasChild,
			boolean isOpened, String instrumentSymbol, String stockSymbol,
			ProductType instrumentType, String atsCode, boolean isCall, LabelledFlag expiryDate, String productSymbol) {
		super(exchange, marketSymbol, level, relativeIndex, directChildSize,
				underlyingType, isIndex, hasChild, isOpened, instrumentSymbol,
				stockSymbol, instrumentType, atsCode, isCall, expiryDate);
		this.productSymbol = productSymbol;
	}

	public OptionProductEntity(Parcel in) {
		super(in);
		// Read last, after super(in) has consumed every ExpiryDateEntity value.
		productSymbol = in.readString();
	}
	public static final Parcelable.Creator<OptionProductEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public OptionProductEntity createFromParcel(Parcel in) {
			return new OptionProductEntity(in);
		}

		@Override
		public OptionProductEntity[] newArray(int size) {
			return new OptionProductEntity[size];
		}
	};

}
