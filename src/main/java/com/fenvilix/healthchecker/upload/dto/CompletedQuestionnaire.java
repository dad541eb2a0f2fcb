package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The condition answers sent with a quote request and kept on the device trade info. Being a Set,
 * it keeps at most one CompletedAnswer per question id.
 */
public class CompletedQuestionnaire implements Serializable {

    @SerializedName("ModifierAnswers")
    private Set<CompletedAnswer> modifierAnswers;

    /**
     * Creates the set on first use, so callers can add to it without a null check. Returns the
     * live set, not a copy.
     */
    public Set<CompletedAnswer> getModifierAnswers() {
        if (modifierAnswers == null) {
            modifierAnswers = new HashSet<>();
        }
        return modifierAnswers;
    }

    public void setModifierAnswers(Set<CompletedAnswer> modifierAnswers) {
        this.modifierAnswers = modifierAnswers;
    }
}
