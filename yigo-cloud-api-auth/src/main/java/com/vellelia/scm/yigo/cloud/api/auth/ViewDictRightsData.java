/*
 * Serializable holder pairing a filter string with a list of dictionary IDs; both are set only by
 * the constructor and read through getters.
 */
package com.vellelia.scm.yigo.cloud.api.auth;

import java.io.Serializable;
import java.util.List;

public class ViewDictRightsData implements Serializable {


	private static final long serialVersionUID = 1L;
	private String filter;

	private List<Object> dictIDs;

	public ViewDictRightsData(String filter, List<Object> dictIDs) {
		super();
		this.filter = filter;
		this.dictIDs = dictIDs;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * Returns the stored list reference itself, not a copy.
	 */
	public List<Object> getDictIDs() {
		return dictIDs;
	}

}
