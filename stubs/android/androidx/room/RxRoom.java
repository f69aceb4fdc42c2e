// Stand-in for androidx.room.RxRoom of androidx.room:room-rxjava2, which is not served here: the
// RxJava 2 streams the DAOs return, with only the members they call.
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Single;

public final class RxRoom {
    private RxRoom() {
    }

    /** Runs the query on each subscription; a thrown EmptyResultSetException becomes onError. */
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }

    /** Emits the query's result on subscription and again each time one of the tables changes. */
    public static <T> Observable<T> createObservable(final RoomDatabase database,
            final String[] tableNames, final Callable<T> callable) {
        return Observable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    try {
                        emitter.onNext(callable.call());
                    } catch (Exception e) {
                        emitter.tryOnError(e);
                    }
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(callable.call());
        });
    }
}
