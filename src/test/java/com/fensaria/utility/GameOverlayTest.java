package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.mjstar31;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The text fields over the game, the loading dialog, the language. */
@RunWith(RobolectricTestRunner.class)
public class GameOverlayTest {
    private mjstar31 game;

    @Before
    public void start() {
        NativeCalls.clear();
        game = Robolectric.buildActivity(mjstar31.class, new Intent()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void textFieldsOverTheGameGiveBackTypedText() {
        KeyboardMgr.SetTextStyleWithJavaKeyboard(7, "serif", 30f, 5);
        KeyboardMgr.SetPlaceHolderWithJavaKeyboard(7, "nickname", 255, 0, 0);
        KeyboardMgr.CreateJavaKeyboard(7, 10, 20, 300, 40, 0);
        idle();
        EditText text = field(game.getWindow().getDecorView(), "nickname");
        assertNotNull(text);
        assertEquals(Color.RED, text.getCurrentHintTextColor());
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) text.getLayoutParams();
        assertEquals(10, place.leftMargin);
        assertEquals(20, place.topMargin);
        assertEquals(300, place.width);

        text.onCreateInputConnection(new EditorInfo()).commitText("Amy", 1);
        assertEquals("Amy", KeyboardMgr.GetTextWithJavaKeyboard(7));
        KeyboardMgr.SetStringWithJavaKeyboard(7, "Bob the Great");
        idle();
        assertEquals("Bob t", KeyboardMgr.GetTextWithJavaKeyboard(7));

        KeyboardMgr.SetTextColorWithJavaKeyboard(7, 0, 0, 255);
        KeyboardMgr.SetFocusWithJavaKeyboard(7);
        idle();
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        assertTrue(text.isFocused());
        KeyboardMgr.SetIsVisibleWithJavaKeyboard(7, false);
        idle();
        assertEquals(View.GONE, text.getVisibility());
        KeyboardMgr.SetIsVisibleWithJavaKeyboard(7, true);
        KeyboardMgr.SetTextIsSecureWithJavaKeyboard(7);
        idle();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertTrue(text.getTransformationMethod() instanceof PasswordTransformationMethod);
        KeyboardMgr.UseNumberTypeWithJavaKeyboard(7);
        idle();
        assertEquals(InputType.TYPE_CLASS_NUMBER, text.getInputType());

        KeyboardMgr.RemoveJavaKeyboard(7);
        idle();
        assertNull(text.getParent());
        assertNull(field(game.getWindow().getDecorView(), "nickname"));
        assertEquals("", KeyboardMgr.GetTextWithJavaKeyboard(7));
    }

    @Test
    public void aSecureFieldTakesTextInputAndKeepsItOutOfTheLog() {
        boolean debug = LogMgr.GetIsDebug();
        LogMgr.Init(LogMgr.GetLogTag(), true);
        KeyboardMgr.SetPlaceHolderWithJavaKeyboard(8, "password", 0, 0, 0);
        KeyboardMgr.CreateJavaKeyboard(8, 10, 80, 300, 40, 0);
        KeyboardMgr.SetTextIsSecureWithJavaKeyboard(8);
        idle();
        EditText text = field(game.getWindow().getDecorView(), "password");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text.getInputType());
        text.onCreateInputConnection(new EditorInfo()).commitText("s3cret", 1);
        assertEquals("s3cret", KeyboardMgr.GetTextWithJavaKeyboard(8));
        KeyboardMgr.RemoveJavaKeyboard(8);
        idle();
        LogMgr.Init(LogMgr.GetLogTag(), debug);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KeyboardMgr")) {
            assertFalse(item.msg, item.msg.contains("s3cret"));
        }
    }

    @Test
    public void loadingDialogShowsOnceAndHides() {
        LoadingView.Loading();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());
        LoadingView.Loading();
        idle();
        assertSame(loading, ShadowDialog.getLatestDialog());
        LoadingView.Unloading();
        idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void languageFollowsTheLocale() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
            assertEquals(3, MultiLanguage.GetLanguageWithJava());
            Locale.setDefault(Locale.TAIWAN);
            assertEquals(2, MultiLanguage.GetLanguageWithJava());
            assertEquals("zh_TW", MultiLanguage.GetLanguageCodeWithJava());
        } finally {
            Locale.setDefault(saved);
        }
        System.setProperty("game.GetLocalizedStringWithCPlus.STRING_OK", "OK!");
        assertEquals("OK!", MultiLanguage.GetInstance().GetLocalizedString("STRING_OK", "CommonResource/Locale/SystemInfo"));
        System.clearProperty("game.GetLocalizedStringWithCPlus.STRING_OK");
    }
}
