/*
 * Binds a list of Dalsatro items to image rows, with a badge for locked items or for the downloads
 * list. The owner fills the list through setItems, addItems and removeItem. It also hands in packs
 * and purchases, and each arrival rebinds every row so the lock badges follow the billing state.
 * Lock checks go through BillingManager.isLocked. A tap on a locked item goes to BuyPackActivity
 * or to the listener's premium offer, and any other tap goes to the listener.
 */
package club.dalsatro.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.BuyPackActivity;
import club.dalsatro.app.billing.BillingManager;
import club.dalsatro.app.glide.GlideApp;
import club.dalsatro.app.interfaces.InteractionListener;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.objects.Pack;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The creations of a list, each shown by its image. Without a listener the items are not
 * clickable. A locked creation is not opened: its pack is offered for sale, or the full version
 * when its pack is unknown. The downloads list marks its items with the download icon.
 */
public class DalsatroAdapter extends RecyclerView.Adapter<DalsatroAdapter.ViewHolder> {
    private final Context context;
    private final InteractionListener listener;
    private final boolean isDownloads;
    private final List<Dalsatro> items = new ArrayList<>();
    private Pack[] packs;
    private List<Purchase> purchases;

    public DalsatroAdapter(Context context, InteractionListener listener, boolean isDownloads) {
        this.context = context;
        this.listener = listener;
        this.isDownloads = isDownloads;
    }

    /**
     * Replaces the whole list with a copy of newItems and rebinds every row.
     */
    public void setItems(List<Dalsatro> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items; e.g. with 20 items and 10 new ones, positions 20 to 29 are
     * reported as inserted.
     */
    public void addItems(Dalsatro[] newItems) {
        int start = items.size();
        items.addAll(Arrays.asList(newItems));
        notifyItemRangeInserted(start, newItems.length);
    }

    /**
     * Removes only the first item whose id matches; with no match nothing changes and no
     * notification is sent.
     */
    public void removeItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getIdInt() == id) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Packs may be null until they are loaded; then no pack is found, and only the full-version
     * purchase unlocks items.
     */
    public void setPacks(Pack[] packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dalsatro, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Dalsatro item = items.get(position);
        GlideApp.with(context).load(item.getImage()).into(holder.ivImage);
        boolean locked = isLocked(item);
        // A locked item shows the lock icon even in the downloads list; the download icon marks
        // only items that are unlocked.
        if (locked || isDownloads) {
            holder.ivBadge.setImageResource(locked ? R.drawable.ic_state_pressed : R.drawable.ic_download);
            holder.ivBadge.setVisibility(View.VISIBLE);
        } else {
            holder.ivBadge.setVisibility(View.GONE);
        }
        if (listener != null) {
            holder.itemView.setOnClickListener(v -> itemClicked(item));
        } else {
            // setOnClickListener makes a view clickable even when given null, so clickable is
            // turned off after it, not before.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    private boolean isLocked(Dalsatro item) {
        return BillingManager.isLocked(context, item.getPack_id(), item.isDemo(), packs, purchases);
    }

    /**
     * The lock is checked again at tap time, with the packs and purchases known then rather than
     * those of the last bind.
     */
    private void itemClicked(Dalsatro item) {
        if (isLocked(item)) {
            // Reached only when a listener exists, since clicks are bound only then, so the method
            // reference never has a null target.
            offerPack(context, item.getPack_id(), packs, listener::onBuyPremiumClicked);
        } else {
            listener.onItemClicked(item);
        }
    }

    /**
     * For a locked item: the pack's BuyPackActivity when the pack is among packs, else premium.
     */
    private static void offerPack(Context context, int packId, Pack[] packs, Runnable premium) {
        if (BillingManager.findPack(packs, packId) != null) {
            Intent intent = new Intent(context, BuyPackActivity.class);
            intent.putExtra(BuyPackActivity.PACK_ID, packId);
            context.startActivity(intent);
        } else {
            premium.run();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row of an image and its badge, here and in PartsAdapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final ImageView ivBadge;

        /**
         * Both layouts, item_dalsatro and item_part, must hold views with the ids ivImage and
         * ivBadge.
         */
        ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            ivBadge = view.findViewById(R.id.ivBadge);
        }
    }
}
