/*
 * Holds one self-care list entry: its title, row type and list bitmap, plus the HTML path and
 * background image name for content entries. The second constructor builds an entry from a parsed
 * model item. It loads the list bitmap from the density-specific assets folder and maps the
 * model's type string onto the Type enum.
 */
package com.priveren.letstalk.sections.self_care;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;

import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class SelfCareData {

	public enum Type {
		HEADER, TEXT, VIDEO, AUDIO, TIPS, NOTES
	}

	private String dataPath;

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	private String contentImage;
	private String text;
	private Type type;
	private Bitmap listImage;

	public SelfCareData(String text, int imageResource, Type type) {
		super();
		this.text = text;
		this.type = type;
	}
	
	public SelfCareData(com.priveren.letstalk.model.SelfCareData data,
			FragmentActivity fragmentActivity) {
		this.text = data.title;
		this.type = Type.TEXT;

		// **************************************
		// Image Retrieval
		// **************************************

		AssetManager assetManager = fragmentActivity.getAssets();
		try {
			// determine density
			InputStream istr = assetManager.open(Util.getDensitySting(fragmentActivity) + "/"
					+ data.image.replace('-', '_').substring(0, data.image.length() - ".png".length()) + ".png");
			this.listImage = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			CustomLog.e("Error", e.getLocalizedMessage());
		}

		// The type string is uppercased with Locale.US before Type.valueOf, so 'video' maps to
		// VIDEO. A string matching no constant throws IllegalArgumentException.
		this.type = Type.valueOf(data.type.toUpperCase(Locale.US));
		// Content Data
		if (data.data != null) {
			this.dataPath = data.data.html;
			// Only names longer than '.jpg' are used. For example, 'bg-one.jpg' becomes 'bg_one',
			// which SelfCareTextFragment later opens as a .png asset.
			if (data.data.image.length() > ".jpg".length()) {
				this.contentImage = data.data.image.replace('-', '_').substring(0,
						data.data.image.length() - ".jpg".length());
			}
		}
		
	}

	public String getText() {
		return text;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Bitmap getListImageBitmap() {
		return listImage;
	}
	
	public String getImage() {
		return contentImage;
	}

}
