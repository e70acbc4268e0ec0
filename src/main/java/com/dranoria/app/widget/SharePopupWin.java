package com.dranoria.app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dranoria.app.R;

/**
 * Share choice popup: WeChat friends (R.id.wx_frends_share) or moments (R.id.wx_quan_share).
 * Both go to the caller's listener, which shares and dismisses the popup; a tap outside
 * closes it.
 */
public class SharePopupWin extends PopupWindow {

	public SharePopupWin(Activity context, View.OnClickListener itemsOnClick) {
		// Full screen, so taps around the inner panel land on the content view.
		super(LayoutInflater.from(context).inflate(R.layout.share_popup_win, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		final View content = getContentView();
		content.findViewById(R.id.wx_frends_share).setOnClickListener(itemsOnClick);
		content.findViewById(R.id.wx_quan_share).setOnClickListener(itemsOnClick);
		// Taps on the backdrop around the panel reach the root and close the popup.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Half-transparent black behind the panel.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
