/*
 * Shows the levels of one difficulty as pages in a ViewPager, with a CirclePageIndicator following
 * the current page. Each page is a GridView of up to item_grid_num entries laid out in
 * number_columns columns. initView must run before initDatas, because initDatas uses dataList,
 * mAdapter and indicator, which initView creates. Tapping an unlocked level opens ChainActivity
 * with that LeverBean as an extra.
 */
package com.bt.rikyou.overlappingdisappear.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.bt.rikyou.overlappingdisappear.R;
import com.bt.rikyou.overlappingdisappear.activity.ChainActivity;
import com.bt.rikyou.overlappingdisappear.adapter.GridViewAdapter;
import com.bt.rikyou.overlappingdisappear.adapter.LeverAdapter;
import com.bt.rikyou.overlappingdisappear.base.BaseFragment;
import com.bt.rikyou.overlappingdisappear.base.LocalHelper;
import com.bt.rikyou.overlappingdisappear.bean.LeverBean;
import com.bt.rikyou.overlappingdisappear.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 关卡
 */
public class LeverFragment extends BaseFragment {
    /*关卡显示Adapter*/
    private LeverAdapter mAdapter;
    /*分页Gridview*/
    private List<GridView> gridList = new ArrayList<>();
    /*ViewPager*/
    private ViewPager view_pager;
    /*轮播下的小圆点*/
    private CirclePageIndicator indicator;
    /*数据*/
    private List<LeverBean> dataList;
    /*每页数量*/
    public static int item_grid_num = 20;
    /*Gridview每行item数量*/
    public static int number_columns = 4;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lever, container, false);
    }

    @Override
    public void initView(View v) {
        view_pager = v.findViewById(R.id.view_pager);
        mAdapter = new LeverAdapter();
        view_pager.setAdapter(mAdapter);
        dataList = new ArrayList<>();
        indicator = v.findViewById(R.id.indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(view_pager);
    }

    /**
     * 主界面模型数据，
     *
     * @param mData 添加到每个Gridview中的数据，每页item_grid_num条
     */
    public void initDatas(List<LeverBean> mData, final int curDifficult) {
        // Each call drops the previously copied data and page grids first, so a call for another
        // difficulty does not add to the old pages.
        if (dataList.size() > 0)
            dataList.clear();
        if (gridList.size() > 0)
            gridList.clear();
        // For an empty list it returns here, before mAdapter.add and the indicator refresh are
        // reached.
        if (mData.isEmpty())
            return;
        for (int j = 0; j < mData.size(); j++) {
            dataList.add(mData.get(j));
        }
        //计算页数
        int Num = (dataList.size() % item_grid_num == 0) ? dataList.size()
                / item_grid_num : dataList.size() / item_grid_num + 1;
        for (int i = 0; i < Num; i++) {
            //一个GirdView显示一页
            GridView gridView = new GridView(getActivity());
            // Every page's adapter receives the whole dataList plus its own page index i.
            final GridViewAdapter gridViewAdapter = new GridViewAdapter(dataList, i);
            gridViewAdapter.curDifficult = curDifficult;
            gridViewAdapter.setOnItemClickListener(new GridViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GridViewAdapter.ViewHolder viewHolder, int position) {
                    // Levels unlock in order. With openCount 3, positions 0 to 2 start a game and
                    // later positions do nothing. Because position indexes dataList directly, it
                    // has to be the index across all pages, not within this page.
                    int openCount = LocalHelper.getCurLevel(curDifficult);
                    if (position < openCount) {
                        Intent intent = new Intent(getActivity(), ChainActivity.class);
                        intent.putExtra("TYPE", "Chain");
                        // putExtra accepts the bean because LeverBean implements Serializable.
                        intent.putExtra("Lever", dataList.get(position));
                        startActivity(intent);
                    }
                }
            });
            gridView.setGravity(Gravity.CENTER);
            //设置Gridview的列数
            gridView.setNumColumns(number_columns);
            gridView.setAdapter(gridViewAdapter);
            gridList.add(gridView);
        }
        mAdapter.add(gridList);
        indicator.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the pager adapter to refresh every time the fragment resumes, such as on return
        // from ChainActivity.
        mAdapter.notifyDataSetChanged();
    }
}
