/*
 * Lists the levels of one difficulty in a LeverFragment. The difficulty comes from the "difficult"
 * extra, which picks the title and is applied by clicking the matching button, so the first load
 * runs through the same onClick path as a user tap. Each selection queries ChainDao for that
 * difficulty's levels, passes them to the fragment and moves the highlight from the old button to
 * the new one.
 */
package com.bt.rikyou.overlappingdisappear.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bt.rikyou.overlappingdisappear.R;
import com.bt.rikyou.overlappingdisappear.base.BaseActivity;
import com.bt.rikyou.overlappingdisappear.bean.LeverBean;
import com.bt.rikyou.overlappingdisappear.fragment.LeverFragment;
import com.bt.rikyou.overlappingdisappear.sqlite.ChainDao;

import java.util.List;

public class LevelActivity extends BaseActivity implements View.OnClickListener{

    private TextView title;
    private ImageView btnBack;
    private ChainDao mChainDao;

    private Button[] btnDifficults;
    private LeverFragment leverFragment;

    /**
     * Index of the highlighted button, from 0 to 2, one less than the difficulty number. It is -1
     * until the first selection, so no old button gets reset.
     */
    private int curDifficult=-1;
    /**
     * Difficulty number 1 to 3 from the intent, or 1 when the extra is missing.
     */
    private int difficult = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        initView();
    }

    private void initView() {
        mAdView = findViewById(R.id.adView);

        difficult = getIntent().getIntExtra("difficult",1);
        title = findViewById(R.id.title);
        leverFragment = (LeverFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_lever);
        btnBack = findViewById(R.id.btn_back);

        // btn_limit gets the listener too, but onClick has no case for its id, so tapping it does
        // nothing.
        btnDifficults = new Button[4];
        btnDifficults[0] = findViewById(R.id.btn_easy);
        btnDifficults[1] = findViewById(R.id.btn_normal);
        btnDifficults[2] = findViewById(R.id.btn_difficult);
        btnDifficults[3] = findViewById(R.id.btn_limit);

        btnBack.setOnClickListener(this);
        btnDifficults[0].setOnClickListener(this);
        btnDifficults[1].setOnClickListener(this);
        btnDifficults[2].setOnClickListener(this);
        btnDifficults[3].setOnClickListener(this);
        // The DAO is created before the performClick calls below, because onClick queries it right
        // away.
        mChainDao = new ChainDao(this);
        // Any value other than 1 or 2, including 3, selects the hard button.
        if (difficult==1){
            title.setText("简单");
            btnDifficults[0].performClick();
        }else if (difficult==2){
            title.setText("中等");
            btnDifficults[1].performClick();
        }else{
            title.setText("困难");
            btnDifficults[2].performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mChainDao != null){
            mChainDao.close();
        }
    }

    @Override
    public void onClick(View v) {
        List<LeverBean> leverBeans;
        switch (v.getId()){
            case R.id.btn_easy:
                // Tapping the button that is already selected does nothing, so the levels are not
                // queried again. Button index 0 maps to difficulty 1, index 1 to 2 and index 2 to
                // 3.
                if(curDifficult != 0){
                    if(-1 != curDifficult) {
                        btnDifficults[curDifficult].setBackgroundResource(R.mipmap.bg_btn_difficult_unclick);
                        btnDifficults[curDifficult].setTextColor(Color.WHITE);
                    }
                    leverBeans = mChainDao.queryLevers(1);
                    leverFragment.initDatas(leverBeans,1);
                    curDifficult = 0;
                    btnDifficults[curDifficult].setBackgroundResource(R.mipmap.bg_btn_difficult_click);
                    btnDifficults[curDifficult].setTextColor(Color.BLACK);
                }

                break;
            case R.id.btn_normal:
                if(curDifficult != 1){
                    if(-1 != curDifficult) {
                        btnDifficults[curDifficult].setBackgroundResource(R.mipmap.bg_btn_difficult_unclick);
                        btnDifficults[curDifficult].setTextColor(Color.WHITE);
                    }
                    leverBeans = mChainDao.queryLevers(2);
                    leverFragment.initDatas(leverBeans,2);
                    curDifficult = 1;
                    btnDifficults[curDifficult].setBackgroundResource(R.mipmap.bg_btn_difficult_click);
                    btnDifficults[curDifficult].setTextColor(Color.BLACK);
                }

                break;
            case R.id.btn_difficult:
                if(curDifficult != 2){
                    if(-1 != curDifficult) {
                        btnDifficults[curDifficult].setBackgroundResource(R.mipmap.bg_btn_difficult_unclick);
                        btnDifficults[curDifficult].setTextColor(Color.WHITE);
                    }
                    leverBeans = mChainDao.queryLevers(3);
                    leverFragment.initDatas(leverBeans,3);
                    curDifficult = 2;
                    btnDifficults[curDifficult].setBackgroundResource(R.mipmap.bg_btn_difficult_click);
                    btnDifficults[curDifficult].setTextColor(Color.BLACK);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }


}
