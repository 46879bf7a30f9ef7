// Stand-in for nachos (no registry serves it): one chip of a NachoTextView.
package com.hootsuite.nachos.chip

interface Chip {
    /**
     * Only the text is kept here; the nachos Chip also gives an icon and attached data.
     */
    val text: CharSequence
}
