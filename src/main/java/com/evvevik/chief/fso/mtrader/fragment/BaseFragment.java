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
	public void C() {
		super.C();
	}

	@Override
	public void E() {
		super.E();
	}

	@Override
	public void F() {
		super.F();
		// Runs after super.F(), so any views refreshLanguage touches must already exist.
		refreshLanguage();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}
}
