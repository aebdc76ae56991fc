/*
 * Holds the state of one HTTP download: the wrapped connection, a count of bytes received so far
 * and the finished content. Progress and content are read and written under one shared lock, so
 * one thread can update them while another polls.
 */
package org.cocos2dx.lib;

import java.net.HttpURLConnection;

class Connection  {
	private HttpURLConnection connection;
	private Object lockObj = new Object();
	private int downloadCompleteSize = 0;
	private byte[] contentData = null;
	private boolean isFinish = false;
	
	public Connection (HttpURLConnection httpURLConnection){
		this.connection = httpURLConnection;
	}
	
	public byte[] getContentData () {
		synchronized(lockObj){
			return this.contentData;
		}
	}
	
	public HttpURLConnection getHttpConnection () {
		return this.connection;
	}
	
	public int getProgress () {
		synchronized(lockObj){
			return this.downloadCompleteSize;
		}
	}
	
	public boolean isFinish () {
		synchronized(lockObj){
			return this.isFinish;
		}
	}
	
	/**
	 * Storing the content also marks the download finished in the same locked step, and even a
	 * null array counts as finished.
	 */
	public void setContentData (byte[] contentData) {
		synchronized(lockObj){
			this.contentData = contentData;
			this.isFinish = true;
		}
	}
	
	public void setProgress (int downloadCompleteSize) {
		synchronized(lockObj){
			this.downloadCompleteSize = downloadCompleteSize;
		}
	}
}
