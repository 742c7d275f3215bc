package unnamed;

public interface ResultCallback2 {
    /**
     * Called with a result together with its TimelineView.
     */
    void onResult(ResultData resultOVar, TimelineView rowVar);
}
