/*
 * Runs the captcha dialog on a real LoginActivity. A CaptchaDialogView subclass records every
 * image URL it is asked to show, and a CaptchaPresenter with a real CaptchaModel drives it. A
 * wrong answer must bring a second image and a toast. The answer for that second image is then
 * read from the server's /__test/captcha endpoint and submitted, which sets passed through the
 * dialog's callback. Finally the SMS code for the number must log in, showing that the passed
 * captcha had a code sent.
 */
package com.ximalaya.xmlyeducation.pages.login.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.login.LoginActivity;
import com.ximalaya.xmlyeducation.pages.login.LoginModelImpl;
import com.ximalaya.xmlyeducation.service.account.Account;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** captcha: the image captcha the server asks for before another SMS: a wrong answer brings a new image, the right one closes it and has the code sent. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaJobTest {
    /**
     * Image URLs in the order showCaptcha got them; its size is what the waits check.
     */
    private final List<String> images = new ArrayList<>();
    private boolean passed;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * The id is the URL's last path segment without ".png", so ".../abc.png" gives "abc". The
     * JSON's data.captcha is returned; any I/O or parse error fails the test.
     */
    private static String answer(String image) throws Exception {
        String codeId = Uri.parse(image).getLastPathSegment().replace(".png", "");
        try (InputStream in = new URL(StandIn.server().getBaseUrl() + "/__test/captcha?codeId=" + codeId).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("captcha").getAsString();
        }
    }

    @Test
    public void wrongAnswerBringsANewImageAndTheRightOneClosesAndSendsTheCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // As the login page does when the server answers -2302.
        CaptchaDialogView view = new CaptchaDialogView(login, "13800000001", () -> passed = true) {
            @Override
            public void showCaptcha(String url) {
                images.add(url);
                super.showCaptcha(url);
            }
        };
        // Nothing is called after construction, so the first image comes from building the view
        // and presenter.
        new CaptchaPresenter(view, new CaptchaModel());
        // Taken as the dialog the view just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.until(() -> images.size() == 1);

        ((EditText) dialog.findViewById(R.id.captcha)).setText("wrong");
        dialog.findViewById(R.id.send_captcha).performClick();
        StandIn.until(() -> images.size() == 2);
        // A wrong answer gives the wrong-captcha toast and keeps the dialog open.
        assertEquals(login.getString(R.string.text_error_catpcha_verify), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.captcha)).setText(answer(images.get(1)));
        dialog.findViewById(R.id.send_captcha).performClick();
        StandIn.until(() -> passed);
        assertFalse(dialog.isShowing());

        // The login page then opens the code page: the code the passed captcha had sent logs the user in.
        final Account[] account = {null};
        // The model is called directly rather than through the screens; onError fails the test
        // with the code and message.
        new LoginModelImpl().loginWithCode("13800000001", StandIn.smsCode("13800000001"), new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account result) {
                account[0] = result;
            }

            @Override
            public void onError(int code, String message) {
                fail(code + " " + message);
            }
        });
        StandIn.until(() -> account[0] != null);
    }
}
