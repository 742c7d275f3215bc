/*
 * Carries out a controller's custom command on the session side. The controller is found by its
 * binder and the command is converted to a PredefinedCommand. The command is then either
 * dispatched as a session task or queued as a player command. A failure to convert or execute
 * sends a negative SessionResult code to the receiver and stops the run.
 */
package unnamed;

import android.os.IBinder;

public final class CustomCommandRunnable implements Runnable {
    public final SessionStub stub;
    public final IBinder callback;
    public final ControllerInfo command;
    public final MediaSessionOwner receiver;
    public final int sequence;
    public final SessionCallback controllerCallback;

    public CustomCommandRunnable(final SessionStub stub, final IBinder callback, final ControllerInfo command, final MediaSessionOwner receiver, final int sequence, final SessionCallback controllerCallback) {
        super();
        this.stub = stub;
        this.callback = callback;
        this.command = command;
        this.receiver = receiver;
        this.sequence = sequence;
        this.controllerCallback = controllerCallback;
    }

    @Override
    public final void run() {
        final ControllerInfo command = this.command;
        final String action = command.customAction;
        final MediaSessionOwner receiver = this.receiver;
        final int sequence = this.sequence;
        final SessionStub stub = this.stub;
        final SessionConnector connector = stub.connections;
        // A binder with no matching controller, or one that is no longer connected, ends the run
        // with no result sent.
        final ConnectedController controller = connector.findController(this.callback);
        if (controller == null) {
            return;
        }
        if (!connector.isConnected(controller)) {
            return;
        }
        final PredefinedCommand predefined;
        try {
            // A conversion that throws replies with code -3 rather than letting the exception
            // escape run().
            predefined = PredefinedCommand.from(command);
        }
        catch (RuntimeException ex) {
            PaddingModifiers.warnWithError("MediaSessionStub", "Failed to convert predefined custom command: " + action, ex);
            SessionStub.sendResult(receiver, controller, sequence, new SessionResult(-3));
            return;
        }
        final Object argument = predefined.argument;
        final int playerCommand = predefined.playerCommand;
        // A command that converts but can't be executed replies with -6, a different code from a
        // conversion failure.
        if (!predefined.isExecutable()) {
            PaddingModifiers.warn("MediaSessionStub", "Can't execute predefined custom command: " + action);
            SessionStub.sendResult(receiver, controller, sequence, new SessionResult(-6));
            return;
        }
        final ControllerInfo sessionCommand = predefined.sessionCommand;
        boolean shouldPlay = false;
        // checkState throws unless the session command's code is 40010, the same code dispatched
        // on the next line.
        if (sessionCommand != null) {
            ColumnLookup.checkState(sessionCommand.commandCode == 40010);
            stub.dispatchSessionTask(this.controllerCallback, sequence, null, 40010, new TaskAdapter(new PlayerTask(predefined), (byte)1));
            return;
        }
        receiver.checkThread();
        final PlayerWrapper player = receiver.player;
        // Command 1 goes to handlePlayRequest when its Boolean argument is true, or, with a null
        // argument, only while play-when-ready is false. Otherwise it falls through to the generic
        // queue below with code 1.
        if (playerCommand == 1) {
            if (argument == null) {
                if (!player.getPlayWhenReady()) {
                    shouldPlay = true;
                }
            }
            else {
                shouldPlay = (Boolean) argument;
            }
        }
        if (shouldPlay) {
            stub.handlePlayRequest(controller, sequence);
        }
        else if (playerCommand == 31) {
            // getClass() throws on a null argument before the MediaPayload cast is reached.
            argument.getClass();
            final MediaPayload payload = (MediaPayload) argument;
            stub.queuePlayerCommand(controller, sequence, 31, new TaskAdapter(new ChainedTask(new Message2((byte)21, payload), new ResultMapper((byte)8), (byte)18), (byte)1));
        }
        else {
            stub.queuePlayerCommand(controller, sequence, playerCommand, SessionStub.wrapPlayerTask(new PlayerTask(predefined)));
        }
        // Flushes whatever either queueing call added; the session-task branch has already
        // returned and never gets here.
        connector.flushCommands(controller);
    }
}
