/*
 * Shows a vertical list of images downloaded from the URLs in the imgUrls extra, which is a JSON
 * array string. analyzeIntentData parses that string during setContentView. init then adds one
 * full-width ImageView per entry and starts an asynchronous GET for each. Each body is decoded
 * into a Bitmap on the background thread and set on the main thread, so images appear
 * independently as their downloads finish.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.net.OkHttpUtils;
import com.caldanor.hcm.hcmcloud.net.callback.Callback;
import com.caldanor.hcm.hcmcloud.utils.LogUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

/**
 * 显示页面传来的图片：imgUrls 为图片 URL 的 JSON 数组
 */
public class ShowImageActivity extends BaseActivity {
    private LinearLayout mImagesLl;
    /**
     * Starts empty, so init adds nothing when the extra is missing or unparseable.
     */
    private JSONArray mImgUrls = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
    }

    @Override
    public void doBeforeInit() {
        setBackArrow(true);
        setTitle("图片");
    }

    @Override
    public void analyzeIntentData() {
        String imgUrls = getIntent().getStringExtra("imgUrls");
        try {
            // A missing extra is parsed as "[]". Text that is not a JSON array is logged and
            // leaves the empty default.
            mImgUrls = new JSONArray(imgUrls != null ? imgUrls : "[]");
        } catch (JSONException e) {
            LogUtils.e("imgUrls is not a JSON array", e);
        }
    }

    @Override
    public void findViews() {
        mImagesLl = (LinearLayout) findViewById(R.id.ll_images);
    }

    @Override
    public void init() {
        // Screen order follows array order, because each view is added before its request starts.
        for (int i = 0; i < mImgUrls.length(); i++) {
            final ImageView imageView = new ImageView(this);
            // With adjustViewBounds and wrap_content height, each view's height follows the
            // bitmap's aspect ratio at full width.
            imageView.setAdjustViewBounds(true);
            mImagesLl.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // optString gives the string form of a non-string entry. A failed request only logs,
            // leaving its view empty.
            OkHttpUtils.get().url(mImgUrls.optString(i)).build().execute(new Callback<Bitmap>() {
                @Override
                public Bitmap parseNetworkResponse(Response response) throws IOException {
                    // decodeStream returns null when the body is not a decodable image, and
                    // setImageBitmap(null) then shows nothing.
                    return BitmapFactory.decodeStream(response.body().byteStream());
                }

                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.e("load image " + request.urlString(), e);
                }

                @Override
                public void onResponse(Bitmap bitmap) {
                    // RequestCall delivers this on the main thread, so touching the view is
                    // allowed; the final local ties each response to its own view.
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public void addListener() {

    }
}
