package com.fenvilix.framework.cardbuilder;

import java.io.Serializable;

/**
 * A condition a Card must pass for CardBuilder to keep it.
 */
public interface IEvaluate extends Serializable {

    boolean evaluate(Card card);
}
