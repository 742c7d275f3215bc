/*
 * Applies a selection request to the session's player on the owner's thread, optionally readies
 * and starts playback, then reports the controller's command as handled. When fromFirst is set, a
 * player in state 1 is prepared and one in state 4 seeks to its start. When notifyFlag is set,
 * play is called. Each step runs only if the player reports the matching command (2, 4 or 1) as
 * available.
 */
package unnamed;

public final class SessionRunnable implements Runnable {
    public final SessionHolder service;
    public final boolean fromFirst;
    public final SeaKey request;
    public final ConnectedController controller;
    public final boolean notifyFlag;

    public SessionRunnable(final SessionHolder service, final SeaKey request, final boolean fromFirst, final boolean notifyFlag, final ConnectedController controller) {
        super();
        this.service = service;
        this.request = request;
        this.fromFirst = fromFirst;
        this.notifyFlag = notifyFlag;
        this.controller = controller;
    }

    @Override
    public final void run() {
        final MediaSessionOwner owner = this.service.session.owner;
        owner.checkThread();
        final PlayerWrapper player = owner.player;
        ButtonComposable.dispatchSelection(player, this.request);
        final int state = player.getPlaybackState();
        if (this.fromFirst) {
            if (state == 1) {
                if (player.isCommandAvailable(2)) {
                    player.prepare();
                }
            }
            else if (state == 4) {
                if (player.isCommandAvailable(4)) {
                    player.seekToStart();
                }
            }
        }
        if (this.notifyFlag) {
            if (player.isCommandAvailable(1)) {
                player.play();
            }
        }
        final CommandSetBuilder builder = new CommandSetBuilder();
        builder.flags.addAll(new int[] { 31, 2 });
        builder.addIf(1, this.notifyFlag);
        builder.build();
        // This runs last, after every player call, whichever branches were taken.
        owner.onCommandHandled(this.controller);
    }
}
