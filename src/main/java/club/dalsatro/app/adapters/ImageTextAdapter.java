/*
 * Shows an array of ListOption entries as list rows, each with a title and an icon, using the
 * dialog_list_entry layout. Rows are reused through convertView. A ViewHolder is stored in each
 * row's tag so the child views are not looked up again on reuse.
 */
package club.dalsatro.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.dalsatro.app.R;
import club.dalsatro.app.models.ListOption;

public class ImageTextAdapter extends ArrayAdapter<ListOption>{

    /**
     * This constant is passed to the superclass and is also inflated directly in getView, so both
     * always use the same layout.
     */
    private static final int RESOURCE = R.layout.dialog_list_entry;
    private final LayoutInflater inflater;

    public ImageTextAdapter(Context context, ListOption[] objects) {
        super(context, RESOURCE, objects);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is built only when there is no view to reuse. Its holder is saved as the
            // tag and read back when the row is recycled.
            convertView = inflater.inflate(RESOURCE, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.ivIcon = convertView.findViewById(R.id.ivIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ListOption item = getItem(position);
        // A null entry in the array is not shown as a blank row; it throws a RuntimeException
        // instead.
        if (item != null) {
            viewHolder.tvTitle.setText(item.getText());
            viewHolder.ivIcon.setImageResource(item.getDrawableResource());
        } else {
            throw new RuntimeException("Something wrong with ImageTextAdapter");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;
    }
}
