package com.fenvilix.framework.player.data;

import androidx.fragment.app.Fragment;

import com.fenvilix.framework.player.interfaces.ICard;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder and managed a list of Parts. A convenience class to allow the software to
 * follow the builder pattern for constructing Play objects.
 */
@SuppressWarnings("unused")
public class PartListBuilder {

    /**
     * Order here is play order.
     */
    ArrayList<Part> parts;

    public PartListBuilder() {
        parts = new ArrayList<>();
    }

    /**
     * Return a new instance of the builder
     * @return  PartListBuilder
     */
    public static PartListBuilder Builder(){
        return new PartListBuilder();
    }

    /**
     * Adds a list of parts
     * @param parts - list of parts to add
     */
    public PartListBuilder add(List<Part> parts) {
        return add(parts, true);
    }

    /**
     * Build the List of parts
     * @return  parts
     */
    public ArrayList<Part> build(){
        // Returns the live list, so later changes through this builder also change the returned
        // list.
        return this.parts;
    }

    /**
     * removes all parts from play list
     */
    public PartListBuilder clear() {
        parts.clear();
        return this;
    }

    public Part get( String partName ) {
        Part part;
        for(int i=0; i < parts.size(); i++) {
            part = parts.get(i);
            // First match wins. Duplicate names hide later parts.
            if(part.getName().equals( partName)) return part;
        }
        return null;
    }

    /**
     * Removes a part from the list by name
     */
    public PartListBuilder remove( String partName ) {
        Part part;
        // Scans from the end and stops at the first hit, so only the last part with that name is
        // removed. For example, with names A, B, A, removing A leaves A, B.
        for(int i=parts.size()-1; i>=0; i--) {
            part = parts.get(i);
            if(part.getName().equals( partName)) {
                parts.remove(i);
                break;
            }
        }
        return this;
    }

    /**
     * Adds a list of parts
     * @param parts - list of parts to add
     */
    public PartListBuilder add(List<Part> parts, boolean include) {
        // A null list or include=false adds nothing. This lets callers add conditionally in one
        // chain.
        if(parts != null && include) this.parts.addAll(parts);
        return this;
    }

    /**
     * Adds a part
     * @param part - part to add to play list
     */
    public PartListBuilder add(Part part){
        return add(part, true);
    }

    /**
     * Adds a part
     * @param part - part to add to play list
     */
    public PartListBuilder add(Part part, boolean include){
        if(part != null && include) parts.add( part );
        return this;
    }

    /**
     * Adds a part
     * @param card - Add a ICard object as a Part
     */
    public PartListBuilder add( ICard card){
        add( card, true);
        return this;
    }

    /**
     * Adds a part if flag is set to true
     * @param card - the card to add as a Part
     * @param flag - whether to include the part
     * @return PartListBuilder - this instance of the class
     */
    public PartListBuilder add(ICard card, boolean flag) {
        // Built with no name, so every card part shares the CardWrapperFragment name.
        if(card != null && flag) parts.add(new PartBuilder().view(card).build());
        return this;
    }

    /**
     * Adds a part
     * @param fragmentClass - fragment class to add to play list
     */
    public PartListBuilder add( Class<? extends Fragment> fragmentClass ) {
        return add(fragmentClass, null);
    }

    /**
     * Adds a part with the given title
     * @param fragmentClass - fragment class to add to play list
     * @param title The title to set for the part.
     */
    public PartListBuilder add( Class<? extends Fragment> fragmentClass, String title ) {
        if(fragmentClass == null) return this;
        parts.add(PartBuilder.Builder().add( fragmentClass ).title(title).build());
        return this;
    }

    /**
     * Adds the parts from the given play to this one
     * @param play play to add parts from
     */
    public PartListBuilder add( Play play){
        // Adds the same Part objects, not copies. play.getParts() must be non-null, which holds
        // for a Play returned by PlayBuilder.build().
        if(play != null) parts.addAll(play.getParts());
        return this;
    }

}
