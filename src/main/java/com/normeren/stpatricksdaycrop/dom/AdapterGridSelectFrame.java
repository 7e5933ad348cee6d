/*
 * Backs a grid of frame choices, one cell per drawable resource id in the given array. It reuses
 * the gallery cell layout. A Holder kept in each view's tag saves the ImageView lookup when a cell
 * is recycled.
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

public class AdapterGridSelectFrame extends BaseAdapter{

	
	Holder holder;

	// LayoutInflater
	LayoutInflater inflater	= null;
	Context context;

	Integer[] Frame_id;

	public AdapterGridSelectFrame(Context context,Integer[] Frame_id) {
		this.Frame_id 	= Frame_id;
		this.context 			= context;
		inflater 				= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The cell count is the array length, and an empty array gives an empty grid.
		return Frame_id.length;
	}

	@Override
	public Object getItem(int position) {
		return Frame_id[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		
		if (convertView == null) 
		{
			holder		= new Holder();
			// Same cell layout as the gallery adapter, inflated with no parent, so the layout
			// parameters on its root are not applied.
			rowView 	= inflater.inflate(R.layout.activity_grid_element, null);
			
			holder.img	= (ImageView)rowView.findViewById(R.id.grid_picture);
			
			rowView.setTag(holder);
		}
		else
		{
			holder		= (Holder)rowView.getTag();
		}

        // Loads by resource id, stretched to fit the cell with no extra scale type. The
        // placeholder shows until Picasso delivers the image.
        Picasso.with(context)
                .load(Frame_id[position])
                .fit()
                .noFade()
                .skipMemoryCache()
                .placeholder(R.drawable.loading)
                .into(holder.img);

        return rowView;

	}
	
	public class Holder
	{
		ImageView img;
	}
}
