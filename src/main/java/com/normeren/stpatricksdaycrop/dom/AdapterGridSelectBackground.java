/*
 * Gives a popup grid one cell for each drawable resource id in an Integer array, and Picasso draws
 * that resource into the cell. Recycled cells keep a Holder in their tag so the ImageView is found
 * only once per inflated view. The array is used as given, and its length fixes the number of
 * cells.
 */
package com.normeren.stpatricksdaycrop.dom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.normeren.stpatricksdaycrop.R;
import com.squareup.picasso.Picasso;

public class AdapterGridSelectBackground extends BaseAdapter {

    Integer[] background_ids;
    Context m_context;

    LayoutInflater inflater;
    Holder holder;

    public AdapterGridSelectBackground(Context m_context,
                                       Integer[] background_ids) {
        super();
        this.background_ids = background_ids;
        this.m_context = m_context;

        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return background_ids.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns the boxed resource id at that position, not a view or a bitmap.
        return background_ids[position];

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {

            holder = new Holder();
            // Inflating against the parent with attach set to false applies the cell layout's own
            // layout parameters while leaving the grid to add the view.
            view = inflater.inflate(
                    R.layout.popup_background_grid_element, parent,
                    false);
            holder.img = (ImageView) view.findViewById(R.id.grid_picture);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // centerInside after fit scales the image to lie wholly inside the cell, keeping its
        // aspect ratio. The memory cache is skipped, so every bind decodes the resource again.
        Picasso.with(m_context)
                .load(background_ids[position])
                .fit()
                .centerInside()
                .noFade()
                .skipMemoryCache()
                .placeholder(R.drawable.loading)
                .into(holder.img);
        return view;

    }

    public class Holder {

        ImageView img;

    }

}
