/*
 * Receives taps on a list row, or on its chevron along with a screen name.
 */
package com.fenvilix.healthchecker.session.callbacks;

public interface ItemClickListener {

    void onChevronClicked(final int position, final String screenToOpen);

    void onItemClicked(final int position);

}
