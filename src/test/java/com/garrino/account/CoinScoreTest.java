/*
 * Seeds twelve coin records and twelve score records into the Store, then checks that both lists
 * load ten rows first and the rest after a scroll to the end. The total is 1+2+…+12 = 78 for each.
 * Counts carry one row beyond the records: 10+1 on the first page and 12+1 once all are loaded.
 * Coins arrive newest first, while score item 11 is record 12.
 */
package com.garrino.account;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.garrino.module.common.model.UserCoin;
import com.garrino.module.common.model.UserScore;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.more.view.MyCoinActivity;
import com.garrino.module.more.view.MyScoreActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import org.junit.Test;

import stubserver.Store;

public class CoinScoreTest extends AccountBase {
    @Test
    public void coinAndScoreListsLoadPageByPage() {
        Store.User u = loginAsNewUser();
        for (int i = 1; i <= 12; i++) {
            coin(u, i, 0, "邀请好友注册");
            coin(u, 0, i, "积分来源" + i);
        }
        MoreFragment me = meTab();

        click(me, R.id.scoreItem);
        MyCoinActivity coins = next(me, MyCoinActivity.class);
        // The coin total is asserted at once; the score total below is waited for.
        assertEquals("我的金币：78", text(coins, R.id.scoreTotal));
        ListView coinList = (ListView) coins.findViewById(R.id.scoreList);
        waitFor("first coin page", () -> coinList.getAdapter().getCount() == 10 + 1);
        assertEquals(Integer.valueOf(12), ((UserCoin) coinList.getAdapter().getItem(0)).coin);
        scrollToEnd(coinList);
        waitFor("second coin page", () -> coinList.getAdapter().getCount() == 12 + 1);
        assertEquals(Integer.valueOf(1), ((UserCoin) coinList.getAdapter().getItem(11)).coin);

        click(me, R.id.garrinoScoreItem);
        MyScoreActivity score = next(me, MyScoreActivity.class);
        waitFor("score total", () -> "我的积分：78".equals(text(score, R.id.scoreTotal)));
        ListView scoreList = (ListView) score.findViewById(R.id.scoreList);
        assertEquals(10 + 1, scoreList.getAdapter().getCount());
        scrollToEnd(scoreList);
        waitFor("second score page", () -> scoreList.getAdapter().getCount() == 12 + 1);
        assertEquals("积分来源12", ((UserScore.Item) scoreList.getAdapter().getItem(11)).title);
    }

    /**
     * Each call adds a single Store.Coin; the test passes coin or score as zero, so every record
     * feeds only one list.
     */
    private static void coin(Store.User u, int coin, int score, String memo) {
        Store.Coin c = new Store.Coin();
        c.userId = u.id;
        c.coin = coin;
        c.score = score;
        c.memo = memo;
        c.time = LocalDateTime.now().format(Store.TIME);
        seed(() -> server.store.coins.add(c));
    }
}
