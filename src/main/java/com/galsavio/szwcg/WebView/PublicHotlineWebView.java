package com.galsavio.szwcg.WebView;

/**
 * 市民热线，页面中的电话链接打开拨号
 */
public class PublicHotlineWebView extends CommonWebView {
}
