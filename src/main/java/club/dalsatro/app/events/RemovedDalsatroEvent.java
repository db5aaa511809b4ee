package club.dalsatro.app.events;

/**
 * Posted after a dalsatro is deleted, carrying its integer id for listeners.
 */
public class RemovedDalsatroEvent {

    private final int id;

    public RemovedDalsatroEvent(int id) {

        this.id = id;
    }

    public int getId() {

        return id;
    }
}
