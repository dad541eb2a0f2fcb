package com.fenvilix.framework.cardbuilder.types;

/**
 * Where the feature behind a summary card stands for this user. The summary carousel sorts its
 * cards by state, lowest first, so what still needs doing leads.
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
