/*
 * Adapts an array of strings for a spinner whose closed view changes its look depending on whether
 * the list is open. Both the closed view and the dropdown rows are inflated fresh from custom
 * layouts on each call. The closed view uses the isOpened flag to pick its text color, background
 * and arrow. Callers switch the flag with setOpened and setClosed, which refresh the spinner
 * through notifyDataSetChanged.
 */
package club.dalsatro.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dalsatro.app.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * Read only by getCustomView. It is false at start, so the closed look is shown until
     * setOpened is called.
     */
    private boolean isOpened = false;
    private LayoutInflater inflater;

    public CustomSpinnerAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomDropdownView(position, convertView, parent);
    }

    /**
     * A new entry view is inflated on every call, and convertView is not reused.
     */
    private View getCustomDropdownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.custom_spinner_entry, parent, false);
        TextView textView = view.findViewById(R.id.tvText);
        // The last entry hides its divider so the list does not end with a trailing line. With
        // three items, only position 2 loses its divider.
        if (position == getCount() - 1) {
            view.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }

        String item = getItem(position);
        textView.setText(item);
        return view;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.custom_spinner, parent, false);
        TextView textView = view.findViewById(R.id.tvText);
        LinearLayout rootView = view.findViewById(R.id.llRoot);
        ImageView imageView = view.findViewById(R.id.ivImage);
        // The open state uses white text on the pressed background with the down arrow. The closed
        // state uses primary-colored text on the normal background with the up arrow.
        if (isOpened) {
            textView.setTextColor(getContext().getResources().getColor(R.color.white));
            rootView.setBackgroundResource(R.drawable.button_background_pressed);
            imageView.setImageResource(R.drawable.ic_arrow_down);
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            rootView.setBackgroundResource(R.drawable.button_background_normal);
            imageView.setImageResource(R.drawable.ic_arrow_up);
        }
        textView.setText(getItem(position));
        return view;
    }

    public void setOpened() {
        isOpened = true;
        // Notifying makes the spinner redraw its closed view through getView, which is how the new
        // state becomes visible.
        this.notifyDataSetChanged();
    }

    public void setClosed() {
        isOpened = false;
        this.notifyDataSetChanged();
    }
}
