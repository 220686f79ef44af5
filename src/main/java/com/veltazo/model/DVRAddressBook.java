/*
 * Plain holder filled once through the constructor; afterwards only the id, name, address, port
 * and priority can be read.
 */
package com.veltazo.model;

/**
 * One recorder of the DVR/NVR address book or of a search result, as the lists show it.
 */
public class DVRAddressBook {

	/**
	 * Arguments are stored in the order given, with port and remember as ints.
	 */
	public DVRAddressBook(int id, String name, String ip, int port, String user, String pw, int dvrPriority, int remember){
		this._id = id;
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.pw = pw;
		this.dvrPriority = dvrPriority;
		this.remember = remember;
	} 

	// Row id in the database, or the position in a search result
	private int _id;

	private String name;
	private String ip;
	private int port;
	private String user;
	private String pw;

	// In a search result, 1 marks a device that is already in the address book
	private int dvrPriority;
	private int remember;

	public int get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getDvrPriority() {
		return dvrPriority;
	}
}
