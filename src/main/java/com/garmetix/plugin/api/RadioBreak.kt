package com.garmetix.plugin.api

/**
 * A break rendered between tracks, shaped for TTS + text display.
 *
 * Any plugin that wants to inject a spoken or read-only interstitial
 * (news, quotes, announcements, anything) returns one of these. The script
 * lines are given per segment, and URLs and attribution are explicit fields
 * on this contract.
 */
data class RadioBreak(
    val id: String,
    val segments: List<Segment>,
    /** Optional one-line caption for the break. Null = no caption. */
    val attribution: String? = null,
    /** Optional URL the item links through to.
     *  Null means "this break has no external source URL". */
    val sourceUrl: String? = null,
    /** Optional visuals to display alongside the break. Empty list means "text only". */
    val visuals: List<Visual> = emptyList(),
    /** Pronunciation rules: each entry maps a key in the segment text to the text to speak
     *  in its place. Empty = none. */
    val pronunciations: Map<String, String> = emptyMap(),
) {
    /**
     * A Visual's atSegment is a 0-based index into the segments list, so reordering or removing
     * segments changes which segment a visual accompanies. Keys in the break's pronunciations map
     * refer to text inside each segment's text.
     */
    data class Segment(
        /** Speaker label for this segment. */
        val speaker: String,
        val text: String,
        /** Voice index for this segment; 0 = default voice. */
        val voice: Int = 0,
    )

    /** A single visual shown with the break. */
    data class Visual(
        /** Image URL. */
        val url: String,
        /** 0-based index of the segment this visual should accompany. */
        val atSegment: Int = 0,
    )
}
