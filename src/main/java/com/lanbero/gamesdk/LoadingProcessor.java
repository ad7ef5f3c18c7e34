/*
 * Shows and hides a dimmed full-screen overlay with a centred spinner over the bound activity when
 * show-loading and hide-loading commands arrive. digest keeps the proxy and dispatches on the
 * action. Each handler posts its view changes to the UI thread and replies through the proxy once
 * the change is done. If no activity is bound, the handler replies at once with an error. An
 * activity must be bound before these commands arrive for the overlay to appear.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.log.Log;

public class LoadingProcessor extends BaseCommandProcessor {


	/**
	 * Set on every digest call and read by sendCommand; the handlers run only from digest, so it
	 * is set before they reply.
	 */
	private ICommandProxy mProxy;


	/**
	 * Holds the overlay currently attached, or null; it is read and written only inside the
	 * UI-thread tasks.
	 */
	private View mShadeView;

	private static final String TAG = "LoadingProcessor";

	public LoadingProcessor(Context context) {
		super(context);
		Log.d(TAG, "LoadingProcessor");
	}

	@Override
	public void bindActivity(Activity act) {
		mContainerAct = act;
		Log.d(TAG, "bindActivity");
	}

	@Override
	public void unbindActivity() {
		mContainerAct = null;
		Log.d(TAG, "unbindActivity");
	}

	private void sendCommand(final String action, String msg) {
		Log.d(TAG, "sendCommand:" + action);
		// A null message means success; any text builds an error reply with code -20001 under the
		// same action.
		Command cmd = (msg == null) ?
				CommandUtil.buildSuccess(action) :
				CommandUtil.buildError(action, -20001, msg);
		mProxy.sendCommand(cmd);
	}


	private boolean handleHideLoading() {
		Log.d(TAG, "handleHideLoading");
		if (mContainerAct == null) {
			sendCommand(Consts.REQ_ACTION_HIDE_LOADING, "Activity为空");
			return true;
		}
		// View changes must run on the UI thread; the reply is sent only once the change is done.
		// The task keeps the activity it was posted for, as an unbind may run before it.
		final Activity act = mContainerAct;
		mContainerAct.runOnUiThread(new Runnable() {
			public void run()
			{
				// Hiding when no overlay is showing still replies with success.
				if (mShadeView != null) {
					ViewGroup rootView = (ViewGroup) act.getWindow().getDecorView();
					rootView.removeView(mShadeView);
					mShadeView = null;
				}
				sendCommand(Consts.REQ_ACTION_HIDE_LOADING, null);
			}
		});
		return true;
	}

	private boolean handleShowLoading() {
		Log.d(TAG, "handleShowLoading");
		if (mContainerAct == null) {
			sendCommand(Consts.REQ_ACTION_SHOW_LOADING, "Activity为空");
			return true;
		}
		final Activity act = mContainerAct;
		mContainerAct.runOnUiThread(new Runnable() {
			public void run()
			{
				FrameLayout shadeView = new FrameLayout(act);
				// Returning true consumes every touch, so the views underneath cannot be tapped
				// while the overlay is up.
				shadeView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				ProgressBar progress = new ProgressBar(act);
				progress.setIndeterminate(true);
				FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				fl_params.gravity = Gravity.CENTER;
				shadeView.addView(progress, fl_params);

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// An alpha of 200 out of 255 gives black at about 78% opacity.
				shadeView.setBackgroundColor(Color.argb(200, 0, 0, 0));
				ViewGroup rootView = (ViewGroup) act.getWindow().getDecorView();
				// Only the newest overlay is tracked, so one still showing is replaced.
				rootView.removeView(mShadeView);
				rootView.addView(shadeView, params);
				mShadeView = shadeView;


				sendCommand(Consts.REQ_ACTION_SHOW_LOADING, null);
			}
		});
		return true;
	}



	@Override
	public boolean digest(Command cmd, ICommandProxy proxy) {
		Log.d(TAG, "digest Command:" + cmd.action);
		mProxy = proxy;

		// cmd.action must not be null, because a switch on a null String throws
		// NullPointerException.
		switch (cmd.action)
		{
			case Consts.REQ_ACTION_SHOW_LOADING: return handleShowLoading();
			case Consts.REQ_ACTION_HIDE_LOADING: return handleHideLoading();

		}

		// Any other action returns false. The two handled actions return true even when no
		// activity is bound, because that failure is reported through a reply command.
		return false;
	}

	@Override
	public boolean digestRespCmd(Command cmd, ICommandProxy proxy) {
		Log.d(TAG, "digestRespCmd command:" + cmd.action);
		// Replies are never consumed here.
		return false;
	}





}
