/*
 * Serializable usage flag for a card. It starts as Ready unless another State is given.
 */
package com.fenvilix.framework.cardbuilder;

import java.io.Serializable;

public class CardState implements Serializable {
    public enum State {
        Ready,
        Used
    }

    public State state;

    public CardState() {
        state = State.Ready;
    }
    public CardState(State state) {
        this.state = state;
    }

}
