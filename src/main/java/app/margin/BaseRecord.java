package app.margin;

import app.trade.protocol.code.InstrumentType;

/**
 * Shared fields for simple records. They are protected, so subclasses such as ActiveRecord and
 * CommentRecord can change them without the setters.
 */
public abstract class BaseRecord {
	protected String code = null;
	protected String name = null;
	/**
	 * product is the only typed field; the rest are strings that start null.
	 */
	protected InstrumentType product = null;
	protected String note = null;
	protected String detail = null;
	/**
	 * ref and tag carry no format rule in this class.
	 */
	protected String ref = null;
	protected String tag = null;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the product
	 */
	public InstrumentType getProduct() {
		return product;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @return the ref
	 */
	public String getRef() {
		return ref;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param product the product to set
	 */
	public void setProduct(InstrumentType product) {
		this.product = product;
	}

	/**
	 * @param detail the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @param ref the ref to set
	 */
	public void setRef(String ref) {
		this.ref = ref;
	}

}
