/*
 * Wraps a native rendering handle: render sends an audio path, a scratch directory and the options
 * to the native side and turns its JSON reply into a RenderResult, while close destroys the
 * handle. A handle of 0 means closed, so render fails once close has run and a second close does
 * nothing.
 */
package com.garmetix.engine;

import java.io.Closeable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Checks;
import unnamed.NativeCallback;
import unnamed.RenderException;
import unnamed.RenderOptions;
import unnamed.RenderResult;

public final class UnpluggedSession implements Closeable {
	public long handle;

	public RenderResult render(String audioPath, String scratchDir, RenderOptions opts, UnpluggedNative.Listener progress) throws JSONException, RenderException {
		long nativeHandle = handle;
		if (nativeHandle != 0L) {
			NativeCallback callback = new NativeCallback((byte) 23, progress);
			UnpluggedNative unplugged = UnpluggedNative.INSTANCE;
			String nativeRender = unplugged.nativeRender(nativeHandle, audioPath, scratchDir, callback, opts.keepOpus, opts.title, opts.artist, "Unplugged");
			if (nativeRender == null) {
				String nativeLastError = unplugged.nativeLastError();
				// A null reply means failure. The message is the native last-error text, or
				// "failed" when that text is empty.
				throw new RenderException(nativeLastError.length() != 0 ? nativeLastError : "failed");
			}
			JSONObject json = new JSONObject(nativeRender);
			// If a required key is missing, getDouble, getInt or getString throws JSONException.
			// When absent, keptError becomes an empty string and speed becomes 1.0.
			return new RenderResult(json.getDouble("seconds"), (float) json.getDouble("bpm"), json.getInt("beatsPerBar"), json.getInt("capo"), (float) json.getDouble("tuningCents"), (float) json.getDouble("chordConfidence"), json.getDouble("totalS"), json.getDouble("splitS"), Objects.requireNonNull(json.getString("arrangement")), Objects.requireNonNull(json.getString("chart")), Objects.requireNonNull(json.optString("keptError")), json.optDouble("speed", 1.0d));
		}
		Checks.fail("closed");
		return null;
	}

	@Override
	public void close() {
		long current = handle;
		if (current != 0L) {
			UnpluggedNative.INSTANCE.nativeDestroy(current);
			handle = 0L;
		}
	}
}
