package unnamed

/**
 * Every char outside the syllable rows passes through, with Ethiopic punctuation swapped via
 * punctuationMap.
 */
object EthiopicTransliterator {

    // ======================================================================
    // ========== CONSTANTS AND MAPPINGS ==========
    // ======================================================================

    /**
     * Consonant for each row of eight Ethiopic syllables starting at U+1200
     * (indices 0-42).
     */
    val consonantRows = listOf(
        "h", "l", "h", "m", "s", "r", "s", "sh", // 0-7
        "k", "kw", "k", "kw", "b", "v", "t", "ch", // 8-15
        "h", "hw", "n", "ny", "", "k", "kw",   // 16-22
        "h", "hw", "w", "", "z", "zh", "y", // 23-29
        "d", "d", "j", "g", "gw", "ng",      // 30-35
        "t", "ch", "p", "ts", "ts", "f", "p" // 36-42
    )

    /**
     * Labialised consonants, which only have some of the vowel orders.
     */
    val labializedConsonants = setOf("kw", "hw", "gw")

    /**
     * Special ligature syllables.
     */
    val specialSymbols = mapOf(
        '\u1358' to Syllable("my", "a"),
        '\u1359' to Syllable("ry", "a"),
        '\u135A' to Syllable("fy", "a"),
    )

    /**
     * Ethiopic punctuation and spacing.
     */
    val punctuationMap = mapOf(
        '፡' to " ",      // wordspace
        '።' to ".",      // full-stop
        '፣' to ",",      // comma
        '፤' to ";",      // semicolon
        '፥' to ":",      // colon
        '፦' to ":",      // preface colon
        '፧' to "?",      // question mark
        '፨' to " "       // paragraph separator
    )

    // ======================================================================
    // ========== PUBLIC API ==========
    // ======================================================================

    /**
     * Returns true if [text] contains any Ethiopic block character
     * (U+1200–U+137F, U+1380–U+139F, U+2D80–U+2DDF, U+AB00–U+AB2F).
     */
    fun containsEthiopic(text: String): Boolean {
        // Every range lies in the BMP, so checking single UTF-16 chars is enough.
        return text.any { c ->
            c in '\u1200'..'\u137F' ||      // Ethiopic
                    c in '\u1380'..'\u139F' ||      // Ethiopic Supplement
                    c in '\u2D80'..'\u2DDF' ||      // Ethiopic Extended
                    c in '\uAB00'..'\uAB2F'         // Ethiopic Ext-A
        }
    }

    /**
     * Transliterate Ethiopic Fidel to Latin script.
     *
     * @param text          Input string that contains Ethiopic characters.
     * @param capitalize    Whether each transliterated word should start with an upper-case letter.
     * @return              Latin transliteration.
     */
    fun transliterate(text: String, capitalize: Boolean): String {
        // Twice the input length, since a syllable usually becomes two Latin letters.
        val sb = StringBuilder(text.length * 2)
        val pendingSyllables = ArrayList<Syllable>()

        var i = 0

        while (i < text.length) {
            val char = text[i]

            // Only U+1200–U+137F is decoded. The other Ethiopic blocks are copied as they are.
            val syllable = if (char in '\u1200'..'\u137F') {
                // Checked first because U+1358–U+135A fall in row 43, past the end of
                // consonantRows.
                specialSymbols[char]
                    ?: run {
                        // For example U+120B: offset 11 gives row 1 ("l") and col 3, so "la".
                        val row = (char.code - 0x1200) / 8
                        val col = (char.code - 0x1200) % 8

                        // Rows past 42, such as punctuation at U+1361 (row 44), give null and are
                        // handled as non-syllables.
                        consonantRows.getOrNull(row)?.let { base ->
                            // ---- labialized consonants ----
                            if (base in labializedConsonants) {
                                // Labialised rows accept only cols 0 and 2–5. Any other col yields
                                // null, so the char is appended unchanged.
                                val vowel = when (col) {
                                    0 -> "e"
                                    2 -> "i"
                                    3 -> "a"
                                    4 -> "e"
                                    5 -> "u"
                                    else -> return@run null
                                }
                                Syllable(base, vowel)
                            } else {
                                // ---- normal consonants ----
                                val isBareVowel = base.isEmpty()
                                // An empty base marks a bare-vowel row. Col 5 of a consonant row
                                // gives no vowel, so the consonant stands alone.
                                val vowel = when (col) {
                                    0 -> if (isBareVowel) "a" else "e"
                                    1 -> "u"
                                    2 -> "i"
                                    3 -> "a"
                                    4 -> "e"
                                    5 -> if (isBareVowel) "i" else null
                                    6 -> "o"
                                    7 -> if (isBareVowel) "e" else "wa"
                                    else -> null
                                }
                                Syllable(base, vowel)
                            }
                        }
                    }
            } else {
                null
            }

            when {
                // Syllables build up one word until a non-syllable char flushes them.
                syllable != null -> pendingSyllables.add(syllable)

                else -> {
                    flushSyllables(pendingSyllables, sb, capitalize)
                    val replacement = punctuationMap[char] ?: char
                    sb.append(replacement)
                }
            }

            i++
        }

        // Flushes a word that ends the text.
        flushSyllables(pendingSyllables, sb, capitalize)
        return sb.toString()
    }

    // ======================================================================
    // ========== HELPERS ==========
    // ======================================================================

    /**
     * Appends the pending syllables to [sb] as one word and clears them.
     */
    fun flushSyllables(pendingSyllables: ArrayList<Syllable>, sb: StringBuilder, capitalize: Boolean) {
        if (pendingSyllables.isEmpty()) return

        // Each syllable adds at most two phonemes.
        val phonemes = ArrayList<String>(pendingSyllables.size * 2)
        pendingSyllables.forEach { s ->
            if (s.consonant.isNotEmpty()) {
                phonemes.add(s.consonant)
            }
            s.vowel?.let { phonemes.add(it) }
        }
        // Break up a leading consonant pair and any run of three consonants with "i".
        if (phonemes.size >= 2 &&
            isConsonant(phonemes[0]) && isConsonant(phonemes[1])
        ) {
            // For example [s, t, a] becomes "sita".
            phonemes.add(1, "i")
        }
        var consonantCount = 0
        var i = 0
        // On a third consonant in a row, "i" goes before it. The count restarts at 1 for that
        // consonant, which is then skipped. For example [e, s, t, r, a] becomes "estira".
        while (i < phonemes.size) {
            consonantCount =
                if (isConsonant(phonemes[i])) consonantCount + 1
                else 0

            if (consonantCount == 3) {
                phonemes.add(i, "i")
                consonantCount = 1
                i++
            }
            i++
        }
        // Separate a doubled final consonant with "e".
        if (phonemes.size >= 2 &&
            isConsonant(phonemes.last()) &&
            phonemes.last() == phonemes[phonemes.size - 2]
        ) {
            // For example [l, e, b, b] becomes "lebeb".
            phonemes.add(phonemes.size - 1, "e")
        }
        var romanizedWord = phonemes.joinToString("")
        // Only the first letter of each flushed word is upper-cased.
        if (capitalize && romanizedWord.isNotEmpty()) {
            romanizedWord =
                romanizedWord[0].uppercaseChar() + romanizedWord.substring(1)
            sb.append(romanizedWord)
        } else {
            sb.append(romanizedWord)
        }
        pendingSyllables.clear()
    }

    /**
     * first() would throw on "", but empty consonants are never added and every vowel is
     * non-empty.
     */
    fun isConsonant(phone: String): Boolean = phone != "wa" && phone.first() !in "aeiou"
}
