/*
 * Shows a web page whose title and URL come from the intent extras written by start. onCreate
 * reads the extras, and initData applies the title, swaps the back button for a close icon,
 * enables JavaScript and loads the URL in the WebView. The back key walks back through the WebView
 * history and closes the activity only when no earlier page is left. HelpWebViewClient decides
 * which link navigations are loaded directly inside the same view.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.xiaosi.R;

/**
 * 帮助中心界面,使用webview
 *
 * <p>Intent参数：EXTRA_TITLE(该界面标题)，EXTRA_URL(链接网址)
 */
public class HelpInfoActivity extends BaseActivity{

    //界面跳转绑定的键
    private static final String EXTRA_TITLE = "extra_title";
    /**
     * Together with EXTRA_TITLE, this key is written by start and read by getIntentData; the two
     * must match.
     */
    private static final String EXTRA_URL = "extra_url";

    private String titleText;
    private String url;

    private WebView mWebView;

    public static void start(Context context,String title,String url){
        Intent intent=new Intent(context,HelpInfoActivity.class);
        intent.putExtra(EXTRA_TITLE,title);
        intent.putExtra(EXTRA_URL,url);
        context.startActivity(intent);
    }

    /**
     * A null or empty URL is reported through onDataException from BaseActivity; a missing title
     * is not checked.
     */
    private void getIntentData(){
        titleText=getIntent().getStringExtra(EXTRA_TITLE);
        url=getIntent().getStringExtra(EXTRA_URL);

        //参数异常
        if (TextUtils.isEmpty(url)){
            onDataException();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_help_info);
    }

    @Override
    protected void initView() {
        mWebView= (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        //设置界面标题
        setTitleText(titleText);
        //设置关闭按钮
        setBackBtnBg(R.drawable.btn_close);
        //启动JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置JavaScript打开窗体
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //使链接在WebView内加载，不交给系统浏览器
        mWebView.setWebViewClient(new HelpWebViewClient());
        //加载界面
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled here. It returns true in both branches, so
        // the default back handling never runs; every other key goes to super.
        if(event.getAction()==event.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        //后退
                        mWebView.goBack();
                    }
                    else {
                        //关闭该Activity
                        finish();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用于设置WebView禁止使用系统默认浏览器加载
     */
    static class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //true表示此事件在此响应，不需要交给其他事件响应，false相反
            boolean is_AppProtocol;

            if(url.contains("http://")) {
                //交给WebViewClient默认处理
                is_AppProtocol = super.shouldOverrideUrlLoading(view, url);
            }
            else {
                //true：自己来响应
                view.loadUrl(url);
                is_AppProtocol = true;
            }

            //true表示此事件在此响应，不需要交给其他事件响应，false相反
            return is_AppProtocol;
        }
    }
}
