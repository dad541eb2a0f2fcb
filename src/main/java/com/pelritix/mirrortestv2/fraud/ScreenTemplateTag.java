/*
 * Represents one expected tag slot on the screen template: its expected AprilTag ID and order,
 * plus the detected tags linked to it during matching, one as its corner and the rest as
 * neighbours. Linking a tag through setAssociatedApriltagCorner or addNeighbour marks it as no
 * longer orphaned. generateResultsArray sorts the neighbours in a direction that depends on the
 * corner, then flattens the corner and neighbour IDs into a fixed-length array padded with -1.
 * reset clears the links so the slot can be matched again.
 */
package com.pelritix.mirrortestv2.fraud;

import apriltag.AprilTagData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenTemplateTag {
    /**
     * Fills result positions for which no tag was linked.
     */
    private static final int NOT_FOUND = -1;
    private boolean corner = false;
    private AprilTagData associatedAprilTagCorner = null;
    private int order;

    private int aprilTagID;
    private List<AprilTagData> neighbours;

    public ScreenTemplateTag(int aprilTagID, int order) {
        this.aprilTagID = aprilTagID;
        this.order = order;
        neighbours = new ArrayList<>();
    }

    public boolean isCorner() {
        return corner;
    }

    public void setCorner(boolean corner) {
        this.corner = corner;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getAprilTagID() {
        return aprilTagID;
    }

    public void setAprilTagID(int aprilTagID) {
        this.aprilTagID = aprilTagID;
    }

    public AprilTagData getAssociatedAprilTag() {
        return associatedAprilTagCorner;
    }

    public void setAssociatedApriltagCorner(AprilTagData associatedAprilTagCorner) {
        this.associatedAprilTagCorner = associatedAprilTagCorner;
        // A null argument throws here, since the orphan flag is set on it.
        associatedAprilTagCorner.setOrphan(false);
    }

    public boolean hasAssociatedTag() {
        return associatedAprilTagCorner != null;
    }

    private int[] getResultLength(FraudDetection.Corner corner, int length) {
        // Holds length - 1 entries, all set to NOT_FOUND; a length of 0 gives a negative size and
        // throws.
        int[] result = new int[length - 1];
        for(int x = 0; x < result.length; x++)
            result[x] = NOT_FOUND;

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append("tagID=" + aprilTagID + ", ");
        sb.append("assCorner=" + hasAssociatedTag() + ", ");
        sb.append("isCorner=" + corner + ", ");
        sb.append("neighbours=" + neighbours.size() + " ");
        sb.append(printNeighbourSet());

        sb.append("}");

        return sb.toString();
    }

    /**
     * Changes state: the neighbour list is sorted in place and may be padded.
     */
    public int[] generateResultsArray(FraudDetection.Corner corner, int length) {
        sortNeighboursByDirection(corner);
        int[] result = getResultLength(corner, length);

        //Nothing was found for this tag: neither a corner nor any neighbours
        if(associatedAprilTagCorner == null && neighbours.size() == 0) {
            return result;
        }

        if(associatedAprilTagCorner != null) {
            // Slot 0 is the corner ID; with no corner it stays -1 even when neighbours exist.
            result[0] = associatedAprilTagCorner.getTagID();
        }

        // Exact fit: the neighbours fill slots 1 onward with no padding.
        if(result.length - 1 == neighbours.size()) {
            for(int x = 1; x <= neighbours.size(); x++) {
                result[x] = neighbours.get(x - 1).getTagID();
            }
            return result;
        }

        // Example: length 5 gives a 4-slot result; with one neighbour, padding adds blank
        // AprilTagData entries until there are three, and slots 1 to 3 take the real ID and then
        // the blanks' IDs. With five neighbours nothing is added, and only the first three after
        // sorting are used.
        inflateNeighbours(result.length + 1);

        for(int x = 1; x < result.length; x++) {
            result[x] = neighbours.get(x - 1).getTagID();
        }

        return result;
    }


    //In cases where the neighbour set is smaller than the length of the result set; inflate neighbours
    private void inflateNeighbours(int size) {
        for(int x = 0; x < (size - 1); x++) {
            // A blank entry is added only once x passes the current size, which grows a shorter
            // list to size - 2 entries.
            if(x > neighbours.size())
                neighbours.add(new AprilTagData());
        }
    }

    public void sortNeighboursByDirection(FraudDetection.Corner corner) {
        if(neighbours.size() <= 1)
            return;

        // Sorts in place; the comparator keys on the centre x or y depending on the corner.
        Collections.sort(neighbours, new DirectionComparator(corner));
    }

    public void addNeighbour(AprilTagData neighbour) {
        neighbour.setOrphan(false);
        neighbours.add(neighbour);
    }

    public List<AprilTagData> getNeighbours() {
        return neighbours;
    }

    public String printNeighbourSet() {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        for(AprilTagData tag: neighbours) {
            sb.append("," + tag.getTagID());
        }

        sb.append("}");

        return sb.toString();
    }

    public AprilTagData getNeighboursAtIndex(int index) {
        return neighbours.get(index);
    }

    public int getNeighbourCount() {
        return neighbours.size();
    }

    /**
     * Synchronized; leaves the expected ID and order unchanged.
     */
    public synchronized void reset() {
        neighbours.clear();
        associatedAprilTagCorner = null;
        corner = false;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("corner", corner);
            json.put("order", order);
            json.put("aprilTagID",aprilTagID);

            if(associatedAprilTagCorner == null) {
                // A missing corner is written as the string "null", not as JSON null.
                json.put("associatedAprilTagCorner","null");
            }
            else {
                json.put("associatedAprilTagCorner", associatedAprilTagCorner.toJSONObject());
            }

            JSONArray array = new JSONArray();

            for(AprilTagData tag: neighbours) {
                array.put(tag.toJSONObject());
            }

            json.put("neighbours",array);
        } catch (Exception ex) {

        }

        return json;
    }

    //Orders neighbours by x for the TL and BR corners, otherwise by y
    public static class DirectionComparator implements Comparator<AprilTagData> {
        public FraudDetection.Corner corner;
        public DirectionComparator(FraudDetection.Corner corner) {
            this.corner = corner;
        }

        @Override
        public int compare(AprilTagData o1, AprilTagData o2) {
            // Ascending order; equal coordinates compare as 0, so the stable Collections.sort
            // keeps their relative order.
            if(corner == FraudDetection.Corner.TL || corner == FraudDetection.Corner.BR) {
                if (o1.getCenterPoint().x == o2.getCenterPoint().x) {
                    return 0;
                } else if (o1.getCenterPoint().x < o2.getCenterPoint().x) {
                    return -1;
                } else {
                    return 1;
                }
            }
            else {
                if (o1.getCenterPoint().y == o2.getCenterPoint().y) {
                    return 0;
                } else if (o1.getCenterPoint().y < o2.getCenterPoint().y) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }
}
