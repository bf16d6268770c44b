/*
 * Tests CaptchaPresenter with a model that answers at once. Each fetch makes a new id numbered by
 * the images counter, and a submit succeeds with ret 0 only for "1234", giving -2300 otherwise.
 * The view records each call in calls, so one list shows in what order the presenter submits,
 * clears, reloads and reports.
 */
package com.ximalaya.xmlyeducation.pages.login.captcha;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** captcha rule: a wrong answer clears the input and fetches a new image, whose id the next answer is sent with. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaPresenterTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Starts at 0, so the first fetch gives id1 and the next id2.
     */
    private int images;

    private final CaptchaContract.Model model = new CaptchaContract.Model() {
        @Override
        public void fetchCaptcha(ResultCallback<GetCaptchaBean> callback) {
            GetCaptchaBean bean = new GetCaptchaBean();
            bean.data = new GetCaptchaBean.Data();
            bean.data.codeId = "id" + (++images);
            // The URL carries the id, so the expected list can tie each image to the id submitted
            // after it.
            bean.data.captchaUrl = "/captcha/" + bean.data.codeId + ".png";
            callback.onSuccess(bean);
        }

        @Override
        public void submitCaptcha(String mobile, String captcha, String codeId, ResultCallback<BaseBean> callback) {
            calls.add("submit " + captcha + " " + codeId);
            BaseBean bean = new BaseBean();
            // "9999" gives -2300 and "1234" gives 0.
            bean.ret = captcha.equals("1234") ? 0 : -2300;
            callback.onSuccess(bean);
        }

        @Override
        public void setPresenter(CaptchaContract.Presenter presenter) {
        }
    };

    private final CaptchaContract.View view = new CaptchaContract.View() {
        @Override public void showCaptcha(String url) { calls.add("image " + url); }
        @Override public void dismiss() { calls.add("dismiss"); }
        // The wrong-answer toast gets its own label; any other string id is logged by number.
        @Override public void showToast(int msgId) { calls.add(msgId == R.string.text_error_catpcha_verify ? "toast wrong" : "toast " + msgId); }
        @Override public void clearInput() { calls.add("clear"); }
        @Override public void dismissDialog() { calls.add("close"); }
        @Override public void showMessage(String msg) { calls.add("message " + msg); }
        @Override public void showCaptchaLoading() { calls.add("loading"); }
        @Override public void showError() { calls.add("error"); }
        @Override public void showLoading() { }
        @Override public void showStatus(int type, int subType, String msg, View.OnClickListener listener) { }
        @Override public void hideStatus() { }
        @Override public void clearStatus() { }
        @Override public void setPresenter(CaptchaContract.Presenter presenter) { }
    };

    @Test
    public void wrongAnswerFetchesANewImageForTheNextTry() {
        CaptchaPresenter presenter = new CaptchaPresenter(view, model);
        // Building the presenter fetches nothing here; only this call shows id1, with no "loading"
        // before it.
        presenter.refreshCaptcha();
        presenter.submit("13800000001", "9999");
        presenter.submit("13800000001", "1234");
        // The wrong answer goes with id1, then the input is cleared, id2 is loaded and the wrong
        // toast shown. The right answer then goes with id2, and only then does "dismiss" follow.
        assertEquals(Arrays.asList("image /captcha/id1.png", "submit 9999 id1",
                "clear", "loading", "image /captcha/id2.png", "toast wrong",
                "submit 1234 id2", "dismiss"), calls);
    }
}
