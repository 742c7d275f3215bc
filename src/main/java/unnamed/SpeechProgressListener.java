/*
 * Speech progress listener for one pending utterance. When the engine reports a start whose id
 * begins with that utterance's id, it parses an index from the id and posts a task carrying it to
 * the host's handler. Done and error reports are ignored.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SpeechProgressListener extends UtteranceProgressListener {
    public final PendingSpeech matcher;
    public final OfflineRadioHost listener;

    @Override
    public final void onStart(final String speechId) {

            // Case-sensitive prefix match: with id abc, both abc#2 and abcd#2 pass, while a null
            // id is skipped.
            if (
                    speechId!=null
                            &&
                            StringsKt.startsWith(speechId, this.matcher.getId(), false)
            ) {
                    // The part after '#' in the utterance id is the index; 0 when missing.
                    String tokenStr = CollectionsKt.getOrNull(
                            java.util.Arrays.asList(speechId.split("#")), 1);

                    int tokenId;
                    Integer tryParse;
                    // For abc#3 the index is 3; for abc, abc# or abc#x it is 0.
                    if (tokenStr!=null && (tryParse
                            = StringsKt.toIntOrNull(tokenStr))!=null
                    ) {
                        tokenId = tryParse;
                    } else {
                        tokenId = 0;
                    }
                    final var mHandler = this.listener.handler
                            ;
                    final var speakerId1 = tokenId
                            ;
                    // Posting moves the work off the engine's callback thread onto the host
                    // handler's thread.
                    mHandler.post(new UtteranceTask(this.listener, this.matcher, speakerId1, (byte) 1));

            }
        }

    @Override
    public final void onDone(final String utteranceId) {
    }

    @Override
    public final void onError(final String utteranceId) {
    }

    public SpeechProgressListener(final PendingSpeech matcher, final OfflineRadioHost listener) {
        super();

        this.matcher=matcher;
        this.listener=listener;
    }
}
