/*
 * A callback contract for tasks that report their start and outcome but return no value.
 */
package designer.maker.quote.scopic.other;

/**
 * Progress of a load task. onStart runs before the work, then one of onSuccess or onFailure, all
 * on the main thread.
 */
public interface LoadListener {
    void onStart();

    void onSuccess();

    void onFailure();
}
