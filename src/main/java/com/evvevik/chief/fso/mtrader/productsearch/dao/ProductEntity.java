/*
 * Adds a product symbol to an instrument-type entry and moves it through Parcels, without the
 * call/put and expiry data that the option branch carries. The symbol is appended as one string
 * after everything InstrumentTypeEntity writes. The Parcel constructor reads it after super(in),
 * so the two paths must keep that order.
 */
package com.evvevik.chief.fso.mtrader.productsearch.dao;

import android.os.Parcel;
import android.os.Parcelable;

import app.trade.protocol.code.ExchangeType;

import com.evvevik.chief.fso.mtrader.labels.ProductType;

/**
 * The data entity of a product item
 * 
 * This entity has extended from the {@link InstrumentTypeEntity} by indicating the product info
 */
public class ProductEntity extends InstrumentTypeEntity {
	/**
	 * Null after the no-argument constructor, and a null value still round-trips through
	 * writeString and readString.
	 */
	private String productSymbol = null;

	public String getProductSymbol() {
		return productSymbol;
	}

	@Override
	public String toString() {
		return "ProductEntity [productSymbol=" + productSymbol
				+ ", instrumentType=" + instrumentType + ", instrumentSymbol="
				+ instrumentSymbol + ", exchange=" + exchange
				+ ", marketSymbol=" + marketSymbol + ", level=" + level
				+ ", relativeIndex=" + relativeIndex + ", directChildSize="
				+ directChildSize + ", upderlyingType=" + underlyingType
				+ ", isLocalIndex=" + isLocalIndex + ", hasChild=" + hasChild
				+ ", isOpened=" + isOpened + "]";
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

	public ProductEntity(ExchangeType exchange, String marketSymbol, int level,
			int relativeIndex, int directChildSize, int underlyingType,
			boolean isIndex, boolean hasChild, boolean isOpened,
			String instrumentSymbol, String stockSymbol,
			ProductType instrumentType, String atsCode, String productSymbol) {
		super(exchange, marketSymbol, level, relativeIndex, directChildSize,
				underlyingType, isIndex, hasChild, isOpened, instrumentSymbol,
				stockSymbol, instrumentType, atsCode);
		this.productSymbol = productSymbol;
	}

	public ProductEntity(Parcel in) {
		super(in);
		// Must come after super(in), because the string sits behind the InstrumentTypeEntity
		// fields in the Parcel.
		productSymbol = in.readString();
	}

	public ProductEntity() {
		super();
	}

	/**
	 * Returns ProductEntity instances, so reading a parcelled ProductEntity through this field
	 * keeps its productSymbol instead of stopping at the InstrumentTypeEntity fields.
	 */
	public static final Parcelable.Creator<ProductEntity> CREATOR = new Parcelable.Creator() {
		@Override
		public ProductEntity createFromParcel(Parcel in) {
			return new ProductEntity(in);
		}

		@Override
		public ProductEntity[] newArray(int size) {
			return new ProductEntity[size];
		}
	};
}
