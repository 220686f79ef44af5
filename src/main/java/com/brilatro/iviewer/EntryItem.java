/*
 * Immutable list value whose isSection always answers false, shown by EntryAdapter as a
 * title-and-summary row.
 */
package com.brilatro.iviewer;

/**
 * A list row with a title and a summary line beneath it.
 */
public class EntryItem implements Item {

	public final String title;
	public final String summary;

	public EntryItem(String title, String summary) {
		this.title = title;
		this.summary = summary;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
