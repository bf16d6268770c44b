package com.ximalaya.xmlyeducation.pages.login.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.pages.login.LoginActivity;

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

/** captcha: the image captcha the server asks for before another SMS: a wrong answer brings a new image, the right one closes it. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaJobTest {
    private final List<String> images = new ArrayList<>();
    private boolean passed;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    private static String answer(String image) throws Exception {
        String codeId = Uri.parse(image).getLastPathSegment().replace(".png", "");
        try (InputStream in = new URL(StandIn.server().getBaseUrl() + "/__test/captcha?codeId=" + codeId).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("captcha").getAsString();
        }
    }

    @Test
    public void wrongAnswerBringsANewImageAndTheRightOneCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // As the login page does when the server answers -2302.
        CaptchaDialogView view = new CaptchaDialogView(login, "13800000001", () -> passed = true) {
            @Override
            public void showCaptcha(String url) {
                images.add(url);
                super.showCaptcha(url);
            }
        };
        new CaptchaPresenter(view, new CaptchaModel());
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.until(() -> images.size() == 1);

        ((EditText) dialog.findViewById(R.id.captcha)).setText("wrong");
        dialog.findViewById(R.id.send_captcha).performClick();
        StandIn.until(() -> images.size() == 2);
        assertEquals(login.getString(R.string.text_error_catpcha_verify), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.captcha)).setText(answer(images.get(1)));
        dialog.findViewById(R.id.send_captcha).performClick();
        StandIn.until(() -> passed);
        assertFalse(dialog.isShowing());
    }
}
