/*
 * Renders a one-to-one chat screen with Jetpack Compose. ChatContent collects the contact's
 * message, receipt and outbox flows from the view model's store and flattens them into day
 * dividers and message rows that carry a delivery state. It then stacks a listen-together status
 * bar, the scrolling list, an optional reply preview, an optional talk panel and the composer.
 * MessageBubble is the composer, and MessageItem, DeliveryStatus and DateHeader draw the rows. The
 * reply target lives in ChatContent, is passed down by id, and is cleared through the onPress
 * callback after a text or voice note is sent.
 */
package unnamed

import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.ActionCallbacks as ChatContact
import unnamed.ChatColors as ThemeColors
import unnamed.Day as DayDivider
import unnamed.DialingState as ConnectingState
import unnamed.SessionState as CallState
import unnamed.TalkControls as TalkState

// ── Chat content ─────────────────────────────────────────────────────────────

@Composable
fun ChatContent(
    contact: ChatContact,
    callState: CallState,
    viewModel: ChatViewModel,
    colors: ThemeColors,
) {
    // Each flow lookup is remembered per contact id, so recomposition keeps collecting the same
    // flow and only a contact change restarts collection.
    val items    by remember(contact.id) {
        viewModel.repository.store.stateFor(contact.id).messages.asStateFlow()
    }.collectAsState()
    val read     by remember(contact.id) {
        viewModel.repository.store.stateFor(contact.id).receipts.asStateFlow()
    }.collectAsState()
    val pending  by remember(contact.id) {
        viewModel.repository.store.stateFor(contact.id).outbox.asStateFlow()
    }.collectAsState()
    val micActive by viewModel.micStateFlow.collectAsState()

    // True only for a connected session with this contact; a session with someone else leaves it
    // false, which hides the talk controls below.
    val inSession = callState is ConnectedState && callState.friend.id == contact.id
    val talking   = inSession && micActive

    val volumes by viewModel.talkModeFlow.collectAsState()
    // Talk controls exist only while in session; null hides TalkPanel and stops the composer from
    // ever choosing TalkButton.
    val talk: TalkState? = if (inSession) {
        TalkState(
            levels   = volumes,
            begin    = viewModel::startTalking,
            stop     = viewModel::toggleTalkJob,
            hearBack = viewModel::setListening,
            dismiss  = viewModel::resetPlaybackState,
            recover  = viewModel::recoverTalk,
        )
    } else null

    val recorder = rememberItemActions(viewModel, contact.id)
    // The seven colours are positional, so their order must match ListenLevels' constructor;
    // remembering on colors avoids rebuilding it on every recomposition.
    val listenColors = remember(colors) {
        ListenLevels(
            colors.surface,
            colors.textSecondary,
            colors.accent,
            colors.onAccent,
            colors.textPrimary,
            colors.textSecondary,
            colors.surface,
        )
    }

    // Keyed on contact id, so switching contacts runs closeChat for the old contact before
    // openChat runs for the new one.
    DisposableEffect(contact.id) {
        viewModel.openChat(contact)
        onDispose { viewModel.closeChat(contact) }
    }
    // Re-runs whenever the message count changes, so messages arriving while the chat is open are
    // marked read too.
    LaunchedEffect(contact.id, items.size) {
        viewModel.markRead(contact)
    }

    // Day dividers followed by message rows; own messages carry a delivery state
    val rows: List<Any> = remember(items, read, pending) {
        // An empty history yields no dividers and no rows.
        if (items.isEmpty()) {
            emptyList()
        } else {
            // Maps each message id to its list position; the doubled capacity keeps the map under
            // its default load factor so it never rehashes while filling.
            val indexById = HashMap<String, Int>(items.size * 2)
            items.forEachIndexed { index, message -> indexById[message.id] = index }
            // A receipt names one message and covers every earlier one. A null receipt, or an id
            // missing from the list, becomes -1 so it covers nothing. With read at index 5 and
            // delivered at index 8, an own message at 3 is Seen, at 7 Delivered and at 9 Sent.
            val deliveredIndex = read.delivered?.let { indexById[it] } ?: -1
            val seenIndex = read.read?.let { indexById[it] } ?: -1

            // Extra headroom for divider rows on top of one row per message.
            val out = ArrayList<Any>(items.size + 8)
            // One Calendar is reused for every message's day key to avoid allocating a calendar
            // per message.
            val calendar = Calendar.getInstance()
            var lastDay = -1
            var previous: ChatMessage? = null
            items.forEachIndexed { index, message ->
                calendar.timeInMillis = message.timestamp
                // The key packs year and day of year into one int, year * 1000 + day. DAY_OF_YEAR
                // never exceeds 366, so two different days never share a key.
                val day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
                // A divider is emitted each time the key differs from the previous message's, so
                // one run of same-day messages gets one divider.
                if (day != lastDay) {
                    val then = Calendar.getInstance()
                    then.timeInMillis = message.timestamp
                    val now = Calendar.getInstance()
                    // Compares against the current clock, so labels are fixed when the rows are
                    // rebuilt and do not roll over at midnight on their own.
                    val label = if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                        then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                    ) {
                        "Today"
                    } else {
                        // Calendar.add rolls across the year boundary, so on the first day of a
                        // year "Yesterday" still matches the last day of the previous year.
                        now.add(Calendar.DAY_OF_YEAR, -1)
                        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                            then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                        ) {
                            "Yesterday"
                        } else {
                            // Messages from this year show a weekday and no year; older ones show
                            // the year. getBestDateTimePattern reorders the skeleton to suit the
                            // locale.
                            val skeleton = if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                                "EEE d MMM"
                            } else {
                                "d MMM yyyy"
                            }
                            val pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton)
                            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(message.timestamp))
                        }
                    }
                    // The divider's key string comes from the packed day key.
                    out.add(DayDivider(label, "day-$day"))
                    lastDay = day
                    // Resetting previous makes the first message after a divider start a new run,
                    // even if the same sender wrote the message before the divider.
                    previous = null
                }
                // Only own, non-event messages get a state. Order matters: an id still in the
                // outbox shows Waiting even if a receipt index already covers it, and Seen wins
                // over Delivered.
                val status = if (message.outgoing && message.event == null) {
                    when {
                        message.id in pending   -> DeliveryState.Waiting
                        seenIndex >= index      -> DeliveryState.Seen
                        deliveredIndex >= index -> DeliveryState.Delivered
                        else                    -> DeliveryState.Sent
                    }
                } else null
                // With no previous message the safe call gives null, which never equals a Boolean,
                // so the row is marked as the first of its run.
                val sameSender = previous?.outgoing == message.outgoing
                out.add(Said(message, status, !sameSender, message.id))
                previous = message
            }
            out
        }
    }

    // Used both for the automatic scroll to the bottom and for jumping to a quoted message.
    val listState = rememberLazyListState()
    // Holds the message being replied to; it is set by a long press and, being keyed on contact
    // id, is dropped when the contact changes.
    var stored by remember(contact.id) { mutableStateOf<ChatMessage?>(null) }
    // The effect below is keyed on the id, so setting a new id restarts the 1500 ms timer. Setting
    // the same id again does not change state and does not extend it.
    var highlighted by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(highlighted) {
        if (highlighted != null) {
            delay(1500)
            highlighted = null
        }
    }
    // Scope for launching scroll animations from tap callbacks, which cannot suspend.
    val svc = rememberCoroutineScope()
    // Lookup for the quoted message of a reply; a quoted id absent from the loaded messages yields
    // null.
    val exprById = remember(items) { items.associateBy { it.id } }
    // The translucent background colour is shared by quote blocks and the reply preview.
    val theme = remember(colors) {
        ThemeScope(
            colors.textPrimary,
            colors.textSecondary,
            colors.accent,
            colors.background.copy(alpha = 0.55f),
        )
    }

    // Scrolls to a message by id and marks it
    val scrollTo: (String) -> Unit = { id ->
        val index = rows.indexOfFirst { it is Said && it.key == id }
        if (index >= 0) {
            // The index counts divider rows as well; it matches the LazyColumn because the list
            // draws rows one-to-one by index. An id that is not found does nothing.
            svc.launch { listState.animateScrollToItem(index) }
            highlighted = id
        }
    }

    // Keyed on row count, not content, so an edit that keeps the count does not scroll. A change
    // in talking state scrolls too, keeping the last message visible as the panels below resize.
    LaunchedEffect(rows.size, talking) {
        if (rows.isNotEmpty()) listState.animateScrollToItem(rows.lastIndex)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Sits above the list, outside the scrolling area.
        ListenTogetherBar(contact, callState, viewModel, colors)

        // Weight 1 lets the list take whatever height the bar, reply preview, talk panel and
        // composer leave.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Rows are addressed by position without stable keys, which scrollTo relies on when it
            // computes an index.
            items(rows.size) { index ->
                when (val row = rows[index]) {
                    is DayDivider -> DateHeader(row.label, colors)
                    is Said -> Box(
                        modifier = Modifier.background(if (highlighted == row.key) colors.accent.copy(alpha = 0.2f) else Color.Transparent).pointerInput(row.key) {
                            // The gesture detector restarts when a different message lands at this
                            // index, because pointerInput is keyed on the row key.
                            detectTapGestures(onLongPress = { stored = row.entry })
                        },
                    ) {
                        // The message argument is the quoted original of a reply, not this row's
                        // own message; tapping the quote scrolls to it.
                        MessageItem(
                            said    = row,
                            name    = contact.name,
                            colors  = colors,
                            message = row.entry.replyTo?.let { exprById[it] },
                            theme   = theme,
                            onTap   = { row.entry.replyTo?.let(scrollTo) },
                            actions = recorder,
                        )
                    }
                }
            }
        }

        // Shown only while a reply target is set; its dismiss callback clears the target.
        stored?.let { reply ->
            ReplyPreviewBar(
                reply,
                contact.name,
                theme,
                { stored = null },
                Modifier
                    .background(colors.background.copy(alpha = 0.6f))
                    .padding(start = 12.dp, top = 8.dp, end = 10.dp),
            )
        }

        // Appears only in session, between the list and the composer.
        if (talk != null) {
            TalkPanel(
                talk,
                contact.name,
                listenColors,
                Modifier
                    .background(colors.background.copy(alpha = 0.6f))
                    .padding(start = 10.dp, top = 8.dp, end = 10.dp),
            )
        }

        // Receives the session flag as mine, the reply target's id as text, and the clearing
        // lambda as onPress.
        MessageBubble(
            contact,
            inSession,
            viewModel,
            colors,
            stored?.id,
            { stored = null },
            talk,
            listenColors,
            recorder,
        )
    }
}

