/*
 * Gives a grid one image cell for each file path in a string list, and Picasso loads the image at
 * that path into the cell. getView inflates a cell only when no recycled view is passed in. It
 * stores a Holder in the view's tag, so later calls on a recycled cell reach its ImageView without
 * another findViewById.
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

import java.util.ArrayList;

public class AdapterGridGallery extends BaseAdapter{
	
	Holder holder;
	private Context mContext;
	ArrayList<String> pathArray 		= new ArrayList<String>();
	
	// LayoutInflater
	LayoutInflater inflater				= null;

	public AdapterGridGallery( ArrayList<String> pathArr, Context mContext) {
		this.mContext 	= mContext;
		// The caller's list is kept by reference, so adding to it or removing from it changes what
		// getCount and getView see.
		pathArray 		= pathArr;
		inflater 		= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return pathArray.size();
	}

	@Override
	public Object getItem(int position) {
		return pathArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so after an item is removed the following items get new
		// ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		
		if (convertView == null) 
		{
			holder		= new Holder();
			rowView 	= inflater.inflate(R.layout.activity_grid_element, null);
			
			holder.img	= (ImageView)rowView.findViewById(R.id.grid_picture);
			
			rowView.setTag(holder);
		}
		else
		{
			holder		= (Holder)rowView.getTag();
		}
		
		// Each bind reloads from the path and skips Picasso's memory cache, showing the loading
		// drawable until the image is ready. fit scales the image to the ImageView's measured
		// size.
		Picasso.with(mContext)
		.load(pathArray.get(position))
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
