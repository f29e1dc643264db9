/*
 * Builds a themed Dialog from a layout resource the caller picks. The Builder only stores the
 * title, message, two button texts and their listeners until create() is called. create() puts the
 * layout into a new CustomDialog with the R.style.Dialog theme and fills in whichever of the known
 * views the layout has. A button the layout has but that was given no listener is hidden. A click
 * passes the dialog itself and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener. The builder
 * keeps no reference to the dialogs it makes, so each create() call gives a fresh one.
 */
package com.calteren.libs.android.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmero.beautystudio.R;

/**
 * A dialog in the app's own layout: the title, message and button words go into the layout's
 * views, and a button given no listener is hidden.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		/**
		 * Layout resource id; the layout must contain a view R.id.title, because create() sets its
		 * text without a null check, while message and both buttons may be left out.
		 */
		private int layout;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context, int layout)
		{
			this.context = context;
			this.layout = layout;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		/**
		 * Passing a null listener hides the button, whatever the text, so a dialog with only one
		 * button leaves the other setter uncalled or passes null.
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener)
		{
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener)
		{
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create()
		{
			CustomDialog dialog = new CustomDialog(this.context, R.style.Dialog);
			// The content view has to be set before any findViewById, otherwise every lookup below
			// returns null.
			dialog.setContentView(this.layout);
			((TextView) dialog.findViewById(R.id.title)).setText(this.title);
			// The prompt layout has no message and no negative button.
			TextView message = (TextView) dialog.findViewById(R.id.message);
			if(message != null) message.setText(this.message);
			setButton(dialog, R.id.positiveButton, this.positiveButtonText, this.positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, this.negativeButtonText, this.negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Sets the text and click handler only when both the view and a listener exist. The click
		 * never dismisses the dialog on its own, so closing it is the listener's job.
		 */
		private void setButton(final CustomDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which)
		{
			Button button = (Button) dialog.findViewById(id);
			// A layout without this button, like the prompt layout, is skipped with no error.
			if(button == null) return;
			if(listener == null)
			{
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
