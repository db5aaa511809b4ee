package club.dalsatro.app.interfaces;

import club.dalsatro.app.models.objects.Dalsatro;

/**
 * Callbacks from a dalsatro list for item selection and the premium purchase prompt.
 */
public interface InteractionListener {
    /**
     * Listener to react on user's click on an item
     * @param dalsatro - information about chosen by user dalsatro
     */
    void onItemClicked(Dalsatro dalsatro);

    void onBuyPremiumClicked();
}
