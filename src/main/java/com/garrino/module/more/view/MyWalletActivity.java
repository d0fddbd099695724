/*
 * Shows the signed-in user's wallet. A finance summary fetched from FinanceApi fills in the
 * balance, total, income, pay and frozen amounts. Each SettingItemView row routes clicks to the
 * recharge, withdraw, transfer, trade-record, bank-card or pay-password screens. The fetched
 * balance and pay-password flag are kept in fields so later clicks can use them without another
 * request. Screens started for a result return to onActivityResult, which either reloads the
 * summary or closes the wallet after a finished withdrawal.
 */
package com.garrino.module.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ThreadPoolManager;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.widget.SettingItemView;
import com.garrino.module.common.api.FinanceApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.BankCard;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.UserFinance;
import com.garrino.xiaosi.R;

import in.teze.widget.TzDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    // UI references.
    private TextView mBalanceText;
    private ViewGroup mContentLayout;
    private TextView mTotalText;
    private TextView mIncomeText;
    private TextView mPayText;
    private TextView mFrozenText;
    private SettingItemView mPayPasswordItem;

    // 网络
    private FinanceApi mFinanceService;

    /**
     * Available balance from the latest summary; stays 0 until a load succeeds and is handed to
     * the withdraw screen.
     */
    private float mBalance;
    /**
     * Decides whether transfer and the pay-password row go straight on or first ask for a
     * password; false until the first summary arrives.
     */
    private boolean hasPayPassword;

    /**
     * Shows the balance to two decimals, so 12.5 appears as 12.50 inside this text.
     */
    private final static String BALANCE_FORMAT_STRING = "可用余额：%.2f晓币";
    private final static String MONEY_FORMAT = "%.2f";

    /**
     * Only REQUEST_CODE_WITHDRAW is checked in onActivityResult; an OK result for any other code
     * just reloads the summary.
     */
    private final static int REQUEST_CODE_TRANSFER = 1;
    private final static int REQUEST_CODE_SET_PAY_PASSWORD = 2;
    private final static int REQUEST_CODE_ADD_BANK_CARD = 3;
    private final static int REQUEST_CODE_RECHARGE = 4;
    private final static int REQUEST_CODE_WITHDRAW = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_wallet);
    }

    @Override
    protected void initView() {
        mBalanceText = (TextView) findViewById(R.id.balanceText);
        mContentLayout = (ViewGroup) findViewById(R.id.contentLayout);
        mTotalText = (TextView) findViewById(R.id.totalText);
        mIncomeText = (TextView) findViewById(R.id.incomeText);
        mPayText = (TextView) findViewById(R.id.payText);
        mFrozenText = (TextView) findViewById(R.id.frozenText);
        mPayPasswordItem = (SettingItemView) findViewById(R.id.payPasswordItem);

        // Only SettingItemView rows placed directly in the content layout get this listener, so a
        // new row there needs just a case in onClick; nested rows get none.
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof SettingItemView) {
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void initData() {
        showBackBtn(true);
        setTitleText(R.string.title_activity_my_wallet);

        // The service must exist before loading because both getFinance and the withdraw check use
        // it.
        mFinanceService = RetrofitHelper.getAdapter().create(FinanceApi.class);
        loadFinance();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MyWalletActivity.class);
        context.startActivity(starter);
    }

    /**
     * Progress is hidden later by handleFinance on success or by the failure callback, not here.
     */
    private void loadFinance() {
        showProgress();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                getFinance();

            }
        };

        ThreadPoolManager.getInstance().execute(task);
    }

    private void getFinance() {
        // Both arguments are passed as null, and the untyped Callback's result is cast to
        // UserFinance in success.
        mFinanceService.getFinanceSummary(null, null, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleFinance((UserFinance) o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });
    }

    /**
     * Updates the screen, then copies balance, status and unbalance into the session user and
     * saves it, so UserSession holds the fresh amounts; income, pay and the password flag are not
     * copied. With no session user only the screen changes.
     */
    private void handleFinance(UserFinance finance, Response response) {
        initViewWithFinance(finance);
        hideProgress();
        User user = UserSession.getUser();
        if (user != null) {
            user.finance.balance = finance.balance;
            user.finance.status = finance.status;
            user.finance.unbalance = finance.unbalance;
            UserSession.saveUser(user);
        }
    }

    private void initViewWithFinance(UserFinance finance) {
        mBalance = finance.balance;
        mBalanceText.setText(String.format(BALANCE_FORMAT_STRING, finance.balance));
        // Total is available plus frozen: a balance of 12.5 and an unbalance of 3 show as 15.50.
        mTotalText.setText(String.format(MONEY_FORMAT, (finance.balance + finance.unbalance)));
        mIncomeText.setText(String.format(MONEY_FORMAT, finance.income));
        mPayText.setText(String.format(MONEY_FORMAT, finance.pay));
        mFrozenText.setText(String.format(MONEY_FORMAT, finance.unbalance));
        hasPayPassword = finance.hasPayPassword;
        // With a password set, the row shows an arrow and no detail; without one, it drops the
        // arrow and shows a not-set label.
        if (hasPayPassword) {
            mPayPasswordItem.setActionIcon(R.drawable.ic_arrow_right);
            mPayPasswordItem.setDetailText(null);
        } else {
            mPayPasswordItem.setActionIcon(null);
            mPayPasswordItem.setDetailText("未设置");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen changes nothing. A withdrawal returning extra_result true
        // closes the wallet; every other OK result, including a withdrawal without that flag,
        // reloads the summary.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_WITHDRAW &&
                    data.getBooleanExtra("extra_result", false)) {
                finish();
            } else {
                loadFinance();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rechargeItem:
                RechargeActivity.startForResult(this, REQUEST_CODE_RECHARGE);
                break;
            case R.id.withdrawItem:
                onWithdrawItemClick();
                break;
            case R.id.transferItem:
                onTransferItemClick();
                break;
            case R.id.tradeRecordItem:
                TradeRecordTabActivity.start(this);
                break;
            case R.id.bankItem:
                BankCardActivity.start(this);
                break;
            case R.id.payPasswordItem:
                onPayPasswordItemClick();
                break;
        }
    }

    /**
     * Without a pay password, a dialog offers the set-password screen, whose OK result reloads the
     * summary and refreshes hasPayPassword.
     */
    private void onTransferItemClick() {
        if (hasPayPassword) {
            TransferFirstStepActivity.startForResult(this, REQUEST_CODE_TRANSFER);
        } else {
            final TzDialog dialog = new TzDialog(this);
            // Reuses the logout prompt layout and replaces only its title.
            dialog.setContentView(R.layout.dialog_logout_prompt);
            dialog.show(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
            titleText.setText("请先设置支付密码");

            dialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SetPayPasswordActivity.startForResult(MyWalletActivity.this,
                            REQUEST_CODE_SET_PAY_PASSWORD);
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Fetches bank cards on each click. With none, the user is sent to add a card; otherwise the
     * withdraw screen gets the cached balance and the card list.
     */
    private void onWithdrawItemClick() {
        // check bank card
        showProgress();
        mFinanceService.getBankCards(new Callback<ListResponse<BankCard>>() {
            @Override
            public void success(ListResponse<BankCard> bankCardList,
                                Response response) {
                hideProgress();
                if (bankCardList.data.isEmpty()) {
                    AddBankCardActivity.startForResult(MyWalletActivity.this,
                            REQUEST_CODE_ADD_BANK_CARD);
                } else {
                    WithdrawActivity.startForResult(MyWalletActivity.this, mBalance,
                            bankCardList.data, REQUEST_CODE_WITHDRAW);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleError(error);
            }
        });
    }

    /**
     * An existing password opens the management screen without awaiting a result; otherwise the
     * set-password flow is started for a result.
     */
    private void onPayPasswordItemClick() {
        if (hasPayPassword) {
            PayPasswordActivity.start(this);
        } else {
            SetPayPasswordActivity.startForResult(MyWalletActivity.this,
                    REQUEST_CODE_SET_PAY_PASSWORD);
        }
    }
}
