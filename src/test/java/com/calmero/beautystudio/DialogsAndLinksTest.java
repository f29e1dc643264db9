/*
 * Drives the WebView's chrome client and view client directly, the way the page's alert, confirm,
 * prompt and link clicks would. Each dialog is found as Robolectric's latest dialog, and its
 * buttons are clicked. How the dialog settled its JsResult is then checked, either through the
 * Answer receiver or through the shadow's cancel flag. Tagged messages such as @CHECK_NETWORK,
 * @NUMBER, @PASSWORD and #CHOOSE_APPSTORE change the dialog's look, its input type, or whether a
 * dialog appears at all.
 */
package com.calmero.beautystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.calteren.libs.android.core.cndfWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's alert, confirm and prompt, and its links, through the WebView's clients. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndLinksTest {

	/** Records how the dialog confirmed to the page: true or the typed text. */
	static class Answer implements JsResult.ResultReceiver {
		/**
		 * Stays null until the result is confirmed. A cancel never calls onJsResultComplete.
		 */
		Object value;

		public void onJsResultComplete(JsResult result) {
			// A prompt gives the typed string. An alert or confirm gives the boolean true from
			// getResult.
			value = result instanceof JsPromptResult ? ((JsPromptResult) result).getStringResult() : (Object) result.getResult();
		}
	}

	static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test unless the most recent dialog is still on screen.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void alertConfirmAndPromptAnswerThePage() {
		StartTest.launch();
		WebView web = cndfWebView.webview;
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();

		Answer alert = new Answer();
		chrome.onJsAlert(web, "", "Saved", new JsResult(alert));
		Dialog dialog = shown();
		assertEquals("Saved", text(dialog, R.id.message));
		// Clicking OK confirms the JsResult and must also dismiss the dialog.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(true, alert.value);
		assertFalse(dialog.isShowing());

		Answer confirm = new Answer();
		JsResult cancelled = new JsResult(confirm);
		chrome.onJsConfirm(web, "", "Delete?", cancelled);
		shown().findViewById(R.id.negativeButton).performClick();
		assertTrue(shadowOf(cancelled).wasCancelled());
		// Keeps the untagged confirm's title and button text, so the @CHECK_NETWORK dialog can be
		// shown to differ from it.
		String plainTitle = text(dialog = ShadowDialog.getLatestDialog(), R.id.title);
		String plainButton = text(dialog, R.id.positiveButton);

		chrome.onJsConfirm(web, "", "@CHECK_NETWORK Offline", new JsResult(confirm));
		dialog = shown();
		// The tag is cut from the message, leaving the space that followed it.
		assertEquals(" Offline", text(dialog, R.id.message));
		assertNotEquals(plainTitle, text(dialog, R.id.title));
		assertNotEquals(plainButton, text(dialog, R.id.positiveButton));
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(true, confirm.value);

		int dialogs = ShadowDialog.getShownDialogs().size();
		JsResult store = new JsResult(new Answer());
		// The store choice is handled without any new dialog, and the result is cancelled right
		// away.
		assertTrue(chrome.onJsConfirm(web, "", "#CHOOSE_APPSTORE", store));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(shadowOf(store).wasCancelled());

		Answer prompt = new Answer();
		// "10" is the page's default text and must appear in the field.
		chrome.onJsPrompt(web, "", "@NUMBER Brightness", "10", new JsPromptResult(prompt));
		dialog = shown();
		EditText field = (EditText) dialog.findViewById(R.id.edittext);
		assertEquals(" Brightness", text(dialog, R.id.title));
		assertEquals("10", field.getText().toString());
		// Masking keeps only the class bits, so variation flags on the field don't affect the
		// check.
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
		field.setText("42");
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals("42", prompt.value);

		chrome.onJsPrompt(web, "", "@PASSWORD Password", "", new JsPromptResult(new Answer()));
		field = (EditText) shown().findViewById(R.id.edittext);
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void linksDialOpenInPlaceOrOutside() {
		MainActivity main = StartTest.launch().get();
		WebView web = cndfWebView.webview;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Drops the activities started during launch, such as the splash, so the next one seen
		// comes from a link.
		shadowOf(main).clearNextStartedActivities();

		// A tel: link opens the dialer with the same URI and is reported as handled.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());

		// The app's own asset URL with target=_self is loaded in the WebView, and no activity
		// starts.
		client.shouldOverrideUrlLoading(web, "file:///android_asset/index.html?target=_self");
		assertEquals("file:///android_asset/index.html?target=_self", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());

		// An outside site leaves the WebView, and its bridge, even when it asks for target=_self.
		for (String url : new String[] { "https://shop.example/item", "https://shop.example/item?target=_self" }) {
			client.shouldOverrideUrlLoading(web, url);
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
		// The WebView still shows the asset page, so neither outside URL was loaded in it.
		assertEquals("file:///android_asset/index.html?target=_self", shadowOf(web).getLastLoadedUrl());

		// A load error shows a toast whose text ends with the error's description.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", "https://shop.example/");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("host lookup failed"));
	}
}
