/*
 * Checkout screen for one course. It reads course details from the launching Intent, shows the
 * cover, title, speaker and prices, and lets the user choose Alipay or WeChat; the choice is
 * stored as "select"/"unselect" tags on two icons. Confirming builds an order map for
 * CoursePayPresenter. The order data then arrives in showPayInfo and goes either to PayUtils.pay,
 * whose results come back through resultHandler, or to the WeChat SDK, whose error code comes back
 * through onWxPayResult. A success on either path calls presenter.startCountdown(courseId). When
 * setPaid(true) arrives, the screen notifies the registry listener chosen by source and finishes.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum.pay.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.WxPayCallback;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.payment.CoursePayPresenter;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.payment.PayContract;
import com.ximalaya.xmlyeducation.payment.PayUtils;
import com.ximalaya.xmlyeducation.payment.TimeFormatter;
import com.ximalaya.xmlyeducation.utils.ImagePickerController;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends AppCompatActivity implements View.OnClickListener,WxPayCallback,PayContract.PayView {

    private static final String TAG = "PayActivity";
    private ShapedImageView coverImage;//封面图片
    private AppCompatTextView themeText;//主题
    private AppCompatTextView speakerText;//主讲人
    private AppCompatTextView currentPriceText;//现价
    private AppCompatTextView lastPriceText;//原价
    private AppCompatImageView aliSelectIcon;
    private AppCompatImageView wxSelectIcon;
    private TextView addBuyButton;
    /**
     * Chooses which registry listener hears the outcome: 1 first, 2 second, 3 third. Any other
     * value notifies none of them.
     */
    public int source = 0;
    public long courseId = 0;
    public String courseTitle = "";
    public String courseSpeaker = "";
    public double coursePrice = 0.00;
    public double coursePrePrice = 0.00;
    public String courseImageUrl = "";
    /**
     * Created in initViews; attach can replace it later.
     */
    private PayContract.PayPresenter presenter;
    /**
     * Built lazily by showLoadingDialog and set back to null by dismissLoadingDialog.
     */
    private Dialog loadingDialog;

    /**
     * The Handler is created during construction on the main thread, so Alipay results posted to
     * it are handled on the UI thread. what 1 carries the result map, and what 2 carries a check
     * message to show.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1: {
                    TimeFormatter payResult = new TimeFormatter((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        presenter.startCountdown(courseId);
                    } else {
                        // On any non-success status, the listener chosen by source is told false
                        // before the toast below is picked by the status string.
                        switch (source){
                            case 1:
                                PayCallbackRegistry.getInstance().paySuccessListener.onFirstPayResult(false);
                                break;
                            case 2:
                                PayCallbackRegistry.getInstance().aliPayListener.onSecondPayResult(false);
                                break;
                            case 3:
                                PayCallbackRegistry.getInstance().couponListener.onThirdPayResult(false);
                                break;
                        }
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showToast(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            ToastUtils.showToast(PayActivity.this, "支付失败", Toast.LENGTH_SHORT);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.showToast(PayActivity.this, "支付取消", Toast.LENGTH_SHORT);
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ToastUtils.showToast(PayActivity.this, "网络连接出错", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.showToast(PayActivity.this, "未知错误", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                }
                case 2: {
                    ToastUtils.showToast(getApplicationContext(),"检查结果为： "+msg.obj,Toast.LENGTH_SHORT);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 显示loading Dialog
     */
    public void showLoadingDialog(){
        // The dialog and its rotating loading view are built once and then reused until
        // dismissLoadingDialog clears them. The dialog cannot be cancelled by touch.
        if(loadingDialog == null){
            loadingDialog =  new Dialog(this, R.style.dialog_loading);
            View s = LayoutInflater.from(this).inflate(R.layout.toast_loading_layout, null, false);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
            LinearInterpolator interpolator = new LinearInterpolator();
            animation.setInterpolator(interpolator);
            s.findViewById(R.id.loading).startAnimation(animation);
            loadingDialog.setContentView(s);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Prevents calling show on a dialog that is already visible when showLoading runs twice.
        if(!isLoadingShowing()){
            loadingDialog.show();
        }
    }

    /**
     * 判断loading is showing
     * @return boolean
     */
    public boolean isLoadingShowing(){
       return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * 销毁loading Dialog
     */
    public void dismissLoadingDialog(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            // Clearing the field means the next showLoadingDialog builds a new dialog and restarts
            // its animation.
            loadingDialog = null;
        }
    }


    @Override
    public void onBackPressed() {
        // While loading, Back only hides the dialog and keeps the field, so the screen stays open
        // and a later show reuses the same dialog.
        if(isLoadingShowing()){
            loadingDialog.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * 读取传递的数据
     */
    public void readIntentExtras(){
        if(getIntent() == null){
            return;
        }
        // Missing extras fall back to 0 for numbers and to null for strings; for example, without
        // course_image_url the cover click does nothing because of the isEmpty check.
        courseId = getIntent().getLongExtra("courseId",0);
        courseTitle = getIntent().getStringExtra("courseTitle");
        courseSpeaker = getIntent().getStringExtra("courseSpeaker");
        coursePrice = getIntent().getDoubleExtra("coursePrice",0);
        coursePrePrice = getIntent().getDoubleExtra("coursePrePrice",0);
        courseImageUrl = getIntent().getStringExtra("course_image_url");
        source = getIntent().getIntExtra("request_activitys",0);
    }

    /**
     * 初始化views
     */
    public void initViews(){
        coverImage = findViewById(R.id.iv_cover);
        themeText = findViewById(R.id.theme_text);
        speakerText = findViewById(R.id.speat_person);
        currentPriceText = findViewById(R.id.currentPrice);
        lastPriceText = findViewById(R.id.lastPrice);
        aliSelectIcon = findViewById(R.id.ali_con_select);
        wxSelectIcon = findViewById(R.id.wx_con_select);
        addBuyButton = findViewById(R.id.add_buy);
        addBuyButton.setOnClickListener(this);
        aliSelectIcon.setOnClickListener(this);
        wxSelectIcon.setOnClickListener(this);
        presenter = new CoursePayPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_album_pay);
        // Order matters: the extras fill the fields that loadCourseInfo displays, and selectAliPay
        // sets the tags that submitOrder and showPayInfo later read.
        readIntentExtras();
        initViews();
        loadCourseInfo();
        selectAliPay();//设置默认选中支付宝支付

        // Registers this activity with the shared registry, which the registry holds as a
        // WxPayCallback-capable instance.
        PayCallbackRegistry.getInstance().setRefundListener(this);
    }

    /**
     * 加载课程信息
     */
    public void loadCourseInfo(){
        // Glide loads the cover as a Bitmap, and the result is applied through runOnUiThread.
        Glide.with(this).asBitmap().load(courseImageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final @NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        coverImage.setImageBitmap(bitmap);
                    }
                });
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(courseImageUrl))
                    ImagePickerController.previewImage(PayActivity.this,courseImageUrl);
            }
        });
        themeText.setText(""+courseTitle);
        speakerText.setText("主讲人："+courseSpeaker);
        currentPriceText.setText("¥"+coursePrice);
        // A previous price of 0 hides the struck-through original price. The text is still set, so
        // showing the view later displays the right value.
        if(coursePrePrice == 0){
            lastPriceText.setVisibility(View.GONE);
        }else{
            lastPriceText.setVisibility(View.VISIBLE);
        }
        lastPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        lastPriceText.setText("¥"+coursePrePrice);
        addBuyButton.setText("¥"+coursePrice+"/"+"确认支付");
    }

    @Override
    public void onClick(View v) {
        // The tags are the only record of the chosen payment method; the icons only mirror them.
        switch (v.getId()){
            case R.id.add_buy://确认支付
                submitOrder();
                break;
            case R.id.ali_con_select://选中态切换选中态
                aliSelectIcon.setImageResource(R.drawable.pay_way_select);
                wxSelectIcon.setImageResource(R.drawable.pay_way_unselect);
                wxSelectIcon.setTag("unselect");
                aliSelectIcon.setTag("select");
                break;
            case R.id.wx_con_select://选中态切换非选中态
                wxSelectIcon.setImageResource(R.drawable.pay_way_select);
                aliSelectIcon.setImageResource(R.drawable.pay_way_unselect);
                wxSelectIcon.setTag("select");
                aliSelectIcon.setTag("unselect");
                break;
        }
    }

    /**
     * 默认选择支付宝支付
     */
    public void selectAliPay(){
        aliSelectIcon.setImageResource(R.drawable.pay_way_select);
        wxSelectIcon.setImageResource(R.drawable.pay_way_unselect);
        wxSelectIcon.setTag("unselect");
        aliSelectIcon.setTag("select");
    }

    /**
     * 返回上一页
     * @param view
     */
    public void backLast(View view){
        finish();
    }

    /**
     * 提交订单
     */
    public void submitOrder(){
        // payType is 2 for WeChat and 1 for Alipay, and stays 0 if neither icon is tagged. For
        // example, course 42 with Alipay sends {courseId=42, payType=1}.
        int pay_type = 0;
        if(wxSelectIcon.getTag().equals("select")){
            pay_type = 2;
        }
        if(aliSelectIcon.getTag().equals("select")){
            pay_type = 1;
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("courseId",courseId);
        map.put("payType",pay_type);
        presenter.createOrder(map);
    }

    @Override
    public void showPayInfo(Object data) {
        // For WeChat the data must be a JSONObject, since it is cast. For Alipay its string form
        // is passed to PayUtils.pay together with resultHandler.
        if(data == null) return;
        if(wxSelectIcon.getTag().equals("select")){  //微信支付
            JSONObject jsonObject = (JSONObject)data;
            startWxPay(jsonObject);
        }
        if(aliSelectIcon.getTag().equals("select")){  // 支付宝支付
            String resultInfo = String.valueOf(data);
            PayUtils.pay(resultInfo,this,resultHandler);
        }
    }

    /**
     * 微信支付
     */
    public void startWxPay(JSONObject data){
        if(data == null){
            return;
        }
        try {
            com.tencent.mm.opensdk.openapi.IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            // A retcode key marks an error response, and its retmsg is shown. Any missing field
            // makes getString throw a JSONException, which the catch below turns into a toast.
            if(null != data && !data.has("retcode") ){
                com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                req.appId   = data.getString("appid");
                req.partnerId  = data.getString("partnerid");
                req.prepayId      = data.getString("prepayid");
                req.nonceStr   = data.getString("noncestr");
                req.timeStamp = data.getString("timestamp");
                req.packageValue = data.getString("package");
                req.sign       = data.getString("sign");
                req.extData      = "app data";
                api.sendReq(req);
            }else{
                Log.d("PAY_GET", "返回错误"+data.getString("retmsg"));
                ToastUtils.showToast(this, "返回错误"+data.getString("retmsg"),2000);
            }
        }catch(Exception e){
            Log.e("PAY_GET", "异常："+e.getMessage());
            ToastUtils.showToast(this, "异常："+e.getMessage(),2000);
        }
    }

    @Override
    public void showStatus(int requestType, int CHANNEL, String msg, View.OnClickListener customClickLister) {

    }

    @Override
    public void hideStatus() {

    }

    /**
     * Only a success notifies the listener chosen by source and closes the screen. A failure shows
     * a busy message and leaves the user on the page to retry.
     */
    @Override
    public void setPaid(boolean paySuccess) {
        if(paySuccess){
            ToastUtils.showToast(PayActivity.this, "支付成功...",2000);
            switch (source){
                case 1:
                    PayCallbackRegistry.getInstance().paySuccessListener.onFirstPayResult(true);
                    break;
                case 2:
                    PayCallbackRegistry.getInstance().aliPayListener.onSecondPayResult(true);
                    break;
                case 3:
                    PayCallbackRegistry.getInstance().couponListener.onThirdPayResult(true);
                    break;
            }
            finish();
        }else{
            ToastUtils.showToast(PayActivity.this, "当前系统较忙,稍后重试",2000);
        }
    }

    @Override
    public void attach(PayContract.PayPresenter presenter) {
        // Replaces the presenter created in initViews, so later order and countdown calls go to
        // the attached one.
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void clearStatus() {
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Error code 0 starts the same countdown as Alipay status 9000. For -1, -2 and any other code,
     * only a toast is shown, and no registry listener is told.
     */
    @Override
    public void onWxPayResult(WXPayEntryActivity wxActivity, int errCode) {
        switch (errCode){
            case 0:
                presenter.startCountdown(courseId);
                break;
            case -1:
                ToastUtils.showToast(PayActivity.this, "支付异常...",2000);
                break;
            case -2:
                ToastUtils.showToast(PayActivity.this, "取消支付...",2000);
                break;
            default:
                ToastUtils.showToast(PayActivity.this, "未知支付异常...",2000);
                break;
        }
    }
}
