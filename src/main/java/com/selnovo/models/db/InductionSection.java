/*
 * Holds one induction section: a content URL, title, key, order number and completion flag, set
 * through the full constructor or through the no-argument one plus setters. Fields set by neither
 * stay null, 0 or false, and toString returns the title, so it returns null for a section without
 * one.
 */
package com.selnovo.models.db;

public class InductionSection{
	private String contentUrl;
	private String title;
	private String key;
	private int order;
	private boolean isCompleted;

	public InductionSection(String contentUrl, String title, String key, int order,
							boolean isCompleted) {
		this.contentUrl = contentUrl;
		this.title = title;
		this.key = key;
		this.order = order;
		this.isCompleted = isCompleted;
	}

	public InductionSection(){

	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public int getOrder() {
		return order;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	@Override
	public String toString() {
		return title;
	}
}
