/*
 * Collects a problem description and a contact phone and sends them to the app_feedback_url
 * resource as query parameters of an OkHttp GET. The phone normally comes from shared preferences
 * under JSHandler.User.PHONE. Only when none is stored does init reveal the phone input and its
 * label, and submit then takes the phone from that input. Every outcome is reported to the user
 * with a toast: missing description, missing phone, no network, failure or success.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.net.OkHttpUtils;
import com.caldanor.hcm.hcmcloud.net.callback.StringCallback;
import com.caldanor.hcm.hcmcloud.utils.JSHandler;
import com.caldanor.hcm.hcmcloud.utils.LogUtils;
import com.caldanor.hcm.hcmcloud.utils.NetWorkUtils;
import com.caldanor.hcm.hcmcloud.utils.SPUtils;
import com.caldanor.hcm.hcmcloud.utils.ToastUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    private EditText mPhoneEt;
    private EditText mProblemEt;
    private Button mSubmitBtn;
    private TextView mPhoneTv;

    /**
     * Phone sent with the feedback: the stored value, or the typed one when the phone input is
     * shown.
     */
    private String mPhone;
    private String mProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void doBeforeInit() {
        setBackArrow(true);
        setTitle("问题反馈");
    }

    @Override
    public void analyzeIntentData() {

    }

    @Override
    public void findViews() {
        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mPhoneTv = (TextView) findViewById(R.id.tv_phone);
        mProblemEt = (EditText) findViewById(R.id.et_problem);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void init() {
        // Defaults to the empty string when no phone is stored, so the isEmpty check below covers
        // both a missing and a blank value.
        mPhone = (String) SPUtils.get(this, JSHandler.User.PHONE, "");
        if(TextUtils.isEmpty(mPhone)) {
            mPhoneEt.setVisibility(View.VISIBLE);
            mPhoneTv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void addListener() {
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProblem = mProblemEt.getText().toString();
                if(TextUtils.isEmpty(mProblem)) {
                    ToastUtils.showMessage(FeedbackActivity.this, "您还没填问题描述哦");
                }else {
                    // The input's visibility acts as the marker that no phone was stored. When it
                    // is visible the typed phone is required, and an empty one stops the submit
                    // before any request.
                    if(mPhoneEt.getVisibility() == View.VISIBLE) {
                        mPhone = mPhoneEt.getText().toString();
                        if(TextUtils.isEmpty(mPhone)) {
                            ToastUtils.showMessage(FeedbackActivity.this, "留一个联系方式吧");
                            return;
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", mPhone);
                    params.put("problem", mProblem);
                    if(NetWorkUtils.IsNetWorkEnable(FeedbackActivity.this)) {
                        // Only the two addParams calls reach the request; the phone and problem
                        // travel as query parameters of a GET.
                        OkHttpUtils.get().url(getResources().getString(R.string.app_feedback_url)).addParams("phone", mPhone).addParams("problem", mProblem).build().execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // A failed request only logs the trace and tells the user to try
                                // again later; nothing is retried.
                                e.printStackTrace();
                                ToastUtils.showMessage(FeedbackActivity.this, "反馈失败，请稍后再试");
                            }

                            @Override
                            public void onResponse(String response) {
                                // Any non-null body counts as success, and the body's content is
                                // not inspected.
                                if(response != null) {
                                    ToastUtils.showMessage(FeedbackActivity.this, "反馈成功");
                                }else {
                                    LogUtils.e("submit feedback failure");
                                }
                            }
                        });
                    }else {
                        ToastUtils.showMessage(FeedbackActivity.this, "没有网络连接哟");
                    }
                }
            }
        });
    }
}
