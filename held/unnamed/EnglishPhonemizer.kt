/*
 * Converts English text into chunks of phoneme ids for a speech model, using a gzip-compressed
 * pronunciation lexicon read from app assets. The constructor decompresses the lexicon into memory
 * and records where each line starts, so lookupLexicon can binary-search the raw bytes without
 * building a map. phonemizeChunk normalizes and tokenizes the text and expands symbols, titles,
 * acronyms, times and numbers into words. It then pronounces each word through lookupWord, suffix
 * stripping or spelling rules, adjusts articles, and packs the phoneme text into zero-padded id
 * arrays through flushChunk. When a token cannot be expanded, a word cannot be pronounced or a
 * chunk limit is exceeded, the call returns null rather than a partial result.
 */
package unnamed

import android.content.Context
import java.io.ByteArrayOutputStream
import java.text.Normalizer
import java.util.Locale
import java.util.zip.GZIPInputStream

/**
 * The lexicon is loaded once per instance in the constructor; this class only reads the byte array
 * and offset table afterwards.
 */
class EnglishPhonemizer(context: Context) {
    /**
     * Whole decompressed lexicon as UTF-8 bytes, one newline-terminated line per entry;
     * lookupLexicon slices pronunciations straight out of it.
     */
    @JvmField
    val lexiconBytes: ByteArray

    /**
     * Ascending start offsets, one per line, so lineOffsets[i + 1] - 1 is the newline ending line
     * i; the size equals the newline count.
     */
    @JvmField
    val lineOffsets: IntArray

    init {
        // The asset is gunzipped through a 16 KiB buffer into a stream pre-sized to 6,200,000
        // bytes, so a lexicon up to that size is collected without the stream growing.
        val bytes: ByteArray = context.assets.open("kokoro/misaki-us.lexicon").use { stream ->
            GZIPInputStream(stream).use { gzip ->
                val byteArrayOutputStream = ByteArrayOutputStream(6200000)
                val buffer = ByteArray(16384)
                while (true) {
                    val read = gzip.read(buffer)
                    if (read < 0) {
                        break
                    }
                    // The cap is checked before writing, so the output never exceeds 8,000,000
                    // bytes: with 7,990,000 buffered, a full 16,384-byte read gives 8,006,384 and
                    // aborts the load with IllegalArgumentException.
                    if (byteArrayOutputStream.size() + read > 8000000) {
                        throw IllegalArgumentException("Kokoro lexicon is too large")
                    }
                    byteArrayOutputStream.write(buffer, 0, read)
                }
                byteArrayOutputStream.toByteArray()
            }
        }
        lexiconBytes = bytes
        // Counting newlines first lets the offset table be allocated at its exact size.
        val lineCount = bytes.count { it == '\n'.code.toByte() }
        val offsets = IntArray(lineCount)
        // Text after a final newline would get no offset and could never be found, so a lexicon
        // that is empty or does not end in a newline is reported through Logger3.fail.
        if (bytes.isEmpty() || bytes.last() != '\n'.code.toByte()) {
            Logger3.fail("Invalid Kokoro lexicon")
        }
        // Start offset of every newline-terminated line
        var lineIndex = 0
        var lineStart = 0
        // For the bytes 'a\tx\nb\ty\n' this stores offsets 0 and 4.
        for (index in bytes.indices) {
            if (bytes[index] == '\n'.code.toByte()) {
                offsets[lineIndex] = lineStart
                lineStart = index + 1
                lineIndex++
            }
        }
        lineOffsets = offsets
    }

