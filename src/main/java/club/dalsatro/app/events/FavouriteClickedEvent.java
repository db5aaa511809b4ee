/*
 * Carries no data; posting it tells subscribers favourites changed.
 */
package club.dalsatro.app.events;

public class FavouriteClickedEvent {
}
