/*
 * Groups induction sections under a title and key; the list passed to the constructor or setter is
 * stored as given, and toString returns the title, which stays null after the no-argument
 * constructor until setTitle runs.
 */
package com.selnovo.models.db;

import java.util.List;

public class InductionModule {
	private String title;
	private String key;
	private List<InductionSection> moduleSection;

	public List<InductionSection> getModuleSection() {
		return moduleSection;
	}

	public void setModuleSection(List<InductionSection> moduleSection) {
		this.moduleSection = moduleSection;
	}

	public InductionModule(String title, String key, List<InductionSection> pagesList) {
		this.title = title;
		this.key = key;
		this.moduleSection = pagesList;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public InductionModule(){
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
