/*
 * Fills a popup grid with one shape image for each drawable resource id in an Integer array. As
 * with the other grid adapters, a Holder in the view tag caches the ImageView of a recycled cell.
 * getView then hands the id at that position to Picasso.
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

public class AdapterGridShapes extends BaseAdapter{

	Holder holder;

	// Context
	Context m_context;
	Integer[] shapes_ids;

	// LayoutInflater
	LayoutInflater inflater;

	public AdapterGridShapes( Context m_context, Integer[] shapes_ids ) {
		this.m_context = m_context;
		this.shapes_ids = shapes_ids;
		inflater 				= ( LayoutInflater ) m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount() {
		return shapes_ids.length;
	}

	@Override
	public Object getItem( int position ) {
		// Returns the resource id at this position. An index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return shapes_ids[position];
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		View rowView = convertView;
		
		if ( convertView == null )
		{
			holder		= new Holder();
			// Uses the shape cell layout, inflated with no parent view.
			rowView 	= inflater.inflate( R.layout.popup_shape_grid_element, null );
			
			holder.img	= (ImageView) rowView.findViewById( R.id.grid_picture );

			rowView.setTag(holder);
		}
		else
		{
			holder		= (Holder)rowView.getTag();
		}

        // Each call reloads the shape from its resource without the memory cache. A recycled cell
        // shows the loading drawable until the new image arrives.
        Picasso.with(m_context)
                .load(shapes_ids[position])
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
