/*
 * Overlays native Android EditText fields on an Activity, each keyed by an integer id, inside one
 * transparent RelativeLayout layer that places them by pixel margins. SetActivity must run first:
 * it attaches that layer to the Activity's content view, and moves it off the previous Activity's
 * view tree when the Activity changes. Style, length limit and placeholder are stored per id in
 * sparse maps and are read only when CreateKeyboard builds the field, so they must be set before
 * creation. Later calls look the field up by id and change it in place. View work is posted with
 * runOnUiThread, while GetText and the setting maps run on the calling thread.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class KeyboardMgr {
	private static final String LogTag = "KeyboardMgr";
	private Activity m_activity;
	private RelativeLayout m_keyboardLayer;
	/**
	 * Live fields by id; an id is added only after its EditText has been attached on the UI
	 * thread.
	 */
	private SparseArray<EditText> m_keybaordMap;
	private SparseArray<String> m_fontNameMap;
	private SparseArray<Float> m_fontSizeMap;
	/**
	 * SparseIntArray.get returns 0 for a missing id, so 0 here means that m_defaultMaxWords
	 * applies.
	 */
	private SparseIntArray m_maxWordsMap;
	private SparseArray<String> m_placeHolderMap;
	/**
	 * Color.rgb always sets full alpha, so any stored colour is non-zero and 0 can stand for no
	 * placeholder.
	 */
	private SparseIntArray m_placeHolderColorMap;
	private String m_defaultFontName;
	/**
	 * Used as a pixel size; see the density division in CreateKeyboard.
	 */
	private float m_defaultFontSize;
	private int m_defaultMaxWords;

	private KeyboardMgr() {
		m_activity = null;
		m_keyboardLayer = null;
		m_keybaordMap = new SparseArray<EditText>();
		m_fontNameMap = new SparseArray<String>();
		m_fontSizeMap = new SparseArray<Float>();
		m_maxWordsMap = new SparseIntArray();
		m_placeHolderMap = new SparseArray<String>();
		m_placeHolderColorMap = new SparseIntArray();
		m_defaultFontName = "sans";
		m_defaultFontSize = 25;
		m_defaultMaxWords = 200;
	}

	private static volatile KeyboardMgr g_keyboardMgr;

	/**
	 * Double-checked lazy creation; the first caller builds the instance and runs the empty Init.
	 */
	public static KeyboardMgr GetInstance() {
		if (g_keyboardMgr == null) {
			synchronized (KeyboardMgr.class) {
				if (g_keyboardMgr == null) {
					g_keyboardMgr = new KeyboardMgr();
					g_keyboardMgr.Init();
				}
			}
		}
		return g_keyboardMgr;
	}

	private void Init() {

	}

	/**
	 * m_keyboardLayer exists whenever m_activity is non-null, because the first call creates it,
	 * so the detach below only runs on later calls. The layer keeps the first Activity as its
	 * Context.
	 */
	public void SetActivity(Activity activity) {
		if (m_activity != null) {
			// A view can have only one parent, so addContentView would throw if the layer were
			// still attached to the old Activity.
			ViewGroup groupLayout = (ViewGroup) m_keyboardLayer.getParent();
			groupLayout.removeView(m_keyboardLayer);
		}
		m_activity = activity;
		if (m_keyboardLayer == null) {
			m_keyboardLayer = new RelativeLayout(m_activity);
		}
		// WRAP_CONTENT with zero margins; the fields inside are placed by their own margins from
		// this layer's top-left corner.
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLayout.leftMargin = 0;
		paramsLayout.topMargin = 0;
		m_activity.addContentView(m_keyboardLayer, paramsLayout);
	}

	public static void ChangeTextAreaWithJavaKeyboard(int keyboardObject,
			int x, int y, int w, int h) {
		KeyboardMgr.GetInstance().ChangeTextArea(keyboardObject, x, y, w, h);
	}

	public static void CloseKeyboardWithJavaKeyboard(int keyboardObject) {
		KeyboardMgr.GetInstance().CloseKeyboard(keyboardObject);
	}

	/**
	 * Static entry points that forward to the singleton; isMultiLine of 1 gives a multi-line
	 * field, and any other value gives a single-line one.
	 */
	public static void CreateJavaKeyboard(final int keyboardObject, int x, int y,
			int w, int h, int isMultiLine) {
		boolean isMulti = (isMultiLine == 1) ? true : false;
		KeyboardMgr.GetInstance().CreateKeyboard(keyboardObject, x, y, w, h,
				isMulti);
	}

	public static String GetTextWithJavaKeyboard(int keyboardObject) {
		return KeyboardMgr.GetInstance().GetText(keyboardObject);
	}

	public static void RemoveJavaKeyboard(int keyboardObject) {
		KeyboardMgr.GetInstance().RemoveKeyboard(keyboardObject);
	}

	public static void SetFocusWithJavaKeyboard(final int keyboardObject) {
		KeyboardMgr.GetInstance().SetFocus(keyboardObject);
	}

	public static void SetIsVisibleWithJavaKeyboard(int keyboardObject,
			boolean isVisible) {
		KeyboardMgr.GetInstance().SetIsVisible(keyboardObject, isVisible);
	}

	public static void SetPlaceHolderWithJavaKeyboard(int keyboardObject,
			String placeHolder, int r, int g, int b) {
		KeyboardMgr.GetInstance().SetPlaceHolder(keyboardObject, placeHolder,
				r, g, b);
	}

	public static void SetStringWithJavaKeyboard(final int keyboardObject,
			final String str) {
		KeyboardMgr.GetInstance().SetString(keyboardObject, str);
	}

	public static void SetTextColorWithJavaKeyboard(int keyboardObject, int r,
			int g, int b) {
		KeyboardMgr.GetInstance().SetTextColor(keyboardObject, r, g, b);
	}

	public static void SetTextIsSecureWithJavaKeyboard(int keyboardObject) {
		KeyboardMgr.GetInstance().SetTextIsSecure(keyboardObject);
	}

	public static void SetTextStyleWithJavaKeyboard(int keyboardObject,
			String fontName, float fontSize, int maxWords) {
		KeyboardMgr.GetInstance().SetTextStyle(keyboardObject, fontName,
				fontSize, maxWords);
	}

	public static void UseNumberTypeWithJavaKeyboard(int keyboardObject) {
		KeyboardMgr.GetInstance().UseNumberType(keyboardObject);
	}

	/**
	 * Replaces the field's layout params, so x and y become its new left and top margins and w and
	 * h its size; unknown ids are ignored.
	 */
	public void ChangeTextArea(final int keyboardobject, final int x,
			final int y, final int w, final int h) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_keybaordMap.get(keyboardobject) != null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							w, h);
					params.leftMargin = x;
					params.topMargin = y;
					m_keyboardLayer.updateViewLayout(
							m_keybaordMap.get(keyboardobject), params);
					LogMgr.LogDebug(LogTag, "ChangeTextArea-> "
							+ keyboardobject + ": ( " + x + ", " + y + ", " + w
							+ ", " + h + " )");
				}
			}
		});
	}

	/**
	 * Hides the soft keyboard through the field's window token; the field and its focus stay as
	 * they are.
	 */
	public void CloseKeyboard(final int keyboardobject) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_keybaordMap.get(keyboardobject) != null) {
					InputMethodManager imm = (InputMethodManager) m_activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_keybaordMap.get(
							keyboardobject).getWindowToken(), 0);
					LogMgr.LogDebug(LogTag, "CloseKeyboard-> " + keyboardobject);
				}
			}
		});
	}

	public void CreateKeyboard(final int keyboardObject, final int x,
			final int y, final int w, final int h, final boolean isMultiLine) {
		// Logged on the calling thread; the field itself is built later on the UI thread.
		LogMgr.LogDebug(LogTag, "CreateKeyboard-> ( " + x + ", " + y + ", " + w
				+ ", " + h + " ), isMulti: " + isMultiLine);
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				int keyboardID = keyboardObject;
				EditText editView = new EditText(m_activity);
				if (isMultiLine) {
					// Multi-line fields wrap text instead of scrolling sideways, and their text
					// starts at the top of the box.
					editView.setSingleLine(false);
					editView.setHorizontallyScrolling(false);
					editView.setGravity(Gravity.TOP);
				} else {
					editView.setSingleLine(true);
				}

				// A font name stored by SetTextStyle takes precedence over m_defaultFontName.
				if (m_fontNameMap.get(keyboardID) != null) {
					Typeface typeface = Typeface.create(
							m_fontNameMap.get(keyboardID), Typeface.NORMAL);
					editView.setTypeface(typeface);
				} else {
					Typeface typeface = Typeface.create(m_defaultFontName,
							Typeface.NORMAL);
					editView.setTypeface(typeface);
				}

				// Dividing by density and then setting DIP cancels the scaling, so the stored size
				// acts as pixels: at density 2.0 a size of 25 becomes 12.5 dp, which renders as 25
				// px.
				float fDensity = m_activity.getResources()
						.getDisplayMetrics().density;
				if (m_fontSizeMap.get(keyboardID) != null) {
					editView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							m_fontSizeMap.get(keyboardID) / fDensity);
				} else {
					editView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							m_defaultFontSize / fDensity);
				}

				// A stored max of 0, or none at all, falls back to 200; LengthFilter counts
				// characters, so a value of 16 lets at most 16 characters be typed or pasted.
				if (m_maxWordsMap.get(keyboardID) != 0) {
					editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							m_maxWordsMap.get(keyboardID)) });
				} else {
					editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							m_defaultMaxWords) });
				}

				// The hint is applied only when SetPlaceHolder ran for this id before creation.
				if (m_placeHolderMap.get(keyboardID) != null
						&& m_placeHolderColorMap.get(keyboardID) != 0) {
					editView.setHint(m_placeHolderMap.get(keyboardID));
					editView.setHintTextColor(m_placeHolderColorMap
							.get(keyboardID));
				}

				// Every field shares the Enter handling of KeyboardListener.
				editView.setOnKeyListener(new KeyboardListener());

				// A transparent background and, after attaching, zero padding make the text sit
				// exactly in the w-by-h rectangle the caller gave.
				editView.setBackgroundColor(Color.TRANSPARENT);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						w, h);
				params.leftMargin = x;
				params.topMargin = y;
				m_keyboardLayer.addView(editView, params);
				editView.setPadding(0, 0, 0, 0);

				// Registering last means calls queued on the UI thread after this one find the
				// field, while GetText called from another thread before this runs returns an
				// empty string.
				m_keybaordMap.put(keyboardID, editView);

			}
		});

	}

	/**
	 * On key down, Enter hides the soft keyboard; returning false lets the EditText handle the key
	 * too, so a multi-line field still gets its newline.
	 */
	class KeyboardListener implements OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				LogMgr.LogDebug(LogTag, "keyCode-> " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) m_activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return false;
		}
	}

	/**
	 * Reads the text synchronously on the calling thread and returns an empty string for an id
	 * that has no field.
	 */
	public String GetText(int keyboardObject) {
		String strResult = "";
		if (m_keybaordMap.get(keyboardObject) != null) {
			strResult = m_keybaordMap.get(keyboardObject).getText().toString();
			LogMgr.LogDebug(LogTag, "GetText-> " + keyboardObject + ": "
					+ (m_keybaordMap.get(keyboardObject).getTransformationMethod() instanceof PasswordTransformationMethod
							? "(secure)" : strResult));
		}

		return strResult;
	}

	/**
	 * The id is checked on the calling thread before the removal is posted. Only the view and its
	 * font name, size and length settings are cleared.
	 */
	public void RemoveKeyboard(final int keyboardObject) {
		LogMgr.LogDebug(LogTag, "RemoveJavaKeyboard-> " + keyboardObject);
		if (m_keybaordMap.get(keyboardObject) != null) {
			m_activity.runOnUiThread(new Runnable() {
				public void run() {
					int keyboardID = keyboardObject;
					m_keyboardLayer
							.removeView(m_keybaordMap.get(keyboardID));
					m_keybaordMap.remove(keyboardID);
					m_fontNameMap.remove(keyboardID);
					m_fontSizeMap.remove(keyboardID);
					m_maxWordsMap.delete(keyboardID);
				}
			});

		}
	}

	/**
	 * Makes the field focusable before requesting focus, since requestFocus does nothing for a
	 * non-focusable view.
	 */
	public void SetFocus(final int keyboardObject) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_keybaordMap.get(keyboardObject) != null) {
					m_keybaordMap.get(keyboardObject).setFocusable(true);
					m_keybaordMap.get(keyboardObject).requestFocus();
					LogMgr.LogDebug(LogTag, "SetFocus-> " + keyboardObject);
				}
			}
		});
	}

	public void SetIsVisible(final int keyboardObject, final boolean isVisible) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				// GONE hides the field and drops it from layout; true restores VISIBLE.
				if (m_keybaordMap.get(keyboardObject) != null) {
					if (isVisible)
						m_keybaordMap.get(keyboardObject).setVisibility(
								View.VISIBLE);
					else
						m_keybaordMap.get(keyboardObject).setVisibility(
								View.GONE);
					LogMgr.LogDebug(LogTag, "SetIsVisible-> " + keyboardObject
							+ ": " + isVisible);
				}
			}
		});
	}

	/**
	 * Stores hint text and colour for a later CreateKeyboard; a field that already exists is not
	 * changed.
	 */
	public void SetPlaceHolder(int keyboardObject, String placeHolder, int r,
			int g, int b) {
		LogMgr.LogDebug(LogTag, "SetPlaceHolder-> " + keyboardObject + ": "
				+ placeHolder);
		m_placeHolderMap.put(keyboardObject, placeHolder);
		// Color.rgb gives an opaque colour; black (0,0,0) becomes 0xFF000000, so even black is
		// non-zero and passes the check in CreateKeyboard.
		int color = Color.rgb(r, g, b);
		m_placeHolderColorMap.put(keyboardObject, color);
	}

	public void SetString(final int keyboardObject, final String str) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_keybaordMap.get(keyboardObject) != null) {
					m_keybaordMap.get(keyboardObject).setText(str);
					LogMgr.LogDebug(LogTag, "SetString-> " + keyboardObject
							+ ", " + (m_keybaordMap.get(keyboardObject).getTransformationMethod() instanceof PasswordTransformationMethod
									? "(secure)" : str));
				}
			}
		});
	}

	/**
	 * The components go through Color.rgb, so the text colour is always opaque.
	 */
	public void SetTextColor(final int keyboardObject, final int r, final int g,
			final int b) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_keybaordMap.get(keyboardObject) != null) {
					int color = Color.rgb(r, g, b);
					m_keybaordMap.get(keyboardObject).setTextColor(color);
					LogMgr.LogDebug(LogTag, "SetTextColor-> "
							+ keyboardObject + ", ( " + r + ", " + g + ", " + b
							+ " )");
				}
			}
		});
	}

	/**
	 * Masks the typed characters with PasswordTransformationMethod.
	 */
	public void SetTextIsSecure(final int keyboardObject) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_keybaordMap.get(keyboardObject) != null) {
					m_keybaordMap.get(keyboardObject).setInputType(
							InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					m_keybaordMap.get(keyboardObject).setTransformationMethod(
							PasswordTransformationMethod.getInstance());
					LogMgr.LogDebug(LogTag, "SetTextIsSecure-> "
							+ keyboardObject);
				}
			}
		});
	}

	/**
	 * Like SetPlaceHolder, these values take effect only for a field created afterwards; a
	 * maxWords of 0 means the default limit.
	 */
	public void SetTextStyle(int keyboardObject, String fontName,
			float fontSize, int maxWords) {
		m_fontNameMap.put(keyboardObject, fontName);
		m_fontSizeMap.put(keyboardObject, fontSize);
		m_maxWordsMap.put(keyboardObject, maxWords);
		LogMgr.LogDebug(LogTag, "SetTextStyle-> target:" + keyboardObject
				+ ", fontName:" + fontName + ", fontSize:" + fontSize
				+ ", maxWords:" + maxWords);
	}

	/**
	 * Switches the field to numeric input, which brings up a number keyboard.
	 */
	public void UseNumberType(final int keyboardObject) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_keybaordMap.get(keyboardObject) != null) {
					m_keybaordMap.get(keyboardObject).setInputType(
							InputType.TYPE_CLASS_NUMBER);
					LogMgr.LogDebug(LogTag, "UserNumberType-> "
							+ keyboardObject);
				}
			}
		});
	}
}
