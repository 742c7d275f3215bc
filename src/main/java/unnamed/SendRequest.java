/*
 * Pairs an element with the coroutine SendChannel it is meant for, as a SendElement.
 */
package unnamed;

import kotlinx.coroutines.channels.SendChannel;

public final class SendRequest implements SendElement {
    public final Object value;
    public final SendChannel channel;

    public SendRequest(SendChannel sendChannel, Object element) {
        this.value = element;
        this.channel = sendChannel;
    }
}
