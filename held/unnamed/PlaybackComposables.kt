/*
 * Builds composable content lambdas for a playback screen: one loads now-playing artwork or news
 * images through Coil, one draws a four-by-four memory card board, and one shows an on-air status
 * strip. Each function returns a lambda with a receiver rather than drawing directly, so the
 * caller supplies the BoxWithConstraints or AnimatedVisibility scope whose constraints and
 * lifecycle the content uses. All state comes in through the parameters. The only state kept here
 * is the on-air second counter and the flip and dot animations.
 */
package unnamed

import android.content.Context

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import unnamed.CachePolicy
import coil3.request.ImageRequest
import coil3.request.allowConversionToBitmap
import coil3.request.allowHardware
import coil3.request.crossfade
import coil3.request.transformations
import coil3.size.Size
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.ranges.coerceIn

internal fun nowPlayingArtwork(
  imageUrl: String?,
  context: Context,
  isNews: Boolean,
  title: String,
  colors: NowPlayingColors
): @Composable BoxWithConstraintsScope.() -> Unit = {
  if (!imageUrl.isNullOrBlank()) {
    // Uses the larger of the two box sides in pixels, clamped to 512..1600. For example, a
    // 360dp-wide box at density 3 gives 1080 px, while a 120dp box at density 2 gives 240 px and
    // is raised to 512.
    val sizePx = with(LocalDensity.current) { max(maxWidth.roundToPx(), maxHeight.roundToPx()) }.coerceIn(512, 1600)
    // Memory and disk keys carry a different prefix for news and for artwork, so the same URL
    // loaded both ways keeps two separate cache entries. Hardware bitmaps are turned off, so
    // decoded images stay in ordinary memory.
    val request = ImageRequest.Builder(context)
      .data(imageUrl)
      .memoryCacheKey(if (isNews) "np_news_v2|$imageUrl" else "np_art_v4|$imageUrl")
      .diskCacheKey(if (isNews) "np_news_v2|$imageUrl" else "np_art_v4|$imageUrl")
      // News images load at the box size, artwork at its original size
      .size(if (isNews) Size(sizePx, sizePx) else Size.ORIGINAL)
      .allowHardware(false)
      .allowConversionToBitmap(true)
      .memoryCachePolicy(CachePolicy.ENABLED)
      .diskCachePolicy(CachePolicy.ENABLED)
      .crossfade(220)
    // Only artwork goes through ArtworkTransformation. News images are shown as decoded.
    if (!isNews) {
      request.transformations(ArtworkTransformation())
    }
    AsyncImage(
      model = request.build(),
      contentDescription = title,
      modifier = Modifier.fillMaxSize(),
      contentScale = ContentScale.Crop
    )
  } else {
    // A blank or null URL shows a dimmed placeholder icon instead of starting a request.
    DrawableIcon(com.garmetix.app.R.drawable.ic_fmi_songs, null, Modifier.size(64.dp), colors.secondaryText.copy(alpha = 0.35f))
  }
}

/**
 * Cell size leaves room for the three 6dp gaps between four cards. For example, a 300dp-square box
 * gives (300 - 18) / 4 = 70.5dp per card.
 */
internal fun memoryBoard(
  game: MemoryGame,
  palette: MemoryPalette,
  interactive: Boolean,
  onFlip: (Int) -> Unit,
  peeking: MutableState<Boolean>
): @Composable BoxWithConstraintsScope.() -> Unit = {
  // Four by four cards with 6dp gaps
  val cell = (min(maxWidth, maxHeight) - 18.dp) / 4
  Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    for (row in 0 until 4) {
      Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        for (col in 0 until 4) {
          // Cards are numbered 0..15 row by row, so game.owners and game.labels need at least 16
          // entries. An owner of -1 means unclaimed, and any other value indexes palette.seats.
          val index = row * 4 + col
          val owner = game.owners[index]
          // A card shows its face once claimed, revealed, or hinted while peeking
          val faceUp = owner != -1 || index in game.revealed || (peeking.value && index in game.hinted)
          // Each card animates its own Y rotation from 0 to 180 degrees, with a spring that
          // settles whenever faceUp changes.
          val flip = animateFloatAsState(
            targetValue = if (faceUp) 180f else 0f,
            animationSpec = spring(dampingRatio = 0.75f, stiffness = 420f),
            label = "memoryFlip"
          )
          val shape = RoundedCornerShape(12.dp)
          // The face brush takes over once the card passes 90 degrees, when it turns edge-on, so
          // the back is never drawn while the front is facing the viewer.
          val cardBrush = if (flip.value > 90f) {
            Brush.linearGradient(listOf(palette.cardFace, palette.cardFace))
          } else {
            Brush.linearGradient(palette.cardBack)
          }
          Box(
            Modifier.size(cell)
              .graphicsLayer {
                rotationY = flip.value
                // Camera distance scales with density so the 3D tilt looks the same on every
                // screen density.
                cameraDistance = 12f * density
              }
              .clip(shape)
              .background(cardBrush)
              .then(if (owner >= 0) Modifier.border(2.dp, palette.seats[owner], shape) else Modifier)
              .clickable(enabled = interactive && !faceUp && !peeking.value, role = Role.Button) { onFlip(index) }
              .semantics { if (faceUp) contentDescription = game.labels[index] },
            contentAlignment = Alignment.Center
          ) {
            if (flip.value > 90f) {
              Text(
                game.labels[index],
                modifier = Modifier.graphicsLayer {
                  // Counter-rotates the label so it reads the right way round on a card turned 180
                  // degrees. Claimed cards dim the label to 60%.
                  rotationY = 180f
                  alpha = if (owner >= 0) 0.6f else 1f
                },
                fontSize = (0.46f * cell.value).sp
              )
            } else {
              Text("\u266a", color = Color.White.copy(alpha = 0.7f), fontSize = (0.34f * cell.value).sp)
            }
          }
        }
      }
    }
  }
}

