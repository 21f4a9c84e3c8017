/*
 * Shows one pushed message from intent extras in a template chosen by its "type" extra. Type "1"
 * inflates message_template1 and type "2" inflates message_template2, which adds a third keyword
 * line; both go into the ll_shell container. findViews depends on analyzeIntentData having run
 * first, since the template's views exist only after inflation and mType decides whether
 * tv_keyword3 is looked up. Tapping the message body opens MainActivity on the message's url and
 * closes this screen.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.hcm.hcmcloud.R;

public class MessageActivity extends BaseActivity {


    private LinearLayout mShellLl;
    private String mType;

    private LinearLayout mMsgBodyLl;

    private TextView mTitleTv;
    private TextView mFirstTv;
    private TextView mKeywordTv1;
    private TextView mKeywordTv2;
    private TextView mKeywordTv3;
    private TextView mRemarkTv;
    private TextView mSendDateTv;

    private String mTitle;
    private String mFirst;
    private String mKeyword1;
    private String mKeyword2;
    private String mKeyword3;
    private String mRemark;
    private String mSendDate;
    private String mUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    public void analyzeIntentData() {
        // The shell is found here rather than in findViews because the template must be inflated
        // into it before the field views can be found.
        mShellLl = (LinearLayout) findViewById(R.id.ll_shell);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            mTitle = bundle.getString("title");
            mSendDate = bundle.getString("send_date");
            mFirst = bundle.getString("first");
            mKeyword1 = bundle.getString("keyword1");
            mKeyword2 = bundle.getString("keyword2");
            // keyword3 is read only when present, so mKeyword3 otherwise stays null.
            if (bundle.containsKey("keyword3")) {
                mKeyword3 = bundle.getString("keyword3");
            }
            mUrl = bundle.getString("url");
            mRemark = bundle.getString("remark");
            mType = bundle.getString("type");

            // Any type other than "1" or "2" inflates nothing into the shell.
            if (mType.equals("1")) {
                LayoutInflater.from(this).inflate(R.layout.message_template1, mShellLl, true);
            } else if (mType.equals("2")) {
                LayoutInflater.from(this).inflate(R.layout.message_template2, mShellLl, true);
            }
        }
    }

    @Override
    public void findViews() {
        mMsgBodyLl = (LinearLayout) findViewById(R.id.vg_msgbody);

        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mFirstTv = (TextView) findViewById(R.id.tv_first);
        mKeywordTv1 = (TextView) findViewById(R.id.tv_keyword1);
        mKeywordTv2 = (TextView) findViewById(R.id.tv_keyword2);
        // Only template 2 is searched for tv_keyword3. For type 1 mKeywordTv3 stays null, which
        // init checks before setting text.
        if(mType.equals("2")) {
            mKeywordTv3 = (TextView) findViewById(R.id.tv_keyword3);
        }
        mRemarkTv = (TextView) findViewById(R.id.tv_remark);
        mSendDateTv = (TextView) findViewById(R.id.tv_send_date);

    }

    @Override
    public void doBeforeInit() {
        setBackArrow(true);
        setTitle("消息");
    }

    @Override
    public void init() {
        mTitleTv.setText(mTitle);
        mFirstTv.setText(mFirst);
        mKeywordTv1.setText(mKeyword1);
        mKeywordTv2.setText(mKeyword2);
        if(mKeywordTv3 != null) {
            mKeywordTv3.setText(mKeyword3);
        }
        mRemarkTv.setText(mRemark);
        mSendDateTv.setText(mSendDate);
    }

    @Override
    public void addListener() {
        mMsgBodyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity reads this "url" extra in analyzeIntentData and loads it instead of
                // its default page. finish removes the message screen from the back stack.
                Bundle bundle = new Bundle();
                bundle.putString("url", mUrl);
                gotoActivity(MainActivity.class, bundle);
                finish();
            }
        });
    }
}
