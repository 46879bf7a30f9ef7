/*
 * Links one cycle activity id to one tag id; CycleElement.saveToDatabase builds these links.
 * equals and hashCode both use only the two ids, so links with the same pair compare equal.
 */
package app.cycle

class CycleActivityJoinTag(
    @JvmField var cycleActivityId : Long = 0,
    @JvmField var tagId : Long = 0) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other is CycleActivityJoinTag) && (cycleActivityId == other.cycleActivityId) && (tagId == other.tagId)
    }

    override fun hashCode(): Int {
        var result = cycleActivityId.hashCode()
        result = 31 * result + tagId.hashCode()
        return result
    }

    override fun toString(): String {
        return "CycleActivityJoinTag(id_cycle_activity=$cycleActivityId, id_tag=$tagId)"
    }

}
