/*
 * Shows a modal AlertDialog, either from a given layout id or from an inflated loading layout with
 * an animated GIF, and swallows the Home and Search keys while it is open. The most recently shown
 * dialog is kept in mDialog so that dismissDialog can close it later.
 */
package com.norletix.www.kouyuxiu.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.ant.liao.GifView;
import com.norletix.www.kouyuxiu.R;

public class MyDialog {

	/**
	 * Each showDialog call replaces this reference, so dismissDialog closes only the last dialog
	 * shown.
	 */
	private AlertDialog mDialog = null;
	
	public void showDialog(Context ctx,int layout_id) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {  
		    @Override  
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		        // Returning true consumes the key; every other key, Back included, returns false
		        // and keeps its default handling.
		        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) { 
		            return true; //阻止系统处理,HOME等键将被忽略
		        } else
		            return false;
		    }  
		};
		mDialog = new AlertDialog.Builder(ctx).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The content is set after show() because showing an AlertDialog installs its default
		// layout, which would replace content set earlier.
		mDialog.setContentView(layout_id);
	}

	public void showDialog(Context ctx) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true; //阻止系统处理,HOME等键将被忽略
				} else
					return false;
			}
		};
		mDialog = new AlertDialog.Builder(ctx).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();

		LayoutInflater loading_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loading_layout = loading_inflater.inflate(R.layout.loading_dialog,null);

		GifView gf = (GifView) loading_layout.findViewById(R.id.loading_dialog);
		gf.setGifImage(R.drawable.loading);
		gf.setGifImageType(GifView.GifImageType.COVER);
		// This also comes after show(), for the same layout-replacement reason.
		mDialog.setContentView(loading_layout);
	}

	public void dismissDialog(){
		// If no dialog has been shown, this does nothing.
		if(mDialog!=null){
			mDialog.dismiss();
		}
	}
}
