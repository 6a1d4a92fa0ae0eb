/*
 * Lists every record saved by AnimActivity.SaveDB, in the order findAll returns them. Tapping one
 * opens AnimActivity with the record id and type 2, so it rebuilds the result from the database
 * instead of calling the recognition service. An ad may show first, in which case the screen opens
 * from the ad's close callback. Records are loaded once in onCreate, so a newly saved result
 * appears only when this screen is created again.
 */
package com.ralrebex.anim.plant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrebex.anim.model.AnimDBModel;
import com.ralrebex.anim.tools.AdmobTools;
import com.ralrebex.anim.tools.AdmobToolsInterFace;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class HistoryActivity extends BaseActivity {

    private List<AnimDBModel> list = new ArrayList<>();
    private HistoryListViewAdapter adapter;
    private ListView listview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        listview = findViewById(R.id.history_listview);
        adapter = new HistoryListViewAdapter(this,list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //弹出广告
                final AnimDBModel model = list.get(position);
                boolean adShown = AdmobTools.shareInstance(HistoryActivity.this).showAdmobAds(new AdmobToolsInterFace() {
                    @Override
                    public void onClose() {
                        Intent intent = new Intent(HistoryActivity.this,AnimActivity.class);
                        intent.putExtra("id",model.getId());
                        // Any type other than 1 sends AnimActivity down its history path.
                        intent.putExtra("type",2);
                        startActivity(intent);
                    }
                });
                // With no ad shown, onClose is not relied on and the record opens here.
                if(!adShown){
                    Intent intent = new Intent(HistoryActivity.this,AnimActivity.class);
                    intent.putExtra("id",model.getId());
                    intent.putExtra("type",2);
                    startActivity(intent);
                }

            }
        });
        //加载数据库
        loadData();
    }

    public void loadData(){
        try {
            DbManager db = x.getDb(AdmobTools.daoConfig);
            List<AnimDBModel> allData = db.findAll(AnimDBModel.class);
            // A null from findAll is treated as no records.
            if(allData==null){
                allData = new ArrayList<>();
            }
            // Appends to the list the adapter holds; loadData is called once, from onCreate.
            for (int i=0;i<allData.size();i++){
                list.add(allData.get(i));
            }
            adapter.notifyDataSetChanged();

            // When a database call throws, this toast is skipped and the list stays empty.
            if(list.size()<=0){
                Toast.makeText(HistoryActivity.this, "您还没有可爱的萌宠喔!",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
