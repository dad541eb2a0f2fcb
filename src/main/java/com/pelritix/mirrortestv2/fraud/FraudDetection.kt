/*
 * Checks each frame's detected AprilTags against a screen template of tag IDs and records which
 * template slots have been seen. `matchScreen` drives the work. It rebuilds a per-frame ID lookup,
 * then calls `assignTemplateCorner` four times to pick a corner template for each corner and
 * attach orphan edge tags to it. `checkForOrphans` then places leftovers, the corners produce a
 * concatenated results array, and `assignTagsFoundToResultArray` merges that array into
 * `foundAssignedArray`. `foundAssignedArray`, `remainingTagsMap` and `mapSetup` persist across
 * frames, so detections accumulate over the object's lifetime.
 */
package com.pelritix.mirrortestv2.fraud

import apriltag.AprilTagData
import com.pelritix.mirrortestv2.apriltagmath.ScreenData
import com.pelritix.mirrortestv2.layers.TemplateAprilTag
import java.util.HashMap

/**
 * `numTags` sets the length of `foundAssignedArray`.
 */
class FraudDetection(numTags : Int, ) {

    val TAG = "FraudData"

    val MIN_CORNER_COUNT = 3

    val MIN_ID_TAG = 0

    val MAX_ID_TAG = 31

    /**
     * Called once per frame. The lookup is refilled; the remaining-ID map and the found array keep their
     * contents between calls.
     */
    fun matchScreen(frame :Int, fraudSurface: FraudSurface, screenTemplateList : List<ScreenTemplateTag>, aprilTagList: List<AprilTagData>, screenData: ScreenData ) : FraudResult{
        // The remaining-ID map is seeded only on the first call, because `mapSetup` then stays
        // true even after the map has been emptied.
        if(mapSetup == false && remainingTagsMap.size == 0) {
            for(s in screenTemplateList)
                remainingTagsMap.set(s.aprilTagID, s.aprilTagID)
            mapSetup = true
        }
        screenTemplateList.forEach { s -> s.reset() }
        // for each apriltag put into the Dictionary using the TagID
        aprilTagLookup.clear()
        // If two detections share a tagID, the later one replaces the earlier in the lookup.
        aprilTagList.forEach { a -> aprilTagLookup.put(a.tagID, a)}
        // determine the template (corner, neighbours) for each corner
        val topLeftTag = assignTemplateCorner(screenTemplateList, aprilTagList, topLeftCorner, TemplateAprilTag.ID_TOP_EDGE, Corner.TL)
        val bottomRightTag = assignTemplateCorner(screenTemplateList, aprilTagList, bottomRightCorner, TemplateAprilTag.ID_BOTTOM_EDGE, Corner.BR)
        val bottomLeftTag = assignTemplateCorner(screenTemplateList, aprilTagList, bottomLeftCorner, TemplateAprilTag.ID_LEFT_EDGE, Corner.BL)
        val topRightTag = assignTemplateCorner(screenTemplateList, aprilTagList, topRightCorner, TemplateAprilTag.ID_RIGHT_EDGE, Corner.TR)

        // The edge tags are passed in the same corner-to-edge pairing used by the four calls
        // above.
        checkForOrphans(aprilTagList, topLeftTag, topRightTag, bottomRightTag, bottomLeftTag)

        // `!!` throws if any corner returns null; column counts are passed for two corners and row
        // counts for the other two.
        var results = topLeftTag.generateResultsArray(Corner.TL, fraudSurface.colCount)!! +
                      topRightTag.generateResultsArray(Corner.BR, fraudSurface.rowCount)!! +
                      bottomRightTag.generateResultsArray(Corner.BL, fraudSurface.colCount)!! +
                      bottomLeftTag.generateResultsArray(Corner.TR, fraudSurface.rowCount)!!

        assignTagsFoundToResultArray(results, screenTemplateList)

        return FraudResult().also {
            it.aprilTagDataList = aprilTagList
            it.screenTemplateTagList = screenTemplateList
            it.tagsFound = foundAssignedArray
            it.rowCount =  fraudSurface.rowCount
            it.colCount = fraudSurface.colCount
            it.remainingIDsMap = remainingTagsMap
            it.isTablet = screenData.isTablet
        }

    }