internal fun onAirStage(
  memoryState: MemoryState,
  anim: MemoryAnim,
  peerName: String,
  seatEnergy: FloatArray,
  isAirMode: Boolean
): @Composable AnimatedVisibilityScope.() -> Unit = {
  val onair = rememberInfiniteTransition("onAir")
  val dotBreath by onair.animateFloat(
    0.35f,
    1f,
    infiniteRepeatable(tween(600), RepeatMode.Restart),
    "onAirDot"
  )
  val air = remember { mutableLongStateOf(0L) }
  val talking = memoryState.peerTalking
  // Counts the seconds on air
  LaunchedEffect(memoryState.phase, memoryState.onAirSince) {
    // Runs again whenever the phase or start time changes, which cancels the previous loop.
    // Outside the On phase, or with no start time, the counter resets to zero and stops.
    val since = memoryState.onAirSince
    if (memoryState.phase != AirPhase.On || since == null) {
      air.longValue = 0L
      return@LaunchedEffect
    }
    while (true) {
      // Computes elapsed time from the start timestamp on every tick rather than adding one each
      // second, so delays in the loop do not build up.
      air.longValue = (System.currentTimeMillis() - since) / 1000L
      delay(1000L)
    }
  }
  val slowLink = if (!memoryState.linkGood) " \u00b7 slow link" else ""
  val (line, level, lineColor) = when {
    memoryState.phase == AirPhase.Opening -> Triple("Opening the microphone\u2026", 0.0f, anim.talk)
    // The counter prints as minutes and zero-padded seconds, so 75 seconds shows as 1:15. The
    // meter reads seatEnergy[0] while on air and seatEnergy[1] while the peer talks, so the array
    // needs at least two entries.
    memoryState.phase == AirPhase.On -> Triple("On air to $peerName \u00b7 ${air.longValue / 60L}:${"%02d".format(air.longValue % 60L)}$slowLink", seatEnergy[0], anim.talk)
    talking -> Triple("$peerName is talking$slowLink", seatEnergy[1], anim.live)
    else -> Triple(when (val status = memoryState.boardStatus) {
      MemoryBoardStatus.UNSUPPORTED -> "Talk works while you're listening together"
      MemoryBoardStatus.PERMISSION_REQUIRED -> "Allow the microphone to talk to $peerName"
      MemoryBoardStatus.AUDIO_FOCUS_UNAVAILABLE -> "The microphone is busy (a call, or another app)"
      is MemoryBoardStatus.ReceivingVoice -> "${status.displayName} is talking. Wait for them to finish"
      is MemoryBoardStatus.Collision -> "You both talked at once. ${status.winnerName} kept the air"
      MemoryBoardStatus.MAX_DURATION_REACHED -> "Off air after a minute. Hold again to go on"
      MemoryBoardStatus.QUEUE_FULL -> "Finish the voice message first"
      is MemoryBoardStatus.PeerTooOld -> "${status.displayName} needs the newest Tunelet to hear you"
      null -> ""
    }, 0.0f, anim.voiceBar)
  }
  Row(
    Modifier.fillMaxWidth()
      .padding(bottom = 8.dp)
      .clip(RoundedCornerShape(14.dp))
      .background(anim.panelSoft)
      .padding(horizontal = 12.dp, vertical = 7.dp)
      .semantics { liveRegion = LiveRegionMode.Polite },
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The dot and level meter appear only while on air or while the peer talks. The dot pulses
    // from 35% to full opacity every 600ms in air mode and stays solid otherwise.
    if (isAirMode || talking) {
      Box(
        Modifier.size(8.dp)
          .graphicsLayer {
            alpha = if (isAirMode) dotBreath else 1f
          }
          .clip(CircleShape)
          .background(lineColor)
      )
    }
    Text(
      text = line,
      modifier = Modifier.weight(1.0f),
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = MaterialTheme.typography.labelMedium.copy(
        color = if (!isAirMode && !talking) anim.voiceBar else anim.live,
        fontSize = 12.5.sp,
        fontWeight = if (!isAirMode && !talking) FontWeight.Medium else FontWeight.SemiBold
      )
    )
    if (isAirMode || talking) {
      LevelMeter(level, lineColor)
    }
  }
}
