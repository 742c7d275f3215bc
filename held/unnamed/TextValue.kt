/*
 * Holds a piece of text together with a flag that decides whether toString prints it in quoted
 * form. equals and hashCode both take the text and the flag into account.
 */
package unnamed

/**
         * A text value; a quoted one prints in quotes from [toString].
         */
        class TextValue(s: String, quoted: Boolean) : LiteralBase() {
            private val mText: String
            private val mQuoted: Boolean

            init {
                mText = s.toString()
                mQuoted = quoted
            }

            /**
             * Returns the raw text without quotes, even when the value is quoted.
             */
            override fun getText(): String {
                return mText
            }

            override fun equals(o: Any?): Boolean {
                if (this === o) {
                    return true
                }
                // Matching on the exact runtime class means that a subclass instance never equals
                // a TextValue.
                if (o == null || javaClass != o.javaClass) {
                    return false
                }
                val textValue = o as TextValue
                // The same text with different quoting counts as two different values.
                return if (mQuoted != textValue.mQuoted) {
                    false
                } else mText == textValue.mText
            }

            override fun hashCode(): Int {
                // Mixes the flag and the text with the usual factor of 31, so that values equal
                // under equals get equal hashes.
                var result = mQuoted.hashCode()
                result = 31 * result + mText.hashCode()
                return result
            }

            override fun toString(): String {
                var result = mText
                if (mQuoted) {
                    // The quoted form is built again on every call; nothing is cached.
                    val builder = StringBuilder()
                    StringQuoting.appendQuoted(builder, result)
                    result = builder.toString()
                }
                return result
            }
        }
