/*
 * A clickable title bar that, when tapped, drops down a popup list of single-choice options built
 * from WheelItem entries, then shows the chosen item's name as its title and reports it to a
 * listener. setDataSource must run before a tap does anything, because onClick returns silently
 * while the list is null; it also puts an "all" entry first with the ITEM_ALL code. The selection
 * lives in selectedItem, shared by onClick, setSelectedItem and updateTitle. Choosing the ITEM_ALL
 * entry brings back the default title from the XML attribute or setDefaultTitle.
 */
package com.garrino.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.module.common.model.WheelItem;
import com.garrino.xiaosi.R;

import java.util.List;

public class SpinnerSelectorView  extends RelativeLayout implements View.OnClickListener{
    private List<WheelItem> dataSource;
    private TextView titleText;
    private OnSelectedChangeListener onSelectedChangeListener;
    /**
     * Null until the user picks an option or setSelectedItem finds a match; while null, the popup
     * checks the ITEM_ALL entry.
     */
    public WheelItem selectedItem;
    private String defaultTitle;

    /**=全部**/
    public static final int ITEM_ALL=Integer.MAX_VALUE;


    /**
     * Called for each choice the user makes, with this view as sender; setSelectedItem does not
     * call it.
     */
    public interface OnSelectedChangeListener{
        void onSelectedChange(View sender,WheelItem item);
    }


    public SpinnerSelectorView(Context context) {
        this(context,null);
    }

    public SpinnerSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the SpinnerSelectorView styleable is read as the default title, which stays
        // null when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSelectorView, 0, 0);
        defaultTitle=a.getString(0);
        a.recycle();

        // Runs after defaultTitle is read, because init writes that value into the title text.
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_spinner_selector,this,true);
        // The whole view is the tap target that opens the popup.
        setOnClickListener(this);


        //title
        this.titleText = (TextView)this.findViewById(R.id.titleText);
        titleText.setText(defaultTitle);

    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    public void setDataSource(List<WheelItem> dataSource){
        this.dataSource=dataSource;

        // The caller's list is changed in place, so it must support add, and each call inserts one
        // more ITEM_ALL entry at index 0.
        if(this.dataSource!=null){
            //添加"全部"按钮
            WheelItem item=new WheelItem();
            item.name="全部";
            item.code=ITEM_ALL;
            this.dataSource.add(0,item);
        }

    }

    @Override
    public void onClick(View v) {
        if(dataSource!=null){
            // A new popup is built on each tap from the current dataSource, so list changes show
            // up the next time it opens.
            final PopupWindow popupWindow=new PopupWindow(this.getContext());
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);
            LayoutInflater inflater =(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView=inflater.inflate(R.layout.dialog_spinner,null);
            popupWindow.setContentView(contentView);
            popupWindow.showAsDropDown(this);

            int selectedItemCode;
            selectedItemCode=selectedItem==null? ITEM_ALL:selectedItem.code;

            RadioGroup radioGroup=(RadioGroup)contentView.findViewById(R.id.spinnerRadioGroup);
            radioGroup.removeAllViews();
            // Separators are 1 px views with no id, placed before the first option and after every
            // option, so n items give the group 2n+1 children.
            radioGroup.addView(getSeperatorView());

            for(int i=0;i<dataSource.size();i++){
                WheelItem item=dataSource.get(i);
                RadioButton rb=new RadioButton(getContext());
                // The button id is the item's index; the chosen item itself is later read back
                // from the tag.
                rb.setId(i);
                float density = getResources().getDisplayMetrics().density;
                // Converts 10 dp and 20 dp to pixels, rounded to nearest; at density 2.0 this
                // gives 20 px left, top and bottom, and 40 px on the right, where the indicator
                // drawable sits.
                int pl =(int) (10 * density + 0.5f);
                int pr =(int) (20 * density + 0.5f);
                rb.setPadding(pl, pl, pr, pl);
                // Hides the standard radio circle; the check indicator is drawn on the right as a
                // compound drawable instead.
                rb.setButtonDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
                rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.btn_radio_spinner), null);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rb.setTextColor(getContext().getResources().getColor(R.color.text_main_gray));
                rb.setText(item.name);
                rb.setTag(item);
                // With no selection the code is ITEM_ALL, so the inserted "all" entry starts
                // checked.
                if (selectedItemCode == item.code) {
                    rb.setChecked(true);
                }else{
                    rb.setChecked(false);
                }

                radioGroup.addView(rb,lp);
                radioGroup.addView(getSeperatorView());
            }

            // Attached only after the buttons are added, so checking the current item while
            // building does not fire it; re-tapping the already checked button changes nothing and
            // leaves the popup open.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    popupWindow.dismiss();
                    RadioButton rb=(RadioButton)group.findViewById(group.getCheckedRadioButtonId());
                    selectedItem=(WheelItem) rb.getTag();

                    //title
                    updateTitle();


                    if(onSelectedChangeListener!=null){
                        onSelectedChangeListener.onSelectedChange( SpinnerSelectorView.this,selectedItem);
                    }

                }
            });

        }

    }

    /**
     * Returns a new view on each call, since one view can be added to only one parent.
     */
    private View getSeperatorView(){
        View seperator = new View(this.getContext());
        seperator.setBackgroundColor(getContext().getResources().getColor(R.color.line));
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        seperator.setLayoutParams(lp);
        return seperator;
    }


    public void setTitleText(String titleText) {
        try{
            // Any exception here is swallowed, leaving the title unchanged without notice.
            this.titleText = (TextView)this.findViewById(R.id.titleText);
            this.titleText.setText(titleText);
        }catch(Exception e){}
    }

    /**
     * Needs a non-null dataSource; the first item with the code becomes selected, and if none
     * matches, selection and title stay as they were.
     */
    public void setSelectedItem(int code){
        for(int i=0;i<dataSource.size();i++) {
            WheelItem item = dataSource.get(i);
            if(item.code==code){
                selectedItem = dataSource.get(i);
                updateTitle();
                break;
            }
        }
    }

    /**
     * Expects selectedItem to be non-null; both callers set it first.
     */
    private void updateTitle(){
        if(selectedItem.code== ITEM_ALL){
            titleText.setText(defaultTitle);
        }
        else{
            titleText.setText(selectedItem.name);
        }
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
        // Shown at once, even when a non-ITEM_ALL item is selected.
        this.titleText.setText(this.defaultTitle);
    }
}
