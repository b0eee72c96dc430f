/*
 * Shows the views_agreement layout as a plain screen: action starts it from any Context, and the
 * title bar's back view closes it.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tallania.news.quanjiao.R;

/**
 * Shows the user agreement (string views_agreement_text).
 */
public class AgreementActivity extends BaseActivity {

    public static void action(Context context) {
        Intent intent = new Intent(context, AgreementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.views_agreement;
    }

    @Override
    public void initView() {
        findViewById(R.id.views_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() sets no result, so a caller learns nothing about whether the text was
                // read.
                finish();
            }
        });
    }
}
