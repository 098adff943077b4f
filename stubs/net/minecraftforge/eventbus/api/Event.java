// Stand-in for net.minecraftforge.eventbus.api.Event (Forge), not the real code.
package net.minecraftforge.eventbus.api;

/** Base of every event posted on a bus. */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException(getClass().getName() + " is not cancelable");
        canceled = cancel;
    }
}
