/*
 * Chains several JsonParser instances into one token stream. nextToken reads from the current
 * parser and, when that parser returns null, steps through the parsers array until one yields a
 * token. The other getters and queries forward to whichever parser is current, so token data comes
 * from the parser that produced the latest token. The constructor sets current to parsers[0] and
 * index to 1, so index points at the next parser to switch to. concat builds sequences and
 * flattens a nested sequence into a single array instead of wrapping it.
 */
package unnamed;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public final class TokenStreamSequence extends JsonParser {
   public final JsonParser[] parsers;
   /**
    * Position in parsers of the next parser to switch to. The current parser sits at index - 1.
    */
   public int index;
   public JsonParser current;
   /**
    * When true, the next nextToken call returns the current parser's existing token once instead
    * of advancing.
    */
   public boolean returnCurrentFirst;

   /**
    * At least one parser is required, because an empty array throws on parsers[0].
    */
   public TokenStreamSequence(JsonParser[] parsers) {
      this.parsers = parsers;
      this.current = parsers[0];
      this.index = 1;
   }

   /**
    * Only a second argument that is itself a sequence is flattened, and first is added as given.
    * For example, concat(a, s), where s is a fresh sequence of [b, c], yields [a, b, c].
    */
   public static final TokenStreamSequence concat(TokenSource first, JsonParser second) {
      if (!(second instanceof TokenStreamSequence)) {
         return new TokenStreamSequence(new JsonParser[]{first, second});
      } else {
         ArrayList<JsonParser> list = new ArrayList();
         list.add(first);
         if (second instanceof TokenStreamSequence) {
            ((TokenStreamSequence)second).appendFlattened(list);
         } else {
            list.add(second);
         }

         JsonParser[] array = (JsonParser[])list.toArray(new JsonParser[0]);
         return new TokenStreamSequence(array);
      }
   }

   @Override
   public void clearState() {
      this.current.clearState();
   }

   @Override
   public JsonToken getCurrentToken() {
      return this.current.getCurrentToken();
   }

   @Override
   public int getCurrentTokenId() {
      return this.current.getCurrentTokenId();
   }

   @Override
   public BigInteger getBigIntegerValue() {
      return this.current.getBigIntegerValue();
   }

   @Override
   public byte[] getBinaryValue(Base64Variant b64variant) {
      return this.current.getBinaryValue(b64variant);
   }

   @Override
   public byte getByteValue() {
      return this.current.getByteValue();
   }

   @Override
   public TypedBinder getTokenLocation() {
      return this.current.getTokenLocation();
   }

   @Override
   public JsonStreamContext getParsingContext() {
      return this.current.getParsingContext();
   }

   @Override
   public String getText() {
      return this.current.getText();
   }

   @Override
   public JsonToken getLastToken() {
      return this.current.getLastToken();
   }

   @Override
   public int getIntValue() {
      return this.current.getIntValue();
   }

   @Override
   public BigDecimal getDecimalValue() {
      return this.current.getDecimalValue();
   }

   @Override
   public double getDoubleValue() {
      return this.current.getDoubleValue();
   }

   @Override
   public Object getEmbeddedObject() {
      return this.current.getEmbeddedObject();
   }

   @Override
   public float getFloatValue() {
      return this.current.getFloatValue();
   }

   @Override
   public int getNumberIntValue() {
      return this.current.getNumberIntValue();
   }

   @Override
   public long getLongValue() {
      return this.current.getLongValue();
   }

   @Override
   public int getIntValueChecked() {
      return this.current.getIntValueChecked();
   }

   @Override
   public Number getNumberValue() {
      return this.current.getNumberValue();
   }

   @Override
   public Object getObjectValue() {
      return this.current.getObjectValue();
   }

   @Override
   public FormatSchema getSchema() {
      return this.current.getSchema();
   }

   @Override
   public short getShortValue() {
      return this.current.getShortValue();
   }

   @Override
   public String getStringValue() {
      return this.current.getStringValue();
   }

   @Override
   public char[] getTextCharacters() {
      return this.current.getTextCharacters();
   }

   // Closes the current parser and every parser after it
   @Override
   public void close() throws IOException {
      while(true) {
         this.current.close();
         if (this.index >= this.parsers.length) {
            return;
         }

         // Because current moves forward here, after close returns current is the last parser and
         // index equals parsers.length, so nextToken has no further parser to move to.
         this.current = this.parsers[this.index++];
      }
   }

   @Override
   public int getTextLength() {
      return this.current.getTextLength();
   }

   @Override
   public int getTextOffset() {
      return this.current.getTextOffset();
   }

   @Override
   public JsonStreamContext getStreamContext() {
      return this.current.getStreamContext();
   }

   @Override
   public Object getObjectId() {
      return this.current.getObjectId();
   }

   @Override
   public int getTypeId() {
      return this.current.getTypeId();
   }

   @Override
   public long getLongCoerced() {
      return this.current.getLongCoerced();
   }

   @Override
   public String getValueAsString() {
      return this.current.getValueAsString();
   }

   @Override
   public boolean hasTextCharacters() {
      return this.current.hasTextCharacters();
   }

   @Override
   public boolean hasToken(JsonToken t) {
      return this.current.hasToken(t);
   }

   @Override
   public boolean isExpectedStartArrayToken() {
      return this.current.isExpectedStartArrayToken();
   }

   @Override
   public boolean isScalarValue() {
      return this.current.isScalarValue();
   }

   @Override
   public boolean isNaNValue() {
      return this.current.isNaNValue();
   }

   @Override
   public boolean isClosed() {
      return this.current.isClosed();
   }

   @Override
   public boolean hasTextualValue() {
      return this.current.hasTextualValue();
   }

   // Moves on to the next parser whenever the current one runs out of tokens
   @Override
   public JsonToken nextToken() {
      JsonParser parser = this.current;
      if (parser == null) {
         return null;
      } else if (this.returnCurrentFirst) {
         this.returnCurrentFirst = false;
         return parser.getCurrentToken();
      } else {
         JsonToken token = parser.nextToken();
         // A null token means the current parser is exhausted. The loop also passes over any
         // following parsers that yield nothing at once: with [a, empty, c], the token after a's
         // last one comes from c.
         if (token == null) {
            while(this.index < this.parsers.length) {
               this.current = this.parsers[this.index++];
               token = this.current.nextToken();
               if (token != null) {
                  return token;
               }
            }

            return null;
         } else {
            return token;
         }
      }
   }

   @Override
   public JsonToken nextValue() {
      // Unlike nextToken, this stays on the current parser and does not move to the next one when
      // it runs out.
      return this.current.nextValue();
   }

   @Override
   public int readBinaryValue(Base64Variant b64variant, BinaryOutput out) throws IOException {
      return this.current.readBinaryValue(b64variant, out);
   }

   @Override
   public boolean hasCurrentValue() {
      return this.current.hasCurrentValue();
   }

   @Override
   public boolean canReadObjectId() {
      return this.current.canReadObjectId();
   }

   @Override
   public void setCurrentValue(Object v) {
      this.current.setCurrentValue(v);
   }

   /**
    * Skips by calling this class's nextToken rather than the current parser's skipChildren, so a
    * structure that continues into the next parser is still skipped. Depth counts starts and ends:
    * the tokens {, [, ], } move it 1→2→1→0.
    */
   @Override
   public JsonParser skipChildren() {
      if (this.current.getCurrentToken() != JsonToken.START_OBJECT && this.current.getCurrentToken() != JsonToken.START_ARRAY) {
         return this;
      } else {
         int depth = 1;

         while(true) {
            JsonToken t = this.nextToken();
            // Running out of tokens in every parser ends the skip without an error.
            if (t == null) {
               return this;
            }

            if (t.isStructStart) {
               ++depth;
            } else if (t.isStructEnd && --depth == 0) {
               break;
            }
         }

         return this;
      }
   }

   // Collects the parsers not yet started, expanding nested sequences
   public final void appendFlattened(ArrayList list) {
      // The walk starts at index - 1, the current parser, because index already points past it.
      // With index 1, parsers[0] is included.
      int i = this.index - 1;

      for(int len = this.parsers.length; i < len; ++i) {
         JsonParser parser = this.parsers[i];
         if (parser instanceof TokenStreamSequence) {
            ((TokenStreamSequence)parser).appendFlattened(list);
         } else {
            list.add(parser);
         }
      }

   }
}
