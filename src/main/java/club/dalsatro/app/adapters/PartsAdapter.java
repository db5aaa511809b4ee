/*
 * Lists the parts of one category and type as thumbnails, each with a lock badge, and highlights
 * one selection. filter rebuilds the shown list from all parts whenever the category or type
 * changes. It sorts the list and clears the selection, because the selection is a position in that
 * list. Packs and purchases decide the lock badges as in DalsatroAdapter, and taps pass through
 * partClicked to the PartClickListener.
 */
package club.dalsatro.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import club.dalsatro.app.R;
import club.dalsatro.app.billing.BillingManager;
import club.dalsatro.app.glide.GlideApp;
import club.dalsatro.app.interfaces.PartClickListener;
import club.dalsatro.app.models.objects.Pack;
import club.dalsatro.app.models.objects.Part;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thumbnails of the visible parts of the current category (1 to 9) and type (1 cartoon, 2
 * realistic), in the parts' own order. The tapped part stays selected until resetSelection; a
 * locked part offers the full version.
 */
public class PartsAdapter extends RecyclerView.Adapter<DalsatroAdapter.ViewHolder> {
    /**
     * Equal to RecyclerView.NO_POSITION, so the check in partClicked also catches a holder that no
     * longer has an adapter position.
     */
    private static final int NO_SELECTION = -1;

    private final Context context;
    private final Part[] parts;
    private final PartClickListener listener;
    private final List<Part> shownParts = new ArrayList<>();
    private int currentCategory = 1;
    private int currentType = 1;
    private int selectedItem = NO_SELECTION;
    private Pack[] packs;
    private List<Purchase> purchases;

    public PartsAdapter(Context context, Part[] parts, PartClickListener listener) {
        this.context = context;
        this.parts = parts;
        this.listener = listener;
        // Builds the first shown list with category 1 and type 1.
        filter();
    }

    public void setCurrentCategory(int category) {
        currentCategory = category;
        filter();
    }

    public void setCurrentType(int type) {
        currentType = type;
        filter();
    }

    public void setPacks(Pack[] packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
        notifyDataSetChanged();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void resetSelection() {
        selectedItem = NO_SELECTION;
        notifyDataSetChanged();
    }

    /**
     * Hidden parts never show. Collections.sort needs Part to be Comparable and gives the parts'
     * own order.
     */
    private void filter() {
        shownParts.clear();
        for (Part part : parts) {
            if (!part.isHidden() && part.getCategory_id() == currentCategory && part.getType_id() == currentType) {
                shownParts.add(part);
            }
        }
        Collections.sort(shownParts);
        // An old position would point at a different part in the new list.
        selectedItem = NO_SELECTION;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DalsatroAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DalsatroAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_part, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DalsatroAdapter.ViewHolder holder, int position) {
        Part part = shownParts.get(position);
        // Without a thumbnail the first image stands in, so such a part needs at least one image.
        String thumbnail = part.getThumbnail() != null ? part.getThumbnail() : part.getImages()[0];
        GlideApp.with(context).load(thumbnail).into(holder.ivImage);
        holder.ivBadge.setVisibility(isLocked(part) ? View.VISIBLE : View.GONE);
        // The highlight follows the position, so rows are rebound after every change of selection.
        holder.itemView.setBackgroundColor(position == selectedItem
                ? context.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
        // The position is read at tap time, because a position captured at bind time can be stale
        // after the list changes.
        holder.itemView.setOnClickListener(v -> partClicked(v, part, holder.getAdapterPosition()));
    }

    private boolean isLocked(Part part) {
        return BillingManager.isLocked(context, part.getPack_id(), part.isDemo(), packs, purchases);
    }

    private void partClicked(View view, Part part, int position) {
        if (position == NO_SELECTION) {
            return;
        }
        // A locked part is never selected, and the listener hears only the premium offer.
        if (isLocked(part)) {
            listener.onBuyPremiumClicked();
            return;
        }
        // The listener compares the selection with position before it moves, to tell a second tap
        // on the same part; that tap resets the selection itself.
        boolean wasSelected = selectedItem == position;
        listener.partClicked(view, part, position);
        if (!wasSelected) {
            // notifyDataSetChanged clears the old highlight and draws the new one.
            selectedItem = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return shownParts.size();
    }
}