/**
 * Composer row holding the draft text. mine gates typing notifications, text is the id of the
 * message being replied to and goes with each text or voice note, and onPress is called after each
 * send.
 */
@Composable
fun MessageBubble(
    contact: ChatContact,
    mine: Boolean,
    viewModel: ChatViewModel,
    colors: ThemeColors,
    text: String?,
    onPress: () -> Unit,
    talk: TalkState?,
    levels: ListenLevels?,
    item: ItemActions?,
) {
    // Saveable and keyed per contact, so a draft survives configuration changes but does not carry
    // over to another chat.
    var input by rememberSaveable(contact.id) { mutableStateOf("") }
    // Whitespace-only drafts are ignored. A real send clears the draft and calls onPress, which
    // drops the reply target in ChatContent.
    val send: () -> Unit = {
        val body = input.trim()
        if (body.isNotEmpty()) {
            viewModel.send(contact, body, text)
            input = ""
            onPress()
        }
    }
    // linked marks a recording started by the tap button. pressed mirrors the hold button's
    // pressed state, as reported through its callback.
    var linked by remember { mutableStateOf(false) }
    var pressed by remember { mutableStateOf(false) }

    // A null item means no recording support, which counts as not recording.
    val recording = item?.recording?.active == true
    // When recording stops, linked is cleared so the next recording starts unlinked.
    LaunchedEffect(recording) {
        if (!recording) linked = false
    }

    // Recorded voice notes also clear the pending reply
    val recorder = if (item == null) null else item.copy(onRecorded = { first, second ->
        item.onRecorded(first, second)
        onPress()
    })

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.background.copy(alpha = 0.6f))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tap-to-record button is hidden while recording. Its click sets linked, which later
        // hides the right-hand button and passes false as RecordingBar's fourth argument.
        if (recorder != null && !recording) {
            VoiceRecordButton(
                size           = 40.dp,
                iconColor      = colors.textSecondary,
                containerColor = colors.surface,
                onClick        = {
                    recorder.startRecording()
                    linked = true
                },
                onResult       = { result ->
                    recorder.sendRecording(result, text)
                    onPress()
                },
            )
            Spacer(Modifier.width(8.dp))
        }

        // While recording with colours available, the recording bar replaces the text field.
        if (recorder != null && levels != null && recording) {
            RecordingBar(recorder, levels, text, !linked, pressed, Modifier.weight(1f))
        } else {
            // Every keystroke sends a typing signal, but only while in session.
            BasicTextField(
                value = input,
                onValueChange = { value ->
                    input = value
                    if (mine) viewModel.sendTyping()
                },
                modifier = Modifier.weight(1f),
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                ),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Send,
                ),
                keyboardActions = KeyboardActions(onSend = { send() }),
                maxLines = 4,
                cursorBrush = SolidColor(colors.accent),
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder shows only for a completely empty draft, not for
                        // whitespace.
                        if (input.isEmpty()) {
                            Text("Message ${contact.name}", color = colors.textSecondary)
                        }
                        innerTextField()
                    }
                },
            )
        }

        Spacer(Modifier.width(8.dp))

        // Choice of the right-hand button. Nothing is shown for a linked recording. TalkButton
        // appears only with a blank draft, talk controls and colours present, a non-null current
        // level, and no recording in progress.
        when {
            // A locked recording brings its own controls
            recording && linked -> Unit
            input.isNotBlank() || talk == null || levels == null || talk.levels.current == null || recording -> {
                // A blank draft offers hold-to-record when recording is possible. Otherwise the
                // send button shows, and it stays disabled and greyed while the draft is blank.
                if (input.isBlank() && recorder != null && levels != null) {
                    HoldToRecordButton(recorder, levels, text, { pressed = it })
                } else {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .background(if (input.isBlank()) colors.surface else colors.accent)
                            .clickable(enabled = input.isNotBlank(), onClick = send)
                            .semantics { role = Role.Button },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "\u2191",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = if (input.isBlank()) colors.textSecondary else colors.onAccent,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                    }
                }
            }
            else -> TalkButton(talk, contact.name, levels)
        }
    }
}

