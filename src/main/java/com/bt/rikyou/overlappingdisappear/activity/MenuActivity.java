/*
 * Shows three difficulty buttons, and each one opens LevelActivity with "difficult" set to 1, 2 or
 * 3.
 */
package com.bt.rikyou.overlappingdisappear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bt.rikyou.overlappingdisappear.R;
import com.bt.rikyou.overlappingdisappear.base.BaseActivity;

public class MenuActivity extends BaseActivity implements View.OnClickListener {
    private Button btnSimple;
    private Button btnMedium;
    private Button btnDifficulty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initView();
    }

    private void initView() {
        mAdView = findViewById(R.id.adView);

        btnSimple = findViewById(R.id.btn_simple);
        btnMedium = findViewById(R.id.btn_medium);
        btnDifficulty = findViewById(R.id.btn_difficult);

        btnSimple.setOnClickListener(this);
        btnMedium.setOnClickListener(this);
        btnDifficulty.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch, so an id with no case still opens LevelActivity
        // without the extra. There the difficulty then defaults to 1.
        Intent i = new Intent(this, LevelActivity.class);
        switch (v.getId()){
            case R.id.btn_difficult:
                i.putExtra("difficult",3);
                break;
            case R.id.btn_medium:
                i.putExtra("difficult",2);
                break;
            case R.id.btn_simple:
                i.putExtra("difficult",1);
                break;
        }
        startActivity(i);
    }
}
