/*
 * A Runnable that carries one of two deferred jobs, chosen by kind. Kind 0 builds a media
 * notification and posts an update task to the controller's main executor. Any other kind reports
 * a load error to the forwarder's event listener. Both constructors store their arguments in
 * shared Object fields, and run casts them back.
 */
package unnamed;

import android.util.Pair;

import java.io.IOException;

public final class NotificationTask implements Runnable {
    public final boolean notify;
    public final Object status;
    public final Object request;
    public final Object target;
    public final Object callback;
    public final byte kind;
    public final Object owner;

    public NotificationTask(MediaNotificationController request, ControllerKey status, FixedList target, NotificationCallback callback, boolean notify, ResultFuture owner) {
        this.kind = 0;
        this.request = request;
        this.status = status;
        this.target = target;
        this.notify = notify;
        // The fields are crossed here: callback holds the ResultFuture and owner holds the
        // NotificationCallback. run reads them in that same crossed order.
        this.callback = owner;
        this.owner = callback;
    }

    private void postNotification(MediaNotificationController controller, ControllerKey controllerKey, FixedList customLayout, NotificationCallback notificationCallback, boolean notifyFlag, ResultFuture future) {
        try {
            NotificationInfo notification = controller.notificationProvider.createNotification(controllerKey, customLayout, controller.actionFactory, notificationCallback);
            // A provider-built notification with id 20938 fails this check, and the resulting
            // RuntimeException is handled by the catch below.
            Checks.checkArgument("notification ID 20938 is already used internally.", notification.notificationId != 20938);
            controller.mainExecutor.execute(new NotificationUpdateTask(controller, controllerKey, notification, notifyFlag, future));
        } catch (RuntimeException e2) {
            // A failure in creation or in the check completes the future exceptionally instead of
            // escaping run, and no update task is posted.
            future.setException(e2);
        }
    }

    public NotificationTask(PeriodEventForwarder request, Pair status, LoadInfo target, LoadData callback, IOException owner, boolean notify) {
        this.kind = 1;
        this.request = request;
        this.status = status;
        this.target = target;
        // In this kind, callback holds the IOException and owner holds the LoadData.
        this.callback = owner;
        this.notify = notify;
        this.owner = callback;
    }

    /**
     * The pair's first element is passed as an Integer and its second as a PeriodId, together with
     * this task's notify field.
     */
    private void dispatchLoadError(PeriodEventForwarder forwarder, Pair trackKey, LoadInfo loadInfo, LoadData loadData, IOException iOException, boolean notifyFlag) {
        ((EventDispatcher)forwarder.source.eventListener).onLoadError((Integer) trackKey.first, (PeriodId) trackKey.second, loadInfo, loadData, iOException, this.notify);
    }

    public final void run() {
        // Only the notification constructor sets kind 0, so every other value takes the load-error
        // path.
        switch (this.kind) {
            case 0: {
                postNotification((MediaNotificationController)this.request, (ControllerKey)this.status, (FixedList)this.target, (NotificationCallback)this.owner, this.notify, (ResultFuture)this.callback);
                break;
            }
            default: {
                dispatchLoadError((PeriodEventForwarder)this.request, (Pair)this.status, (LoadInfo)this.target, (LoadData)this.owner, (IOException)this.callback, this.notify);
                break;
            }
        }
    }
}
