/*
 * Keeps app-wide state for the whole process: the picture paths chosen as a photo moves through
 * the screens, a list of gallery paths, a splash counter and a flag for an ad-SDK setup. onCreate
 * starts the image-editor content service and fetches the advertising id on a background thread.
 * Values live only in memory through getters and setters, so they reset when the process restarts.
 */
package com.normeren.stpatricksdaycrop.dom;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.aviary.android.feather.common.AviaryIntent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;

public class Global extends Application{

	/**
	 * Marked volatile because the background thread started in onCreate writes it and other
	 * threads read it. It stays null until that lookup succeeds, and also if it fails.
	 */
	volatile String supersonic_mUserId;

	public void setSupersonic_mUserId(String mUserId) {
		this.supersonic_mUserId = mUserId;
	}

	public String getSupersonic_mUserId() {
		return supersonic_mUserId;
	}

	boolean  sonic_initialized = false;

	public boolean isSonic_initialized() {
		return sonic_initialized;
	}

	public void setSonic_initialized(boolean sonic_initialized) {
		this.sonic_initialized = sonic_initialized;
	}

	Context m_context;
	
	private int splashCount					= 0;

	private Boolean isSelectedPictureModified			= false;

	private String
	selected_picture_path		= "",
	modified_picture_path 		= "",
	finished_picture_path 			= "",
	wallpaper_picture_path		= "",
	gallery_picture_path 		= "";

	/**
	 * Starts at -1, which is not a valid index of any list.
	 */
	private int galleryPicturePathPosition		= -1;

	ArrayList<String> pathArrayGallery	= new ArrayList<String>();

	@Override
	public void onCreate () {
		super.onCreate();

		// Starts the editor content service with the API secret as soon as the application is
		// created.
		Intent cdsIntent = AviaryIntent.createCdsInitIntent(getBaseContext(), AppConstant.API_SECRET_AVIARY, null);
		startService(cdsIntent);

		m_context = getApplicationContext();
		// getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on its
		// own thread. Any failure is only printed.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);

					supersonic_mUserId = adInfo.getId();

				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		});

		thread.start();
	}

	public int getSplashCount() {
		return splashCount;
	}

	public void setSplashCount(int splashCount) {
		this.splashCount = splashCount;
	}

	public Boolean getIsSelectedPictureModified() {
		return isSelectedPictureModified;
	}

	public void setIsSelectedPictureModified(Boolean isSelectedPictureModified) {
		this.isSelectedPictureModified = isSelectedPictureModified;
	}

	public String getSelectedPicturePath() {
		return selected_picture_path;
	}

	public void setSelectedPicturePath( String selected_picture_path ) {
		this.selected_picture_path = selected_picture_path;
	}

	public String getModifiedPicturePath() {
		return modified_picture_path;
	}

	public void setModifiedPicturePath( String edited_picture_path) {
		this.modified_picture_path = edited_picture_path;
	}

	public String getFinishedPicturePath() {
		return finished_picture_path;
	}

	public void setFinishedPicturePath(String finished_picture_path) {
		this.finished_picture_path = finished_picture_path;
	}
	
	public int getGalleryPicturePathPosition() {
		return galleryPicturePathPosition;
	}

	public void setGalleryPicturePathPosition(int galleryPicturePathPosition) {
		this.galleryPicturePathPosition = galleryPicturePathPosition;
	}

	public ArrayList<String> getPathArrayGallery() {
		return pathArrayGallery;
	}

	/**
	 * Swaps in the caller's list by reference, so later adds and removes act on that list.
	 */
	public void setPathArrayGallery(ArrayList<String> pathArrayGallery) {
		this.pathArrayGallery = pathArrayGallery;
	}

	/**
	 * Inserts at index 0, so the newest path comes first and every stored index moves up by one.
	 * For example, a saved position 2 now points at the item that was at 1.
	 */
	public void addImagePathToPathArrayGallery( String imagePath ) {
		this.pathArrayGallery.add( 0, imagePath );
	}

	/**
	 * Removes by index, not by value. An index out of range throws IndexOutOfBoundsException.
	 */
	public void removeImagePathFromPathArrayGallery( int pos ) {
		this.pathArrayGallery.remove( pos );
	}

	public void setWallpaperPicturePath( String wallpaper_picture_path ) {
		this.wallpaper_picture_path = wallpaper_picture_path;
	}

	public String getWallpaperPicturePath() {
		return wallpaper_picture_path;
	}

	public String getGalleryPicturePath() {
		return gallery_picture_path;
	}

	public void setGalleryPicturePath(String picture_from_gallery_path) {
		this.gallery_picture_path = picture_from_gallery_path;
	}
}
