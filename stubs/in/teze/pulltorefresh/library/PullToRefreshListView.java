// Stand-in for the in.teze pull-to-refresh list: a ListView inside PullToRefreshBase.
package in.teze.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context) {
        super(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode is ignored here, whereas the real list starts in that mode.
     */
    public PullToRefreshListView(Context context, Mode mode) {
        super(context, null);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, null);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }
}
