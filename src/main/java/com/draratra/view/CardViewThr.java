/*
 * Inflates the card_item3 layout with no parent, so the returned view has no layout params until a
 * caller adds it with its own.
 */
package com.draratra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.draratra.biaoshi.R;

/**
 * 卡牌
 * 
 */
public class CardViewThr {
	private Context context;

	public CardViewThr(Context context) {
		this.context = context;
	}

	public View getView() {
		// 泡泡布局
		return LayoutInflater.from(context).inflate(
				R.layout.card_item3, null);

	}

}
