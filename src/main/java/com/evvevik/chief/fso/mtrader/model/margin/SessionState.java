/*
 * Keeps three process-wide flags, paused, connected and ready, in one eagerly created instance.
 * Each starts false and changes only through its own setter.
 */
package com.evvevik.chief.fso.mtrader.model.margin;

public class SessionState {

	private static final SessionState instance = new SessionState();
	
	private boolean paused = false;
	private boolean connected = false;
	private boolean ready = false;
	
	private SessionState(){
		
	}
	
	public static SessionState getInstance(){
		return instance;
	}
	
	public boolean isReady(){
		return this.ready;
	}
	
	public void setReady(boolean ready){
		this.ready = ready;
	}
	
	/**
	 * Neither setLoading nor setUpdating stores its argument, so no getter reflects these calls.
	 */
	public void setLoading(boolean loading){
		
	}
	
	public void setUpdating(boolean updating){
		
	}
	
	public void setConnected(boolean connected){
		this.connected = connected;
	}
	
	public boolean isConnected(){
		return this.connected;
	}
	
	public boolean isPaused(){
		return this.paused;
	}
	
	public void setPaused(boolean paused){
		this.paused = paused;
	}
	
}
