/*
 * Registered as a Robolectric shadow, it replaces SearchManager's global-search lookup so that
 * callers get a list they can iterate instead of null.
 */
package com.ixsalia.servicecn;

import android.app.SearchManager;
import android.app.SearchableInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Stand-in for a part of the host: a Robolectric shadow of SearchManager. A device answers
 * getSearchablesInGlobalSearch() with a list, Robolectric with null; this answers an empty list.
 */
@Implements(SearchManager.class)
public class ShadowGlobalSearchManager extends ShadowSearchManager {

	@Implementation
	protected List<SearchableInfo> getSearchablesInGlobalSearch() {
		// A new list is made on every call, so a caller that adds to it cannot affect later
		// callers.
		return new ArrayList<SearchableInfo>();
	}
}
