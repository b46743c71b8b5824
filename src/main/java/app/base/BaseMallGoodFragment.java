/*
 * Calls onDataReady after lazy loading has run, possibly while good is still null, and again on
 * every later setGood.
 */
package app.base;

import app.model.DetailGoods;

public class BaseMallGoodFragment extends BaseFragment
{
    protected DetailGoods good;
    protected boolean dataReady;//已执行过懒加载

    public void setGood(DetailGoods good)
    {
        this.good = good;
        if (dataReady) onDataReady();
    }

    protected void onDataReady()
    {}

    @Override
    public void onLazyLoad()
    {
        super.onLazyLoad();
        dataReady = true;
        onDataReady();
    }
}
