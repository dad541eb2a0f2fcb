/*
 * Collects ICardView items into a list. A Card is dropped as soon as any of its IEvaluate rules
 * returns false, while other ICardView types are added unchecked. build returns the live list
 * itself.
 */
package com.fenvilix.framework.cardbuilder;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

public class CardBuilder {

    public List<ICardView> views;

    public CardBuilder() {
        views = new ArrayList<>();
    }

    /**
     * Null cards are ignored. Rules run at add time, so they see the settings as they are then.
     */
    public CardBuilder add(ICardView card) {
        if(card == null)
            return this;

        if(card instanceof Card) {
            Card<?> builderCard = (Card<?>) card;
            List<IEvaluate> evaluate = builderCard.getEvaluate();

            if(evaluate != null) {
                for (IEvaluate eval : evaluate) {
                    if(!eval.evaluate(builderCard))
                        return this;
                }
            }

        }

        views.add(card);
        return this;
    }

    public CardBuilder add(List<ICardView> cards) {
        if(cards == null)
            return this;

        for(ICardView card : cards)
            add(card);

        return this;
    }

    public List<ICardView> build() {
        return views;
    }

}
