/*
 * Builds a chat screen from functions that each take a composer and a changed bitmask, plus two
 * plain helpers. renderChatPanel is the largest. It keeps per-panel state (picker flag, reply
 * target, highlighted id, input text), derives a delivery status and an id-to-position map, then
 * composes the game section, a content object for ih2.f, renderEmojiBar with a game button, the
 * recorder and the input row. The other functions each draw one piece, such as a message bubble,
 * an emoji entry with time and comment, a timeline strip, progress or typing dots.
 * renderReactionItem formats its time with formatDuration. Each composable opens with composer.e0,
 * runs its body or composer.X, then stores a restart object in the scope returned by composer.u().
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

/**
 * Abstract and made only of static members, so it works as a namespace: nothing here reads or
 * writes instance state.
 */
public abstract class ChatUiKt {

    /**
     * Seven fixed strings in display order; renderEmojiBar turns each one into a chip, and no code
     * here changes the list.
     */
    public static final List emojis = CollectionsKt.listOf(new String[]{"\u2764\ufe0f", "\ud83d\udd25", "\ud83d\ude02",
            "\ud83d\ude2d", "\ud83d\ude4c", "\u2728", "\ud83d\udc83"});

    /**
     * Draws one message as a full-width row holding a bubble column. The column holds the sender
     * name for peer messages, an optional reply preview, an optional attachment and then the text.
     * repliedMessage, replyColors and callbacks may be null, which drops the matching section;
     * changed carries the caller's bits for the same parameter positions as dirty.
     */
    public static final void renderMessageRow(ChatMessage message, String peerName, ChatMessage repliedMessage,
            ThemeScope replyColors, Function0 onReplyClick, CallbackHolder callbacks, u32 composer, int changed) {
        composer.e0(-2073508532);
        // Each parameter owns a 3-bit group starting at bit 1 (shifts 1, 4, 7, 10, 13, 16); a true
        // from composer.h or composer.f puts 4 in its group, a false puts 2. For example, peerName
        // adds 32 when f reports true and 16 otherwise.
        int dirty = changed | (composer.h(message) ? 4 : 2) | (composer.f(peerName) ? 32 : 16)
                | (composer.h(repliedMessage) ? 256 : 128) | (composer.f(replyColors) ? 2048 : 1024)
                | (composer.h(onReplyClick) ? 16384 : 8192) | (composer.h(callbacks) ? 131072 : 65536);
        // 0x12493 keeps bit 0 plus the low bit of each group, and 74898 is that mask without bit
        // 0. The second argument is therefore false only when every group carries its 2 and bit 0
        // is clear. A 4 from any parameter leaves that low bit clear, unless changed already set
        // it, and makes the comparison true.
        if (composer.U(dirty & 1, (dirty & 0x12493) != 74898)) {
            vp3 modifierCompanion = vp3.b;
            yp3 rowModifier = eh5.c(modifierCompanion, 1.0F);
            boolean mine = message.mine;
            Attachment attachment = message.attachment;
            String text = message.text;
            // Ownership picks the row arrangement: wj.b for own messages, wj.a otherwise. The
            // bubble shape and background alpha below follow the same flag.
            d55 rowPolicy = c55.a(mine ? wj.b : wj.a, xi4.v, composer, 0);
            int rowKeyHash = Long.hashCode(composer.T);
            md4 rowLocals = composer.l();
            yp3 rowMaterialized = h8.G(composer, rowModifier);
            pt0.d.getClass();
            // Node emission used throughout this file: composer.S selects composer.k with the
            // yu2.d0 factory or composer.p0, then sb5.H writes policy, locals, key hash and
            // modifier in this order. The two composer.q(true) calls at the end of the body pair
            // with this row and the bubble column opened next, so adding a node means adding its
            // closing call.
            composer.g0();
            boolean inserting = composer.S;
            yu0 nodeFactory = yu2.d0;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            xs0 setMeasurePolicy = xi4.E;
            sb5.H(composer, rowPolicy, setMeasurePolicy);
            xs0 setLocalMap = xi4.D;
            sb5.H(composer, rowLocals, setLocalMap);
            Integer rowKeyHashValue = rowKeyHash;
            xs0 setKeyHash = xi4.F;
            sb5.H(composer, rowKeyHashValue, setKeyHash);
            sb5.C(composer);
            xs0 setModifier = xi4.C;
            sb5.H(composer, rowMaterialized, setModifier);
            // Own messages get the flat corner at the bottom right, others at the bottom left
            yp3 bubbleClipped = h8.p(eh5.n(260.0F), s45.c(16.0F, 16.0F, mine ? 4.0F : 16.0F, mine ? 16.0F : 4.0F));
            // Both branches use wp0.c as the content color; only the background alpha differs,
            // 0.26 for own messages and 0.16 for the peer's. The 260 width limit and the 12 and 7
            // padding on the next lines apply to both.
            float bubbleAlpha;
            long contentColor;
            if (mine) {
                contentColor = wp0.c;
                bubbleAlpha = 0.26F;
            } else {
                contentColor = wp0.c;
                bubbleAlpha = 0.16F;
            }
            yp3 bubbleModifier = ly.F(x8.Y(bubbleClipped, wp0.c(contentColor, bubbleAlpha), ly.s), 12.0F, 7.0F);
            qq0 columnPolicy = oq0.a(wj.c, xi4.y, composer, 0);
            int columnKeyHash = Long.hashCode(composer.T);
            md4 columnLocals = composer.l();
            yp3 columnMaterialized = h8.G(composer, bubbleModifier);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, columnPolicy, setMeasurePolicy);
            sb5.H(composer, columnLocals, setLocalMap);
            u64.v(columnKeyHash, composer, setKeyHash, composer);
            sb5.H(composer, columnMaterialized, setModifier);
            // The peer name appears only on messages from the other side, in 11-size text at 60%
            // alpha of the content color. dirty >> 3 & 0xe moves peerName's group (32/16) into the
            // callee's first slot (4/2), so the text call sees whether its string changed.
            if (!mine) {
                composer.d0(740095264);
                zz5.b(peerName, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        v06.a(((a96) composer.j(c96.a)).o, wp0.c(contentColor, 0.6F), fd6.r(11), uz1.r, null, null, 0L, 0,
                        0L, null, 16777208), composer, dirty >> 3 & 0xe, 0, 131070);
            } else {
                // The own-message branch opens an empty group under a different key, keeping both
                // branches balanced with the composer.q(false) that follows; keep that pairing
                // when editing either side.
                composer.d0(1468264700);
            }
            composer.q(false);
            // The reply preview needs both message.replyTo and replyColors to be non-null;
            // repliedMessage itself may still be null and is forwarded as it is. A spacer of 4
            // then separates the preview from the body.
            if (message.replyTo != null && replyColors != null) {
                composer.d0(1468330110);
                int shifted = dirty >> 3;
                // The flags repack four groups into the callee's parameter order. repliedMessage
                // 256/128 >> 6 gives 4/2, and peerName stays at 32/16. replyColors 2048/1024 >> 3
                // gives 256/128, and onReplyClick 16384/8192 >> 3 gives 2048/1024.
                ReplyUi.replyPreview(repliedMessage, peerName, replyColors, onReplyClick, composer,
                        dirty >> 6 & 0xe | dirty & 0x70 | shifted & 0x380 | shifted & 0x1c00);
                sb5.b(composer, eh5.e(modifierCompanion, 4.0F));
                composer.q(false);
            } else {
                composer.d0(1468451196);
                composer.q(false);
            }
            long textColor;
            // The attachment needs both the attachment and callbacks. Its colors are the content
            // color at full, 70%, 20% and 30% alpha. Bottom padding is 4 when non-blank text
            // follows and 2 otherwise. callbacks' group 131072/65536 >> 12 lands in the callee's
            // second slot as 32/16.
            if (attachment != null && callbacks != null) {
                composer.d0(1468515800);
                ChatWidgets.attachmentContent(message, callbacks,
                        new AttachmentColors(textColor = contentColor, wp0.c(contentColor, 0.7F),
                                wp0.c(contentColor, 0.2F), wp0.c(contentColor, 0.3F)),
                        ly.I(modifierCompanion, 0.0F, 2.0F, 0.0F, text != null && !StringsKt.isBlank(text) ? 4.0F : 2.0F, 5),
                        composer, dirty & 0xe | 0x40 | dirty >> 12 & 0x70);
                composer.q(false);
            } else {
                textColor = contentColor;
                composer.d0(1468827164);
                composer.q(false);
            }
            // Text is drawn when it is non-blank or there is no attachment, so a message with no
            // attachment and null text shows an empty string. A message with an attachment, null
            // callbacks and blank text draws neither section.
            if (text != null && !StringsKt.isBlank(text) || attachment == null) {
                composer.d0(1468900169);
                zz5.b(text == null ? "" : text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        v06.a(((a96) composer.j(c96.a)).k, textColor, fd6.r(15), null, null, null, 0L, 0, 0L, null,
                        16777212), composer, 0, 0, 131070);
                composer.q(false);
            } else {
                composer.d0(1469041436);
                composer.q(false);
            }
            // Closes the bubble column and then the row, the two nodes opened above.
            composer.q(true);
            composer.q(true);
        } else {
            // Taken when composer.U returns false; the restart registration below runs in both
            // cases.
            composer.X();
        }
        // The restart object captures the original arguments and changed, not dirty, so a rerun
        // recomputes the change bits from the composer.
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new ym0(message, peerName, repliedMessage, replyColors, onReplyClick, callbacks, changed);
        }
    }

    /**
     * Draws an indicator through v7.c with a km0 draw object. That object is built from color, the
     * k color of the pl2 read via y73.a, and active. Only color and active take part in dirty.
     */
    public static final void renderIndicator(long color, boolean active, yp3 modifier, u32 composer, int changed) {
        composer.e0(-1915719078);
        int dirty = changed | (composer.e(color) ? 4 : 2) | (composer.g(active) ? 32 : 16);
        boolean activeUnchanged = false;
        if (composer.U(dirty & 1, (dirty & 0x93) != 146)) {
            long accent = ((pl2) composer.j(y73.a)).k;
            // The draw object is rebuilt when color's group reads exactly 4, active's group reads
            // exactly 32, or composer.e reports the accent as changed. activeUnchanged stays false
            // throughout and only serves as the ternary's else value.
            boolean invalid = (dirty & 0xe) == 4 | ((dirty & 0x70) == 32 ? true : activeUnchanged) | composer.e(accent);
            Object drawSlot = composer.P();
            if (invalid || drawSlot == vt0.a) {
                drawSlot = new km0(color, accent, active);
                composer.m0(drawSlot);
            }
            v7.c(6, composer, modifier, (Function1) drawSlot);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new om0(color, active, modifier, changed);
        }
    }

    /**
     * Builds the panel for one ChatInfo. While the picker flag is set it composes only the game
     * picker and returns. Otherwise one column holds, top to bottom, the animated game section,
     * the ih2.f block, the emoji bar with a game button, the recorder panel, an optional reply bar
     * and the input row. pickerRequest keys an effect that receives the picker flag, and
     * onSelectGame, activeGame and onCloseGame feed the game parts.
     */
    public static final void renderChatPanel(ChatInfo chat, String peerName, Function1 onMessageClick, i94 contentPadding,
            yp3 modifier, Function1 onSelectGame, GameState activeGame, Function0 onCloseGame, int pickerRequest,
            u32 composer, int changed) {
        // getClass on chat and onMessageClick throws NullPointerException when either is null, so
        // both must be non-null before any composer call. chat's id, voiceRecorder and games are
        // read once up front and reused below.
        chat.getClass();
        String chatId = chat.id;
        VoiceRecorder voiceRecorder = chat.voiceRecorder;
        ArrayList games = chat.games;
        onMessageClick.getClass();
        composer.e0(549143926);
        // The groups are chat 4/2, peerName 32/16, onMessageClick 256/128 and contentPadding
        // 2048/1024. Then onSelectGame 131072/65536, activeGame 1048576/524288, onCloseGame
        // 8388608/4194304 and pickerRequest 67108864/33554432. modifier's group (16384/8192) comes
        // only from changed.
        int dirty = changed | (composer.h(chat) ? 4 : 2) | (composer.f(peerName) ? 32 : 16)
                | (composer.h(onMessageClick) ? 256 : 128) | (composer.f(contentPadding) ? 2048 : 1024)
                | (composer.h(onSelectGame) ? 131072 : 65536) | (composer.h(activeGame) ? 1048576 : 524288)
                | (composer.h(onCloseGame) ? 8388608 : 4194304) | (composer.d(pickerRequest) ? 67108864 : 33554432);
        // 0x2492493 and 38347922 (0x2492492) apply the same rule as in renderMessageRow across
        // these groups plus bit 0.
        if (composer.U(dirty & 1, (dirty & 0x2492493) != 38347922)) {
            Object showPickerSlot = composer.P();
            xi4 empty = vt0.a;
            // The picker flag starts as false and is created only when the slot is empty, so it
            // keeps its value across passes.
            if (showPickerSlot == empty) {
                showPickerSlot = fd6.C(Boolean.FALSE);
                composer.m0(showPickerSlot);
            }
            ut3 showPicker = (ut3) showPickerSlot;
            Integer pickerRequestKey = pickerRequest;
            // This is 1 only when pickerRequest's group reads exactly 67108864, that is when
            // composer.d returned true and changed set no other bit there; the bn0 effect is then
            // rebuilt with the new number. qj1.d keys the effect on pickerRequest boxed as an
            // Integer.
            int pickerRequestChanged = (dirty & 0xe000000) == 67108864 ? 1 : 0;
            Object pickerEffect = composer.P();
            if (pickerRequestChanged != 0 || pickerEffect == empty) {
                pickerEffect = new bn0(pickerRequest, showPicker, null);
                composer.m0(pickerEffect);
            }
            qj1.d(composer, pickerRequestKey, (Function2) pickerEffect);
            ArrayList messages = chat.messages;
            // Playable games are picked with GameUtils.isPlayable in their original order and
            // cached. The list is rebuilt only when composer.f(games) is true or the slot is
            // empty. For games [a, b, c] where only b is playable the result is [b], and
            // firstOrNull later takes b.
            boolean gamesChanged = composer.f(games);
            Object playableSlot = composer.P();
            if (gamesChanged || playableSlot == empty) {
                ArrayList filtered = new ArrayList<>();
                playableSlot = filtered;
                int gameCount = games.size();
                int gameIndex = 0;
                while (gameIndex < gameCount) {
                    Object game = games.get(gameIndex);
                    gameIndex++;
                    if (GameUtils.isPlayable((GameState) game)) {
                        filtered.add(game);
                    }
                }
                composer.m0(playableSlot);
            }
            List playableGames = (List) playableSlot;
            // While the picker flag is true, only gamePicker is composed; the list, emoji bar and
            // input for this pass are skipped.
            if ((Boolean) showPicker.getValue()) {
                composer.d0(17187472);
                String pickerChatId = chat.id;
                // The pick handler lm0 (variant 1) holds chat and the picker flag. It is rebuilt
                // when chat's group reads 4 or composer.h(chat) is true.
                int pickerChatChanged = (dirty & 0xe) != 4 && !composer.h(chat) ? 0 : 1;
                Object onPickSlot = composer.P();
                if (pickerChatChanged != 0 || onPickSlot == empty) {
                    onPickSlot = new lm0(chat, showPicker, (byte) 1);
                    composer.m0(onPickSlot);
                }
                Function1 onPick = (Function1) onPickSlot;
                Object onDismissSlot = composer.P();
                // The dismiss handler kd (variant 11) captures only the picker flag, so it is
                // created only when the slot is empty.
                if (onDismissSlot == empty) {
                    onDismissSlot = new kd(showPicker, (byte) 11);
                    composer.m0(onDismissSlot);
                }
                Function0 onDismiss = (Function0) onDismissSlot;
                // The xk0 handler wraps onSelectGame with the picker flag. It is rebuilt when
                // onSelectGame's group reads exactly 131072.
                int selectChanged = (dirty & 0x70000) == 131072 ? 1 : 0;
                Object onSelectSlot = composer.P();
                if (selectChanged != 0 || onSelectSlot == empty) {
                    onSelectSlot = new xk0(onSelectGame, showPicker, (byte) 1);
                    composer.m0(onSelectSlot);
                }
                // 0xe000 & dirty << 3 shifts contentPadding's 2048/1024 to 16384/8192, the fifth
                // slot, matching contentPadding's position among the callee's parameters.
                ChatWidgets.gamePicker(pickerChatId, onPick, onDismiss, modifier, contentPadding, playableGames,
                        (Function1) onSelectSlot, composer, 0xe000 & dirty << 3 | 0xd80);
                // This early exit must close the group opened with key 17187472 and register its
                // own restart object (variant 1). It returns before the shared registration at the
                // end of the method.
                composer.t();
                ty4 pickerScope = composer.u();
                if (pickerScope != null) {
                    pickerScope.e(new mm0(chat, peerName, onMessageClick, contentPadding, modifier, onSelectGame,
                            activeGame, onCloseGame, pickerRequest, changed, (byte) 1));
                    return;
                }
                return;
            }
            composer.d0(17583404);
            composer.t();
            pl2 colorScheme = (pl2) composer.j(y73.a);
            vx2 listState = xx2.a(composer);
            Integer messageCount = messages.size();
            // Two effects share cn0 with chat and listState. Variant 0 is keyed on the message
            // count and variant 1 on chat.peerTyping, so each reruns when its own key changes.
            // Both objects are rebuilt when chat's group reads 4, composer.h(chat) is true, or
            // composer.f(listState) is true.
            int chatDirty = dirty & 0xe;
            boolean countEffectInvalid = (chatDirty == 4 || composer.h(chat)) | composer.f(listState);
            Object countEffect = composer.P();
            if (countEffectInvalid || countEffect == empty) {
                countEffect = new cn0(chat, listState, null, (byte) 0);
                composer.m0(countEffect);
            }
            qj1.d(composer, messageCount, (Function2) countEffect);
            Boolean peerTyping = chat.peerTyping;
            boolean typingEffectInvalid = (chatDirty == 4 || composer.h(chat)) | composer.f(listState);
            Object typingEffect = composer.P();
            if (typingEffectInvalid || typingEffect == empty) {
                typingEffect = new cn0(chat, listState, null, (byte) 1);
                composer.m0(typingEffect);
            }
            qj1.d(composer, peerTyping, (Function2) typingEffect);
            // Index of the newest own message that is no longer pending
            ListIterator iterator = messages.listIterator(messages.size());
            int noOrdinal;
            int lastSentIndex;
            while (true) {
                boolean hasPrevious = iterator.hasPrevious();
                noOrdinal = -1;
                if (!hasPrevious) {
                    lastSentIndex = -1;
                    break;
                }
                ChatMessage candidate = (ChatMessage) iterator.previous();
                if (candidate.mine && !candidate.isPending()) {
                    lastSentIndex = iterator.nextIndex();
                    break;
                }
            }
            Object replyingSlot = composer.P();
            // replyingTo and highlightedId both start as null and are created only once.
            // replyingTo goes to the list content, reply bar, send action and attach and draft
            // handlers; highlightedId goes to the list content and the scroll handler.
            if (replyingSlot == empty) {
                replyingSlot = fd6.C(null);
                composer.m0(replyingSlot);
            }
            ut3 replyingTo = (ut3) replyingSlot;
            Object highlightedSlot = composer.P();
            if (highlightedSlot == empty) {
                highlightedSlot = fd6.C(null);
                composer.m0(highlightedSlot);
            }
            ut3 highlightedId = (ut3) highlightedSlot;
            String highlighted = (String) highlightedId.getValue();
            Object clearHighlightSlot = composer.P();
            // The nd0 effect (variant 2) is created once and keyed on the current highlighted id,
            // so it reruns whenever a different id, or null, is highlighted.
            if (clearHighlightSlot == empty) {
                clearHighlightSlot = new nd0(highlightedId, null, (byte) 2);
                composer.m0(clearHighlightSlot);
            }
            qj1.d(composer, highlighted, (Function2) clearHighlightSlot);
            Object coroutineScopeSlot = composer.P();
            // One coroutine scope is made from EmptyCoroutineContext when the slot is empty and is
            // then reused; it is handed to the scroll handler.
            if (coroutineScopeSlot == empty) {
                coroutineScopeSlot = qj1.h(EmptyCoroutineContext.INSTANCE, composer);
                composer.m0(coroutineScopeSlot);
            }
            CoroutineScope coroutineScope = (CoroutineScope) coroutineScopeSlot;
            boolean messagesChanged = composer.f(messages);
            Object indexSlot = composer.P();
            // Maps each message id to its list position in a LinkedHashMap whose capacity comes
            // from mapCapacity, with a minimum of 16. For duplicate ids the later put wins, so [x,
            // y, x] maps x to 2 and y to 1. The map is rebuilt only when composer.f(messages) is
            // true or the slot is empty.
            if (messagesChanged || indexSlot == empty) {
                Iterable indexed = CollectionsKt.withIndex(messages);
                int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.h(indexed)), 16);
                Map indexMap = new LinkedHashMap<>(capacity);
                for (IndexedValue indexedMessage : (Iterable<IndexedValue>) indexed) {
                    int position = indexedMessage.component1();
                    Pair pair = TuplesKt.to(((ChatMessage) indexedMessage.component2()).id, position);
                    indexMap.put(pair.getFirst(), pair.getSecond());
                }
                composer.m0(indexMap);
                indexSlot = indexMap;
            }
            Map indexById = (Map) indexSlot;
            boolean schemeChanged = composer.f(colorScheme);
            Object replyColorsSlot = composer.P();
            // Reply colors use wp0.c at full, 72% and 12% alpha plus the scheme's k color. They
            // are rebuilt only when composer.f(colorScheme) is true or the slot is empty.
            if (schemeChanged || replyColorsSlot == empty) {
                long base;
                replyColorsSlot = new ThemeScope(base = wp0.c, wp0.c(base, 0.72F), colorScheme.k, wp0.c(base, 0.12F));
                composer.m0(replyColorsSlot);
            }
            ThemeScope replyColors = (ThemeScope) replyColorsSlot;
            // The scroll handler ix (variant 3) closes over indexById, the scope, listState and
            // highlightedId. indexAlias and lazyState only carry the same references out of the
            // assignment.
            boolean scrollInvalid = composer.h(indexById) | composer.h(coroutineScope) | composer.f(listState);
            Object scrollSlot = composer.P();
            vx2 lazyState;
            if (!scrollInvalid && scrollSlot != empty) {
                lazyState = listState;
            } else {
                Map indexAlias;
                scrollSlot = new ix(indexAlias = indexById, coroutineScope, lazyState = listState, highlightedId, (byte) 3);
                indexById = indexAlias;
                composer.m0(scrollSlot);
            }
            Function1 scrollToMessage = (Function1) scrollSlot;
            // Ids are copied in message order into a fresh list on every pass, not cached, so
            // indexOf below returns positions that compare directly with lastSentIndex.
            ArrayList messageIds = new ArrayList<>(CollectionsKt.h(messages));
            int messageTotal = messages.size();
            int idIndex = 0;
            while (idIndex < messageTotal) {
                Object item = messages.get(idIndex);
                idIndex++;
                messageIds.add(((ChatMessage) item).id);
            }
            String status;
            // Status exists only when an own sent message exists. An id counts when its first
            // position is at or after lastSentIndex; indexOf returns -1 for a missing id, which
            // cannot pass because lastSentIndex is at least 0 here. With lastSentIndex 1, a seen
            // id at 2 gives Seen. A seen id at 0 falls through to the delivered check, and if
            // neither passes the status is Sent.
            if (lastSentIndex < 0) {
                status = null;
            } else {
                String seenId = chat.seenMessageId;
                if (seenId != null && messageIds.indexOf(seenId) >= lastSentIndex) {
                    status = "Seen";
                } else {
                    String deliveredId = chat.deliveredMessageId;
                    if (deliveredId != null && messageIds.indexOf(deliveredId) >= lastSentIndex) {
                        status = "Delivered";
                    } else {
                        status = "Sent";
                    }
                }
            }
            long panelBase = wp0.b;
            // The panel background is wp0.b at 62% alpha on top of the caller's modifier, with
            // contentPadding applied after it.
            yp3 panelModifier = ly.D(x8.Z(wp0.c(panelBase, 0.62F), modifier), contentPadding);
            qq0 columnPolicy = oq0.a(wj.c, xi4.y, composer, 0);
            int columnKeyHash = Long.hashCode(l9.H(composer));
            md4 columnLocals = composer.z();
            yp3 columnMaterialized = h8.G(composer, panelModifier);
            pt0.d.getClass();
            composer.g0();
            boolean inserting = composer.D();
            yu0 nodeFactory = yu2.d0;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            xs0 setMeasurePolicy = xi4.E;
            sb5.H(composer, columnPolicy, setMeasurePolicy);
            xs0 setLocalMap = xi4.D;
            sb5.H(composer, columnLocals, setLocalMap);
            Integer columnKeyHashValue = columnKeyHash;
            xs0 setKeyHash = xi4.F;
            sb5.H(composer, columnKeyHashValue, setKeyHash);
            sb5.C(composer);
            xs0 setModifier = xi4.C;
            sb5.H(composer, columnMaterialized, setModifier);
            boolean gameVisible = activeGame != null;
            ut3 showPickerState;
            // The game section is visible only while activeGame is non-null. Enter joins ep1.c
            // over a v7.R spec (0.85, 420) with a fade, and exit joins ep1.h with a fade. Its
            // content nm0 gets the game, chat, onCloseGame and the picker flag.
            qx3.c(gameVisible, null, ep1.c(v7.R(0.85F, 420.0F, null, 4)).a(ep1.d(null, 3)), ep1.h().a(ep1.e(null, 3)),
                    null, h8.J(772422468, new nm0(activeGame, chat, onCloseGame, showPickerState = showPicker, (byte) 0),
                    composer), composer, 200064, 18);
            yp3 listModifier = eh5.d(new nv2(RangesKt.coerceAtMost(1.0F, Float.MAX_VALUE), true));
            uj listArrangement = new uj(6.0F, true, new dq1((byte) 4));
            boolean chatChanged = chatDirty == 4 || composer.h(chat);
            int selectDirty = dirty & 0x70000;
            // The pm0 content is rebuilt when any of these changed: peerName (32), chat,
            // onSelectGame (131072), onMessageClick (256), the id map, reply colors, the scroll
            // handler, lastSentIndex or status. Besides these it receives highlightedId and
            // replyingTo, so a change to any of them must stay in this check to reach the content.
            boolean listInvalid = (dirty & 0x70) == 32 | (chatChanged | selectDirty == 131072) | (dirty & 0x380) == 256
                    | composer.h(indexById) | composer.h(replyColors) | composer.f(scrollToMessage)
                    | composer.d(lastSentIndex) | composer.f(status);
            Object listContentSlot = composer.P();
            ut3 replyingState;
            if (!listInvalid && listContentSlot != empty) {
                replyingState = replyingTo;
            } else {
                ThemeScope colorsAlias;
                pm0 listContent = new pm0(chat, highlightedId, replyingState = replyingTo, onSelectGame, peerName,
                        onMessageClick, colorsAlias = replyColors, scrollToMessage, lastSentIndex, status, indexById);
                replyColors = colorsAlias;
                composer.m0(listContent);
                listContentSlot = listContent;
            }
            ih2.f(listModifier, lazyState, null, listArrangement, null, null, false, null, (Function1) listContentSlot,
                    composer, 24576, 492);
            vp3 modifierCompanion = vp3.b;
            // An 8-size spacer, then a vertically centered row holding the emoji bar, which gets
            // e55.a(rowScope, 1.0F) as its modifier, followed by the game button.
            sb5.b(composer, eh5.e(modifierCompanion, 8.0F));
            xv centerVertically = xi4.w;
            sj startArrangement = wj.a;
            d55 emojiRowPolicy = c55.a(startArrangement, centerVertically, composer, 48);
            int emojiRowKeyHash = Long.hashCode(l9.H(composer));
            md4 emojiRowLocals = composer.z();
            yp3 emojiRowMaterialized = h8.G(composer, modifierCompanion);
            composer.g0();
            if (composer.D()) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, emojiRowPolicy, setMeasurePolicy);
            sb5.H(composer, emojiRowLocals, setLocalMap);
            u64.v(emojiRowKeyHash, composer, setKeyHash, composer);
            sb5.H(composer, emojiRowMaterialized, setModifier);
            Function1 onSendEmoji = chat.onSendEmoji;
            e55 rowScope = e55.a;
            // renderEmojiBar is called with changed 0, so it works out all its bits itself;
            // chat.onSendEmoji becomes its select callback.
            renderEmojiBar(0, composer, e55.a(rowScope, 1.0F), onSendEmoji);
            GameState firstGame = (GameState) CollectionsKt.firstOrNull(playableGames);
            yp3 gameButtonShape = h8.p(eh5.i(modifierCompanion, 34.0F), s45.b(17.0F));
            long contentColor;
            long gameButtonColor;
            // The game button's background is wp0.c at 30% alpha when a playable game exists and
            // at 16% otherwise. contentColor, and with it inputColor and recorderBase, is wp0.c in
            // either branch.
            if (firstGame != null) {
                contentColor = wp0.c;
                gameButtonColor = wp0.c(contentColor, 0.3F);
            } else {
                contentColor = wp0.c;
                gameButtonColor = wp0.c(contentColor, 0.16F);
            }
            long recorderBase;
            long inputColor = recorderBase = contentColor;
            yp3 gameButtonBackground = x8.Z(gameButtonColor, gameButtonShape);
            Object openPickerSlot = composer.P();
            ut3 pickerState;
            if (openPickerSlot == empty) {
                openPickerSlot = new kd(pickerState = showPickerState, (byte) 12);
                composer.m0(openPickerSlot);
            } else {
                pickerState = showPickerState;
            }
            Function0 openPicker = (Function0) openPickerSlot;
            // The b50 handler (variant 3) takes firstGame, onSelectGame and the picker flag. It is
            // rebuilt when onSelectGame's group reads 131072 or composer.h(firstGame) is true. sq0
            // joins it with openPicker, kd variant 12, under the label "Pick another game".
            boolean gameClickInvalid = selectDirty == 131072 | composer.h(firstGame);
            Object gameClickSlot = composer.P();
            if (gameClickInvalid || gameClickSlot == empty) {
                gameClickSlot = new b50(firstGame, onSelectGame, pickerState, (byte) 3);
                composer.m0(gameClickSlot);
            }
            Function0 onGameClick = (Function0) gameClickSlot;
            yp3 gameButtonClickable = gameButtonBackground.d(new sq0(null, "Pick another game", onGameClick, openPicker, true));
            // The button's semantics come from wb (variant 16) with firstGame and chat. They are
            // rebuilt when either reports a change.
            boolean gameSemanticsInvalid = composer.h(firstGame) | (chatDirty == 4 || composer.h(chat));
            Object gameSemanticsSlot = composer.P();
            if (gameSemanticsInvalid || gameSemanticsSlot == empty) {
                gameSemanticsSlot = new wb(firstGame, chat, (byte) 16);
                composer.m0(gameSemanticsSlot);
            }
            yp3 gameButtonModifier = fb5.b(gameButtonClickable, (Function1) gameSemanticsSlot);
            yv center = xi4.q;
            nd3 gameBoxPolicy = wy.c(center, false);
            int gameBoxKeyHash = Long.hashCode(l9.H(composer));
            md4 gameBoxLocals = composer.z();
            yp3 gameBoxMaterialized = h8.G(composer, gameButtonModifier);
            composer.g0();
            if (composer.D()) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, gameBoxPolicy, setMeasurePolicy);
            sb5.H(composer, gameBoxLocals, setLocalMap);
            u64.v(gameBoxKeyHash, composer, setKeyHash, composer);
            sb5.H(composer, gameBoxMaterialized, setModifier);
            GameInfo gameInfo;
            String gameIcon;
            // The icon falls back to the fixed string when there is no first game, its info() is
            // null, or the info has no icon. The checks short-circuit, so info() is not called on
            // a null game.
            if (firstGame == null || (gameInfo = firstGame.info()) == null || (gameIcon = gameInfo.icon) == null) {
                gameIcon = "\ud83c\udfae";
            }
            zz5.b(gameIcon, null, 0L, fd6.r(16), null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262126);
            // A small box of size 7 in the scheme's k color is drawn over the button only when a
            // playable game exists; the else branch opens an empty group under its own key.
            if (firstGame != null) {
                composer.d0(-1423219);
                yv topEnd = xi4.o;
                yp3 badgeShape = h8.p(eh5.i(ly.E(jz.a.a(modifierCompanion, topEnd), 3.0F), 7.0F), s45.b(4.0F));
                wy.a(x8.Z(colorScheme.k, badgeShape), composer, 0);
            } else {
                composer.d0(-44005428);
            }
            // These close, in order, the badge branch group, the game button box and the emoji and
            // game row.
            composer.t();
            composer.s();
            composer.s();
            sb5.b(composer, eh5.e(modifierCompanion, 8.0F));
            boolean accentChanged = composer.e(colorScheme.k);
            Object recorderColorsSlot = composer.P();
            // Recorder colors use wp0.c at 16% and 85% alpha, the accent, wp0.c twice at full
            // alpha, then 66% and 12% alpha. They are rebuilt only when composer.e reports the
            // accent as changed. The same object goes to the recording panel, the draft editor and
            // the record button.
            if (accentChanged || recorderColorsSlot == empty) {
                long accent = colorScheme.k;
                long base;
                recorderColorsSlot = new RecorderColors(wp0.c(base = recorderBase, 0.16F), wp0.c(base, 0.85F), accent,
                        base, base, wp0.c(base, 0.66F), wp0.c(base, 0.12F));
                composer.m0(recorderColorsSlot);
            }
            RecorderColors recorderColors = (RecorderColors) recorderColorsSlot;
            composer.d0(-508092701);
            VoiceRecorderUi.recordingPanel(voiceRecorder, chat.id, recorderColors, null, composer, 8, 8);
            Unit unit = Unit.INSTANCE;
            composer.t();
            Object inputTextSlot = composer.P();
            // The input text starts empty and lives in one slot; the text field, the send action,
            // the decoration box and the send button all read this one state.
            if (inputTextSlot == empty) {
                inputTextSlot = fd6.C("");
                composer.m0(inputTextSlot);
            }
            ut3 inputText = (ut3) inputTextSlot;
            ChatMessage replyingMessage = (ChatMessage) replyingState.getValue();
            // The reply bar is composed only while a reply target is set. Its clear handler kd
            // (variant 13) holds the reply state and is created only when its slot is empty.
            if (replyingMessage == null) {
                composer.d0(-507968268);
                composer.t();
            } else {
                composer.d0(-507968267);
                String replyChatId = chat.id;
                Object clearReplySlot = composer.P();
                ut3 replyState;
                if (clearReplySlot == empty) {
                    clearReplySlot = new kd(replyState = replyingState, (byte) 13);
                    composer.m0(clearReplySlot);
                } else {
                    replyState = replyingState;
                }
                Function0 clearReply = (Function0) clearReplySlot;
                replyingState = replyState;
                ReplyUi.replyBar(replyingMessage, replyChatId, replyColors, clearReply, null, composer, 3072, 16);
                composer.t();
            }
            // The pending move depends only on the active game's moves, its status ordinal (-1
            // with no status) and chatId, and is null with no active game. GameUtils.pendingMove
            // runs only when one of these reports a change or the slot is empty.
            List gameMoves = activeGame != null ? activeGame.moves : null;
            GameStatus gameStatus;
            if (activeGame != null) {
                gameStatus = activeGame.status;
            } else {
                gameStatus = null;
            }
            boolean moveInvalid = composer.f(gameMoves) | composer.d(gameStatus != null ? gameStatus.ordinal() : noOrdinal)
                    | composer.f(chatId);
            Object pendingMoveSlot = composer.P();
            if (moveInvalid || pendingMoveSlot == empty) {
                GameMove move;
                if (activeGame != null) {
                    move = GameUtils.pendingMove(activeGame, chatId);
                } else {
                    move = null;
                }
                composer.m0(move);
                pendingMoveSlot = move;
            }
            GameMove pendingMove = (GameMove) pendingMoveSlot;
            // The send action vb (variant 2) closes over the pending move, chat, input text, reply
            // state and active game. It is rebuilt when pendingMove, chat or activeGame changed.
            // The keyboard action and the send button both call this same object.
            boolean sendInvalid = composer.h(pendingMove) | (chatDirty == 4 || composer.h(chat)) | composer.h(activeGame);
            Object sendSlot = composer.P();
            Object sendAction;
            wn5 replyingValue;
            ut3 textState;
            if (!sendInvalid && sendSlot != empty) {
                sendAction = sendSlot;
                textState = inputText;
                replyingValue = replyingState;
            } else {
                sendAction = new vb(pendingMove, chat, textState = inputText, replyingValue = replyingState, activeGame,
                        (byte) 2);
                composer.m0(sendAction);
            }
            Function0 sendMessage = (Function0) sendAction;
            CallbackHolder callbacks = chat.callbacks;
            Object draftRequestedSlot = composer.P();
            if (draftRequestedSlot == empty) {
                draftRequestedSlot = fd6.C(Boolean.FALSE);
                composer.m0(draftRequestedSlot);
            }
            ut3 draftRequested = (ut3) draftRequestedSlot;
            // draftActive is true only when callbacks.draft exists and its active flag is set; a
            // null draft counts as inactive. The nd0 effect (variant 3), keyed on that boolean,
            // also receives draftRequested, which starts as false.
            DraftState draftState = callbacks.draft;
            boolean draftActive;
            if (draftState != null && draftState.active) {
                draftActive = true;
            } else {
                draftActive = false;
            }
            Boolean draftActiveKey = draftActive;
            boolean draftActiveChanged = composer.g(draftActive);
            Object draftEffect = composer.P();
            if (draftActiveChanged || draftEffect == empty) {
                draftEffect = new nd0(draftActive, draftRequested, null, (byte) 3);
                composer.m0(draftEffect);
            }
            qj1.d(composer, draftActiveKey, (Function2) draftEffect);
            d55 inputRowPolicy = c55.a(startArrangement, centerVertically, composer, 48);
            int inputRowKeyHash = Long.hashCode(l9.H(composer));
            md4 inputRowLocals = composer.z();
            yp3 inputRowMaterialized = h8.G(composer, modifierCompanion);
            composer.g0();
            if (composer.D()) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, inputRowPolicy, setMeasurePolicy);
            sb5.H(composer, inputRowLocals, setLocalMap);
            u64.v(inputRowKeyHash, composer, setKeyHash, composer);
            sb5.H(composer, inputRowMaterialized, setModifier);
            // Without an active draft, an attach button comes first, with its icon at 85% and
            // background at 16% of inputColor. Its attach handler wb (variant 18) uses callbacks
            // and the reply state, and the draft opener dd0 uses callbacks and draftRequested. An
            // 8 spacer follows.
            if (!draftActive) {
                composer.d0(-1626920724);
                long attachIconColor = wp0.c(inputColor, 0.85F);
                long attachBackground = wp0.c(inputColor, 0.16F);
                boolean attachInvalid = composer.h(callbacks);
                Object attachSlot = composer.P();
                if (attachInvalid || attachSlot == empty) {
                    attachSlot = new wb(callbacks, replyingValue, (byte) 18);
                    composer.m0(attachSlot);
                }
                Function1 onAttach = (Function1) attachSlot;
                boolean openDraftInvalid = composer.h(callbacks);
                Object openDraftSlot = composer.P();
                if (openDraftInvalid || openDraftSlot == empty) {
                    openDraftSlot = new dd0(callbacks, draftRequested, (byte) 1);
                    composer.m0(openDraftSlot);
                }
                ChatWidgets.attachButton(0.0F, 54, 48, attachIconColor, attachBackground, composer, null,
                        (Function0) openDraftSlot, onAttach);
                sb5.b(composer, eh5.i(modifierCompanion, 8.0F));
                composer.t();
            } else {
                composer.d0(-1626445029);
                composer.t();
            }
            if (draftActive) {
                // With an active draft, the draft editor replaces the text field. It gets a copy
                // of callbacks made by CallbackHolder.withHandler with y70 (variant 10), the
                // recorder colors, and the id of the message being replied to, or null.
                composer.d0(-329558950);
                boolean draftHandlerInvalid = composer.h(callbacks);
                Object draftHandlerSlot = composer.P();
                if (draftHandlerInvalid || draftHandlerSlot == empty) {
                    draftHandlerSlot = new y70(callbacks, replyingValue, (byte) 10);
                    composer.m0(draftHandlerSlot);
                }
                CallbackHolder draftCallbacks = CallbackHolder.withHandler(callbacks, (Function2) draftHandlerSlot);
                ChatMessage replyMessage = (ChatMessage) replyingValue.getValue();
                ChatWidgets.draftEditor(draftCallbacks, recorderColors, replyMessage != null ? replyMessage.id : null, false,
                        false, e55.a(rowScope, 1.0F), composer, 3080, 16);
                composer.t();
            } else {
                // The text field shows the input state in 15-size text in inputColor, with the
                // scheme's k color as cursor brush. Its keyboard action ed0 wraps sendMessage.
                // onTextChange lm0 (variant 0) is rebuilt when chat changed, and the decoration
                // box w00 sees pendingMove, chat and the text state.
                composer.d0(-1626116181);
                String currentText = (String) textState.getValue();
                v06 inputStyle = v06.a(((a96) composer.j(c96.a)).k, inputColor, fd6.r(15), null, null, null, 0L, 0, 0L,
                        null, 16777212);
                ml5 cursorBrush = new ml5(colorScheme.k);
                ss2 keyboardOptions = new ss2(0, 0, 4, 119);
                boolean sendChanged = composer.f(sendMessage);
                Object onImeSlot = composer.P();
                if (sendChanged || onImeSlot == empty) {
                    onImeSlot = new ed0(sendMessage, (byte) 1);
                    composer.m0(onImeSlot);
                }
                Function1 onImeSend = (Function1) onImeSlot;
                qs2 keyboardActions = new qs2(null, null, null, onImeSend, 31);
                yp3 inputModifier = e55.a(rowScope, 1.0F);
                int textChatChanged = chatDirty != 4 && !composer.h(chat) ? 0 : 1;
                Object onTextSlot = composer.P();
                ut3 editedText;
                if (textChatChanged == 0 && onTextSlot != empty) {
                    editedText = textState;
                } else {
                    onTextSlot = new lm0(chat, editedText = textState, (byte) 0);
                    composer.m0(onTextSlot);
                }
                Function1 onTextChange = (Function1) onTextSlot;
                ws0 decorationBox = h8.J(-1739588257, new w00(pendingMove, chat, editedText, (byte) 6), composer);
                textState = editedText;
                mu.a(currentText, onTextChange, inputModifier, false, inputStyle, keyboardOptions, keyboardActions, false,
                        3, 0, null, null, null, cursorBrush, decorationBox, composer, 806879232, 196608, 15640);
                composer.t();
            }
            // The trailing 8 spacer is added only without a draft, matching the attach button's
            // spacer on the other side of the field.
            if (!draftActive) {
                composer.d0(-329511870);
                sb5.b(composer, eh5.i(modifierCompanion, 8.0F));
            } else {
                composer.d0(-1624907429);
            }
            composer.t();
            if (!draftActive) {
                // Send button while there is text or no recorder, otherwise the record button
                if (!StringsKt.isBlank((String) textState.getValue()) || voiceRecorder.state.recorder == null) {
                    // Text "hi" shows an enabled send button at 92% alpha with its glyph in wp0.b
                    // at 85%. Blank text with a null recorder shows the button disabled, at 16%
                    // with a 60% glyph. Blank text with a recorder shows recordButton at size 36
                    // instead. Each use re-reads the current text value and checks it for blank on
                    // its own.
                    composer.d0(-329497758);
                    yp3 sendShape = h8.p(eh5.i(modifierCompanion, 36.0F), s45.b(18.0F));
                    yp3 sendButton = u90.b(x8.Z(StringsKt.isBlank((String) textState.getValue()) ? wp0.c(inputColor, 0.16F)
                            : wp0.c(inputColor, 0.92F), sendShape), !StringsKt.isBlank((String) textState.getValue()),
                            null, null, sendMessage, 14);
                    Object sendSemanticsSlot = composer.P();
                    if (sendSemanticsSlot == empty) {
                        // Send semantics qe0 (variant 4) depend on nothing, so they are created
                        // only when the slot is empty.
                        sendSemanticsSlot = new qe0((byte) 4);
                        composer.m0(sendSemanticsSlot);
                    }
                    yp3 sendModifier = fb5.b(sendButton, (Function1) sendSemanticsSlot);
                    nd3 sendBoxPolicy = wy.c(center, false);
                    int sendBoxKeyHash = Long.hashCode(l9.H(composer));
                    md4 sendBoxLocals = composer.z();
                    yp3 sendBoxMaterialized = h8.G(composer, sendModifier);
                    composer.g0();
                    if (composer.D()) {
                        composer.k(nodeFactory);
                    } else {
                        composer.p0();
                    }
                    sb5.H(composer, sendBoxPolicy, setMeasurePolicy);
                    sb5.H(composer, sendBoxLocals, setLocalMap);
                    u64.v(sendBoxKeyHash, composer, setKeyHash, composer);
                    sb5.H(composer, sendBoxMaterialized, setModifier);
                    v06 arrowStyleBase = ((a96) composer.j(c96.a)).h;
                    long arrowColor = StringsKt.isBlank((String) textState.getValue()) ? wp0.c(inputColor, 0.6F)
                            : wp0.c(panelBase, 0.85F);
                    uz1 arrowWeight = uz1.s;
                    zz5.b("\u2191", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            v06.a(arrowStyleBase, arrowColor, fd6.r(18), arrowWeight, null, null, 0L, 0, 0L, null,
                            16777208), composer, 6, 0, 131070);
                    composer.s();
                    composer.t();
                } else {
                    composer.d0(-1624688817);
                    VoiceRecorderUi.recordButton(voiceRecorder, chat.id, recorderColors, null, 36.0F, composer, 24584, 8);
                    composer.t();
                }
            } else {
                composer.d0(-1624840500);
                composer.t();
            }
            // Closes the input row and then the panel column opened near the top of this branch.
            composer.s();
            composer.s();
        } else {
            composer.X();
        }
        // The normal path registers mm0 variant 0 here; the picker path registered variant 1
        // before its early return.
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.e(new mm0(chat, peerName, onMessageClick, contentPadding, modifier, onSelectGame, activeGame,
                    onCloseGame, pickerRequest, changed, (byte) 0));
        }
    }

    /**
     * Boxes value and stores it through ut3.setValue.
     */
    public static final void setBooleanState(ut3 state, boolean value) {
        state.setValue(value);
    }

    /**
     * Draws progress for one message over durationMs. A float value from vm6.a starting at 0 is
     * kept per message id and passed, with the message, to the i effect (variant 20) keyed on that
     * id. Each exit registers its own rm0 variant: 0 for a null message or non-positive duration,
     * 1 for progress at or past either end, and 2 after drawing or when composer.U is false.
     */
    public static final void renderProgress(ChatMessage message, long durationMs, yp3 modifier, u32 composer, int changed) {
        composer.e0(-1334554145);
        int dirty = changed | (composer.h(message) ? 4 : 2) | (composer.e(durationMs) ? 32 : 16)
                | (composer.f(modifier) ? 256 : 128);
        ty4 restartScope;
        rm0 restart;
        composed: {
            if (composer.U(dirty & 1, (dirty & 0x93) != 146)) {
                if (message != null) {
                    String messageId = message.id;
                    if (durationMs > 0L) {
                        // Keying the slot on composer.f(messageId) resets progress to 0 for a new
                        // message, while the same id keeps its current value across passes.
                        boolean idChanged = composer.f(messageId);
                        Object progressSlot = composer.P();
                        xi4 empty = vt0.a;
                        if (idChanged || progressSlot == empty) {
                            progressSlot = vm6.a(0.0F);
                            composer.m0(progressSlot);
                        }
                        se progress = (se) progressSlot;
                        boolean effectInvalid = composer.h(message) | composer.h(progress);
                        Object progressEffect = composer.P();
                        if (effectInvalid || progressEffect == empty) {
                            progressEffect = new i(message, progress, null, (byte) 20);
                            composer.m0(progressEffect);
                        }
                        qj1.d(composer, messageId, (Function2) progressEffect);
                        // Content is composed only while progress is strictly between 0 and 1: 0.0
                        // and 1.0 both skip it, 0.5 draws it. The full-width v7.b gets sm0 with
                        // the message, duration, the la1 value read from av0.h and the progress.
                        if (!(((Number) progress.d()).floatValue() <= 0.0F)
                                && !(((Number) progress.d()).floatValue() >= 1.0F)) {
                            la1 density = (la1) composer.j(av0.h);
                            v7.b(eh5.c(modifier, 1.0F), null,
                                    h8.J(66013365, new sm0(message, durationMs, density, progress), composer), composer,
                                    3072, 6);
                            // Leaves the labeled block so the shared registration after it runs
                            // with variant 2.
                            break composed;
                        }
                        restartScope = composer.u();
                        if (restartScope != null) {
                            restart = new rm0(message, durationMs, modifier, changed, (byte) 1);
                            restartScope.d = restart;
                            return;
                        }
                        return;
                    }
                }
                restartScope = composer.u();
                if (restartScope != null) {
                    restart = new rm0(message, durationMs, modifier, changed, (byte) 0);
                    restartScope.d = restart;
                    return;
                }
                return;
            }
            composer.X();
        }
        restartScope = composer.u();
        if (restartScope == null) {
            return;
        }
        restart = new rm0(message, durationMs, modifier, changed, (byte) 2);
        restartScope.d = restart;
    }

    /**
     * Shows label content for a message under animated visibility. The shown state starts null;
     * the i effect (variant 21), keyed on the message id, receives the message and that state.
     * Visibility follows shown, not message, and label and onClick must be non-null because of the
     * getClass calls. onClick takes no part in dirty.
     */
    public static final void renderContent(ChatMessage message, String label, Function0 onClick, yp3 modifier,
            u32 composer, int changed) {
        label.getClass();
        onClick.getClass();
        composer.e0(957854932);
        int dirty = changed | (composer.h(message) ? 4 : 2) | (composer.f(label) ? 32 : 16)
                | (composer.f(modifier) ? 2048 : 1024);
        boolean visible = false;
        if (composer.U(dirty & 1, (dirty & 0x493) != 1170)) {
            Object shownSlot = composer.P();
            xi4 empty = vt0.a;
            if (shownSlot == empty) {
                shownSlot = fd6.C(null);
                composer.m0(shownSlot);
            }
            wn5 shown = (ut3) shownSlot;
            String messageId = message != null ? message.id : null;
            boolean messageChanged = composer.h(message);
            Object shownEffect = composer.P();
            if (messageChanged || shownEffect == empty) {
                shownEffect = new i(message, shown, null, (byte) 21);
                composer.m0(shownEffect);
            }
            qj1.d(composer, messageId, (Function2) shownEffect);
            if ((ChatMessage) shown.getValue() != null) {
                visible = true;
            }
            jp1 fadeIn = ep1.d(null, 3);
            Object enterOffset = composer.P();
            if (enterOffset == empty) {
                enterOffset = new qe0((byte) 5);
                composer.m0(enterOffset);
            }
            jp1 enter = fadeIn.a(ep1.i((Function1) enterOffset));
            ar1 fadeOut = ep1.e(null, 3);
            Object exitOffset = composer.P();
            if (exitOffset == empty) {
                exitOffset = new qe0((byte) 6);
                composer.m0(exitOffset);
            }
            // The flags move modifier's 2048/1024 into the second slot as 32/16. Enter is a fade
            // plus an ep1.i offset from qe0 variant 5, and exit is a fade plus an ep1.j offset
            // from variant 6; both offset objects are created once.
            qx3.c(visible, modifier, enter, fadeOut.a(ep1.j((Function1) exitOffset)), null,
                    h8.J(272632748, new w00(onClick, shown, label, (byte) 7), composer), composer,
                    dirty >> 6 & 0x70 | 0x30d80, 16);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new ku(message, label, onClick, modifier, changed, (byte) 3);
        }
    }

    /**
     * Draws a full-width strip of height 20 with messages grouped by their position within
     * durationMs. It returns early, registering kd0 variant 1, when durationMs is 0 or less or the
     * list is empty, so the division below never sees a zero duration. The modifier group is
     * forced to 0x180, and the strip is built on vp3.b rather than the passed modifier.
     */
    public static final void renderTimeline(List messages, long durationMs, yp3 modifier, u32 composer, int changed) {
        messages.getClass();
        composer.e0(658712298);
        int dirty = (composer.f(messages) ? 4 : 2) | changed | (composer.e(durationMs) ? 32 : 16) | 0x180;
        yp3 usedModifier;
        if (composer.U(dirty & 1, (dirty & 0x93) != 146)) {
            if (durationMs <= 0L || messages.isEmpty()) {
                ty4 earlyScope = composer.u();
                if (earlyScope != null) {
                    earlyScope.d = new kd0(messages, durationMs, changed, (byte) 1);
                    return;
                }
                return;
            }
            // Group messages into 60 slots along the duration
            Iterable sorted = CollectionsKt.sortedWith(messages, new dy1((byte) 18));
            // Messages are first sorted with dy1 (variant 18), and the LinkedHashMap keeps buckets
            // in the order they are first hit, each list in sorted order. The bucket is
            // (int)(position / duration * 60), clamped to 0..60, with a null position as 0. Out of
            // 120000, position 30000 gives 15, 120000 gives 60, and 150000 is clamped to 60.
            LinkedHashMap buckets = new LinkedHashMap<>();
            for (Object item : sorted) {
                Object element;
                Object entry = element = item;
                Long position = ((ChatMessage) element).positionMs;
                Integer bucket = RangesKt.coerceIn(
                        (int) ((float) (position != null ? position.longValue() : 0L) / durationMs * 60.0F), 0, 60);
                Object bucketList = buckets.get(bucket);
                if (bucketList == null) {
                    bucketList = new ArrayList<>();
                    buckets.put(bucket, bucketList);
                }
                ((List) bucketList).add(entry);
            }
            vp3 modifierCompanion = vp3.b;
            // qm0 (variant 0) receives the bucket map and is composed inside v7.b.
            v7.b(eh5.e(eh5.c(modifierCompanion, 1.0F), 20.0F), null,
                    h8.J(-1801619904, new qm0((byte) 0, buckets), composer), composer, 3072, 6);
            usedModifier = modifierCompanion;
        } else {
            composer.X();
            usedModifier = modifier;
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new h9(messages, durationMs, usedModifier, changed);
        }
    }

    /**
     * Shows one entry as a clickable chip with its emoji at size 16, then a column with the time
     * and author and, when present, the comment. The row arrangement is wj.b for own entries and
     * wj.a otherwise. selected raises each alpha: background 0.14 vs 0.08, caption 0.9 vs 0.55,
     * comment 0.78 vs 0.5.
     */
    public static final void renderReactionItem(ChatMessage message, boolean selected, Function0 onClick, u32 composer,
            int changed) {
        composer.e0(1601413663);
        int dirty = changed | (composer.h(message) ? 4 : 2) | (composer.g(selected) ? 32 : 16)
                | (composer.h(onClick) ? 256 : 128);
        if (composer.U(dirty & 1, (dirty & 0x93) != 146)) {
            Long position = message.positionMs;
            // A null positionMs is formatted as 0, giving "0:00".
            String time = formatDuration(position != null ? position.longValue() : 0L);
            vp3 modifierCompanion = vp3.b;
            yp3 rowModifier = eh5.c(modifierCompanion, 1.0F);
            boolean mine = message.mine;
            sj startArrangement = wj.a;
            d55 rowPolicy = c55.a(mine ? wj.b : startArrangement, xi4.v, composer, 0);
            int rowKeyHash = Long.hashCode(composer.T);
            md4 rowLocals = composer.l();
            yp3 rowMaterialized = h8.G(composer, rowModifier);
            pt0.d.getClass();
            composer.g0();
            boolean inserting = composer.S;
            yu0 nodeFactory = yu2.d0;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            xs0 setMeasurePolicy = xi4.E;
            sb5.H(composer, rowPolicy, setMeasurePolicy);
            xs0 setLocalMap = xi4.D;
            sb5.H(composer, rowLocals, setLocalMap);
            Integer rowKeyHashValue = rowKeyHash;
            xs0 setKeyHash = xi4.F;
            sb5.H(composer, rowKeyHashValue, setKeyHash);
            sb5.C(composer);
            xs0 setModifier = xi4.C;
            sb5.H(composer, rowMaterialized, setModifier);
            yp3 chipShape = h8.p(modifierCompanion, s45.a());
            long contentColor = wp0.c;
            yp3 chipModifier = ly.F(u90.b(x8.Y(chipShape, wp0.c(contentColor, selected ? 0.14F : 0.08F), ly.s), true,
                    null, null, onClick, 14), 10.0F, 5.0F);
            d55 chipPolicy = c55.a(startArrangement, xi4.w, composer, 48);
            int chipKeyHash = Long.hashCode(composer.T);
            md4 chipLocals = composer.l();
            yp3 chipMaterialized = h8.G(composer, chipModifier);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, chipPolicy, setMeasurePolicy);
            sb5.H(composer, chipLocals, setLocalMap);
            u64.v(chipKeyHash, composer, setKeyHash, composer);
            sb5.H(composer, chipMaterialized, setModifier);
            String emoji = message.emoji;
            String emojiText = emoji == null ? "" : emoji;
            zz5.b(emojiText, null, 0L, fd6.r(16), null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262126);
            sb5.b(composer, eh5.i(modifierCompanion, 6.0F));
            qq0 columnPolicy = oq0.a(wj.c, xi4.y, composer, 0);
            int columnKeyHash = Long.hashCode(composer.T);
            md4 columnLocals = composer.l();
            yp3 columnMaterialized = h8.G(composer, modifierCompanion);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, columnPolicy, setMeasurePolicy);
            sb5.H(composer, columnLocals, setLocalMap);
            u64.v(columnKeyHash, composer, setKeyHash, composer);
            sb5.H(composer, columnMaterialized, setModifier);
            String author = message.authorName;
            // The time and author are joined by a fixed separator, and a null author becomes an
            // empty string, so the separator still ends the caption; 65000 ms and no author give
            // "1:05" plus the separator.
            String caption = u64.k(time, " \u00b7 ", author == null ? "" : author);
            xi1 typographyLocal = c96.a;
            v06 captionStyle = v06.a(((a96) composer.j(typographyLocal)).n, wp0.c(contentColor, selected ? 0.9F : 0.55F),
                    fd6.r(12), null, null, null, 0L, 0, 0L, null, 16777212);
            zz5.b(caption, eh5.n(220.0F), 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, captionStyle, composer, 48, 24960,
                    110588);
            String comment = message.comment;
            // Each comment branch opens its own group key and closes it with q(false). The column,
            // the chip row and the outer row then close with the three q(true) calls, one for each
            // node opened above.
            if (comment == null) {
                composer.d0(-1485644496);
                composer.q(false);
            } else {
                composer.d0(-1485644495);
                // The comment is wrapped between two fixed escaped characters and shown in the l
                // style of the typography.
                String quoted = "\u201c" + comment + "\u201d";
                v06 quoteStyle = v06.a(((a96) composer.j(typographyLocal)).l, wp0.c(contentColor, selected ? 0.78F : 0.5F),
                        fd6.r(12), null, new qz1(1), null, 0L, 0, 0L, null, 16777204);
                zz5.b(quoted, eh5.n(220.0F), 0L, 0L, null, 0L, null, 0L, 2, false, 2, 0, quoteStyle, composer, 48, 24960,
                        110588);
                Unit unit = Unit.INSTANCE;
                composer.q(false);
            }
            composer.q(true);
            composer.q(true);
            composer.q(true);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new wm0(message, selected, onClick, changed);
        }
    }

    /**
     * Lays out the emojis list as size-38 chips clipped with s45.b(19.0F) in one row. Each chip's
     * click handler b50 (variant 4) gets the android View read from y8.f, onSelect and the emoji.
     * Unlike the others, changed comes first in the parameter list, and only onSelect and modifier
     * take part in dirty.
     */
    public static final void renderEmojiBar(int changed, u32 composer, yp3 modifier, Function1 onSelect) {
        xs0 setModifier = xi4.C;
        xs0 setKeyHash = xi4.F;
        xs0 setLocalMap = xi4.D;
        xs0 setMeasurePolicy = xi4.E;
        onSelect.getClass();
        composer.e0(-213681617);
        int dirty = changed | (composer.h(onSelect) ? 4 : 2) | (composer.f(modifier) ? 32 : 16);
        if (composer.U(dirty & 1, (dirty & 0x13) != 18)) {
            View view = (View) composer.j(y8.f);
            yp3 rowModifier = eh5.c(modifier, 1.0F);
            d55 rowPolicy = c55.a(wj.e, xi4.v, composer, 6);
            int rowKeyHash = Long.hashCode(composer.T);
            md4 rowLocals = composer.l();
            yp3 rowMaterialized = h8.G(composer, rowModifier);
            pt0.d.getClass();
            composer.g0();
            boolean inserting = composer.S;
            yu0 nodeFactory = yu2.d0;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, rowPolicy, setMeasurePolicy);
            sb5.H(composer, rowLocals, setLocalMap);
            sb5.H(composer, rowKeyHash, setKeyHash);
            sb5.C(composer);
            sb5.H(composer, rowMaterialized, setModifier);
            // The loop sits in one group keyed 1095184081 and closed by q(false) after it, while
            // each chip's box node is closed by its own q(true) inside the loop. Because the list
            // is fixed, slot reads happen in the same order on every pass.
            composer.d0(1095184081);
            for (String emoji : (List<String>) ChatUiKt.emojis) {
                yp3 chipModifier = x8.Y(h8.p(eh5.i(vp3.b, 38.0F), s45.b(19.0F)), wp0.c(wp0.c, 0.1F), ly.s);
                // A chip's click handler is rebuilt when the view changed, onSelect's group reads
                // 4, or that emoji changed. Semantics yi (variant 5) depend only on the emoji.
                boolean clickInvalid = composer.h(view) | (dirty & 0xe) == 4 | composer.f(emoji);
                Object clickSlot = composer.P();
                xi4 empty = vt0.a;
                if (clickInvalid || clickSlot == empty) {
                    clickSlot = new b50(view, onSelect, emoji, (byte) 4);
                    composer.m0(clickSlot);
                }
                yp3 clickable = u90.b(chipModifier, false, null, null, (Function0) clickSlot, 15);
                boolean emojiChanged = composer.f(emoji);
                Object semanticsSlot = composer.P();
                if (emojiChanged || semanticsSlot == empty) {
                    semanticsSlot = new yi(emoji, (byte) 5);
                    composer.m0(semanticsSlot);
                }
                yp3 chipSemantics = fb5.a(clickable, false, (Function1) semanticsSlot);
                nd3 boxPolicy = wy.c(xi4.q, false);
                int boxKeyHash = Long.hashCode(composer.T);
                md4 boxLocals = composer.l();
                yp3 boxMaterialized = h8.G(composer, chipSemantics);
                pt0.d.getClass();
                composer.g0();
                if (composer.S) {
                    composer.k(nodeFactory);
                } else {
                    composer.p0();
                }
                sb5.H(composer, boxPolicy, setMeasurePolicy);
                sb5.H(composer, boxLocals, setLocalMap);
                sb5.H(composer, boxKeyHash, setKeyHash);
                sb5.C(composer);
                sb5.H(composer, boxMaterialized, setModifier);
                zz5.b(emoji, null, 0L, fd6.r(19), null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262126);
                composer.q(true);
            }
            composer.q(false);
            composer.q(true);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new y70(onSelect, modifier, changed, (byte) 9);
        }
    }

    /**
     * Draws text full width in the o style of the typography, in wp0.c at 50% alpha and size 10.5,
     * padded through ly.I with 2 and 6 and aligned by kw5(6). Only text forms a group, 4/2.
     */
    public static final void renderSectionLabel(String text, u32 composer, int changed) {
        composer.e0(312054981);
        int dirty = changed | (composer.f(text) ? 4 : 2);
        if (composer.U(dirty & 1, (dirty & 3) != 2)) {
            v06 labelStyle = v06.a(((a96) composer.j(c96.a)).o, wp0.c(wp0.c, 0.5F), fd6.q(10.5), null, null, null, 0L, 0,
                    0L, null, 16777212);
            zz5.b(text, ly.I(eh5.c(vp3.b, 1.0F), 0.0F, 2.0F, 6.0F, 0.0F, 9), 0L, 0L, null, 0L, new kw5(6), 0L, 0, false,
                    0, 0, labelStyle, composer, dirty & 0xe | 0x30, 0, 130044);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new xm0(text, changed, (byte) 0);
        }
    }

    /**
     * Draws a bubble holding renderTypingDots. Its shape (16, 16, 16, 4) and 16% alpha match
     * renderMessageRow's bubble for peer messages, with padding 14 and 12. description becomes the
     * bubble's semantics through yi (variant 6), rebuilt when its group reads 4.
     */
    public static final void renderTypingBubble(String description, u32 composer, int changed) {
        composer.e0(-956181000);
        int dirty = (composer.f(description) ? 4 : 2) | changed;
        if (composer.U(dirty & 1, (dirty & 3) != 2)) {
            vp3 modifierCompanion = vp3.b;
            yp3 rowModifier = ly.I(eh5.c(modifierCompanion, 1.0F), 0.0F, 2.0F, 0.0F, 0.0F, 13);
            xv topAlignment = xi4.v;
            sj startArrangement = wj.a;
            d55 rowPolicy = c55.a(startArrangement, topAlignment, composer, 6);
            int rowKeyHash = Long.hashCode(composer.T);
            md4 rowLocals = composer.l();
            yp3 rowMaterialized = h8.G(composer, rowModifier);
            pt0.d.getClass();
            composer.g0();
            boolean inserting = composer.S;
            yu0 nodeFactory = yu2.d0;
            if (inserting) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            xs0 setMeasurePolicy = xi4.E;
            sb5.H(composer, rowPolicy, setMeasurePolicy);
            xs0 setLocalMap = xi4.D;
            sb5.H(composer, rowLocals, setLocalMap);
            Integer rowKeyHashValue = rowKeyHash;
            xs0 setKeyHash = xi4.F;
            sb5.H(composer, rowKeyHashValue, setKeyHash);
            sb5.C(composer);
            xs0 setModifier = xi4.C;
            sb5.H(composer, rowMaterialized, setModifier);
            yp3 bubbleModifier = ly.F(x8.Y(h8.p(modifierCompanion, s45.c(16.0F, 16.0F, 16.0F, 4.0F)),
                    wp0.c(wp0.c, 0.16F), ly.s), 14.0F, 12.0F);
            int descriptionChanged = (dirty & 0xe) == 4 ? 1 : 0;
            Object semanticsSlot = composer.P();
            if (descriptionChanged != 0 || semanticsSlot == vt0.a) {
                semanticsSlot = new yi(description, (byte) 6);
                composer.m0(semanticsSlot);
            }
            yp3 bubbleSemantics = fb5.a(bubbleModifier, false, (Function1) semanticsSlot);
            d55 bubblePolicy = c55.a(startArrangement, topAlignment, composer, 0);
            int bubbleKeyHash = Long.hashCode(composer.T);
            md4 bubbleLocals = composer.l();
            yp3 bubbleMaterialized = h8.G(composer, bubbleSemantics);
            composer.g0();
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.p0();
            }
            sb5.H(composer, bubblePolicy, setMeasurePolicy);
            sb5.H(composer, bubbleLocals, setLocalMap);
            u64.v(bubbleKeyHash, composer, setKeyHash, composer);
            sb5.H(composer, bubbleMaterialized, setModifier);
            // defaults 3 sets both default bits, so the dots use wp0.c as color and vp3.b as
            // modifier; the 0L and null passed here are ignored.
            renderTypingDots(0L, null, composer, 0, 3);
            composer.q(true);
            composer.q(true);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new xm0(description, changed, (byte) 1);
        }
    }

    /**
     * defaults bit 0 makes color wp0.c and bit 1 makes modifier vp3.b. A defaulted parameter marks
     * its group as 6 (color) or 0x30 (modifier) without asking the composer. When changed already
     * carries bits for a group, that group is taken from changed as it is.
     */
    public static final void renderTypingDots(long color, yp3 modifier, u32 composer, int changed, int defaults) {
        composer.e0(-1182381241);
        int colorDefault = defaults & 1;
        int dirty;
        if (colorDefault != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = changed | (composer.e(color) ? 4 : 2);
        } else {
            dirty = changed;
        }
        int modifierDefault = defaults & 2;
        yp3 usedModifier;
        if (modifierDefault != 0) {
            dirty |= 0x30;
            usedModifier = modifier;
        } else if ((changed & 0x30) == 0) {
            usedModifier = modifier;
            dirty |= composer.f(modifier) ? 32 : 16;
        } else {
            usedModifier = modifier;
        }
        if (composer.U(dirty & 1, (dirty & 0x13) != 18)) {
            if (colorDefault != 0) {
                color = wp0.c;
            }
            vp3 modifierCompanion = vp3.b;
            if (modifierDefault != 0) {
                usedModifier = modifierCompanion;
            }
            // One transition labelled "typing" drives all three dots, which sit in a row built
            // from uj(4.0F, ...) and centered with xi4.w.
            rf2 transition = tf2.U("typing", composer, 0);
            dq1 dotAlignment = new dq1(false);
            d55 rowPolicy = c55.a(new uj(4.0F, true, dotAlignment), xi4.w, composer, 54);
            int rowKeyHash = Long.hashCode(composer.T);
            md4 rowLocals = composer.l();
            yp3 rowMaterialized = h8.G(composer, usedModifier);
            pt0.d.getClass();
            composer.g0();
            if (composer.S) {
                composer.k(yu2.d0);
            } else {
                composer.p0();
            }
            sb5.H(composer, rowPolicy, xi4.E);
            sb5.H(composer, rowLocals, xi4.D);
            sb5.H(composer, rowKeyHash, xi4.F);
            sb5.C(composer);
            sb5.H(composer, rowMaterialized, xi4.C);
            composer.d0(-2026642553);
            // Three dots, each animation offset by 150 ms
            for (int dot = 0; dot < 3; dot++) {
                Object keyframesSlot = composer.P();
                xi4 empty = vt0.a;
                if (keyframesSlot == empty) {
                    keyframesSlot = new qe0((byte) 9);
                    composer.m0(keyframesSlot);
                }
                Function1 keyframes = (Function1) keyframesSlot;
                vs2 keyframesSpec = new vs2();
                keyframes.invoke(keyframesSpec);
                // Each dot animates from 0 to 1 with the same keyframes, qe0 variant 9 applied to
                // a fresh vs2 on every pass, offset by dot * -150: 0, -150 and -300 for dots 0, 1
                // and 2. Each animation is labelled u64.f("dot", dot). The ti layer (variant 2) is
                // rebuilt when that dot's value object changes, and each dot is a size-6 box drawn
                // in color.
                of2 dotAlpha = tf2.j(transition, 0.0F, 1.0F, v7.I(new ws2(keyframesSpec), dot * -150, 2),
                        u64.f("dot", dot), composer, 4536, 0);
                yp3 dotSize = eh5.i(modifierCompanion, 6.0F);
                boolean alphaChanged = composer.f(dotAlpha);
                Object layerSlot = composer.P();
                if (alphaChanged || layerSlot == empty) {
                    layerSlot = new ti(dotAlpha, (byte) 2);
                    composer.m0(layerSlot);
                }
                wy.a(x8.Y(h8.p(vm6.u(dotSize, (Function1) layerSlot), s45.b(3.0F)), color, ly.s), composer, 0);
            }
            composer.q(false);
            composer.q(true);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new um0(color, usedModifier, changed, defaults);
        }
    }

    /**
     * Shows a notice under animated visibility controlled directly by visible. Its content x00
     * (variant 4) gets onClick and text, both required non-null by getClass. The flags move
     * visible's 32/16 to the first slot as 4/2 and modifier's 2048/1024 to the second as 32/16.
     * Enter and exit pair fades with offsets from qe0 variants 7 and 8.
     */
    public static final void renderNotice(String text, boolean visible, Function0 onClick, yp3 modifier, u32 composer,
            int changed) {
        text.getClass();
        onClick.getClass();
        composer.e0(-416465824);
        int dirty = changed | (composer.f(text) ? 4 : 2) | (composer.g(visible) ? 32 : 16)
                | (composer.f(modifier) ? 2048 : 1024);
        if (composer.U(dirty & 1, (dirty & 0x493) != 1170)) {
            jp1 fadeIn = ep1.d(null, 3);
            Object enterOffset = composer.P();
            xi4 empty = vt0.a;
            if (enterOffset == empty) {
                enterOffset = new qe0((byte) 7);
                composer.m0(enterOffset);
            }
            jp1 enter = fadeIn.a(ep1.i((Function1) enterOffset));
            ar1 fadeOut = ep1.e(null, 3);
            Object exitOffset = composer.P();
            if (exitOffset == empty) {
                exitOffset = new qe0((byte) 8);
                composer.m0(exitOffset);
            }
            qx3.c(visible, modifier, enter, fadeOut.a(ep1.j((Function1) exitOffset)), null,
                    h8.J(-38431432, new x00(onClick, text, (byte) 4), composer), composer,
                    dirty >> 3 & 0xe | 0x30d80 | dirty >> 6 & 0x70, 16);
        } else {
            composer.X();
        }
        ty4 restartScope = composer.u();
        if (restartScope != null) {
            restartScope.d = new el0(text, visible, onClick, modifier, changed);
        }
    }

    /**
     * Formats milliseconds as m:ss below one hour and as h:mm:ss from 3600 seconds on. Integer
     * division truncates toward zero, and negatives are clamped to 0. 65000 gives 1:05, 3725000
     * gives 1:02:05, 59999 gives 0:59, and -500 and -5000 both give 0:00. String.format uses the
     * default locale.
     */
    public static final String formatDuration(long millis) {
        long seconds = RangesKt.coerceAtLeast(millis / 1000L, 0L);
        if (seconds >= 3600L) {
            return String.format("%d:%02d:%02d",
                    Arrays.copyOf(new Object[]{Long.valueOf(seconds / 3600L),
                    Long.valueOf(seconds / 60L % 60L), Long.valueOf(seconds % 60L)}, 3));
        }
        return String.format("%d:%02d",
                Arrays.copyOf(new Object[]{Long.valueOf(seconds / 60L), Long.valueOf(seconds % 60L)}, 2));
    }
}
