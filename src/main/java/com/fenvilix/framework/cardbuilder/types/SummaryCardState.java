package com.fenvilix.framework.cardbuilder.types;

/**
 * What a summary card tells the user about its feature. Cards are sorted by getState(), so the
 * ones that still need the user's action come first.
 */
public enum SummaryCardState {
    NOT_REGISTERED(0),
    NOT_CONFIGURED(1),
    SETUPCOMPLETE(2);

    private final int state;

    SummaryCardState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
