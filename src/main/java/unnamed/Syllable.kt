/*
 * Holds a consonant with an optional vowel, compared by value.
 */
package unnamed

data class Syllable(val consonant: String, val vowel: String?)
