package com.dalvatia.amazonpricematch;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Watch list rows: image, title, price and rating of each RowItem. Tapping a row opens ItemPage for
 * the SKU at the same position of MainNavigation.watchListArray, the list the rows were built from.
 */
public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    public CustomListViewAdapter(Context context, int resource, List<RowItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }
        RowItem rowItem = getItem(position);

        // An empty image link shows the placeholder.
        String imageId = rowItem.getImageId();
        Picasso.get().load(imageId.isEmpty() ? null : imageId)
                .placeholder(R.drawable.photo)
                .error(R.drawable.photo)
                .into((ImageView) convertView.findViewById(R.id.icon));
        ((TextView) convertView.findViewById(R.id.title)).setText(rowItem.getTitle());
        ((TextView) convertView.findViewById(R.id.price)).setText(rowItem.getPrice());
        ((RatingBar) convertView.findViewById(R.id.ratingBar))
                .setRating(rowItem.getRating() == null ? 0 : rowItem.getRating());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ItemPage.class);
                intent.putExtra("SelectedItemPageSKU", MainNavigation.watchListArray.get(position));
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
