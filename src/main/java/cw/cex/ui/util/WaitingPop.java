/*
 * Wraps the waiting_pop layout in a full-width popup whose title, two progress bars and single
 * button callers show, hide or relabel before or while it is displayed. Every method looks its
 * view up again in the inflated content, so calls can come in any order, and the button keeps only
 * the last listener set.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberix.cex.module.R;

/**
 * A pop on layout waiting_pop: a spinning and a horizontal progress bar, a title and one button.
 */
public class WaitingPop extends PopupWindow {
	private final View view;

	/**
	 * The layout is inflated without a parent; the popup spans the window width and wraps its
	 * content height.
	 */
	public WaitingPop(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.waiting_pop, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Kept so the setters below search the same inflated tree the popup shows.
		view = getContentView();
	}

	public void showProgressBar() {
		view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	public void hiddenProgressBar() {
		view.findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	public void hiddenProgressBarHorizontal() {
		view.findViewById(R.id.progressBarHorizontal).setVisibility(View.GONE);
	}

	public void hiddenBtnCancel() {
		view.findViewById(R.id.btnCancel).setVisibility(View.GONE);
	}

	/**
	 * Reuses the btnCancel button and makes it visible again, undoing an earlier hiddenBtnCancel.
	 */
	public void setButton(String text, View.OnClickListener listener) {
		Button button = (Button) view.findViewById(R.id.btnCancel);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		((TextView) view.findViewById(R.id.tvTitle)).setText(title);
	}

	/**
	 * Only dismisses the popup; the button's listener is not called.
	 */
	public void cancel() {
		dismiss();
	}
}
