/*
 * Lets the user pick a mail update interval from the texts UpdateTimeUtil supplies, and stores the
 * choice only when save is tapped. onCreate loads the current level text and the list of all level
 * texts, and the adapter draws one row per text, checking the row equal to currentText. Tapping a
 * row only moves currentText and redraws the list. Save turns currentText back into a 1-based
 * level from its list position, stores it, sends the update-time broadcast and closes.
 */
package com.galvenia.mailui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.util.UpdateTimeUtil;

import java.util.List;

public class UpdateTimeSettingsActivity extends BaseTopbarActivity {

    private ListView listView;
    private List<String> datas;
    private String currentText;

    public static Intent getIntent(Context context){
        return new Intent(context,UpdateTimeSettingsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_update_time_settings);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 1 is the fallback when currentText matches no entry in datas. Otherwise
                // the level is the index plus one, so picking the third text stores level 3.
                int level = 1;
                for (int i = 0; i <datas.size() ; i++) {
                    if(datas.get(i).equals(currentText)){
                        level = i+1;
                        break;
                    }
                }
                UpdateTimeUtil.setLevel(level);
                LocalBroadcastUtil.sendMailUpdateTimeChange();
                finish();
            }
        });
        // Both must be loaded before the adapter is set, because getCount and getView read datas
        // and currentText.
        currentText = UpdateTimeUtil.getLevelText();
        datas = UpdateTimeUtil.getAllLevelTexts();
        listView = findViewById(R.id.listview);
        listView.setAdapter(new TimeAdapter());
    }

    private class TimeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call and convertView is not reused; each row's click
            // listener captures its own position.
            View v = LayoutInflater.from(UpdateTimeSettingsActivity.this).inflate(R.layout.mailui_item_update_time,null,false);
            TextView tv_time = v.findViewById(R.id.tv_time);
            ImageView iv_check = v.findViewById(R.id.iv_check);
            tv_time.setText(datas.get(position));
            if(datas.get(position).equals(currentText)){
                iv_check.setSelected(true);
            }else{
                iv_check.setSelected(false);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pick lives only in currentText, so leaving through the back button
                    // stores nothing.
                    currentText = datas.get(position);
                    notifyDataSetChanged();
                }
            });
            return v;
        }
    }

}
