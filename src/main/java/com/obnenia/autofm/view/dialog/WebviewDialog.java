/*
 * Shows a web page in a full-screen bottom-sheet fragment. Page scripts can close it through a
 * JavaScript bridge. setUrl stores the address and loads it at once if the web view exists;
 * otherwise onCreateView loads it once views are bound. onStart stretches the window and sheet to
 * full height and pins the sheet open. Dismissing also finishes the host activity when that
 * activity is the scanner.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.ScannerActivity;
import com.obnenia.autofm.tools.NavigationBarUtil;
import com.obnenia.autofm.view.webview.JsMethodApi;
import com.obnenia.autofm.view.webview.MyWebView;

public class WebviewDialog extends BottomSheetDialogFragment {

	Activity mActivity;

	@BindView(R.id.webview_dialog)
	MyWebView webview_dialog;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		JsMethodApi jsMethodApi = new JsMethodApi(getActivity());
		jsMethodApi.setJsBridgeListener(new JsMethodApi.JsBridgeListener() {
			// Only the "closePopup" flag is handled; any other flag is ignored.
			@Override public void EventCallBack(String flag) {
				if ("closePopup".equals(flag)) {
					WebviewDialog.this.dismiss();
				}
			}
		});
		// Page scripts reach jsMethodApi under the name AndroidBridge.
		webview_dialog.addJavascriptInterface(jsMethodApi, "AndroidBridge");
	}

	@Override public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		Window window = dialog != null ? dialog.getWindow() : null;

		if (dialog != null) {
			// design_bottom_sheet is the Material sheet container. Its height is set to
			// MATCH_PARENT so the sheet can fill the window.
			View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
			ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
			// set height
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		}

		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.gravity = Gravity.BOTTOM;
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
			//set background
			window.setAttributes(attributes);
			// A transparent window background leaves only the sheet content visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// setNavigationBarColor exists only from API 21, and it is applied only when the
			// device has a navigation bar.
			if (NavigationBarUtil.hasNavigationBar(getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
			}
		}

		View view = getView();
		// Posting waits until the view sits inside the sheet container. That parent's
		// CoordinatorLayout params hold the BottomSheetBehavior.
		view.post(new Runnable() {
			@Override public void run() {
				View parent = (View) view.getParent();
				CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
				mBottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
				mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
				Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
				int screenHeight = defaultDisplay.getHeight();
				// The peek height equals the screen height, so even the collapsed state shows the
				// sheet at full height.
				mBottomSheetBehavior.setPeekHeight(screenHeight);
				parent.setBackgroundColor(Color.TRANSPARENT);
			}
		});

	}

	/**
	 * Holds the address until the web view exists. While it is null, nothing is loaded.
	 */
	String webUrl;
	BottomSheetBehavior mBottomSheetBehavior;
	private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
			new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onSlide(View bottomSheet, float slideOffset) {

				}

				@Override public void onStateChanged(View bottomSheet, int newState) {
					// A drag is turned straight back into the collapsed state. Because the peek
					// height is the full screen, the sheet snaps back instead of being dragged
					// down to close.
					if (newState == BottomSheetBehavior.STATE_DRAGGING) {
						mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					}
				}
			};


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_webview, container);
		ButterKnife.bind(this, view);
		// Loads an address that setUrl stored before the view existed.
		loadUrl();

		return view;
	}

	private void loadUrl() {
		// Before onCreateView the web view is null, so setUrl only stores the address.
		if (webview_dialog != null && webUrl != null) {
			webview_dialog.loadUrl(webUrl);
		}
	}

	public void setUrl(String url) {
		webUrl = url;
		loadUrl();
	}

	/**
	 * A page opened from a scanned code closes the scanner with it.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof ScannerActivity) {
			getActivity().finish();
		}
	}

}
