/*
 * Shows the user's bank cards as a list of radio buttons and lets the user add or delete cards.
 * initData builds the finance API client and calls loadBankCard, which shows progress and hands
 * getBankCard to the shared thread pool. The request's success callback hides progress and
 * rebuilds the radio group from the returned list. Adding a card opens AddBankCardActivity for a
 * result, and any OK result triggers a fresh load. A long press on a card opens a one-item menu
 * whose click deletes that card and, on success, reloads the list.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.database.DictDao;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.ContextMenu;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.BankCard;
import com.garrino.module.common.model.ListResponse;
import com.garrino.xiaosi.R;

import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择银行卡
 *
 */
public class BankCardActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

    private RadioGroup mBankGroup;
    private TextView mAddBankCardText;
    private FinanceApi mUserFinanceService;
    /**
     * Request code passed to AddBankCardActivity; onActivityResult reloads on RESULT_OK without
     * checking it.
     */
    private static final int REQUEST_CODE_ADD_BANK_CARD=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);

    }

    @Override
    protected void initView() {
        mAddBankCardText=(TextView)findViewById(R.id.addBankCardText);
        mBankGroup=(RadioGroup)findViewById(R.id.bankGroup);
        mAddBankCardText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_bank_card);
        // Must run before loadBankCard, since getBankCard and deleteCard both use this client.
        mUserFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        loadBankCard();
    }

    private void loadBankCard(){
        showProgress();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                getBankCard();
            }
        };
        // Only the call that starts the request runs on the pool; the progress shown above is
        // hidden by the request callbacks.
        ThreadPoolManager.getInstance().execute(runnable);
    }
    /**
     * 拉取银行卡数据
     */
    private void getBankCard(){
        mUserFinanceService.getBankCards(new Callback<ListResponse<BankCard>>() {
            @Override
            public void success(ListResponse<BankCard> cardListResponse, Response response) {
                hideProgress();
                // Each successful load replaces every row, so reloading after an add or delete
                // does not duplicate cards.
                initBankCardListView(cardListResponse.data);
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleError( error);
            }
        });
    }

    /**
     * 初始化银行卡数据
     */
    private void initBankCardListView(List<BankCard> cards){
        // Clears the old radio buttons and separators first; an empty list leaves the group empty.
        mBankGroup.removeAllViews();
        for(int i=0;i<cards.size();i++){
            BankCard card=cards.get(i);
            //生成单选按键
            RadioButton radioButton=new RadioButton(BankCardActivity.this);
            //设置按钮ID
            radioButton.setId(i);

            // Converts 20 dp to pixels, rounding to nearest: at density 2.0 this is 20*2+0.5 =
            // 40.5, truncated to 40 px.
            int padding=(int)(getResources().getDisplayMetrics().density*20+0.5f);
            radioButton.setPadding(padding,padding,padding,padding);
            // A transparent drawable replaces the radio circle so only the text shows.
            radioButton.setButtonDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            radioButton.setTextColor(getResources().getColor(R.color.text_minor_black));
            //保存银行卡信息
            radioButton.setTag(card);
            radioButton.setTextSize(16);
            try {
                // The label is the bank name looked up from card.type plus the last four
                // characters of card.no in full-width brackets, e.g. a number ending 1234 gives
                // "name（1234）"; card.no needs at least four characters.
                String bankName=DictDao.findBankByCode(card.type).name+(String.format("（%s）",card.no.substring(card.no.length() - 4)));
                Spannable wordToSpan = new SpannableString(bankName);
                // The last six characters are the two brackets and the four digits, so the blue
                // span colors exactly that suffix.
                wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), wordToSpan.length() - 6, wordToSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                radioButton.setText(wordToSpan);
            } catch (SQLException e) {
                // On a lookup failure the button is still added, only without text.
                e.printStackTrace();
            }
            // A long press on any card row goes to onLongClick, which reads the card back from the
            // tag set above.
            radioButton.setOnLongClickListener(this);
            //把单选按键添加到RadioGroup中
            mBankGroup.addView(radioButton,params);
            // A one-pixel separator follows every card, the last one included.
            View seperator=getSeperatorView();
            mBankGroup.addView(seperator);
        }
    }

    /**
     * 拿到分隔线
     */
    private View getSeperatorView(){
        View view=new View(BankCardActivity.this);
        view.setBackgroundColor(getResources().getColor(R.color.line));
        RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; any child activity returning RESULT_OK refreshes the list.
        if (resultCode== RESULT_OK) {
            loadBankCard();
        }
    }

    public static void start(Context context){
        Intent intent=new Intent(context,BankCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addBankCardText:
                onAddBankCardClick();
                break;

            default:break;
        }
    }

    /**
     * 添加银行卡操作
     */
    private void onAddBankCardClick(){
        AddBankCardActivity.startForResult(this,REQUEST_CODE_ADD_BANK_CARD);
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag holds the BankCard set in initBankCardListView; separators have no long-click
        // listener, so only card buttons reach here.
        final BankCard card=(BankCard)(v.getTag());
        final ContextMenu menu=new ContextMenu(this,new String[]{"删除"});
        menu.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.dismiss();
                //删除银行卡
                deleteCard(card.id);
            }
        });
        menu.show(v);
        return true;
    }

    private void deleteCard(long cardId){
        showProgress();
        mUserFinanceService.deleteBankCard(cardId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                ToastUtil.show("删除银行卡成功");
                // Progress is not hidden here; loadBankCard shows it again and the load callbacks
                // hide it.
                loadBankCard();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitHelper.handleError( error);
                hideProgress();
            }
        });
    }
}
