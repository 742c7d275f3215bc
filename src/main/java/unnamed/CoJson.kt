package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/** The Json of Co frames: each message carries its kind in "type". */
object CoJson {
    @JvmField
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        serializersModule = SerializersModule {
            polymorphic(DefaultsHolder::class) {
                subclass(HelloMessage::class)
                subclass(PeerLeftEvent::class)
                subclass(MediaUnavailable::class)
                subclass(Want::class)
                subclass(Decline::class)
                subclass(GamePacket::class)
                subclass(TalkStateEvent::class)
                subclass(EncodedPacketsEvent::class)
                subclass(SilentEvent::class)
                subclass(ChatPacket::class)
                subclass(ReceiptData::class)
                subclass(SwitchPacket::class)
                subclass(MediaDone::class)
                subclass(TypingState::class, TypingSerializer.INSTANCE)
                // coord: the listening session's frames.
                subclass(FriendStatus::class)
                subclass(PlaybackReport::class)
                subclass(PlaybackEvent2::class)
                subclass(SendingInfo::class)
                subclass(PlaybackCommand::class)
            }
        }
    }
}

/** DefaultsHolder.Companion: the serializer of a Co message, whatever its kind. */
object DefaultsHolderCompanion {
    fun serializer(): KSerializer<DefaultsHolder> = PolymorphicSerializer(DefaultsHolder::class)
}

/** Sent before a link is closed on purpose. */
@Serializable
@SerialName("bye")
data class PeerLeftEvent(val reason: String) : DefaultsHolder
