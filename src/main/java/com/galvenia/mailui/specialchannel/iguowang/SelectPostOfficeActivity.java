/*
 * Screen that offers two ways to add an account and hands off to AddAccountActivity. The back
 * button just closes it. The ll_igw row opens AddAccountActivity through its getIntent overload
 * with true, and the ll_other row through the one-argument overload. Either row also finishes this
 * screen after starting the next, so it is not left on the back stack.
 */
package com.galvenia.mailui.specialchannel.iguowang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.mailui.R;
import com.galvenia.mailui.account.AddAccountActivity;
import com.galvenia.mailui.base.BaseTopbarActivity;

public class SelectPostOfficeActivity extends BaseTopbarActivity {

    public static Intent getIntent(Context context){
        return new Intent(context,SelectPostOfficeActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_select_postoffice);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.mailui_title_add_account);
        findViewById(R.id.ll_igw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddAccountActivity.getIntent(SelectPostOfficeActivity.this,true));
                finish();
            }
        });
        findViewById(R.id.ll_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddAccountActivity.getIntent(SelectPostOfficeActivity.this));
                finish();
            }
        });
    }

}
