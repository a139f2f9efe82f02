/*
 * Keeps one process-wide on/off flag in an eagerly created single instance. It starts off and
 * changes only through setEnabled, as setActive leaves it unchanged.
 */
package com.evvevik.chief.fso.mtrader.model.margin;

public class DisplayToggle {

	private static final DisplayToggle instance = new DisplayToggle();
	
	private boolean enabled = false;
	
	private DisplayToggle(){
		
	}
	
	public static DisplayToggle getInstance(){
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public void setActive(boolean active){
		
	}
	
	
}
