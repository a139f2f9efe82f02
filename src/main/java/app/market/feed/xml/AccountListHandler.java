/*
 * Collects an account list by pairing the start and end events of each ROW element. The start
 * event stashes the row's account ID and type list. The end event turns them into an AccountEntry
 * and appends the ID and the entry to two lists at the same index. reset passes the filled handler
 * to EventDispatcher.notifyAccountList, whose listeners read the lists through the getters.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class AccountListHandler extends XmlResponseHandler {

	private ArrayList<String> accountIds = new ArrayList<String>();
	private ArrayList<AccountEntry> accounts = new ArrayList<AccountListHandler.AccountEntry>();
	
	private String pendingAccountId = null;
	private String pendingTypeList = null;
	
	public AccountListHandler(InputSource input) {
		super(input);
	}

	@Override
	protected void onDocumentStart() throws SAXException {
	}

	@Override
	protected void onDocumentEnd() throws SAXException {
	}
	
	/**
	 * Holds one row's comma-separated type list and its pieces. setTypeList replaces both, so
	 * calling it again does not pile up old pieces.
	 */
	public static class AccountEntry {
		private String typeList;
		private ArrayList<String> types = new ArrayList<String>();
		
		public AccountEntry() {
		}
		
		public void setTypeList(String typeList) {
			this.typeList = typeList;
			types.clear();
			// String.split drops trailing empty strings, so "A,B," yields two types. A null list
			// throws NullPointerException here, which happens when a row lacks the type-list
			// attribute.
			String[] result = typeList.split(",");
			for(String s : result) {
				types.add(s);
			}
		}
	}

	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attrs)
			throws SAXException {
		switch (currentTag) {
		case ROW:
			String clientCode = attrs.getValue(namespace, TradeField.CLIENT_CODE.getCode());
			String accountId = attrs.getValue(namespace, TradeField.ACCOUNT_ID.getCode());
			String accountTypeList = attrs.getValue(namespace, TradeField.ACCOUNT_TYPE_LIST.getCode());
			pendingAccountId = accountId;
			pendingTypeList = accountTypeList;
			break;
		case ANSWER:
			break;
		default:
			break;
		}
	}


	@Override
	protected void handleEndElement(String namespace, String localName, String qName) throws SAXException {
		switch(currentTag) {
		case ROW:
			AccountEntry entry = new AccountEntry();
			entry.setTypeList(pendingTypeList);
			accounts.add(entry);
			accountIds.add(pendingAccountId);
			// Clearing the pending values keeps one row's data from carrying into the next row.
			pendingAccountId = null;
			pendingTypeList = null;
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleCharacters(char[] ch, int start, int length) throws UnsupportedEncodingException {
	}

	@Override
	protected void onParseComplete() {
		
	}
	
	@Override
	public void reset() {
		EventDispatcher.getInstance().notifyAccountList(this);
	}
	
	/**
	 * Returns the live list, whose indexes line up with those of getAccounts.
	 */
	public ArrayList<String> getAccountIds() {
		return accountIds;
	}
	
	public ArrayList<AccountEntry> getAccounts() {
		return accounts;
	}
}
