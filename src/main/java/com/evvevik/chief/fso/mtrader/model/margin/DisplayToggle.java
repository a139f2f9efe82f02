package com.evvevik.chief.fso.mtrader.model.margin;

/**
 * A shared singleton holding two flags that start off. setActive does not change isEnabled.
 */
public class DisplayToggle {

	private static final DisplayToggle instance = new DisplayToggle();
	
	private boolean enabled = false;

	private boolean active = false;
	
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
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
	
	
}
