package com.fenvilix.healthchecker.session.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A heading row of the results list that expands to show its items and collapses to hide them.
 */
public class EvaluationSubheading implements Serializable {
    public String title;
    public List<EvaluationItem> items = new ArrayList<>();
    /**
     * True while the items are shown under the heading.
     */
    public boolean itemsShown;
}
