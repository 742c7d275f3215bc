/*
 * Passes Android audio-device hot-plug callbacks to an AudioRouter so that it re-evaluates
 * routing. When the device the router has selected is among the removed ones, the selection is
 * cleared first.
 */
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import java.util.Objects;

public final class AudioDeviceListener extends AudioDeviceCallback {
    public final AudioRouter audioRouter;

    public AudioDeviceListener(AudioRouter audioRouter) {
        this.audioRouter = audioRouter;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        this.audioRouter.refresh();
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        AudioRouter audioRouter = this.audioRouter;
        AudioDeviceInfo audioDeviceInfo = audioRouter.selectedDevice;
        String tag = Util.TAG;
        // The selection is cleared before refresh() runs, so refresh never sees a device that is
        // gone. Objects.equals allows a null selection, and the loop stops at the first match.
        for (AudioDeviceInfo audioDeviceInfo2 : removedDevices) {
            if (Objects.equals(audioDeviceInfo2, audioDeviceInfo)) {
                audioRouter.selectedDevice = null;
                break;
            }
        }
        audioRouter.refresh();
    }
}
