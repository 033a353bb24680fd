package com.quinny898.library.persistentsearch;

/**
 * Stand-in for persistentsearch's SearchResult: a suggestion offered under a SearchBox. The app
 * offers none, so it carries nothing here.
 */
public class SearchResult {
}
