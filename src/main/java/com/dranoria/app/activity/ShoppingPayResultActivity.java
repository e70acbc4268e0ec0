/*
 * Shows a payment success panel or a payment failure panel, chosen from the "result" intent extra.
 * Each panel has its own home and order-list buttons, which open HomeMainActivity or
 * NewOrderActivity. The top back button and the system back key both go to the home screen after a
 * success and close this screen after a failure.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;

public class ShoppingPayResultActivity extends Activity{

    private RelativeLayout back_relLay;
    private RelativeLayout pay_sucess_linlay;
    private RelativeLayout pay_fail_linlay;
    private TextView    gotoHomepage;
    private TextView    gotoOederList;

    private TextView    gotoHomepage2;
    private TextView    gotoOederList2;

    /**
     * Read from the "result" extra in initViews. Only the exact text "sucess" counts as a success;
     * any other value selects the failure panel.
     */
    String result;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_shopping_pay_success);
        initViews();
    }
    private void initViews()
    {
        // The launching intent must carry extras with a "result" string, since it is read
        // immediately and compared below.
        result = this.getIntent().getExtras().getString("result");
        back_relLay  = (RelativeLayout)  findViewById(R.id.back_relLay);
        pay_sucess_linlay  = (RelativeLayout)  findViewById(R.id.pay_sucess_linlay);
        pay_fail_linlay = (RelativeLayout)  findViewById(R.id.pay_fail_linlay);
        gotoHomepage  = (TextView)  findViewById(R.id.gotoHomepage);
        gotoOederList  = (TextView)  findViewById(R.id.gotoOederList);

        gotoHomepage2  = (TextView)  findViewById(R.id.gotoHomepage2);
        gotoOederList2  = (TextView)  findViewById(R.id.gotoOederList2);

        // Exactly one panel is made visible and the other hidden, so the buttons of the hidden
        // panel cannot be reached.
        if(result.equals("sucess"))
        {
            pay_sucess_linlay.setVisibility(View.VISIBLE);
            pay_fail_linlay.setVisibility(View.GONE);
        }else{
            pay_sucess_linlay.setVisibility(View.GONE);
            pay_fail_linlay.setVisibility(View.VISIBLE);
        }
        // Each panel has its own pair of buttons; both home buttons call GotoHomePage and both
        // list buttons call GotoOrderList.
        gotoHomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoHomePage();

            }
        });
        gotoHomepage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoHomePage();
            }
        });
        gotoOederList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoOrderList();
            }
        });

        gotoOederList2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoOrderList();
            }
        });


        back_relLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success this starts HomeMainActivity without finishing this screen; on
                // failure it only finishes, returning to the previous screen.
                if(result.equals("sucess"))
                {
                    Intent intent = new Intent(ShoppingPayResultActivity.this,HomeMainActivity.class);
                    startActivity(intent);
                }
                else
                    finish();
            }
        });
    }

    private void GotoHomePage()
    {
        Intent intent = new Intent(ShoppingPayResultActivity.this,HomeMainActivity.class);
        startActivity(intent);
    }

    private void GotoOrderList()
    {
        Intent intent = new Intent(ShoppingPayResultActivity.this,NewOrderActivity.class);
        startActivity(intent);
    }

    public void onBackPressed() {
        // super.onBackPressed runs first and by default finishes the activity, so on success the
        // home screen is started while this one is already closing.
        super.onBackPressed();
        if(result.equals("sucess"))
        {
            Intent intent = new Intent(ShoppingPayResultActivity.this,HomeMainActivity.class);
            startActivity(intent);
        }
         else
            finish();
    }

}
