package com.galsavio.szwcg.WebView;

/**
 * 我的积分
 */
public class MyIntegralWebView extends CommonWebView {
}