/**
 * Centres a day label in a pill-shaped chip across the list's width.
 */
@Composable
fun DateHeader(label: String, colors: ThemeColors) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            modifier = Modifier
                .clip(CircleShape)
                .background(colors.surface)
                .padding(horizontal = 10.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall.copy(
                color = colors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

// Generates a message row with date/time, text, and delivery status
@Composable
fun MessageItem(
    said: Said,
    name: String,
    colors: ThemeColors,
    message: ChatMessage?,
    theme: ThemeScope?,
    onTap: () -> Unit,
    actions: ItemActions?,
) {
    // Draws one message bubble, placed by sender, with its content, an optional quote, an optional
    // voice player and a timestamp row.
    val msg = said.entry
    // Only media of kind "voice" gets a player; other media kinds fall through to the text rules
    // below.
    val voice = msg.media?.takeIf { it.kind == "voice" }
    val mine = msg.outgoing
    val gameId = msg.game
    val date = msg.timestamp
    // Formatted once per timestamp in the device's short time style.
    val stamp = remember(date) {
        java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(Date(date))
    }

    // The first message of a run gets 6 dp extra top gap to separate it from the other sender's
    // run.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = if (said.firstOfRun) 6.dp else 0.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
    ) {
        // The text is picked by precedence: detail messages, then events, then game invites, then
        // plain text. A plain message with null text leaves it empty.
        var detail = ""
        if (msg.hasDetail) {
            // A missing position is formatted as zero and a missing source as empty. Any quote
            // goes on its own line after "caption at position of source".
            val at = formatDuration(msg.position ?: 0L)
            val source = msg.sourceTitle ?: ""
            val quote = msg.quote
            if (quote != null) {
                detail = "\n\u201C$quote\u201D"
            }
            detail = "${msg.caption} at $at of $source$detail"
        } else if (msg.event != null) {
            // The event's title, subtitle and detail are joined one per line, and null parts are
            // dropped.
            val event = describeEvent(msg, name)
            detail = listOfNotNull(event.title, event.subtitle, event.detail).joinToString("\n")
        } else if (gameId != null) {
            // The invite wording depends on who sent it and is prefixed with a glyph.
            detail = "\uD83C\uDFAE " + (if (mine) "You invited $name to a game" else "$name invited you to a game")
        } else {
            msg.text?.let { detail = it }
        }

        // Rich messages use the surface colour, smaller italic text and primary text tint, even
        // when they are your own.
        val rich = msg.hasDetail || gameId != null
        val tint = if (mine && !rich) colors.onAccent else colors.textPrimary

        // Width is capped at 280 dp, and the bottom corner on the sender's side is tightened to 5
        // dp.
        Column(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomEnd = if (mine) 5.dp else 16.dp,
                        bottomStart = if (mine) 16.dp else 5.dp,
                    )
                )
                .background(if (mine && !rich) colors.accent else colors.surface)
                .padding(start = 12.dp, top = 7.dp, end = 10.dp, bottom = 5.dp),
        ) {
            // On your own plain bubble the quote is recoloured from the on-accent tint so it stays
            // readable on the accent background.
            if (msg.replyTo != null && theme != null) {
                val quoteTheme = if (mine && !rich) {
                    ThemeScope(tint, tint.copy(alpha = 0.8f), tint, tint.copy(alpha = 0.14f))
                } else {
                    theme
                }
                QuotedMessage(message, name, quoteTheme, onTap)
                Spacer(Modifier.height(4.dp))
            }

            // A voice note is drawn only when actions are available; its bottom padding leaves
            // room for any text that follows.
            if (voice != null && actions != null) {
                VoiceNotePlayer(
                    msg,
                    actions,
                    BubbleTint(
                        tint,
                        tint.copy(alpha = 0.7f),
                        tint.copy(alpha = 0.18f),
                        tint.copy(alpha = 0.3f),
                    ),
                    Modifier.padding(top = 2.dp, bottom = if (detail.isNotEmpty()) 4.dp else 0.dp),
                )
            }

            // Voice notes without text skip the text line. Any other message always draws it, even
            // when it is empty.
            if (detail.isNotEmpty() || voice == null) {
                Text(
                    detail,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = tint,
                        fontSize = if (rich) 13.sp else 15.sp,
                        fontStyle = if (rich) FontStyle.Italic else null,
                    ),
                )
            }

            // The time sits at the bubble's end; a tick follows only for rows that were given a
            // delivery state.
            Row(
                modifier = Modifier.align(Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stamp,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = tint.copy(alpha = 0.65f),
                        fontSize = 10.sp,
                    ),
                )
                // Delivery status
                said.tick?.let { delivery ->
                    Spacer(Modifier.width(4.dp))
                    DeliveryStatus(delivery, tint)
                }
            }
        }
    }
}

