/*
 * Lists the user's stock holdings with a record-list fragment and re-requests them whenever the
 * screen or the session resumes. Position replies reach onSymbolPosition, which stores good
 * positions in the shared NodeCache and shows server errors otherwise. The list is redrawn from
 * onNodesChanged, which the activity gets as a registered NodeCache listener. Listener
 * registration and removal are paired with cache node requests.
 */
package com.evvevik.chief.fso.mtrader.stockholding.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import app.listener2.StockHoldingListener;
import app.market.feed.xml.SymbolPositionHandler;
import app.api.response.EventDispatcher;
import app.api.response.NodeCache;
import app.api.response.RequestSender;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.m.records.RecordListFragment;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class StockHoldingActivity extends BaseActivity implements StockHoldingListener, NodeCache.ChangeListener
{
	/**
	 * Hidden in initViews, so this screen shows no back button in its title bar.
	 */
	private Button backButton = null;
	private AutoResizeTextView userIdView = null;
	private AutoResizeTextView titleView = null;
	
	/**
	 * Only kept until the fragment is committed; pauseServices clears it.
	 */
	private FragmentTransaction transaction = null;
	private RecordListFragment recordListFragment = null;
	
	@Override
	public void resume()
	{
		super.resume();
		
		dismissServerConnectionDialog();
		// Every resume sends a fresh holdings request with the same fixed argument that
		// onResumeSession uses.
		RequestSender.getInstance().requestHoldings("HKF");
	}

	@Override
	public void onNodesChanged()
	{
		// The cache calls from the trade reader thread (the 2309 snapshot); the views change on
		// the main thread.
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Guards against a cache change that is reported before initViews has created the
				// fragment.
				if(recordListFragment != null)
				{
					recordListFragment.showRecords(NodeCache.getInstance().getNodes());
				}
				
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	public void onSymbolPosition(final SymbolPositionHandler positions)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A null reply matches neither branch, so only the progress dialog is closed.
				if(positions != null && !positions.hasErrors())
				{
					// Stores the positions in the shared cache instead of drawing them here; the
					// list is drawn in onNodesChanged.
					NodeCache.getInstance().replaceNodes(positions.getPositions());
				}
				else if(positions != null)
				{
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, positions.getErrorCodes());
				}
				
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	protected void onResumeSession()
	{
		super.onResumeSession();
		
		RequestSender.getInstance().requestHoldings("HKF");
	}
	
	@Override
	public void initViews()
	{
		setContentView(R.layout.activity_stock_holding);
		
		// menuButton is not declared in this class, so it comes from BaseActivity; the activity
		// itself handles its clicks.
		menuButton = (Button) this.findViewById(R.id.btn_action_bar_app_menu);
		menuButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.btn_action_bar_back);
		backButton.setVisibility(View.GONE);

		userIdView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
		// INVISIBLE rather than GONE, so the title bar keeps the user id's space.
		userIdView.setVisibility(View.INVISIBLE);

		titleView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);
		
		recordListFragment = new RecordListFragment(this);
		transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.layout_stock_holding_list_frame, recordListFragment, "FragmentConstant.TAG_STOCK_HOLDING");
		transaction.commit();
	}
	
	@Override
	public void registerListeners()
	{
		// The cast picks the StockHoldingListener overload of addAuthListener; removeAuthListener
		// uses the same cast so the same registration is removed.
		EventDispatcher.getInstance().addAuthListener((StockHoldingListener) this);
		NodeCache.getInstance().addListener(this);
		
		// Requests nodes right after registering, so the cache's reply reaches onNodesChanged.
		NodeCache.getInstance().requestNodes();
	}
	
	@Override
	public void pauseServices()
	{
		transaction = null;
	}

	@Override
	public void stopServices()
	{}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//back key pressed
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true consumes the back key, so it shows the info dialog instead of closing
			// the activity.
			showInfoDialog();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void unregisterListeners()
	{
		EventDispatcher.getInstance().removeAuthListener((StockHoldingListener) this);
		NodeCache.getInstance().removeListener(this);
		
		// Calls requestNodesFull after this activity has stopped listening to the cache.
		NodeCache.getInstance().requestNodesFull();
	}

	@Override
	public void loadSessionState()
	{
		// The title is set here rather than in initViews.
		titleView.setTextAndResize(getString(R.string.menu_stock_holding));
	}
}
