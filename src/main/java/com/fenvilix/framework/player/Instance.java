/*
 * Holds the navigation state of one running play: the index of the part on screen, the index it
 * started at, a stack of earlier positions for going back, and flags for page selection and
 * whether the completion event was raised. Part, config and screen name lookups go to the current
 * Play, which update can swap.
 */
package com.fenvilix.framework.player;

import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Instance implements Serializable {

    Play play;

    public int position;
    public int startPosition;
    Stack<Integer> backstack;

    public boolean pageSelected;
    public boolean completeEventDone;

    public Instance(Play play) {
        this.play = play;
        backstack = new Stack<>();
    }

    /**
     * Scans the parts in order and returns the first index whose name matches, or -1 if none does;
     * callers check for -1 before jumping.
     */
    public int find(String partName) {
        List<Part> parts = getParts();
        for (int index = 0; index < parts.size(); index++) {
            Part part = parts.get(index);
            if (part.getName().equals(partName)) {
                return index;
            }
        }
        return -1;
    }

    public Config getConfig() {
        return play.getConfig();
    }

    /**
     * Indexes the play's parts with position, so position must lie between 0 and size() - 1.
     */
    public Part getPart() {
        return play.getParts().get(position);
    }

    public ArrayList<Part> getParts() {
        return play.getParts();
    }

    public String getScreenName() {
        return play.getScreenName();
    }

    public int size() {
        return play.getParts().size();
    }

    public void update(Play play) {
        this.play = play;
    }
}
