/*
 * Shows one row per account with its cc text and a remove icon, for the list set through
 * setAccounts. getView inflates a row or reuses a recycled one through the holder kept in its tag,
 * then binds the entry at the same position. Tapping the icon passes that row's account to
 * unregisterAccount on the listener given at construction, which is cast to TfaUnregisterFragment
 * and so must be one.
 */
package com.evvevik.chief.fso.mtrader.login.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.response.AccountStore;

import com.evvevik.chief.fso.mtrader.tfa.dialog2.TfaUnregisterFragment;
import com.evvevik.chief.fso.mtrader.tfa.listener.TfaListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

/**
 * Row count follows the list passed to setAccounts. Row content comes from the list entry at
 * the same position.
 */
public class AccountAdapter extends BaseAdapter
{
	private Activity activity = null;
	/**
	 * Starts empty so getCount is 0 before setAccounts is called; after that it is the caller's
	 * own list, held by reference.
	 */
	private ArrayList<AccountStore.Account> accounts = new ArrayList<AccountStore.Account>();
	private TfaListener selectListener = null;

	public AccountAdapter(Activity activity, TfaListener listener)
	{
		this.activity = activity;
		this.selectListener = listener;
	}

	@Override
	public int getCount()
	{
		return this.accounts.size();
	}

	@Override
	public Object getItem(int i)
	{
		return null;
	}

	@Override
	public long getItemId(int i)
	{
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup)
	{
		AccountViewHolder holder;

		if (convertView == null)
		{
			holder = new AccountViewHolder();
			convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_row_tfa_unregister, viewGroup, false);
			holder.removeIcon = (ImageView)convertView.findViewById(R.id.iv_unregister);
			holder.title = (TextView)convertView.findViewById(R.id.tv_account_id);

			convertView.setTag(holder);
		}
		else
		{
			holder = (AccountViewHolder)convertView.getTag();
		}

		// Rows follow the order of the given list
		final AccountStore.Account account = this.accounts.get(i);
		// A null entry leaves a recycled row showing the text and click handler of the account it
		// held before.
		if(account != null){

			holder.removeIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					((TfaUnregisterFragment)selectListener).unregisterAccount(account);
				}
			});

			holder.title.setText(account.getCc());
		}

		return convertView;
	}

	/**
	 * notifyDataSetChanged makes the list re-read getCount and rebuild its visible rows.
	 */
	public void setAccounts(ArrayList<AccountStore.Account> accounts)
	{
		this.accounts = accounts;
		this.notifyDataSetChanged();
	}

	private class AccountViewHolder
	{
		TextView title;
		ImageView removeIcon;
	}
}