    /**
     * A slot is filled only when the result ID equals the template ID at the same index, and it is
     * never reset. For example, with results [3,-1,7] and template IDs [3,5,8], slot 0 becomes 3
     * and the other slots keep their previous values. The loop assumes `foundAssignedArray` and
     * `screenTemplateList` are at least as long as `foundResult`; otherwise indexing throws.
     */
    fun assignTagsFoundToResultArray(foundResult : IntArray, screenTemplateList: List<ScreenTemplateTag>){
        // assign the found tag to the foundAssignedArray based on the template location.
        val size = foundResult.size
        for(i in 0 until size){
            if(foundAssignedArray[i] == -1){
                if(foundResult[i] == screenTemplateList[i].aprilTagID) {
                    foundAssignedArray[i] = foundResult[i]
                }
            }
        }

    }

    /**
     * Orphans that belong to an edge list are attached to that edge's corner tag and marked
     * non-orphan. Tags matching no edge list stay orphans.
     */
    fun checkForOrphans(aprilTagList: List<AprilTagData>, topEdgeTag : ScreenTemplateTag, rightEdgeTag : ScreenTemplateTag, bottomEdgeTag : ScreenTemplateTag, leftEdgeTag : ScreenTemplateTag){
        aprilTagList.filter {it.isOrphan == true}.forEach{

            if(TemplateAprilTag.ID_TOP_EDGE.contains(it.tagID)) {
                it.isOrphan = false
                topEdgeTag.addNeighbour( it)
            }
            else if(TemplateAprilTag.ID_RIGHT_EDGE.contains(it.tagID)) {
                it.isOrphan = false
                rightEdgeTag.addNeighbour(it)
            }
            else if(TemplateAprilTag.ID_BOTTOM_EDGE.contains(it.tagID)) {
                it.isOrphan = false
                bottomEdgeTag.addNeighbour( it)
            }
            else if(TemplateAprilTag.ID_LEFT_EDGE.contains(it.tagID)) {
                it.isOrphan = false
                leftEdgeTag.addNeighbour(it)
            }
        }
    }

    /**
     * The first template whose ID appears in `cornerIDList` wins. If none matches, a placeholder
     * `ScreenTemplateTag(-1,-1)` is returned and any neighbours are attached to it.
     */
    fun assignTemplateCorner(templateTagList: List<ScreenTemplateTag>, aprilTagList: List<AprilTagData>, cornerIDList : IntArray, edgeIDList: IntArray, corner : Corner) : ScreenTemplateTag {
        var targetTag = ScreenTemplateTag(-1,-1) // default return value
        // Look through the list of templates and find the one that contains one of the cornerIDs and make it the corner with neighbrs.
        for (templateTag in templateTagList) {
            if(cornerIDList.contains(templateTag.aprilTagID)){
                templateTag.isCorner = true
                // The lookup holds only tags detected in the current frame.
                if (aprilTagLookup.containsKey(templateTag.aprilTagID)) {
                    templateTag.setAssociatedApriltagCorner(aprilTagLookup[templateTag.aprilTagID])
                }

                targetTag = templateTag
                break
            }
        }
        // now that we have the corner, go through the apriltadata list of neighbours and assign them to the corner tag
        aprilTagList.forEach {
            if(remainingTagsMap.containsKey(it.tagID))
                remainingTagsMap.remove(it.tagID)

            // Only tags still marked as orphans are attached, so a tag is not added again once
            // something has cleared its flag.
            if (edgeIDList.contains(it.tagID) && it.isOrphan == true)
                targetTag.addNeighbour(it)}
        return targetTag
    }
    enum class Corner {
        TL,
        TR,
        BR,
        BL;
    }
    var aprilTagLookup = HashMap<Int, AprilTagData>()

    /**
     * Both the key and the value are the template tag ID.
     */
    var remainingTagsMap = HashMap<Int,Int>()

    /**
     * Each corner is recognised by any one of four template IDs.
     */
    val topLeftCorner = intArrayOf(0,1,2,3)
    val topRightCorner = intArrayOf(4,5,6,7)
    val bottomRightCorner = intArrayOf(8,9,10,11)
    val bottomLeftCorner = intArrayOf(12,13,14,15)
    var mapSetup = false

    val foundAssignedArray = IntArray(numTags)
    /**
     * -1 marks a template slot whose tag has not yet been matched.
     */
    init{
        for(i in 0 until numTags)
            foundAssignedArray[i] = -1

    }
}
