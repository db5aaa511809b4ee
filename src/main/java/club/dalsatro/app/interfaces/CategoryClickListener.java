package club.dalsatro.app.interfaces;

/**
 * Interface to handle category click events
 *
 */
public interface CategoryClickListener {
    /**
     * Receives the position of the clicked category.
     */
    void categoryClicked(int position);
}
