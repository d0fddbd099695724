/*
 * Shows a guide image once per screen, as a floating dialog, and remembers in the app preferences
 * that it was shown. Each instance is built with a key from guideImages. showIfFirstTime reads the
 * boolean stored under that key, defaulting to true, and if it is true loads the image through
 * Picasso into the dialog's ImageView. The dialog is shown and the flag set to false only after
 * the image loads, so a failed load leaves the guide due again. Tapping the image dismisses the
 * dialog and releases the image's drawable.
 */
package com.garrino.module.common.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.garrino.app.application.APP;
import com.garrino.app.base.util.PicassoManager;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import java.util.HashMap;

public class UserGuide {

    /**
     * Each key is both the preference key and the lookup for its drawable. A key missing from the
     * map makes get return null, and unboxing it into guideImageRes throws in the constructor.
     */
    public static HashMap<String, Integer> guideImages = new HashMap<>();

    static {
        // preference key of each guide -> its guide image
        guideImages.put("guide_more_fragment", R.drawable.guide_more);
        guideImages.put("guide_free_question_list_activity", R.drawable.guide_free_question);
        guideImages.put("guide_xiaosi_main_fragment", R.drawable.guide_xiaosi);
        guideImages.put("guide_main_fragment", R.drawable.guide_garrino);
        guideImages.put("guide_garrino_main_fragment", R.drawable.guide_main);
        guideImages.put("guide_question_list_charge_question", R.drawable.guide_charge_question);
        guideImages.put("guide_questionlist_customize", R.drawable.guide_customize);

    }

    private String guideKey;
    private int guideImageRes;
    private TzDialog dialog;
    private Fragment fragment;
    private Activity activity;

    public UserGuide(Activity activity, String guideKey) {
        this.activity = activity;
        this.guideImageRes = guideImages.get(guideKey);
        this.guideKey = guideKey;
    }

    public UserGuide(Fragment fragment, String guideKey) {
        this.fragment = fragment;
        // The dialog is later built on the fragment's activity as it is at construction time.
        this.activity = fragment.getActivity();
        this.guideImageRes = guideImages.get(guideKey);
        this.guideKey = guideKey;
    }

    public void showIfFirstTime() {
        if (shouldShow()) {
            showDialog();
        }
    }

    private void showDialog() {
        // The dialog field is shared with the click listener and the load callback, and both of
        // them reset it to null.
        dialog = new TzDialog(activity, R.style.CustomTheme_Dialog_Float);
        dialog.setContentView(R.layout.view_guide);
        final ImageView guideImage = (ImageView) dialog.findViewById(R.id.guideImage);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // This clears the image's drawable and its callback so the released image is not
                // held by the view.
                recycleView(guideImage);
                dialog = null;
            }
        });
        // On error, the dialog is dropped without being shown and the preference is not written,
        // so the next showIfFirstTime tries again.
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                dialog.show();
                // The stored value means "still to show", so writing false makes shouldShow return
                // false from now on.
                saveShown(false);
            }

            @Override
            public void onError() {
                dialog = null;
            }
        };
        // skipMemoryCache keeps this one-time image out of Picasso's memory cache.
        PicassoManager.getPicasso().load(guideImageRes).skipMemoryCache().into((ImageView) guideImage, callback);
    }

    public boolean shouldShow() {
        // A key that was never written reads as true, so every guide is shown the first time.
        return APP.getMyPreferences().getBoolean(guideKey, true);
    }

    public boolean saveShown(boolean shown) {
        // commit writes synchronously and returns whether the write succeeded.
        return APP.getMyPreferences().edit().putBoolean(guideKey, shown).commit();
    }

    /**
     * Recursively detaches drawable callbacks and clears images. For a ViewGroup it recurses into
     * the children first, then clears an AdapterView's adapter or removes all children otherwise,
     * because AdapterView does not support removeAllViews. Exceptions from that last step are
     * swallowed.
     */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            if (iv.getDrawable() != null) {
                iv.getDrawable().setCallback(null);
                iv.setImageDrawable(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            try {
                if (view instanceof AdapterView) {
                    ((AdapterView) view).setAdapter(null);
                } else {
                    ((ViewGroup) view).removeAllViews();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
