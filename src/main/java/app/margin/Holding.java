/*
 * A mutable bean: each field starts null until its setter runs, and the share counts are kept as
 * the strings they were given, with no parsing or checks.
 */
package app.margin;

/**
 * One stock holding row: the symbol's class and number and its share counts, as the holdings
 * replies carry them. NodeCache keys the holdings by getKey.
 */
public class Holding {
	private String symbolClass = null;
	private String symbolNo = null;
	private String holdShare = null;
	private String coverShare = null;
	private String ledgerShare = null;
	private String onHandShare = null;

	/**
	 * Joins class and number with an underscore, so class HK and number 700 give HK_700; an unset
	 * part appears as the text null.
	 */
	public String getKey() {
		return symbolClass + "_" + symbolNo;
	}

	/**
	 * Sorting uses the symbol class only, so holdings of one class tie whatever their number.
	 */
	public Comparable getSortValue() {
		return symbolClass;
	}

	public String getMarketCode() {
		return symbolClass;
	}

	public String getStockCode() {
		return symbolNo;
	}

	public void setSymbolClass(String symbolClass) {
		this.symbolClass = symbolClass;
	}

	public void setSymbolNo(String symbolNo) {
		this.symbolNo = symbolNo;
	}

	public String getHoldShare() {
		return holdShare;
	}

	public void setHoldShare(String holdShare) {
		this.holdShare = holdShare;
	}

	public String getCoverShare() {
		return coverShare;
	}

	public void setCoverShare(String coverShare) {
		this.coverShare = coverShare;
	}

	public String getLedgerShare() {
		return ledgerShare;
	}

	public void setLedgerShare(String ledgerShare) {
		this.ledgerShare = ledgerShare;
	}

	public String getOnHandShare() {
		return onHandShare;
	}

	public void setOnHandShare(String onHandShare) {
		this.onHandShare = onHandShare;
	}
}
