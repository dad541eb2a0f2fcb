package com.fenvilix.framework.cardbuilder;

/**
 * A condition a card must meet to be shown; CardBuilder drops the card when one returns false.
 */
public interface IEvaluate {
    boolean evaluate(Card card);
}
