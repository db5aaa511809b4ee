/*
 * Builds a fixed list of part categories from three parallel arrays (icon, label and numeric id)
 * and shows them in a RecyclerView with one row marked as selected. Clicking a row reports that
 * category's id to the CategoryClickListener. The click then makes that row the selected one and
 * rebinds every row, so the selected row shows its marker at full opacity while the others are
 * dimmed. The selection starts at the first row and is kept only in this adapter.
 */
package club.dalsatro.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.dalsatro.app.R;
import club.dalsatro.app.interfaces.CategoryClickListener;
import club.dalsatro.app.models.PartsCategory;
import club.dalsatro.app.widgets.IconTextButton;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Adapter position of the highlighted row. It starts at 0, so the first category is
     * highlighted before any click.
     */
    private int mSelectedItem;
    /**
     * mDrawables, mStrings and mCategoryId are parallel: index i in each describes the same
     * category. An entry added to one must be added at the same index in the other two.
     */
    private final int[] mDrawables;
    private final int[] mStrings;
    private final int[] mCategoryId;
    private final CategoryClickListener mcategoryClickListener;
    private ArrayList<PartsCategory> items;

    public CategoriesAdapter(Context context, CategoryClickListener categoryClickListener) {
        mSelectedItem = 0;
        mDrawables = new int[]{
                R.drawable.ic_category_face,
                R.drawable.ic_category_eyes,
                R.drawable.ic_category_nose,
                R.drawable.ic_category_mouth,
                R.drawable.ic_category_headgear,
                R.drawable.ic_category_ears,
                R.drawable.ic_category_hands,
                R.drawable.ic_category_accessories,
                R.drawable.ic_category_other,
        };

        mStrings = new int[]{
                R.string.category_face,
                R.string.category_eyes,
                R.string.category_nose,
                R.string.category_mouth,
                R.string.category_headgear,
                R.string.category_ears,
                R.string.category_hands,
                R.string.category_accessories,
                R.string.category_other,
        };
        // The ids run from 1 to 9, one above the array index, so a click on the row at position 0
        // reports id 1.
        mCategoryId = new int[]{
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
        };
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // getItems reads the three arrays, so it must run after they are assigned above.
        items = getItems();
        mcategoryClickListener = categoryClickListener;
    }

    /**
     * Zips the arrays into PartsCategory objects in array order. The loop bound comes from
     * mDrawables.length, and the same i indexes mStrings and mCategoryId. If the length check
     * fails, it throws a RuntimeException instead of building the list.
     */
    private ArrayList<PartsCategory> getItems() {
        ArrayList<PartsCategory> result = new ArrayList<>();
        if (mDrawables.length == mStrings.length || mDrawables.length == mCategoryId.length) {
            for (int i = 0; i < mDrawables.length; i++) {
                result.add(new PartsCategory(mDrawables[i], mStrings[i], mCategoryId[i]));
            }
        } else {
            throw new RuntimeException("Unmatching number of items for categories");
        }
        return result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.category_item, parent, false);
        TextView textView = view.findViewById(R.id.tvText);
        // Every row's text color is set once here at creation, so onBindViewHolder never has to
        // touch it.
        textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        ViewHolder viewHolder = new ViewHolder(view);
        // setIsRecyclable(false) keeps RecyclerView from putting this holder into its recycled
        // pool for reuse at other positions.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PartsCategory item = items.get(position);
        // A negative resource value falls back to no icon (0) and, below, to an empty label.
        if (item.getDrawableResource() >= 0) {
            holder.itbItem.setIcon(item.getDrawableResource());
        } else {
            holder.itbItem.setIcon(0);
        }
        if (item.getStringResource() >= 0) {
            holder.itbItem.setText(item.getStringResource());
        } else {
            holder.itbItem.setText("");
        }
        // The selected row shows vSelection and draws the button fully opaque. Other rows keep
        // vSelection INVISIBLE, so it still takes layout space, and draw the button at half
        // opacity.
        if (position == mSelectedItem) {
            holder.vSelection.setVisibility(View.VISIBLE);
            holder.itbItem.setAlpha(1);
        } else {
            holder.vSelection.setVisibility(View.INVISIBLE);
            holder.itbItem.setAlpha(0.5F);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A non-static inner class, so its click handler can reach the adapter's items, listener and
     * selectItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.itbItem)
        IconTextButton itbItem;
        @BindView(R.id.vSelection)
        View vSelection;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            itbItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns a negative value when the holder has no current position,
            // and such clicks are ignored. With no listener set, every click is ignored and the
            // selection never moves.
            if (mcategoryClickListener != null && getAdapterPosition() >= 0) {
                // The listener is told before the highlight moves. For example, a click on the row
                // at position 2 reports mCategoryId[2], which is 3.
                mcategoryClickListener.categoryClicked(items.get(getAdapterPosition()).getCategoryId());
                selectItem(getAdapterPosition());
            }
        }
    }

    private void selectItem(int position) {
        mSelectedItem = position;
        // notifyDataSetChanged rebinds every row, which removes the old highlight and draws the
        // new one in a single pass.
        notifyDataSetChanged();
    }
}
