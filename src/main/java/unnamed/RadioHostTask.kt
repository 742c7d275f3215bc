package unnamed

// Not of the first commit: written from the held view model's calls (FunctionRefAdapter kinds 1 to 3:
// radioHost.post(RadioHostTask(radioHost, style, 6)) and radioHost.post(RadioHostCommand(kind, radioHost, engine)),
// post being the host's runOnMainThread) and from the style-setting kind 6 of the held ActionRunner.

/** Sets the host's style (kind 6), run on the main thread. */
class RadioHostTask(private val host: OfflineRadioHost, private val style: RadioStyle, private val kind: Byte) : () -> Any? {
    override fun invoke(): Any? {
        host.clearSession()
        // The style is saved and published before acting on it.
        host.prefs.edit().putString("style", style.name).apply()
        host.state.value = host.state.value.copy(style = style)
        when {
            style == RadioStyle.Off -> host.stopNow()
            host.state.value.active -> host.state.value = host.state.value.copy(status = OfflineRadioHost.readyMessage(host))
            // While voices are preparing, nothing more is done.
            !host.state.value.busy -> RadioActionRunner(host, 1).invoke()
        }
        return Unit
    }
}

/**
 * Chooses the host's voice (kind 0; blank is "Automatic") or its news voice (kind 1; blank is the
 * low Piper duo, as the host reads it), saves it, fetches its voice packs and, with the host on,
 * prepares the voices again.
 */
class RadioHostCommand(private val kind: Byte, private val host: OfflineRadioHost, private val engine: String) : () -> Any? {
    override fun invoke(): Any? {
        val edit = host.prefs.edit()
        val chosen = if (kind == 0.toByte()) {
            host.engineId = engine.takeIf(String::isNotBlank)
            host.engineId.also { if (it == null) edit.remove("engine") else edit.putString("engine", it) }
        } else {
            host.newsEngineId = engine.ifBlank { "dyla:piper-duo" }
            host.newsEngineId.also { edit.putString("news_engine", it) }
        }
        edit.apply()
        host.state.value = host.state.value.copy(engine = host.engineId, newsEngine = host.newsEngineId)
        host.voiceResolver?.downloadVoicePacks(chosen)
        if (host.state.value.active && !host.state.value.busy) RadioActionRunner(host, 1).invoke()
        return Unit
    }
}
