/*
 * Counts changes on one Couchbase Lite database and passes each change event on to subscribed
 * DatabaseObservers. The constructor registers a single database listener; every event adds its
 * number of document changes to changeCounter and calls refreshViews on each observer subscribed
 * at that time.
 */
package co.taltevio.weltalia.database;

import com.couchbase.lite.Database;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseChangeCounter {

    private AtomicInteger changeCounter = new AtomicInteger(0);

    private List<DatabaseObserver> observers;

    public DatabaseChangeCounter(Database db) {
        observers = new ArrayList<>();

        db.addChangeListener(new Database.ChangeListener() {
            @Override
            public void changed(Database.ChangeEvent event) {
                // An event carrying three document changes raises the count by three.
                changeCounter.addAndGet(event.getChanges().size());
                for (DatabaseObserver observer : observers) {
                    observer.refreshViews();
                }
            }
        });
    }

    public void subscribe(DatabaseObserver databaseObserver) {
        observers.add(databaseObserver);
    }

    public void unsubscribe(DatabaseObserver databaseObserver) {
        observers.remove(databaseObserver);
    }
}