// Delivery status glyph of an outgoing message
@Composable
fun DeliveryStatus(state: DeliveryState, tint: Color) {
    // Sent and Delivered share the faded tint and differ only by glyph, while Seen uses the full
    // tint. The label becomes the glyph's content description for screen readers.
    val (glyph, color, label) = when (state) {
        DeliveryState.Sent      -> Triple("✓",  tint.copy(alpha = 0.5f),  "Sent")
        DeliveryState.Delivered -> Triple("✓✓", tint.copy(alpha = 0.5f),  "Delivered")
        DeliveryState.Seen      -> Triple("✓✓", tint,                     "Seen")
        DeliveryState.Waiting   -> Triple("\u25F7", tint.copy(alpha = 0.65f), "Waiting for a network")
    }
    // Negative letter spacing pulls the two marks of a double glyph together.
    Text(
        glyph,
        modifier = Modifier.semantics { contentDescription = label },
        style = MaterialTheme.typography.labelSmall.copy(
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-1.5).sp,
        ),
    )
}

// ── Listen Together status bar ───────────────────────────────────────────────

@Composable
fun ListenTogetherBar(
    contact: ChatContact,
    callState: CallState,
    viewModel: ChatViewModel,
    colors: ThemeColors,
) {
    // Each branch assigns all three values exactly once, so the compiler checks every case sets
    // them.
    val status: String
    val actionLabel: String?
    val action: (() -> Unit)?

    when {
        // A session with this contact is checked before the general connected case, which would
        // otherwise claim it too.
        callState is ConnectedState && callState.friend.id == contact.id -> {
            status = "Listening together now"
            actionLabel = null
            action = null
        }
        callState is ConnectingState && callState.friend.id == contact.id -> {
            // A connecting state that is not outgoing reads as joining; either way the action
            // cancels through leave.
            status = if (!callState.isOutgoing) "Joining…" else "Calling…"
            actionLabel = "Cancel"
            action = viewModel::leave
        }
        callState is IncomingState && callState.friend.id == contact.id -> {
            status = "${contact.name} wants to listen together"
            actionLabel = "Join"
            action = { viewModel.join(contact) }
        }
        // Connected with a different contact: the friend is shown but no action is offered.
        callState is ConnectedState -> {
            status = "You're listening with ${callState.friend.name}"
            actionLabel = null
            action = null
        }
        else -> {
            // The fallback covers having no session at all and also calls or invites involving
            // other contacts.
            status = "Messages wait for them if they're away"
            actionLabel = "Listen together"
            action = { viewModel.startPresence(contact) }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.background.copy(alpha = 0.6f))
            .padding(start = 16.dp, top = 8.dp, end = 10.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            status,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelMedium.copy(
                color = colors.textSecondary,
                fontSize = 13.sp,
            ),
        )
        // The action chip appears only when both a label and an action exist. The prefix glyph is
        // chosen by comparing the label text, so renaming the fallback label drops the glyph.
        if (actionLabel != null && action != null) {
            Spacer(Modifier.width(8.dp))
            Text(
                if (actionLabel == "Listen together") "\uD83C\uDFA7 $actionLabel" else actionLabel,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(colors.actionBackground)
                    .clickable(onClick = action)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                style = MaterialTheme.typography.labelLarge.copy(
                    color = colors.onAction,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }
}
