/*
 * Callbacks for a tapped part, its view and position, and premium prompts.
 */
package club.dalsatro.app.interfaces;

import android.view.View;

import club.dalsatro.app.models.objects.Part;

public interface PartClickListener {
    void partClicked(View view, Part part, int position);
    void onBuyPremiumClicked();
}
