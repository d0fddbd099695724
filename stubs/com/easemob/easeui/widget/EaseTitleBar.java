// Stand-in for the EaseUI title bar: a back image on the left, a title, an image and a word on the right.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.xiaosi.R;

public class EaseTitleBar extends RelativeLayout {
    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs reach the superclass, but no title bar attributes are read, unlike EaseUI,
        // which takes title and images from XML.
        LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.ease_title)).setText(title);
    }

    public void setLeftImageResource(int resId) {
        ((ImageView) findViewById(R.id.left_image)).setImageResource(resId);
    }

    public void setRightImageResource(int resId) {
        ((ImageView) findViewById(R.id.right_image)).setImageResource(resId);
    }

    public void setRightText(String text) {
        ((TextView) findViewById(R.id.right_text)).setText(text);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        findViewById(R.id.left_layout).setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        findViewById(R.id.right_layout).setOnClickListener(listener);
    }

    public void setRightLayoutVisibility(int visibility) {
        findViewById(R.id.right_layout).setVisibility(visibility);
    }
}
