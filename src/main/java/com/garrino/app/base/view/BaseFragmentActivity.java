/*
 * Deprecated FragmentActivity base with the same setup as BaseActivity but no status bar handling.
 * setContentView inflates the layout, hooks the back button to finish(), then calls initView and
 * initData. The title-bar setters look up their view by id on each call and do nothing if the
 * layout lacks it. One progress dialog is created on demand, reused, and dismissed in onDestroy.
 */
package com.garrino.app.base.view;

import android.text.TextUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.util.StringUtils;
import com.garrino.xiaosi.R;

/**
 * 本类已经不用
 */
@Deprecated
public abstract class BaseFragmentActivity extends FragmentActivity
{
    private ProgressDialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void setContentView(final int layoutResID)
    {
        // Inflation must come first so that the lookups in initTitleBar and the subclass's
        // initView find their views.
        super.setContentView(layoutResID);
        
        initTitleBar();
        initView();
        initData();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed before super.onDestroy so that none stays attached to the
        // finishing activity's window.
        hideProgress();
        super.onDestroy();
    }
    
    protected abstract void initData();
    
    protected abstract void initView();
    
    private void initTitleBar()
    {
        // Layouts without an R.id.back view simply get no back handler.
        ImageView backBtn = (ImageView)findViewById(R.id.back);
        if (backBtn != null)
        {
            backBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }
    
    public void showBackBtn(boolean isShow)
    {
        ImageView backBtn = (ImageView)findViewById(R.id.back);
        if (backBtn != null)
        {
            // GONE rather than INVISIBLE, so a hidden button frees its space in the title bar.
            backBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
    
    public void showMenuBtn(boolean isShow)
    {
        ImageView menuBtn = (ImageView)findViewById(R.id.menu);
        if (menuBtn != null)
        {
            menuBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
    
    public void setTitleText(String str)
    {
        TextView textView = (TextView)findViewById(R.id.title);
        if (textView != null)
        {
            // The title view is made visible first, since a layout may keep it hidden until text
            // is set.
            textView.setVisibility(View.VISIBLE);
            textView.setText(str);
        }
    }
    
    public void setTitleText(int str)
    {
        TextView textView = (TextView)findViewById(R.id.title);
        if (textView != null)
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(str);
        }
    }
    
    public void setTitleBarBg(int resId)
    {
        View titleBarView = findViewById(R.id.titleBar);
        if (titleBarView != null)
        {
            // resId must be a color resource id, which is resolved to a color here.
            titleBarView.setBackgroundColor(getResources().getColor(resId));
        }
    }
    
    public void setBackBtnBg(int resId)
    {
        ImageView backBtn = (ImageView)findViewById(R.id.back);
        if (backBtn != null)
        {
            backBtn.setImageResource(resId);
        }
    }
    
    public void setTitleTextColor(int color)
    {
        TextView textView = (TextView)findViewById(R.id.title);
        if (textView != null)
        {
            // color is an already resolved color value, not a resource id.
            textView.setTextColor(color);
        }
    }
    
    protected void createProgress(Context context)
    {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }
    
    public void showProgress(String str)
    {
        // The dialog is created on first use and reused afterwards, so repeated calls never stack
        // dialogs.
        if (mProgressDialog == null)
        {
            createProgress(this);
        }
        
        // Null or empty text falls back to the loading string.
        if (TextUtils.isEmpty(str))
        {
            str = APP.getInstance().getString(R.string.loading);
        }
        
        try
        {
            if (mProgressDialog != null)
            {
                // A dialog that is already showing keeps its current message, and the new text is
                // ignored.
                if (!mProgressDialog.isShowing())
                {
                    mProgressDialog.setMessage(str);
                    mProgressDialog.show();
                }
            }
        }
        catch (Exception e)
        {
            // Errors from show(), such as a window that is no longer valid, are printed and
            // ignored.
            e.printStackTrace();
        }
    }
    
    public void hideProgress()
    {
        if (mProgressDialog != null)
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
    }
    
}
