package com.evvevik.chief.fso.mtrader.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {
	/**
	 * Stays null here; subclasses assign it.
	 */
	protected BaseActivity activity = null;
	
	// abstract method, implemented in the child class
	public abstract void refreshLanguage();
	
	public BaseFragment() {
		super();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume(), so any views refreshLanguage touches must already exist.
		refreshLanguage();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
