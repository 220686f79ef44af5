/*
 * Holds one camera entry: a name, an IP address, a port and a model kept as strings, plus an
 * in-conversation flag and a conversation count. Identity rests on the name alone, since equals
 * compares only names and hashCode hashes only the name. Two entries with different addresses or
 * states therefore count as one entry in sets and maps.
 */
package com.veltazo.model;

public class AddressBook {
	/**
	 * Stays 0 when the five-argument constructor is used; only the six-argument constructor and
	 * the setter change it.
	 */
	private int converationNum = 0;

	/**
	 * No argument is checked; a null name later makes equals and hashCode throw
	 * NullPointerException.
	 */
	public AddressBook(String name, String ipcamip, String ipcamport, String ipcammodle, boolean inConversation){
		this.name = name;
		this.ipcamIp = ipcamip;
		this.ipcamPort = ipcamport;
		this.ipcamModle = ipcammodle;

		this.inConversation = inConversation;
	} 

	public AddressBook(String name, String ipcamip, String ipcamport, String ipcammodle, boolean inConversation, int converationNum){
		// Delegates first so that all five fields are set before the count replaces its default of
		// 0.
		this(name, ipcamip, ipcamport, ipcammodle, inConversation);

		this.converationNum = converationNum;
	} 

	// Primary key
	private String name;	

	private String ipcamIp;
	private String ipcamPort;
	private String ipcamModle;

	private boolean inConversation;

	public String getName() {
		return name;
	}

	/**
	 * Renaming changes hashCode, so an entry held in a hash-based set or map should be taken out
	 * before renaming and put back after.
	 */
	public void setName(String name) {
		this.name = name;
	}		

	public String getIpcamIp() {
		return ipcamIp;
	}

	public void setIpcamIp(String ipcamip) {
		this.ipcamIp = ipcamip;
	}

	public String getipcamPort() {
		return ipcamPort;
	}
	
	public void setipcamPort(String ipcamport) {
		this.ipcamPort = ipcamport;
	}
	
	public void setipcamModle(String ipcammodle) {
		this.ipcamModle = ipcammodle;
	}
	
	public String getipcamModle() {
		return ipcamModle;
	}

	public boolean isInConversation() {
		return inConversation;
	}

	public void setInConversation(boolean inConversation) {
		this.inConversation = inConversation;
	}

	public int getConverationNum() {
		return converationNum;
	}

	public void setConverationNum(int converationNum) {
		this.converationNum = converationNum;
	}
	

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		// A null argument fails the instanceof test and gives false; otherwise names are compared
		// case-sensitively, so "Cam" and "cam" differ.
		if (object == this) {
		  result = true;
		} else if (!(object instanceof AddressBook)) {
		  result = false;
		} else {
			AddressBook address = (AddressBook) object;
		  result = (this.name.equals(address.getName()));		
		}
		return result;
	}

	/**
	 * Taken from the name, as equals is, so equal entries share a hash.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
}
