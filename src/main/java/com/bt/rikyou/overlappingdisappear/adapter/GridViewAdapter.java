/*
 * Serves one page of the level grid out of the full level list: position p on page mPage maps to
 * index mPage * item_grid_num + p. getItem, getItemId, getView and the click report all use that
 * index. Each cell shows its level number and is coloured open when the index is below the open
 * count that LocalHelper keeps for curDifficult. curDifficult has to be set before the grid draws,
 * or the count of difficulty 0 is read.
 */
package com.bt.rikyou.overlappingdisappear.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bt.rikyou.overlappingdisappear.R;
import com.bt.rikyou.overlappingdisappear.base.LocalHelper;
import com.bt.rikyou.overlappingdisappear.bean.LeverBean;
import com.bt.rikyou.overlappingdisappear.fragment.LeverFragment;

import java.util.List;

/**
 * 一页关卡: shows page mPage of the whole level list, item_grid_num levels a page. Open levels
 * and locked ones have their own colour; a click reports the index into the whole list.
 */
public class GridViewAdapter extends BaseAdapter {
    private List<LeverBean> mList;
    private int mPage;
    /*关卡难度*/
    public int curDifficult;
    private OnItemClickListener mOnItemClickListener;

    public GridViewAdapter(List<LeverBean> list, int page) {
        this.mList = list;
        this.mPage = page;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // The last page holds what is left.
        return Math.min(LeverFragment.item_grid_num, mList.size() - mPage * LeverFragment.item_grid_num);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(mPage * LeverFragment.item_grid_num + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index into the whole list, so a caller can tell which page a grid holds
        // from its first item.
        return mPage * LeverFragment.item_grid_num + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new cell is inflated and its TextView cached in the tag; a recycled cell reuses that
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_lever, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvLever = convertView.findViewById(R.id.tv_lever);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final int index = mPage * LeverFragment.item_grid_num + position;
        viewHolder.tvLever.setText(String.valueOf(mList.get(index).LEVER));
        // An open count of n opens indices 0 to n-1: with the default 1, only the cell at index 0
        // is open.
        viewHolder.tvLever.setBackgroundResource(index < LocalHelper.getCurLevel(curDifficult)
                ? R.color.lever_open : R.color.lever_locked);
        // The listener is set again on every bind, so a recycled cell reports its current index
        // rather than the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(viewHolder, index);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvLever;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder viewHolder, int position);
    }
}
