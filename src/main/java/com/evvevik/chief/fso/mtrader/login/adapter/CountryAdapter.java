/*
 * A ListView adapter over a mixed list of section headers and country entries, supplied by the
 * country-code picker activity. Each row's kind is read from ListItem.isSection when getView runs,
 * and the nested item classes are fixed holders for the text shown.
 */
package com.evvevik.chief.fso.mtrader.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.login.activity.ChiefeasySSOSelectCountryCodeActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

/**
 * getView casts by isSection(), so items must be SectionItem when it is true and EntryItem
 * otherwise.
 */
public class CountryAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<ListItem> items;
	
	public CountryAdapter(ChiefeasySSOSelectCountryCodeActivity activity, ArrayList<ListItem> items) {
		this.context = activity;
		// The list is kept, not copied, so changes to it show once the adapter is told its data
		// changed.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the row id.
		return pos;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The inflater is fetched on every call. Rows are inflated against parent only for layout
		// parameters (false); the list itself attaches them.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused. Each row is inflated fresh from the layout matching its
		// type, so a header layout is never given country data.
		View rowView = null;
		if (items.get(position).isSection()) {
			rowView = inflater.inflate(R.layout.layout_section, parent,false);
			TextView tvSectionTitle = (TextView) rowView.findViewById(R.id.tvSectionTitle);
			tvSectionTitle.setText(((SectionItem) items.get(position)).getTitle());
		} else {
			rowView = inflater.inflate(R.layout.layout_item, parent,false);
			TextView tvName = (TextView) rowView.findViewById(R.id.tvItemTitle);
			TextView tvCode = (TextView) rowView.findViewById(R.id.tvItemCountrycodeTitle);
			tvName.setText(((EntryItem) items.get(position)).getName());
			// A code of "65" is shown as "(+65)".
			tvCode.setText("("+"+"+((EntryItem) items.get(position)).getCode()+")");
		}
		return rowView;
	}

	public static interface ListItem {
		public boolean isSection();
	}

	/**
	 * One country row: a display name and a dialing code without the plus sign, which getView
	 * adds.
	 */
	public static class EntryItem implements ListItem {
		private String name;
		private String code;
		public EntryItem(String name, String code) {
			super();
			this.name = name;
			this.code = code;
		}
		public String getCode() {
			return code;
		}
		public String getName() {
			return name;
		}

		@Override
		public boolean isSection() {
			return false;
		}
	}

	/**
	 * A header row that carries only a title.
	 */
	public static class SectionItem implements ListItem {
		private String title;

		public SectionItem(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public boolean isSection() {
			return true;
		}
	}
}
