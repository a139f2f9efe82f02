/*
 * Gathers cash voucher records from an XML response into a list of CashVoucher objects and posts
 * the handler to EventDispatcher.notifyVoucherList on reset. Each element whose inherited
 * currentTag has ordinal 7 yields one voucher built from eighteen attributes. Ordinals 3 and 4,
 * and every other tag, are skipped. Four of the attributes are turned into enums through fromCode;
 * the rest are kept as the raw strings from the XML.
 */
package app.market.feed.xml;

import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.ApprovalStatus;
import app.trade.protocol.code.CashDirection;
import app.trade.protocol.code.ProductAccountType;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.margin.CashVoucher;

public class VoucherListHandler extends XmlResponseHandler {
	/**
	 * Filled in document order and never cleared here, so duplicate voucher numbers produce
	 * separate entries.
	 */
	private ArrayList<CashVoucher> vouchers = new ArrayList<CashVoucher>();
	
	public VoucherListHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3:
				break;
			case 4:
				break;
			case 7: {
				String no = atts.getValue(namespaceURI, TradeField.VOUCHER_NO.getCode());
				String date = atts.getValue(namespaceURI, TradeField.VOUCHER_DATE.getCode());
				String source = atts.getValue(namespaceURI, TradeField.VOUCHER_SRC.getCode());
				CashDirection type = CashDirection.fromCode(atts.getValue(namespaceURI, TradeField.VOUCHER_TYPE.getCode()));
				// A null from fromCode falls back to WITHDRAWAL, so the voucher type is never
				// null. Status, both account types and the string fields get no such default and
				// may be null.
				type = type == null ? CashDirection.WITHDRAWAL : type;
				ApprovalStatus status = ApprovalStatus.fromCode(atts.getValue(namespaceURI, TradeField.VOUCHER_STATUS.getCode()));
				String accountId = atts.getValue(namespaceURI, TradeField.ACCOUNT_ID.getCode());
				String accountName = atts.getValue(namespaceURI, TradeField.ACCOUNT_NAME.getCode());
				ProductAccountType accountType = ProductAccountType.fromCode(atts.getValue(namespaceURI, TradeField.ACCOUNT_TYPE.getCode()));
				ProductAccountType toAccountType = ProductAccountType.fromCode(atts.getValue(namespaceURI, TradeField.TO_ACCOUNT_TYPE.getCode()));
				String currency = atts.getValue(namespaceURI, TradeField.CURRENCY.getCode());
				String amount = atts.getValue(namespaceURI, TradeField.VOUCHER_AMOUNT.getCode());
				String inputUserId = atts.getValue(namespaceURI, TradeField.INPUT_USER_ID.getCode());
				String inputDateTime = atts.getValue(namespaceURI, TradeField.INPUT_DATE_TIME.getCode());
				String approvalUserId = atts.getValue(namespaceURI, TradeField.APPROVAL_USER_ID.getCode());
				String approvalDateTime = atts.getValue(namespaceURI, TradeField.APPROVAL_DATE_TIME.getCode());
				String requestByFlag = atts.getValue(namespaceURI, TradeField.REQUEST_BY_FLAG.getCode());
				String approveByFlag = atts.getValue(namespaceURI, TradeField.APPROVE_BY_FLAG.getCode());
				String remark = atts.getValue(namespaceURI, TradeField.REMARK.getCode());
				
				
				
				// Every value read above is copied onto the voucher, including the remark and both
				// flags, before the voucher is appended.
				CashVoucher vo = new CashVoucher();
				vo.setVoucherNo(no);
				vo.setVoucherDate(date);
				vo.setVoucherSource(source);
				vo.setVoucherType(type);
				vo.setVoucherStatus(status);
				vo.setAccountID(accountId);
				vo.setAccountName(accountName);
				vo.setAccountType(accountType);
				vo.setToAccountType(toAccountType);
				vo.setCurrency(currency);
				vo.setAmount(amount);
				vo.setInputUserId(inputUserId);
				vo.setInputDateTime(inputDateTime);
				vo.setApprovalUserId(approvalUserId);
				vo.setApprovalDateTime(approvalDateTime);
				vo.setRequestByFlag(requestByFlag);
				vo.setApproveByFlag(approveByFlag);
				vo.setRemark(remark);
				
				
				this.vouchers.add(vo);
				break;
			}
			default: {
				break;
			}
		}
	}
	
	@Override
	protected void handleCharacters(char[] ch, int start, int length) throws java.io.UnsupportedEncodingException  {
		
	}
	
	@Override
	public void reset() {
		// Notifies listeners with the vouchers gathered so far; reset does not empty the list.
		EventDispatcher.getInstance().notifyVoucherList(this);
	}


	public ArrayList<CashVoucher> getVouchers() {
		// Returns the live list, not a copy, so changes a caller makes affect this handler.
		return this.vouchers;
	}

	@Override
	protected void onDocumentStart() throws SAXException {
		
		
	}
	@Override
	protected void onParseComplete() {
	
	}
	@Override
	protected void onDocumentEnd() throws SAXException {
		
	}
}
