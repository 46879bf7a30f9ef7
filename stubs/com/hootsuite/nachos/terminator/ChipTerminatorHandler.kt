// Stand-in for nachos (no registry serves it): what typing a terminator character does.
package com.hootsuite.nachos.terminator

interface ChipTerminatorHandler {
    /**
     * Only this behaviour exists here, where nachos also defines BEHAVIOR_CHIPIFY_CURRENT_TOKEN
     * and BEHAVIOR_CHIPIFY_TO_TERMINATOR.
     */
    companion object {
        /** Every piece of text not yet in a chip becomes a chip. */
        const val BEHAVIOR_CHIPIFY_ALL = 0
    }
}
