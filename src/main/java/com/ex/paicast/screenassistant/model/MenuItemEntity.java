/*
 * Holds one menu row's icon, text, clickability and text style; the constructors set only icon,
 * text and, in one case, color, leaving text size at 14 sp.
 */
package com.ex.paicast.screenassistant.model;

import android.graphics.Color;
import android.util.TypedValue;

public class MenuItemEntity {
	public int icon = -1;
	public String text;
	public boolean clickable = true;

	public int textColor = Color.BLACK;
	public float textSize = 14;
	public int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;

	public MenuItemEntity(String text) {
		this.text = text;
	}
	public MenuItemEntity(DeviceEntity deviceEntity) {
		this.text = deviceEntity.getName();
	}
	public MenuItemEntity(int icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	/**
	 * Integer colors are used as given and strings go through Color.parseColor; an unparsable
	 * string, null or any other type gives black.
	 */
	public MenuItemEntity(int icon, String text, Object textColor) {
		this.icon = icon;
		this.text = text;
		try {
			if (textColor instanceof Integer) {
				this.textColor = (Integer)textColor;
			} else if (textColor instanceof String) {
				this.textColor = Color.parseColor((String)textColor);
			} else {
				this.textColor = Color.BLACK;
			}
		} catch (Exception e) {
			this.textColor = Color.BLACK;
		}
	}
}
