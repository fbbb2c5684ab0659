/*
 * Opens a fixed rules page in the X5 web view that BasicX5WebView provides. The header back button
 * only finishes the activity, and the empty addJavaScriptListener gives the page no JavaScript
 * bridge.
 */
package com.galsavio.szwcg.one_daily_question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galsavio.szwcg.WebView.BasicX5WebView;
import com.galsavio.szwcg.WebView.X5WebView;

public class OneDailyQuestionRulesWebView extends BasicX5WebView {
    @Override
    protected void create(Bundle bundle, Intent intent) {
        x5WebView.loadUrl("http://cityportal.example/szcgServices/mei_ri_yi_ti_jieshao.html");

        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                finish();
            }
        });
    }

    @Override
    protected void addJavaScriptListener ( X5WebView x5WebView ) {

    }
}
