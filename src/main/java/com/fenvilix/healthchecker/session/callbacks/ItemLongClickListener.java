/*
 * Receives long presses on a list row or on its chevron, identified by position.
 */
package com.fenvilix.healthchecker.session.callbacks;

public interface ItemLongClickListener {

    void onChevronLongClicked(final int position);

    void onItemLongClicked(final int position);

}