    /**
     * maxSuspendingPoint bounds the characters per chunk before padding; the result holds 1 to 24
     * id arrays, each two longer than its chunk text, or is null.
     */
    fun phonemizeChunk(maxSuspendingPoint: Int, text: String): ArrayList<LongArray>? {
        // Valid bounds are 16..160 inclusive; anything else is logged and rejected before any text
        // work.
        if (maxSuspendingPoint < 16 || maxSuspendingPoint >= 161) {
            Logger3.fail("Phoneme chunk bound must be 16..160")
            return null
        }
        // The clause yields the phoneme text with one entry per word joined by single spaces, or
        // null, which makes phonemizeChunk return null.
        val phonemes: String = run clause@{
            // Blank input and input longer than 1,200 characters are rejected outright.
            if (text.isBlank() || text.length > 1200) {
                return@clause null
            }
            // Curly single and double quotes become straight ones so later checks see one form of
            // each quote, and each run of three dots is deleted.
            val normalized: String = text.replace(Typography.rightSingleQuote, '\'').replace(Typography.leftSingleQuote, '\'')
                .replace(Typography.leftDoubleQuote, '\"').replace(Typography.rightDoubleQuote, '\"')
                .replace("...", "")
            // Tokens are the successive matches of tokenPattern; any text between matches is
            // dropped.
            val tokens: List<String> = tokenPattern.findAll(normalized).map { it.value }.toList()
            // Spoken words in reading order; one token can add zero, one or several entries.
            val words: ArrayList<String> = ArrayList()
            for (index in tokens.indices) {
                var token: String = tokens[index]
                if (token.isBlank()) {
                    continue
                }
                val lowerToken: String = token.lowercase(Locale.US)
                // A dash followed by a number is not supported
                if (token == "-" && tokens.drop(index + 1).firstOrNull { !it.isBlank() }?.firstOrNull()?.isDigit() == true) {
                    return@clause null
                }
                // A lone dash or underscore adds nothing.
                if (token == "-" || token == "_") {
                    continue
                }
                // Symbols are replaced by a single word each, for example '&' becomes 'and'.
                if (symbolWords.containsKey(token)) {
                    words.add(symbolWords.getValue(token))
                } else if (titleExpansions.containsKey(lowerToken) && tokens.getOrNull(index + 1) == ".") {
                    words.add(titleExpansions.getValue(lowerToken))
                } else if (token == "." && titleExpansions.containsKey(tokens.getOrNull(index - 1)?.lowercase(Locale.US))) {
                    // The dot after an expanded title is dropped
                    continue
                } else if (acronymPattern.matches(token)) {
                    // For an acronym match only letters are kept, and each becomes its own single
                    // upper-case word, so punctuation inside it is dropped.
                    var letters = ""
                    for (ch in token) {
                        if (Character.isLetter(ch)) {
                            letters += ch
                        }
                    }
                    for (ch in letters) {
                        words.add(ch.toString().uppercase(Locale.ROOT))
                    }
                } else if (!token.first().isDigit()) {
                    if (!token.all { it in "" } && !wordPattern.matches(token)) {
                        return@clause null
                    }
                    words.add(token)
                } else {
                    // Time reading needs parts[0] to parse as an hour in 0..23 and parts[1] as a
                    // minute in 0..59, else the text is rejected; hour 7 with minute 30 gives
                    // seven, thirty, minute 0 gives seven, o'clock, and minutes 1..9 get an extra
                    // leading entry before the digit's word.
                    val numberWords: List<String>? = if (token.contains(':')) {
                        val parts: List<String> = token.split(*charArrayOf())
                        val hour: Int? = parts[0].toIntOrNull()
                        val minute: Int? = if (hour != null) parts[1].toIntOrNull() else null
                        if (hour == null || minute == null || hour !in 0..23 || minute !in 0..59) {
                            null
                        } else {
                            numberToWords(hour.toLong()) + if (minute == 0) {
                                listOf("o'clock")
                            } else if (minute < 10) {
                                listOf("") + numberToWords(minute.toLong())
                            } else {
                                numberToWords(minute.toLong())
                            }
                        }
                    } else {
                        // When ordinalSuffixPattern finds a suffix it is remembered and the token
                        // loses its last two characters before parsing.
                        val value: String? = ordinalSuffixPattern.find(token)?.value
                        if (value != null) {
                            token = token.dropLast(2)
                        }
                        // Numbers written with commas must match commaNumberPattern before the
                        // commas are removed.
                        if (token.contains(',') && !commaNumberPattern.matches(token)) {
                            null
                        } else {
                            val parts: List<String> = token.replace(",", "").split(*charArrayOf())
                            val integerPart: String = parts[0]
                            // At most 12 integer digits are parsed, which keeps values below
                            // 10^12, the range numberToWords spells with its billion scale.
                            val number: Long? = if (integerPart.length > 12) null else integerPart.toLongOrNull()
                            if (number == null) {
                                null
                            } else if (value == null) {
                                // A leading zero makes the integer part read digit by digit, so
                                // '007' gives zero, zero, seven.
                                val integerWords: List<String> = if (integerPart.length > 1 && integerPart[0] == '0') {
                                    integerPart.map { smallNumberWords[it.digitToInt()] }
                                } else if (parts.size == 1 && !token.contains(',') && integerPart.length == 4 && number >= 1100 && number < 2000) {
                                    // Years such as 1984 are read in pairs of digits
                                    val rest: Long = number % 100
                                    // 1984 gives nineteen, eighty, four; 1900 gives nineteen,
                                    // hundred; 1905 adds an extra entry before five. Only a single
                                    // four-digit part without commas in 1100..1999 takes this
                                    // path.
                                    numberToWords(number / 100) + if (rest == 0L) {
                                        listOf("hundred")
                                    } else if (rest < 10L) {
                                        listOf("") + numberToWords(rest)
                                    } else {
                                        numberToWords(rest)
                                    }
                                } else if (parts.size == 1 && !token.contains(',') && number >= 2010 && number < 2100) {
                                    listOf("twenty") + numberToWords(number % 100)
                                } else {
                                    numberToWords(number)
                                }
                                // A second part is read digit by digit after 'point', so parts 3
                                // and 14 give three, point, one, four.
                                val fractionWords: List<String> = if (parts.size == 2) {
                                    listOf("point") + parts[1].map { smallNumberWords[it.digitToInt()] }
                                } else {
                                    emptyList()
                                }
                                integerWords + fractionWords
                            } else if (parts.size == 1) {
                                val lastTwoDigits: Long = number % 100
                                // Values whose last two digits are 11..13 take the else-branch
                                // suffix instead of the one chosen by the last digit, so 111 and
                                // 121 expect different suffixes.
                                val ordinalSuffix: String = if (lastTwoDigits < 11 || lastTwoDigits >= 14) {
                                    when (number % 10) {
                                        1L -> ""
                                        2L -> ""
                                        3L -> ""
                                        else -> ""
                                    }
                                } else {
                                    ""
                                }
                                // A suffix that differs from the expected one rejects the whole
                                // text.
                                if (value == ordinalSuffix) {
                                    val ordinal: MutableList<String> = numberToWords(number).toMutableList()
                                    // Only the final word becomes ordinal: 21 gives twenty, first
                                    // and 40 gives fortieth; words missing from ordinalWords get
                                    // the fixed suffix appended.
                                    ordinal[ordinal.lastIndex] = ordinalWords[ordinal.last()] ?: (ordinal.last() + "")
                                    ordinal
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        }
                    }
                    // An unusable number rejects the whole text.
                    words.addAll(numberWords ?: return@clause null)
                }
            }
            // At least one word must contain a letter, so input whose tokens were all skipped is
            // rejected.
            if (words.isEmpty() || words.none { word -> word.any { it.isLetter() } }) {
                return@clause null
            }
            // Holds one phoneme string per entry of words, index for index, which the article pass
            // relies on.
            val phonemeWords: ArrayList<String> = ArrayList(words.size)
            for (index in words.indices) {
                var word: String = words[index]
                // previous is lower-cased for the context checks, while next keeps its case.
                val previous: String? = words.getOrNull(index - 1)?.lowercase(Locale.US)
                val next: String? = words.getOrNull(index + 1)
                if (!word.all { it in "" }) {
                    // Lexicon lookups first, then suffix stripping, spelled-out capitals and letter rules
                    word = run pronounce@{
                        val lowerWord: String = word.lowercase(Locale.US)
                        // These two exact spellings are read letter by letter from the lexicon,
                        // and a letter with no entry fails the whole text.
                        if (word == "" || word == "") {
                            val letters = ArrayList<String>(word.length)
                            for (ch in word) {
                                letters.add(lookupLexicon(ch.toString(), null) ?: return@pronounce null)
                            }
                            return@pronounce letters.joinToString("")
                        }
                        // Fixed overrides take precedence over the lexicon and every later rule.
                        lexiconOverrides[lowerWord]?.let { return@pronounce it }
                        if (lowerWord == "" && next != null && next.any { it.isLetter() }) {
                            return@pronounce ""
                        }
                        if (lowerWord == "") {
                            return@pronounce ""
                        }
                        // The tag picks a tagged lexicon variant from context: 'bass', and 'read'
                        // after have, has, had or already, get fixed tags, and a word after a
                        // modal verb, or 'live' after the listed words, gets VERB; lookupLexicon
                        // falls back to the first entry when no variant matches.
                        val tag: String? = if (lowerWord == "bass") {
                            ""
                        } else if (lowerWord == "read" && previous in setOf("have", "has", "had", "already")) {
                            ""
                        } else if (previous in modalVerbs || lowerWord == "live" && previous in setOf("", "", "", "")) {
                            "VERB"
                        } else {
                            null
                        }
                        // lookupWord also retries the lower-case and capitalized spellings.
                        lookupWord(word, tag)?.let { return@pronounce it }
                        if (lowerWord.endsWith("")) {
                            // The stem drops the word's last two characters, and
                            // appendPluralSuffix adds an ending chosen by the stem's last phoneme.
                            val stem: String? = lookupWord(word.dropLast(2), null)
                            if (stem != null) {
                                return@pronounce appendPluralSuffix(stem)
                            }
                        }
                        // mapOf keeps insertion order, so when several keys end the word, the
                        // first one listed wins and its value is appended to the stem's
                        // pronunciation.
                        val entry = suffixOverrides.entries.firstOrNull { lowerWord.endsWith(it.key) }
                        if (entry != null) {
                            val stem: String? = lookupWord(word.dropLast(entry.key.length), null)
                            if (stem != null) {
                                return@pronounce stem + entry.value
                            }
                        }
                        // Words ending in 'ss' are excluded; candidates are tried with
                        // lookupLexicon only, so each needs an exact lower-case key.
                        if (lowerWord.endsWith("") && !lowerWord.endsWith("ss")) {
                            val candidates: List<String> = listOf(lowerWord.dropLast(1)) + if (lowerWord.endsWith("")) {
                                listOf(lowerWord.dropLast(3) + "")
                            } else if (lowerWord.endsWith("")) {
                                listOf(lowerWord.dropLast(2))
                            } else {
                                emptyList()
                            }
                            val found: String? = candidates.firstNotNullOfOrNull { lookupLexicon(it, tag) }
                            if (found != null) {
                                return@pronounce appendPluralSuffix(found)
                            }
                        }
                        // Candidates are the word minus one character, minus two, and, when that
                        // two-shorter stem ends in a doubled letter, one shorter again, so a stem
                        // 'stopp' also tries 'stop'.
                        if (lowerWord.endsWith("") && lowerWord.length > 4) {
                            val stem: String = lowerWord.dropLast(2)
                            val candidates: List<String> = listOf(
                                lowerWord.dropLast(1),
                                stem,
                                if (stem.takeLast(2).toSet().size == 1) stem.dropLast(1) else stem
                            )
                            val found: String? = candidates.firstNotNullOfOrNull { lookupLexicon(it, "VERB") }
                            if (found != null) {
                                val last: Char = found.last()
                                // The ending depends on whether the found pronunciation ends in t
                                // or d and, if not, on whether its last character is in the listed
                                // set.
                                return@pronounce found + if (last != 't' && last != 'd') {
                                    if ("".contains(last)) "" else ""
                                } else {
                                    ""
                                }
                            }
                        }
                        // Words longer than five characters lose three; candidates are that stem,
                        // the stem with letters appended and the stem without a doubled final
                        // letter, and a hit gets a fixed ending.
                        if (lowerWord.endsWith("") && lowerWord.length > 5) {
                            val stem: String = lowerWord.dropLast(3)
                            val candidates: List<String> = listOf(
                                stem,
                                stem + "",
                                if (stem.takeLast(2).toSet().size == 1) stem.dropLast(1) else stem
                            )
                            val found: String? = candidates.firstNotNullOfOrNull { lookupLexicon(it, "VERB") }
                            if (found != null) {
                                return@pronounce found + ""
                            }
                        }
                        // Short all-capital words are spelled letter by letter
                        if (word.length in 2..5 && word.all { it in 'A'..'Z' }) {
                            val letters = ArrayList<String>(word.length)
                            for (ch in word) {
                                letters.add(lookupLexicon(ch.toString(), null) ?: return@pronounce null)
                            }
                            return@pronounce letters.joinToString("")
                        }
                        // Unknown words that start in lower case are not guessed, so they fail the
                        // whole text.
                        if (!word.first().isUpperCase()) {
                            return@pronounce null
                        }
                        // Capitalized unknown words are guessed from spelling rules
                        val plain: String = LetterSounds.combiningMarks
                            .replace(Normalizer.normalize(word, Normalizer.Form.NFD), "")
                            .lowercase(Locale.ROOT)
                        // After combining marks are removed, the guess needs at least two letters,
                        // all in a..z.
                        if (plain.length < 2 || !plain.all { it in 'a'..'z' }) {
                            return@pronounce null
                        }
                        // SoundUnit pairs a phoneme with the isVowel flag that the merging and
                        // stress steps read.
                        val units = ArrayList<SoundUnit>(plain.length)
                        var position = 0
                        // Greedy left-to-right scan: a matched two-letter pattern consumes two
                        // letters and anything else one, and the checks run in a fixed order, so
                        // the first special pair and digraphSounds win over the vowel-pair rules.
                        while (position < plain.length) {
                            val ch: Char = plain[position]
                            val following: Char? = plain.getOrNull(position + 1)
                            val pair: String = if (following != null) "$ch$following" else ""
                            val digraph: String? = LetterSounds.digraphSounds[pair]
                            // This pair counts as one unit only when a vowel follows it.
                            if (pair == "" && LetterSounds.isVowel(plain.getOrNull(position + 2))) {
                                units.add(SoundUnit("", false))
                                position += 2
                                continue
                            }
                            if (digraph != null) {
                                units.add(SoundUnit(digraph, false))
                                position += 2
                                continue
                            }
                            if (pair == "" || pair == "oo") {
                                units.add(SoundUnit("", true))
                                position += 2
                                continue
                            }
                            if (pair == "ee") {
                                units.add(SoundUnit("", true))
                                position += 2
                                continue
                            }
                            // These pairs form one vowel unit only when no vowel follows them.
                            if ((pair == "" || pair == "") && !LetterSounds.isVowel(plain.getOrNull(position + 2))) {
                                units.add(SoundUnit("", true))
                                position += 2
                                continue
                            }
                            if ((pair == "" || pair == "") && !LetterSounds.isVowel(plain.getOrNull(position + 2))) {
                                units.add(SoundUnit("", true))
                                position += 2
                                continue
                            }
                            when {
                                // 'y' counts as a consonant before a vowel and as a vowel
                                // otherwise.
                                ch == 'y' -> units.add(
                                    if (LetterSounds.isVowel(following)) SoundUnit("", false) else SoundUnit("", true)
                                )
                                // A final 'e' in a word longer than two letters gets its special
                                // phoneme instead of the vowelSounds one, still flagged as a
                                // vowel.
                                LetterSounds.vowelSounds.containsKey(ch) -> units.add(
                                    SoundUnit(
                                        if (ch == 'e' && position == plain.lastIndex && plain.length > 2) {
                                            ""
                                        } else {
                                            LetterSounds.vowelSounds.getValue(ch)
                                        },
                                        true
                                    )
                                )
                                // 'c' takes one sound before e or i and another elsewhere; a
                                // letter with no entry in consonantSounds fails the whole text.
                                ch == 'c' -> units.add(
                                    SoundUnit(if (following != 'e' && following != 'i') "" else "", false)
                                )
                                else -> units.add(
                                    SoundUnit(LetterSounds.consonantSounds[ch] ?: return@pronounce null, false)
                                )
                            }
                            position++
                        }
                        // Repeated consonant sounds collapse into one
                        val merged = ArrayList<SoundUnit>(units.size)
                        for (unit in units) {
                            val last: SoundUnit? = merged.lastOrNull()
                            // Vowels are never merged and only adjacent units are compared, so a
                            // vowel between two equal consonants keeps both.
                            if (last != null && !unit.isVowel && !last.isVowel && last.phoneme == unit.phoneme) {
                                continue
                            }
                            merged.add(unit)
                        }
                        // Without any vowel unit there is nowhere to put stress, so the guess is
                        // abandoned.
                        val vowelIndices: List<Int> = merged.indices.filter { merged[it].isVowel }
                        if (vowelIndices.isEmpty()) {
                            return@pronounce null
                        }
                        // Stress falls on the second-to-last vowel
                        val stressIndex: Int = if (vowelIndices.size >= 2) vowelIndices[vowelIndices.size - 2] else vowelIndices[0]
                        val builder = StringBuilder()
                        merged.forEachIndexed { unitIndex, unit ->
                            if (unitIndex == stressIndex) {
                                // The stress mark goes directly before the stressed unit's
                                // phoneme, and only unstressed units are subject to the
                                // replacement that follows.
                                builder.append('\u02c8')
                            }
                            builder.append(if (unit.phoneme == "" && unitIndex != stressIndex) "" else unit.phoneme)
                        }
                        builder.toString()
                    } ?: return@clause null
                }
                // Every character must have a model id; this is why flushChunk's getValue always
                // finds an id for text built here, the joining space included.
                if (!word.all { phonemeIds.containsKey(it) }) {
                    return@clause null
                }
                phonemeWords.add(word)
            }
            // Articles depend on the sound that follows them
            for (index in 0 until words.lastIndex) {
                // The loop stops before the last word, so a final article keeps its looked-up
                // pronunciation.
                val nextPhonemes: String = phonemeWords[index + 1]
                // The first sound skips the characters listed in the filter; an empty next
                // pronunciation leaves beforeVowel false.
                val firstSound: Char? = nextPhonemes.firstOrNull { it !in "" }
                val beforeVowel: Boolean = firstSound != null && firstSound in ""
                val lowerWord: String = words[index].lowercase(Locale.US)
                // Matching uses the original word lower-cased, so 'The' and 'THE' change too.
                if (lowerWord == "the") {
                    phonemeWords[index] = if (beforeVowel) "" else ""
                } else if (lowerWord == "") {
                    phonemeWords[index] = if (beforeVowel) "" else ""
                }
            }
            phonemeWords.joinToString(" ")
        } ?: return null
        val chunks: ArrayList<LongArray> = ArrayList()
        val sb = StringBuilder()
        // The pieces from the split are packed greedily into chunks in order.
        val phonemeTokens: List<String> = phonemes.split(*charArrayOf()).filter { it.isNotEmpty() }
        for (phonemeToken in phonemeTokens) {
            // A single piece longer than the bound cannot be placed in any chunk, so the call
            // fails.
            if (phonemeToken.length > maxSuspendingPoint) {
                return null
            }
            // The extra 1 counts the joining space: with bound 16, pending text of 10 characters
            // and a 6-character piece give 17, so the pending text is flushed first.
            if (phonemeToken.length + sb.length + (if (sb.isEmpty()) 0 else 1) > maxSuspendingPoint) {
                flushChunk(sb, chunks)
            }
            if (sb.isNotEmpty()) {
                sb.append(' ')
            }
            sb.append(phonemeToken)
            // A piece ending in one of the listed characters closes its chunk immediately.
            if ("".contains(phonemeToken.last())) {
                flushChunk(sb, chunks)
            }
        }
        flushChunk(sb, chunks)
        // An empty result and more than 24 chunks are both rejected.
        return if (chunks.isNotEmpty() && chunks.size <= 24) chunks else null
    }

    // Each lexicon line is a key ended by a tab, followed by its entries; lines are sorted by the key's UTF-8 bytes
    fun lookupLexicon(word: String, tag: String?): String? {
        // Keys are compared as raw UTF-8 bytes, the order the file is sorted in, so non-ASCII
        // words are found without decoding lines.
        val bytes: ByteArray = word.toByteArray(Charsets.UTF_8)
        var low: Int = 0
        // An empty offset table leaves high at -1, and the lookup returns null.
        var high: Int = lineOffsets.lastIndex
        while (low <= high) {
            val middle: Int = (low + high) ushr 1
            val lineStart: Int = lineOffsets[middle]
            var keyEnd: Int = lineStart
            // The key ends at the tab, or at the newline for a line without one.
            while (lexiconBytes[keyEnd] != '\t'.code.toByte() && lexiconBytes[keyEnd] != '\n'.code.toByte()) {
                keyEnd++
            }
            val keyLength: Int = keyEnd - lineStart
            val min: Int = minOf(keyLength, bytes.size)
            var compare: Int = 0
            for (index in 0 until min) {
                // Bytes are compared unsigned, so bytes above 0x7F sort after ASCII as in the
                // file.
                compare = lexiconBytes[lineStart + index].toUByte().toInt() - bytes[index].toUByte().toInt()
                if (compare != 0) {
                    break
                }
            }
            if (compare == 0) {
                // Equal prefixes fall back to length, so 'cat' sorts before 'cats'.
                compare = keyLength - bytes.size
            }
            if (compare < 0) {
                low = middle + 1
            } else if (compare > 0) {
                high = middle - 1
            } else {
                // lineEnd is the index of this line's newline, and the entry text is everything
                // between the tab and it.
                val lineEnd: Int = (if (middle == lineOffsets.lastIndex) lexiconBytes.size else lineOffsets[middle + 1]) - 1
                val entries: List<String> = String(lexiconBytes, keyEnd + 1, lineEnd - lineStart - keyLength - 1, Charsets.UTF_8)
                    .split(*charArrayOf())
                // A tagged variant is sought only among entries after the first, written as the
                // tag, '=' and the pronunciation; without a match the first entry is used.
                val tagged: String? = if (tag != null) {
                    entries.drop(1).firstOrNull { it.startsWith("$tag=") }?.substringAfter('=')
                } else {
                    null
                }
                val pronunciation: String = tagged ?: entries.first()
                // An empty pronunciation counts as not found, so callers never get an empty
                // string.
                return if (pronunciation.isNotEmpty()) pronunciation else null
            }
        }
        return null
    }

    /**
     * Tries the word as given, then its lower-case form if different, then, for an all lower-case
     * word longer than one character, the form with a capital first letter, so 'paris' can find
     * 'Paris'.
     */
    fun lookupWord(word: String, tag: String?): String? {
        lookupLexicon(word, tag)?.let {
            return it
        }
        val lowerCase: String = word.lowercase(Locale.US)
        if (lowerCase != word) {
            lookupLexicon(lowerCase, tag)?.let { return it }
        }
        if (word == lowerCase && word.length > 1) {
            lookupLexicon(word.replaceFirstChar { it.uppercaseChar() }, tag)?.let { return it }
        }
        return null
    }

    companion object {
        @JvmField
        val wordPattern: Regex = Regex("")

        @JvmField
        val acronymPattern: Regex = Regex("")

        @JvmField
        val tokenPattern: Regex = Regex("")

        @JvmField
        val commaNumberPattern: Regex = Regex("")

        @JvmField
        val ordinalSuffixPattern: Regex = Regex("")

        /**
         * Indexed by value 0..19; numberToWords uses it below 20, and digit-by-digit readings use
         * its first ten entries.
         */
        @JvmField
        val smallNumberWords: List<String> = listOf(
            "zero",
            "one",
            "two",
            "three",
            "four",
            "five",
            "",
            "seven",
            "eight",
            "nine",
            "",
            "eleven",
            "twelve",
            "thirteen",
            "fourteen",
            "fifteen",
            "sixteen",
            "seventeen",
            "eighteen",
            "nineteen"
        )

        /**
         * Indexed by the tens digit; indices 0 and 1 are never reached because numberToWords
         * handles values below 20 first.
         */
        @JvmField
        val tensWords: List<String> = listOf(
            "",
            "",
            "twenty",
            "thirty",
            "forty",
            "fifty",
            "sixty",
            "seventy",
            "eighty",
            "ninety"
        )

        /**
         * Maps a final cardinal word to its ordinal; words not listed, such as 'four', get a
         * suffix appended instead.
         */
        @JvmField
        val ordinalWords: Map<String, String> = mapOf(
            "one" to "first",
            "two" to "second",
            "three" to "third",
            "five" to "fifth",
            "eight" to "eighth",
            "nine" to "ninth",
            "twelve" to "twelfth",
            "twenty" to "twentieth",
            "thirty" to "thirtieth",
            "forty" to "fortieth",
            "fifty" to "fiftieth",
            "sixty" to "sixtieth",
            "seventy" to "seventieth",
            "eighty" to "eightieth",
            "ninety" to "ninetieth"
        )

        /**
         * Keys are compared with lower-cased tokens and apply only before a '.' token.
         */
        @JvmField
        val titleExpansions: Map<String, String> = mapOf(
            "" to "mister",
            "" to "missus",
            "" to "miss",
            "" to "doctor",
            "prof" to "professor",
            "" to "saint",
            "feat" to "featuring",
            "" to "featuring",
            "" to "versus",
            "" to "volume",
            "" to "part"
        )

        /**
         * Checked against the raw token before any other rule.
         */
        @JvmField
        val symbolWords: Map<String, String> = mapOf(
            "&" to "and",
            "+" to "plus",
            "%" to "percent",
            "@" to "",
            "/" to "slash"
        )

        /**
         * Looked up by lower-cased word ahead of any lexicon lookup.
         */
        @JvmField
        val lexiconOverrides: Map<String, String> = mapOf(
            "dyla" to "",
            "kokoro" to "",
            "" to "",
            "" to ""
        )

        /**
         * Keys are word endings; each value is appended to the pronunciation of the stem left
         * after removing the key.
         */
        @JvmField
        val suffixOverrides: Map<String, String> = mapOf(
            "" to "",
            "" to "",
            "" to "",
            "" to ""
        )

        /**
         * A word following any of these gets the VERB tag.
         */
        @JvmField
        val modalVerbs: Set<String> = setOf("", "will", "can", "could", "would", "should", "must")

        /**
         * No character maps to 0, which stays free for the padding flushChunk writes at both ends;
         * text with a character missing here is rejected.
         */
        @JvmField
        val phonemeIds: Map<Char, Long> = mapOf(
            ';' to 1L,
            ':' to 2L,
            ',' to 3L,
            '.' to 4L,
            '!' to 5L,
            '?' to 6L,
            '\u2014' to 9L,
            '\u2026' to 10L,
            '"' to 11L,
            '(' to 12L,
            ')' to 13L,
            '\u201c' to 14L,
            '\u201d' to 15L,
            ' ' to 16L,
            '\u0303' to 17L,
            '\u02a3' to 18L,
            '\u02a5' to 19L,
            '\u02a6' to 20L,
            '\u02a8' to 21L,
            '\u1d5d' to 22L,
            '\uab67' to 23L,
            'A' to 24L,
            'I' to 25L,
            'O' to 31L,
            'Q' to 33L,
            'S' to 35L,
            'T' to 36L,
            'W' to 39L,
            'Y' to 41L,
            '\u1d4a' to 42L,
            'a' to 43L,
            'b' to 44L,
            'c' to 45L,
            'd' to 46L,
            'e' to 47L,
            'f' to 48L,
            'h' to 50L,
            'i' to 51L,
            'j' to 52L,
            'k' to 53L,
            'l' to 54L,
            'm' to 55L,
            'n' to 56L,
            'o' to 57L,
            'p' to 58L,
            'q' to 59L,
            'r' to 60L,
            's' to 61L,
            't' to 62L,
            'u' to 63L,
            'v' to 64L,
            'w' to 65L,
            'x' to 66L,
            'y' to 67L,
            'z' to 68L,
            '\u0251' to 69L,
            '\u0250' to 70L,
            '\u0252' to 71L,
            '\u00e6' to 72L,
            '\u03b2' to 75L,
            '\u0254' to 76L,
            '\u0255' to 77L,
            '\u00e7' to 78L,
            '\u0256' to 80L,
            '\u00f0' to 81L,
            '\u02a4' to 82L,
            '\u0259' to 83L,
            '\u025a' to 85L,
            '\u025b' to 86L,
            '\u025c' to 87L,
            '\u025f' to 90L,
            '\u0261' to 92L,
            '\u0265' to 99L,
            '\u0268' to 101L,
            '\u026a' to 102L,
            '\u029d' to 103L,
            '\u026f' to 110L,
            '\u0270' to 111L,
            '\u014b' to 112L,
            '\u0273' to 113L,
            '\u0272' to 114L,
            '\u0274' to 115L,
            '\u00f8' to 116L,
            '\u0278' to 118L,
            '\u03b8' to 119L,
            '\u0153' to 120L,
            '\u0279' to 123L,
            '\u027e' to 125L,
            '\u027b' to 126L,
            '\u0281' to 128L,
            '\u027d' to 129L,
            '\u0282' to 130L,
            '\u0283' to 131L,
            '\u0288' to 132L,
            '\u02a7' to 133L,
            '\u028a' to 135L,
            '\u028b' to 136L,
            '\u028c' to 138L,
            '\u0263' to 139L,
            '\u0264' to 140L,
            '\u03c7' to 142L,
            '\u028e' to 143L,
            '\u0292' to 147L,
            '\u0294' to 148L,
            '\u02c8' to 156L,
            '\u02cc' to 157L,
            '\u02d0' to 158L,
            '\u02b0' to 162L,
            '\u02b2' to 164L,
            '\u2193' to 169L,
            '\u2192' to 171L,
            '\u2197' to 172L,
            '\u2198' to 173L,
            '\u1d7b' to 177L
        )

        /**
         * Recursive spelling of a value from 0 up to below 10^12: 1234 gives one, thousand, two,
         * hundred, thirty, four, and 2000000 gives two, million with nothing after.
         */
        @JvmStatic
        fun numberToWords(number: Long): List<String> {
            return when {
                number < 20 -> {
                    listOf(smallNumberWords[number.toInt()])
                }
                number < 100 -> {
                    val rest: Long = number % 10
                    listOf(tensWords[(number / 10).toInt()]) + if (rest == 0L) emptyList<String>() else numberToWords(rest)
                }
                number < 1000 -> {
                    val rest: Long = number % 100
                    // Hundreds: 305 gives three, hundred, five.
                    numberToWords(number / 100) + "hundred" + if (rest == 0L) emptyList<String>() else numberToWords(rest)
                }
                else -> {
                    val divisor: Long
                    val scaleWord: String
                    when {
                        number >= 1000000000 -> {
                            divisor = 1000000000
                            scaleWord = "billion"
                        }
                        number >= 1000000 -> {
                            divisor = 1000000
                            scaleWord = "million"
                        }
                        else -> {
                            divisor = 1000
                            scaleWord = "thousand"
                        }
                    }
                    // The quotient stays below 1000 at each scale for values under 10^12, so one
                    // scale word per level suffices: 5000001 gives five, million, one.
                    numberToWords(number / divisor) + scaleWord +
                        if (number % divisor == 0L) emptyList<String>() else numberToWords(number % divisor)
                }
            }
        }

        // Turns the pending text into phoneme ids, padded with a zero at each end
        @JvmStatic
        fun flushChunk(sb: StringBuilder, chunks: ArrayList<LongArray>) {
            // Trimming drops a trailing separator, so empty pending text adds no chunk but is
            // still cleared; for 'hi' the ids are [0, 50, 51, 0].
            val chunk: String = sb.toString().trim()
            if (chunk.isNotEmpty()) {
                val size = chunk.length + 2
                val ids = LongArray(size)
                for (index in 0 until size) {
                    ids[index] = if (index != 0 && index != chunk.length + 1) phonemeIds.getValue(chunk[index - 1]) else 0L
                }
                chunks.add(ids)
            }
            // Clearing lets phonemizeChunk reuse the builder for the next chunk.
            sb.setLength(0)
        }

        /**
         * Chooses one of three endings from the last phoneme character; callers pass only
         * non-empty pronunciations, since lookupLexicon never returns an empty one.
         */
        @JvmStatic
        fun appendPluralSuffix(pronunciation: String): String {
            val lastChar: Char = pronunciation.last()
            return pronunciation + if ("".contains(lastChar)) "" else if ("".contains(lastChar)) "" else ""
        }
    }
}
