/*
 * Receives each new keyword, which SearchActivity pushes to every created tab fragment.
 */
package com.ximalaya.xmlyeducation.pages.search;

public interface SearchQueryListener {

    void onKeywordChanged(String keyword);

}
